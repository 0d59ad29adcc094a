/*
 * One process-wide flag, raised by enableLog and read by HiAnalyticsConfig.Builder.build.
 */
package com.huawei.hianalytics.util;

import android.content.Context;
import android.util.Log;

/**
 * Switches on debug logging for the analytics configs that are built after the call.
 */
public class HiAnalyticTools {
    private static final String TAG = "HiAnalyticTools";
    /**
     * volatile so a build on another thread sees the change; no method here clears it.
     */
    private static volatile boolean sLogEnabled = false;

    public static void enableLog(Context context) {
        Log.i(TAG, "enableLog for " + (context == null ? null : context.getPackageName()));
        sLogEnabled = true;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }
}
