/*
 * Stand-in for the launcher's VR state query (com.huawei.vrlauncherx, not in this project): when
 * VR mode began, and whether a third-party interactive device service is installed.
 */
package com.huawei.client.vrservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.vrlauncherx.IVrStateInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VrStateQueryService extends IVrStateInterface.Stub {
    private static final String INTERACTIVE_SERVICE_META_DATA = "/hvrsdk/externaldevice/interactive/service";
    private final Context mContext;
    private volatile Date mVrStartTime = new Date();

    public VrStateQueryService(Context context) {
        mContext = context;
    }

    /**
     * Answers each asked value ("vr_start_time", "is_nolo_available") under its own name.
     */
    @Override
    public Map queryVrStateByParams(Map query) {
        Map<String, String> result = new HashMap<>();
        for (Object asked : query.values()) {
            if ("vr_start_time".equals(asked)) {
                result.put("vr_start_time", new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").format(mVrStartTime));
            } else if ("is_nolo_available".equals(asked)) {
                result.put("is_nolo_available", String.valueOf(isInteractiveServiceInstalled()));
            }
        }
        return result;
    }

    private boolean isInteractiveServiceInstalled() {
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
            if (info.applicationInfo != null && info.applicationInfo.metaData != null
                    && info.applicationInfo.metaData.getString(INTERACTIVE_SERVICE_META_DATA) != null) {
                return true;
            }
        }
        return false;
    }

    // Host side

    public void setVrStartTime(Date vrStartTime) {
        mVrStartTime = vrStartTime;
    }
}
