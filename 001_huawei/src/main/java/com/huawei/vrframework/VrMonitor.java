package com.huawei.vrframework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.vrsystem.IVRSystemServiceManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * vr monitor can monitor the vrmode, and do something for vr start up or exit.
 */
public class VrMonitor implements Runnable {
    private static final String TAG = "VrMonitor";

    /**
     * Created eagerly when the class loads; every caller shares this instance and its activity.
     */
    private static VrMonitor mSingleInstance = new VrMonitor();
    private Activity mAppActivity = null;
    private Thread mThread;
    private volatile boolean mStarted;
    private volatile boolean mFinished;

    /**
     * constructor
     */
    private VrMonitor() {
        synchronized (this) {
            mThread = null;
            mStarted = false;
            mFinished = false;
        }
    }

    /**
     * get single instance
     *
     * @return vr monitor
     */
    public static VrMonitor getInstance() {
        return mSingleInstance;
    }

    /**
     * set application activity
     *
     * @param context
     */
    public synchronized void setAppActivty(Context context) {
        Log.i(TAG, "init and set activity");
        if (context instanceof Activity) {
            mAppActivity = (Activity)context;
        } else {
            Log.i(TAG, "Context not instanceof Activity");
        }
    }

    /**
     * check whether the system has entered VR mode.
     */
    private boolean checkVRMode() {
        boolean ret = false;
        int checkFailCount = 0;
        StringBuilder strMsg = new StringBuilder();
        // at least two of the three checks must pass to stay in hvr mode
        // check vr glass driver exist or not.
        if (!isVRGlassDevExist()) {
            strMsg.append(" isVRGlassDevExist:false ");
            checkFailCount++;
        }

        if (!isVRMode()) {
            strMsg.append(" isVRMode:false ");
            checkFailCount++;
        }

        if (!isVRDisplayExist()) {
            strMsg.append(" isVRDisplayExist:false ");
            checkFailCount++;
        }

        // Two or more of the three checks must fail before VR mode counts as ended, so one failing
        // check is tolerated; for example, one display with the glass node present and the service
        // reporting VR still passes.
        if (checkFailCount >= 2) {
            Log.e(TAG, "checkVRMode fail," + strMsg.toString());
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * check whether the current system is in VR mode or not.
     */
    private boolean isVRMode() {
        boolean ret = false;
        if (mAppActivity == null) {
            Log.e(TAG, "App activity is null");
            return ret;
        }

        // vr virtual screen scene
        String packageName = mAppActivity.getPackageName();
        // In this package the service query is skipped and the glass-node check is reused, so a
        // missing node counts as two failures and alone ends VR mode.
        if (packageName.equals("com.huawei.vrvirtualscreen")) {
            return isVRGlassDevExist();
        }

        IVRSystemServiceManager vrSrvMgr = (IVRSystemServiceManager)
            mAppActivity.getSystemService("vr_system");
        if (vrSrvMgr == null) {
            Log.e(TAG, "GetSystemService VrServiceMgr failed");
        } else {
            ret = vrSrvMgr.isVRMode();
        }

        return ret;
    }

    /**
     * check whether VR glass device exists or not
     */
    private boolean isVRGlassDevExist() {
        String devPath = "/dev/hwvr1";
        return new File(devPath).exists();
    }

    /**
     * check whether VR virtual display exist or not
     */
    private boolean isVRDisplayExist() {
        boolean ret = false;
        if (mAppActivity == null) {
            Log.e(TAG, "App activity is null");
            return ret;
        }

        DisplayManager displayManager = (DisplayManager)mAppActivity.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            Log.e(TAG, "displayManager is null");
        } else {
            Display[] displays = displayManager.getDisplays();
            if (displays == null) {
                Log.e(TAG, "displays is null");
            } else {
                // More than one display is required; a length of 0 or 1 fails this check.
                ret = (displays.length > 1);
            }
        }

        return ret;
    }

    /**
     * check app mode is mobile vr or desktop vr.
     */
    private boolean isConfigMobileMode() {
        // check app level
        boolean ret = false;
        Bundle metaData = null;

        // With no activity this returns false, so start() still launches the thread; the checks
        // then fail on the null activity and exitApp runs.
        if (mAppActivity == null) {
            Log.e(TAG, "App activity is null");
            return ret;
        }

        try {
            metaData = mAppActivity.getApplicationInfo().metaData;
            PackageManager pm = mAppActivity.getPackageManager();
            // This lookup replaces the value read above; that value is kept only when
            // NameNotFoundException is thrown.
            metaData = pm.getApplicationInfo(mAppActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;

        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, exception.getMessage());
        }

        Log.i(TAG, "metaData: " + metaData);

        if (metaData != null) {
            String value = metaData.getString("com.huawei.android.vr.sensor.mode");
            Log.i(TAG, "metaData value is: " + value);

            if (value != null && value.equals("mobile")) {
                Log.i(TAG, "mobile mode");
                return true;
            }
        }

        // check os level
        String modeStringValue = SystemProperties.get("hvr.imm.mobile", "");
        if ((modeStringValue != null) && modeStringValue.equals("enable")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * start vr monitor
     */
    public synchronized void start() {
        // A second call while started does nothing; in mobile mode mStarted stays false, so each
        // later call repeats the configuration check.
        if (!mStarted) {
            // check app config
            if (isConfigMobileMode()) {
                Log.w(TAG, "in mobile mode, exit monitor");
            } else {
                Log.i(TAG, "run vr monitor");
                mStarted = true;

                mThread = new Thread(this);
                mThread.start();
            }
        }
    }

    /**
     * stop vr monitor
     */
    public synchronized void stop() {
        // run() tests this flag before each pass; the thread is not interrupted, so a pending
        // one-second sleep still completes.
        mStarted = false;
    }

    /**
     * reflect call system.exit(0)
     */
    public void reflectForceExit() {
        Log.i(TAG, "reflectForceExit enter");

        try {
            Class<?> systemClass = Class.forName("java.lang.System");
            Class[] types = new Class[] {int.class};
            Method systemExitMethod = systemClass.getMethod("exit", types);
            Log.i(TAG, "reflectForceExit OK");

            Object[] objects = new Object[] {0};
            // exit is static, so the receiver is null; the 0 is boxed to Integer and unboxed by
            // invoke. If exit succeeds the process ends, so "leave" is logged only when it does
            // not.
            systemExitMethod.invoke(null, objects);
        } catch (IllegalAccessException e) {
            Log.i(TAG, "reflectForceExit IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "reflectForceExit IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.i(TAG, "reflectForceExit InvocationTargetException");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "reflectForceExit ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "reflectForceExit NoSuchMethodException");
            e.printStackTrace();
        }

        Log.i(TAG, "reflectForceExit leave");
    }

    @Override
    public void run() {
        while (mStarted) {
            // hvr mode test:if the system is not in hvr mode, then exit the application
            if (checkVRMode()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // exit app
                exitApp();
                // The monitor acts once: after exitApp the thread ends while mStarted remains
                // true, so start() will not launch another thread.
                break;
            }
        }
    }

    private void exitApp() {
        // With the SDK initialized the exit is left to onVrModeChanged(false), and nothing is
        // finished or force-exited here.
        if (VrSystemClient.getInstance().isInitialized()) {
            // notify the sdk that vr mode has ended
            Log.i(TAG, "Time to finish");
            VrSystemClient.getInstance().onVrModeChanged(false);
        } else {
            // sdk not initialized, exit the vr app directly
            Log.i(TAG, "SDK is not initialized, try force exit");

            if (mAppActivity != null) {
                // try to finish vr application
                final long beginTime = System.currentTimeMillis();

                // finishAffinity must run on the UI thread, so it is posted there while this
                // monitor thread polls mFinished every 50 ms; once more than 1000 ms have passed
                // since beginTime, every further pass tries the forced exit.
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "finishAffinity");

                        // try to finish all activities
                        mAppActivity.finishAffinity();
                        mFinished = true;

                        // then force exit for current application
                        reflectForceExit();
                    }
                });

                // after call finishAffinity, wait for the exit
                while (!mFinished) {
                    // check every 50 ms whether finished
                    if (System.currentTimeMillis() - beginTime > 1000) {
                        // if time expired, force exit
                        reflectForceExit();
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
