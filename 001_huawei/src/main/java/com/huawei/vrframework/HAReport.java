/*
 * Collects per-API call statistics from a JSON object and hands them to an analytics SDK whose
 * upload address comes from GRS. enableHiAnalytics(true) runs initHaReport: it checks that the SDK
 * classes exist, builds the contexts, finds the country, and turns reporting on for "CN" or when
 * the analytics setting is 1. It then initializes GRS and asks for the collection URL
 * asynchronously. Only the success callback creates the analytics instance, so reportData and
 * sendReportData record nothing until that callback has run. All state is static and shared by
 * every caller of the singleton, and the public entry points touch it without a common lock.
 */
package com.huawei.vrframework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.util.HiAnalyticTools;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HAReport {

    private static final String REPORT_APP_ID = "appid";

    private static final String REPORT_ALL_COUNT = "allCnt";

    private static final String REPORT_API_FIRST_CALL_TIME = "callTime";

    private static final String REPORT_API_LAST_CALL_TIME = "lastCallTime";

    private static final String REPORT_API_RESULT = "result";

    private static final String REPORT_EXTEND = "ext";

    private static final String REPORT_SDK_VERSION = "version";

    private static final String REPORT_NETWORK_TYPE = "networkType";

    private static final String REPORT_APP_VERSION = "cpAppVersion";

    private static final String REPORT_PACKAGE = "package";

    private static final String REPORT_SERVICE = "service";

    private static final String REPORT_API_NAME = "apiName";

    private static final String REPORT_COST_TIME = "costTime";

    private static final String REPORT_FAILED_COUNT = "failCnt";

    private static final String REPORT_PACKAGE_NAME = "com.huawei.vrservice";

    private static final String REPORT_SERVICE_NAME = "vrservice";

    public static final String TAG = "HAReporter";

    /**
     * Built eagerly with a private constructor; it holds no state of its own, so getInstance only
     * gives access to the shared static fields.
     */
    private static final HAReport mSingleInstance = new HAReport();

    /**
     * Set once by initContext and never cleared, so later initHaReport calls reuse the same
     * wrapper.
     */
    private static WrappedPackageContext sdkContext = null;

    /**
     * May be null; formatHAReportInfo then skips the package, version and network keys.
     */
    private static Context appContext = null;

    /**
     * Stays null until the GRS URL callback succeeds, and reportData and sendReportData check it
     * before use.
     */
    private static HiAnalyticsInstance HAInstance = null;

    private static HiAnalyticsConfig mainHAConfig = null;

    private static HiAnalyticsConfig operHAConfig = null;

    private static GrsBaseInfo hmsGrsInfo = null;

    private static String reportUrl = null;

    /**
     * Set only by initHaReport. It is cleared by enableHiAnalytics(false) and by any failure
     * branch in getNetWorkStatus.
     */
    private static boolean enable = false;

    private static String country = null;

    /**
     * One map is reused for every event, and each formatHAReportInfo call overwrites its keys.
     * LinkedHashMap keeps the keys in their first insertion order.
     */
    private static LinkedHashMap<String, String> apiInfo = new LinkedHashMap<>();

    private HAReport() {
    }

    public static synchronized HAReport getInstance() {
        return mSingleInstance;
    }

    /**
     * Always returns 0. Passing false only clears the flag and keeps the URL, configs and
     * instance, so a later true reuses them because initHAInstance builds only what is still null.
     */
    public synchronized int enableHiAnalytics(boolean enableAnalytics) {
        Log.i(TAG, "[initHaReport] enableHiAnalytics = " + enableAnalytics);
        if (enableAnalytics) {
            initHaReport();
        } else {
            enable = false;
        }
        return 0;
    }

    public static synchronized void initHaReport() {
        Log.i(TAG, "[initHaReport]initHaReport in ");
        // If any SDK class is missing, this returns before enable is touched, so the flag keeps
        // its previous value.
        if (!checkSdkLoaded()) {
            return;
        }
        initContext();
        country = GrsApi.getCountryCode(sdkContext, false).getCountryCode();
        if (country == null) {
            Log.i(TAG, "[initHaReport] get country by grs failed.");
            // Falls back to the country of the first default system locale when GRS gives no code.
            country = LocaleList.getDefault().get(0).getCountry();
        }
        // Outside CN, reporting requires the user's analytics consent setting
        if (country.equals("CN")) {
            enable = true;
            Log.i(TAG, "[initHaReport] enable because of country.");
        } else if (Settings.Secure.getInt(sdkContext.getContentResolver(), "hw_app_analytics_state", 0) == 1) {
            enable = true;
            Log.i(TAG, "[initHaReport] enable because of analytics state.");
        } else {
            enable = false;
            Log.i(TAG, "[initHaReport] not enable because of analytics state.");
            // Returns before GRS setup, so no URL is requested and no analytics instance is
            // created.
            return;
        }
        initGrsApiInfo();
    }

    private static synchronized void initContext() {
        // Guarded by the null check, so the framework contexts are fetched only on the first call.
        if (sdkContext == null) {
            Context context = VrFramework.Application.getContext();
            sdkContext = new WrappedPackageContext(context);
            appContext = VrFramework.Application.getAppContext();
        }
    }

    private static synchronized void initGrsApiInfo() {
        if (sdkContext != null) {
            // hmsGrsInfo is assigned before grsSdkInit runs. After a nonzero result, the next call
            // skips GRS init and goes straight to getReportUrl.
            if (hmsGrsInfo == null && country != null) {
                hmsGrsInfo = new GrsBaseInfo();
                hmsGrsInfo.setAppName(REPORT_SERVICE_NAME);
                hmsGrsInfo.setSerCountry(country);
                if (GrsApi.grsSdkInit(sdkContext, hmsGrsInfo) != 0) {
                    Log.i(TAG, "[initGrsApiInfo] failed!");
                    return;
                }
            }
            getReportUrl();
        }
    }

    private static void getReportUrl() {
        if (sdkContext == null) {
            Log.i(TAG, "[initGrsApiInfo] sdkContext null!");
            return;
        }
        // The lookup is asynchronous, so this returns before reportUrl is set. On failure it only
        // logs, and the instance stays null until initHaReport runs again.
        GrsApi.ayncGetGrsUrl(REPORT_PACKAGE_NAME + ".hianalytics.aspg", "ROOT", new IQueryUrlCallBack() {
            public void onCallBackSuccess(String url) {
                HAReport.reportUrl = url;
                if (!HAReport.initHAInstance()) {
                    Log.i(HAReport.TAG, "[initHAInstance] failed!");
                }
            }

            public void onCallBackFail(int errorCode) {
                Log.i(HAReport.TAG, "[initGrsApiInfo] get url failed, code = " + errorCode);
            }
        });
    }

    /**
     * Probes the four SDK classes by name, so their absence becomes a false result rather than an
     * error later, when code that uses them directly runs.
     */
    private static boolean checkSdkLoaded() {
        try {
            Class.forName("com.huawei.hianalytics.process.HiAnalyticsConfig");
            Class.forName("com.huawei.hianalytics.process.HiAnalyticsInstance");
            Class.forName("com.huawei.hms.framework.network.grs.GrsBaseInfo");
            Class.forName("com.huawei.hms.framework.network.grs.GrsApi");
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "[initHAInstance] checkSdkLoaded failed!");
            return false;
        }
    }

    /**
     * Each config and the instance are built only while still null, so repeated callbacks do not
     * replace them. Both configs share reportUrl and have UUID disabled, and SDK logging is turned
     * on with the first config.
     */
    private static synchronized boolean initHAInstance() {
        if (sdkContext == null) {
            Log.e(TAG, "[initHAInstance] get sdkContext failed!");
            return false;
        } else if (reportUrl == null) {
            Log.e(TAG, "[initHAInstance] Url null!");
            return false;
        } else {
            if (mainHAConfig == null) {
                HiAnalyticTools.enableLog(sdkContext);
                mainHAConfig = new HiAnalyticsConfig.Builder().setCollectURL(reportUrl).setEnableUUID(false).build();
            }
            if (operHAConfig == null) {
                operHAConfig = new HiAnalyticsConfig.Builder().setCollectURL(reportUrl).setEnableUUID(false).build();
            }
            if (HAInstance == null) {
                HAInstance = new HiAnalyticsInstance.Builder(sdkContext).setOperConf(operHAConfig).setMaintConf(
                        mainHAConfig).create(REPORT_SERVICE_NAME);
            }
            return true;
        }
    }

    /**
     * Returns "" for a null key or when the lookup throws, as JSONObject.get does for a missing
     * key. Otherwise it returns the value as text: for {"costTime":12}, key "costTime" gives "12".
     */
    private String getJsonData(JSONObject json, String key) {
        String value = "";
        if (key != null) {
            try {
                value = String.valueOf(json.get(key));
            } catch (Exception e) {
                Log.w(TAG, "[getJsonData] catch Exception, msg = " + e.getMessage());
            }
        }
        return value;
    }

    /**
     * Any network type not listed, including unknown, falls to "5G".
     */
    public static String getNetWorkClass(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service yields "" rather than a network class.
        if (telephonyManager == null) {
            return "";
        }
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "5G";
        }
    }

    /**
     * Returns "WIFI", the mobile class from getNetWorkClass, or "". Each failure branch also
     * clears enable, which stops later reportData calls until initHaReport sets it again. The
     * event being formatted is still recorded because reportData has already checked the flag.
     */
    public static String getNetWorkStatus(Context context) {
        String str = "";
        // Checks the caller's own package for ACCESS_NETWORK_STATE before any ConnectivityManager
        // call; without it, this returns "" and disables reporting.
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "getNetWorkStatus failed, not allow!");
            enable = false;
            return str;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            enable = false;
        } else if (connectivityManager.getActiveNetworkInfo() == null
                || !connectivityManager.getActiveNetworkInfo().isAvailable()) {
            Log.e(TAG, "getNetWorkStatus failed, not Available!");
            enable = false;
        } else {
            NetworkInfo activeNetworkInfo;
            try {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                Log.e(TAG, "getNetWorkStatus Exception, then return!");
                enable = false;
                return str;
            }
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                int type = activeNetworkInfo.getType();
                // Other types and disconnected networks yield "".
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                }
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    return getNetWorkClass(context);
                }
            }
            str = "";
        }
        return str;
    }

    /**
     * Copies the known keys from the JSON into apiInfo, with "" for any that are missing. For
     * example, {"apiName":"init","costTime":5} gives apiName "init", costTime "5", and allCnt,
     * failCnt and the other copied keys "".
     */
    private void formatHAReportInfo(JSONObject json) {
        apiInfo.put(REPORT_SERVICE, REPORT_SERVICE_NAME);
        apiInfo.put(REPORT_API_NAME, getJsonData(json, REPORT_API_NAME));
        apiInfo.put(REPORT_COST_TIME, getJsonData(json, REPORT_COST_TIME));
        apiInfo.put(REPORT_ALL_COUNT, getJsonData(json, REPORT_ALL_COUNT));
        apiInfo.put(REPORT_FAILED_COUNT, getJsonData(json, REPORT_FAILED_COUNT));
        apiInfo.put(REPORT_API_FIRST_CALL_TIME, getJsonData(json, REPORT_API_FIRST_CALL_TIME));
        apiInfo.put(REPORT_API_LAST_CALL_TIME, getJsonData(json, REPORT_API_LAST_CALL_TIME));
        apiInfo.put(REPORT_API_RESULT, getJsonData(json, REPORT_API_RESULT));
        apiInfo.put(REPORT_EXTEND, getJsonData(json, REPORT_EXTEND));
        if (appContext != null) {
            String packageName = appContext.getPackageName();
            // sdkContext is used here without a check; it is set together with appContext in
            // initContext.
            String sdkPackageName = sdkContext.getPackageName();
            apiInfo.put(REPORT_PACKAGE, packageName);
            // appid is filled with the host package name, the same value as the package key.
            apiInfo.put(REPORT_APP_ID, packageName);
            String appVersion = "";
            String sdkVersion = "";
            // Both lookups share one try, so if the app version lookup throws, sdkVersion also
            // stays "".
            try {
                appVersion = appContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
                sdkVersion = sdkContext.getPackageManager().getPackageInfo(sdkPackageName, 0).versionName;
            } catch (Exception e) {
                Log.e(TAG, "get version failed!");
            }
            String networkStatus = getNetWorkStatus(appContext);
            apiInfo.put(REPORT_NETWORK_TYPE, networkStatus);
            apiInfo.put(REPORT_APP_VERSION, appVersion);
            apiInfo.put(REPORT_SDK_VERSION, sdkVersion);
        }
    }

    /**
     * The same apiInfo map is passed as two events, type 0 with id "60001" and type 1 with id "1".
     * When the instance is still null, the map is filled but nothing is recorded.
     */
    public void reportData(JSONObject json) {
        if (enable) {
            formatHAReportInfo(json);
            if (HAInstance != null) {
                Log.i(TAG, "[reportData] onEvent!");
                HAInstance.onEvent(0, "60001", apiInfo);
                HAInstance.onEvent(1, "1", apiInfo);
            }
        }
    }

    /**
     * Flushes event type 1 and then type 0, then blocks the calling thread for 400 ms. An
     * interrupt ends the wait early and is only logged.
     */
    public void sendReportData() {
        if (HAInstance != null && enable) {
            HAInstance.onReport(1);
            HAInstance.onReport(0);
            Log.i(TAG, "[sendReportData] once!");
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                Log.e(TAG, "[sendReportData] failed!");
            }
        }
    }
}
