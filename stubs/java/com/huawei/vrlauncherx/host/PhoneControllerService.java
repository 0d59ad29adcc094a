/*
 * Stand-in for the launcher app's phone-controller service (com.huawei.vrlauncherx, not in this
 * project): the launcher hosts this project's VrTouchService and hands it its lifecycle.
 */
package com.huawei.vrlauncherx.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.vrframework.VrTouchService;

public class PhoneControllerService extends Service {
    private VrTouchService mVrTouchService;

    @Override
    public void onCreate() {
        super.onCreate();
        mVrTouchService = new VrTouchService(this);
        mVrTouchService.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mVrTouchService.onBind(intent);
    }

    @Override
    public void onDestroy() {
        mVrTouchService.onDestroy();
        super.onDestroy();
    }
}
