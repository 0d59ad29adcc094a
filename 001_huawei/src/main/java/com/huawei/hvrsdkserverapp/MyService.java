/*
 * Runs a native library as an Android service. The two native libraries load once, when the class
 * loads. onCreate hands the service context to the native side and then runs startNative on a new
 * thread, so onCreate does not wait for it. onDestroy calls stopNative and then ends the whole
 * process. Binding yields no IBinder.
 */
package com.huawei.hvrsdkserverapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
    private static final String TAG = "MyService";
    private int NOTIFICATION = R.string.app_name;
    static {
        try {
            System.loadLibrary("c++");
            System.loadLibrary("HVRSDKServerApp");
        } catch (UnsatisfiedLinkError t) {
            t.printStackTrace();
        }
    }
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate() executed");

        // Hand the service context to the native part
        setServiceContext(MyService.this);

        // startNative runs on its own thread, and its int result is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startNative();
            }
        }).start();

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand() executed");
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy() executed");
        // The native side is stopped before System.exit ends the process.
        stopNative();
        System.exit(0);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind() executed");
        // A null binder means bindService callers never get an interface; the service works
        // through start only.
        return null;
    }

    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() executed");
        return super.onUnbind(intent);
    }

    private native String stringFromJNI();
    private native int setServiceContext(Context context);
    private native int startNative();
    private native int stopNative();
}
