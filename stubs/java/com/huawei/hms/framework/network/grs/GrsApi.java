/*
 * Stand-in for HMS GRS (not served by a public registry). The country and the URL of every
 * service come from this device's settings, so that they point at this machine:
 * Settings.Global "grs_country" and "grs_url" (the URL answers every service and key).
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.provider.Settings;

public class GrsApi {
    public static final String SETTING_COUNTRY = "grs_country";
    public static final String SETTING_URL = "grs_url";
    private static Context sContext = null;
    private static GrsBaseInfo sBaseInfo = null;

    public static CountryCodeBean getCountryCode(Context context, boolean enableNetwork) {
        return new CountryCodeBean(Settings.Global.getString(context.getContentResolver(), SETTING_COUNTRY));
    }

    /**
     * 0 on success, -1 without a context or app name.
     */
    public static synchronized int grsSdkInit(Context context, GrsBaseInfo baseInfo) {
        if (context == null || baseInfo == null || baseInfo.getAppName() == null) {
            return -1;
        }
        sContext = context;
        sBaseInfo = baseInfo;
        return 0;
    }

    /**
     * Answers on a thread of its own: the URL setting, or failure code -1 before init and -2
     * without the setting.
     */
    public static synchronized void ayncGetGrsUrl(String serviceName, String key, final IQueryUrlCallBack callBack) {
        final Context context = sContext;
        final boolean initialized = sBaseInfo != null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callBack.onCallBackFail(-1);
                    return;
                }
                String url = Settings.Global.getString(context.getContentResolver(), SETTING_URL);
                if (url == null) {
                    callBack.onCallBackFail(-2);
                } else {
                    callBack.onCallBackSuccess(url);
                }
            }
        }, "GrsQuery").start();
    }
}
