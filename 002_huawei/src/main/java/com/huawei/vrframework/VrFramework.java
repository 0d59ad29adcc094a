/*
 * Connects one app Activity to platform services for a VR runtime. Static nested classes cover
 * display metrics and vsync timing, audio, screenshots, thermal and system broadcasts, thread
 * priority, resource lookup and drawing message boxes into GL textures. Many methods read the
 * shared static mAppActivity, which init sets and deinit clears, and they log and return a default
 * while it is null, so init has to come first. Results go back through notifyEventReflect, which
 * invokes a static NotifyEvent(int, long, long) with a JAVA_NOTIFY_EVENT_* code and two payloads.
 * Vsync comes from a polling HisiVsyncThread, with Choreographer frame callbacks as the fallback;
 * a Presentation on a wifi display supplies a Surface.
 */
package com.huawei.vrframework;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Presentation;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.hardware.hivrar.IHivrarService;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.vr.IVrServiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VrFramework {
    public static final String TAG = "VrFramework";
    public static String gSdkLibpath = null;

    /**
     * Event codes passed as NotifyEvent's first argument. Many are single bits, but some reuse a
     * family's bits with a low sub-code: 0x401 to 0x406 keep the 0x400 bit of
     * JAVA_NOTIFY_EVENT_PHONE_LOWPOWER, 0x1002 and 0x1003 extend CONTROLLER_CONNECTED, and
     * 0x200001 to 0x200003 extend SCREEN_POWER_STATUS. A value therefore cannot be read as a plain
     * set of bit flags, and SET_VSYNC is 0.
     */
    public static final int JAVA_NOTIFY_EVENT_SET_VSYNC = 0;
    public static final int JAVA_NOTIFY_EVENT_GLASS_STATE = 0x01;
    public static final int JAVA_NOTIFY_EVENT_CHARGE_STATE = 0x02;
    public static final int JAVA_NOTIFY_EVENT_NETWORK_STATE = 0x04;
    public static final int JAVA_NOTIFY_EVENT_VOLUME_INFO = 0x08;
    public static final int JAVA_NOTIFY_EVENT_BATTERY_INFO = 0x10;
    public static final int JAVA_NOTIFY_EVENT_WIFI_INFO = 0x20;
    public static final int JAVA_NOTIFY_EVENT_CELLULAR_INFO = 0x40;
    public static final int JAVA_NOTIFY_EVENT_THERMAL_WARNING = 0x80;
    public static final int JAVA_NOTIFY_EVENT_NEW_SMS = 0x100;
    public static final int JAVA_NOTIFY_EVENT_LOWPOWER_INFO = 0x200;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER = 0x400;
    public static final int JAVA_NOTIFY_EVENT_HELMET_LOWPOWER = 0x800;
    public static final int JAVA_NOTIFY_EVENT_CONTROLLER_CONNECTED = 0x1000;
    public static final int JAVA_NOTIFY_EVENT_CONTROLLER_DISCONNECTED = 0x2000;
    public static final int JAVA_NOTIFY_EVENT_SYSTEM_ACTIVITY_INFO = 0x4000;
    public static final int JAVA_NOTIFY_EVENT_SET_INITIAL_PARAMS = 0x10000;
    public static final int JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD = 0x20000;
    public static final int JAVA_NOTIFY_EVENT_DP_LINK_BAD = 0x80000;
    public static final int JAVA_NOTIFY_EVENT_GENERAL_MESSAGE = 0x8000;
    public static final int JAVA_NOTIFY_EVENT_HELMET_HOT = 0x40000;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_SHUTDOWN = 0x401;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_THIRTY = 0x402;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_TWENTY = 0x403;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_TEN = 0x404;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_FIVE = 0x405;
    public static final int JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_ONE = 0x406;
    public static final int JAVA_NOTIFY_EVENT_RIGHT_CONTROLLER_CONNECTED = 0x1002;
    public static final int JAVA_NOTIFY_EVENT_LEFT_CONTROLLER_CONNECTED = 0x1003;
    public static final int JAVA_NOTIFY_EVENT_RIGHT_CONTROLLER_DISCONNECTED = 0x2002;
    public static final int JAVA_NOTIFY_EVENT_LEFT_CONTROLLER_DISCONNECTED = 0x2003;
    public static final int JAVA_NOTIFY_EVENT_VOLUME_CHANGED = 0x800000;
    public static final int JAVA_NOTIFY_EVENT_LANGUAGE_CHANGED = 0x1000000;
    public static final int JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS = 0x200000;
    public static final int JAVA_NOTIFY_EVENT_MISS_INTERACTIVE_FUN = 0x400000;
    public static final int JAVA_NOTIFY_EVENT_SCREEN_POWER_ON = 0x200001;
    public static final int JAVA_NOTIFY_EVENT_SCREEN_POWER_OFF = 0x200002;
    public static final int JAVA_NOTIFY_EVENT_SWITCH_TO_CONTROLLER = 0x200003;
    public static final int JAVA_NOTIFY_EVENT_OTHER_NOTIFICATION = 0x40000000;
    public static final int JAVA_NOTIFY_EVENT_USE_DEFAULT_CTRL_RESET_CENTER = 0x40000002;
    public static final int JAVA_NOTIFY_EVENT_THIRD_PARTY_CTRL_CONNECTED = 0x40000001;

    /**
     * Number of polls of mActivityExiting in deinit. Each pass sleeps 10 ms, so deinit waits about
     * one second.
     */
    private static final int EXIT_TIMEOUT_COUNT = 100;
    /**
     * Class loaded by name when setUpdateClientClass has not supplied a NotifyEvent method before
     * the first event is sent.
     */
    private static final String LIB_UPDATE_CLASS_NAME = "com.huawei.hvr.LibUpdateClient";

    /**
     * Set by finishCurrentActivity before it posts finish to the UI thread, and cleared by that
     * posted task after finish runs. It is volatile because deinit polls it from another thread.
     */
    private static volatile boolean mActivityExiting = false;
    /**
     * The Activity passed to init and the context for services throughout this file. It is null
     * before init and after a successful deinit.
     */
    private static Activity mAppActivity = null;
    /**
     * Reflective handle to the static NotifyEvent(int, long, long). Both setters only assign it
     * while it is null, so once it is set it is never replaced.
     */
    private static Method mNotifyEventMethod = null;
    /**
     * Presentation on a wifi display. getWifiDisplayId creates it in a task posted to the UI
     * thread, so it is assigned later than that call returns; init, deinit and startVsync dismiss
     * it and set it back to null.
     */
    private static DifferentDisplay differentDisplay = null;
    /**
     * True right after init has asked for a presentation, so the next startVsync keeps that
     * presentation instead of rebuilding it; startVsync clears the flag.
     */
    private static boolean mWifiDisplayIdCreated = false;
    /**
     * When set, startVsync keeps the current presentation, only signals the virtual display
     * thread, and then clears the flag.
     */
    private static boolean mWifiDisPlayProximityChanged = false;

    /**
     * Returns false only for a null activity. An earlier presentation is dismissed before
     * getWifiDisplayId posts a new one, so the old one does not stay on screen. The flag set
     * afterwards tells the first startVsync not to rebuild the new one.
     */
    public static synchronized boolean init(Activity appActivity) {
        Log.i(TAG, "VrFramework init");
        boolean ret = true;
        if (appActivity == null) {
            Log.e(TAG, "App activity is null");
            ret = false;
        } else {
            mAppActivity = appActivity;
            if (null != differentDisplay) {
                differentDisplay.dismiss();
                differentDisplay = null;
            }

            VrDisplay.getWifiDisplayId();
            mWifiDisplayIdCreated = true;
        }

        return ret;
    }

    /**
     * Dismisses the presentation, then polls mActivityExiting. The timeout return comes on the
     * 101st pass, after 100 sleeps of 10 ms. It happens before mAppActivity is cleared or
     * VrMonitor is stopped, so both stay as they were after a timeout.
     */
    public static synchronized boolean deinit() {
        Log.i(TAG, "VrFramework deinit");
        if (null != differentDisplay) {
            differentDisplay.dismiss();
            differentDisplay = null;
        }
        int counter = 0;
        while (mActivityExiting) {
            Log.i(TAG, "Wait for activity exiting");
            counter++;
            if (counter > EXIT_TIMEOUT_COUNT) {
                Log.e(TAG, "Wait for exiting timeout");
                return false;
            }
            SystemClock.sleep(10);
        }

        // Cleared only after the posted finish task has run, because that task checks mAppActivity
        // and would skip finish if the field were already null.
        mAppActivity = null;

        VrMonitor.getInstance().stop();

        return true;
    }

    /**
     * Inside this file the name System refers to the nested VrFramework.System class, which
     * shadows java.lang.System. The Class object is returned typed as Object.
     */
    public static Object getSystemClass() {
        return System.class;
    }

    /**
     * Likewise this is the nested Process class, not android.os.Process.
     */
    public static Object getProcessClass() {
        return Process.class;
    }

    /**
     * Each of these getters returns a nested class's Class object and creates no instance.
     */
    public static Object getMediaClass() {
        return Media.class;
    }

    public static Object getVrDisplayClass() {
        return VrDisplay.class;
    }

    public static Object getApplicationClass() {
        return Application.class;
    }

    public static Object getAudioClass() {
        return Audio.class;
    }

    public static Object getTemperatureClass() {
        return TemperatureReceiver.class;
    }

    public static Object getLocalRendererClass() {
        return LocalRenderer.class;
    }

    /**
     * Caches NotifyEvent(int, long, long) from the given class. The argument must be a Class, or
     * the cast throws a ClassCastException that is not caught here. Once a method has been cached,
     * whether by this call or by the by-name lookup in notifyEventReflect, later calls do nothing.
     */
    public static void setUpdateClientClass(Object updateClientClass) {
        if (mNotifyEventMethod == null) {
            try {
                // Integer.TYPE and Long.TYPE select the primitive int and long parameters; boxed
                // Integer or Long parameters would not match and would raise
                // NoSuchMethodException.
                mNotifyEventMethod = ((Class<?>) updateClientClass).getMethod("NotifyEvent", Integer.TYPE,
                        Long.TYPE, Long.TYPE);
                if (mNotifyEventMethod != null) {
                    Log.i(TAG, "Find method NotifyEvent OK");
                }
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "NotifyEvent IllegalArgumentException");
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.i(TAG, "NotifyEvent NoSuchMethodException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Invokes the cached method with a null receiver, so NotifyEvent has to be static. The meaning
     * of the two payloads depends on the event: SET_VSYNC passes a vsync time and a period in
     * nanoseconds, and THERMAL_WARNING passes a sub-code (0 for level, 1 for fps, 2 for width) and
     * then the value. The reflective exceptions caught below are logged and the event is dropped.
     */
    public static void notifyEventReflect(int event, long arg, long hi) {
        try {
            if (mNotifyEventMethod == null) {
                // Lazy lookup on first use. If the class cannot be found, nothing is cached and
                // the lookup is tried again on the next event.
                mNotifyEventMethod = Class.forName(LIB_UPDATE_CLASS_NAME).getMethod("NotifyEvent", Integer.TYPE,
                        Long.TYPE, Long.TYPE);
                if (mNotifyEventMethod != null) {
                    Log.i(TAG, "Find method NotifyEvent OK");
                }
            }
            mNotifyEventMethod.invoke(null, event, arg, hi);
        } catch (IllegalAccessException e) {
            Log.i(TAG, "NotifyEvent IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "NotifyEvent IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.i(TAG, "NotifyEvent InvocationTargetException");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "NotifyEvent ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "NotifyEvent NoSuchMethodException");
            e.printStackTrace();
        }
    }

    /**
     * Reads the VR service's state map and returns true only when the value under the availability
     * key is exactly the string "true". A null map, a missing key, any other value, or no activity
     * gives false.
     */
    public static boolean isNoloAvailable() {
        boolean bNoloAvailable = false;
        if (mAppActivity == null) {
            Log.e(TAG, "App activity is null");
        } else {
            Map<String, String> vrState = VrParamsRequester.getInstance().queryVrStartTime();
            String sNoloAvailable = "";

            if (vrState != null) {
                for (Map.Entry<String, String> entry : vrState.entrySet()) {
                    if (entry.getKey().equals("is_nolo_available")) {
                        sNoloAvailable = entry.getValue();
                    }
                }
            }

            if (sNoloAvailable.equals("true")) {
                Log.i(TAG, "isNoloAvailable:" + sNoloAvailable);
                bNoloAvailable  = true;
            }
        }
        return bNoloAvailable;
    }

    public static boolean getWifiDisPlayProximityChangedStatus() {
        return mWifiDisPlayProximityChanged;
    }

    /**
     * startVsync reads this flag and clears it after using it.
     */
    public static void setWifiDisPlayProximityChangedStatus(boolean status) {
        mWifiDisPlayProximityChanged = status;
    }

    /**
     * Null when no presentation exists. Because the presentation is built in a posted UI task,
     * this can still be null just after init.
     */
    public static Surface getVirtualDisplaySurface() {
        if (null != differentDisplay) {
            return differentDisplay.getSurface();
        }
        return null;
    }

    public static class Audio {
        /**
         * Forwards the raw parameter string unchanged to AudioManager.setParameters, which takes
         * the "key=value;key=value" form.
         */
        public static void setParameter(String keyValuePairs) {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                AudioManager audioManager = (AudioManager) mAppActivity.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setParameters(keyValuePairs);
            }
        }
    }

    /**
     * Display queries plus the vsync source. startVsync uses HisiVsyncThread when its binder
     * service initializes and ChoreographerVsync otherwise. Each source reports vsyncs through
     * JAVA_NOTIFY_EVENT_SET_VSYNC with a timestamp and a frame period in nanoseconds.
     */
    public static class VrDisplay {
        private static HisiVsyncThread mHisiVsyncThread = null;
        private static ChoreographerVsync mChoreographerVsync = null;
        /**
         * Unit selector for getScreenWidth and getScreenHeight; any other value returns pixels.
         */
        private static final int SCREEN_SIZE_IN_METERS = 0;

        /**
         * Handles the presentation first. Right after init the new presentation is kept and the
         * flag is consumed. Otherwise an existing presentation is rebuilt through
         * getWifiDisplayId, unless the proximity flag is set, in which case only the virtual
         * display thread is signalled. A new HisiVsyncThread is created on every call because a
         * Thread can be started only once. The old reference is overwritten, so a running thread
         * has to be stopped through stopVsync first.
         */
        public static boolean startVsync() {
            if (mWifiDisplayIdCreated) {
                mWifiDisplayIdCreated = false;
            } else if (null != differentDisplay) {
                if (!mWifiDisPlayProximityChanged) {
                    differentDisplay.dismiss();
                    differentDisplay = null;
                    getWifiDisplayId();
                } else {
                    // The existing surface is kept in this branch, so the waiting thread is
                    // signalled directly rather than through a new surfaceCreated callback.
                    notifyEventReflect(JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD, 0, 0);
                    mWifiDisPlayProximityChanged = false;
                }
            }
            Log.i(TAG, "startVsync enter");
            mHisiVsyncThread = new HisiVsyncThread();
            if (mHisiVsyncThread.startVsync()) {
                Log.i(TAG, "run HisiVsync");
            } else {
                Log.i(TAG, "run ChoreographerVsync");
                // Fallback when initHivrar fails. The result is false only when no activity is
                // set.
                mChoreographerVsync = new ChoreographerVsync();
                return mChoreographerVsync.startVsync();
            }
            return true;
        }

        /**
         * Stops whichever sources exist. Each stopVsync returns early when it is not started, so
         * repeated calls only log. Always returns true.
         */
        public static boolean stopVsync() {
            Log.i(TAG, "stopVsync enter");
            if (mChoreographerVsync != null) {
                mChoreographerVsync.stopVsync();
            }
            if (mHisiVsyncThread != null) {
                mHisiVsyncThread.stopVsync();
            }

            Log.i(TAG, "stopVsync leave");
            return true;
        }

        /**
         * True when DisplayManager reports more than one display of any kind; false when there is
         * no activity or no manager.
         */
        public static boolean isVrDisplay() {
            boolean ret = false;
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                DisplayManager dm = (DisplayManager) mAppActivity.getSystemService(Context.DISPLAY_SERVICE);
                if (null == dm) {
                    Log.e(TAG, "displayManager is null");
                } else {
                    Display displays[] = dm.getDisplays();
                    if (null == displays) {
                        Log.e(TAG, "displays is null");
                    } else {
                        ret = (1 < displays.length);
                    }
                }
            }

            return ret;
        }

        /**
         * Uses real metrics, which include system decorations. For SCREEN_SIZE_IN_METERS the width
         * in inches (pixels / xdpi, a float division) is multiplied by 0.0254 metres per inch:
         * 1440 px at 560 dpi is 2.571 in, or about 0.0653 m. Returns 0 with no activity.
         */
        public static float getScreenWidth(int unit) {
            float screenWidth = 0.0f;

            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                mAppActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                if (unit == SCREEN_SIZE_IN_METERS) {
                    screenWidth = 0.0254f * (dm.widthPixels / dm.xdpi);
                } else {
                    screenWidth = dm.widthPixels;
                }
            }

            return screenWidth;
        }

        /**
         * Same conversion with heightPixels and ydpi: 2560 px at 560 dpi is 4.571 in, or about
         * 0.1161 m.
         */
        public static float getScreenHeight(int unit) {
            float screenHeight = 0.0f;

            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                mAppActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                if (unit == SCREEN_SIZE_IN_METERS) {
                    screenHeight = 0.0254f * (dm.heightPixels / dm.ydpi);
                } else {
                    screenHeight = dm.heightPixels;
                }
            }

            return screenHeight;
        }

        /**
         * For multiscreen
         */
        public static void getWifiDisplayId() {
            // Looks for the first display whose type is 3 and shows a Presentation on it. Nothing
            // happens below API 29 (Q), with no activity, or when the app opts out.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Log.e(TAG, "ANDROID SDK version < 29 not supported!");
                return;
            }
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }

            // getMetaData returns an empty string when the key is missing, so an absent entry
            // means the wifi display stays enabled; only the exact value "disable" opts out.
            final String metaDataValue = TemperatureReceiver.getMetaData("com.huawei.android.vr.wifidisplay");
            if (metaDataValue != null && metaDataValue.equals("disable")) {
                Log.w(TAG, "App disable wifidisplay");
                return;
            }

            DisplayManager dm = (DisplayManager) mAppActivity.getSystemService(Context.DISPLAY_SERVICE);
            Display displays[] = dm.getDisplays();
            // Display.getType is called by reflection. If that call throws, type keeps its
            // previous value, which is -1 for the first display.
            int type = -1;
            for (int i = 0; i < displays.length; i++) {
                try {
                    Method getTypeMethod = Display.class.getDeclaredMethod("getType");
                    type = (int) getTypeMethod.invoke(displays[i]);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (type == 3) { // Display.TYPE_WIFI is 3.
                    final Display wifiDisplay = displays[i];
                    // A Presentation is a Dialog, so it is created and shown on the UI thread.
                    // differentDisplay is therefore set some time after this method returns.
                    mAppActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            differentDisplay = new DifferentDisplay(mAppActivity.getApplicationContext(), wifiDisplay);
                            differentDisplay.show();
                        }
                    });
                    // Only the first matching display is used.
                    break;
                }
            }
        }

        /**
         * Fallback vsync source driven by Choreographer frame callbacks on the UI thread. mStarted
         * controls start, stop and the self-reposting in doFrame, and all three synchronize on the
         * instance.
         */
        private static class ChoreographerVsync implements Choreographer.FrameCallback {

            private volatile boolean mStarted = false;

            /**
             * Prefers the time from the vr_display service. Without that service it subtracts the
             * app vsync offset from the frame time. The period is 1e9 divided by the refresh rate:
             * 60 Hz gives about 16,666,667 ns. A frame callback fires once, so it re-posts itself
             * while mStarted is true; after stopVsync clears the flag, the chain ends at the next
             * frame.
             */
            @Override
            public void doFrame(final long frameTimeNanos) {
                synchronized (this) {
                    if (mStarted) {
                        IVrServiceManager vrDisplayService = (IVrServiceManager) mAppActivity
                                .getSystemService("vr_display");
                        Display display = mAppActivity.getWindowManager().getDefaultDisplay();
                        long time;
                        long period = (long) (1000000000 / display.getRefreshRate());
                        if (vrDisplayService != null) {
                            time = (long) vrDisplayService.getVsync();
                        } else {
                            time = frameTimeNanos - display.getAppVsyncOffsetNanos();
                        }
                        notifyEventReflect(JAVA_NOTIFY_EVENT_SET_VSYNC, time, period);
                        Choreographer.getInstance().postFrameCallback(this);
                    }
                }
            }

            /**
             * Choreographer.getInstance returns the instance for the calling thread's Looper, so
             * the first post is made on the UI thread; later posts come from doFrame on that same
             * thread. Returns true if already started and false with no activity.
             */
            private boolean startVsync() {
                synchronized (this) {
                    if (mStarted) {
                        Log.w(TAG, "ChoreographerVsync already started");
                        return true;
                    }
                    if (mAppActivity == null) {
                        Log.e(TAG, "ChoreographerVsync startVsync mAppActivity is null");
                        return false;
                    }

                    mStarted = true;
                    mAppActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Choreographer.getInstance().postFrameCallback(ChoreographerVsync.this);
                        }
                    });
                    return true;
                }
            }

            /**
             * mStarted is cleared under the lock before the callback is removed on the UI thread.
             * If a frame arrives before the removal runs, doFrame sees the cleared flag and does
             * not re-post.
             */
            private boolean stopVsync() {
                synchronized (this) {
                    if (!mStarted) {
                        Log.w(TAG, "ChoreographerVsync not be started");
                        return true;
                    }

                    if (mAppActivity == null) {
                        Log.e(TAG, "ChoreographerVsync stopVsync mAppActivity is null");
                        return false;
                    }

                    mStarted = false;
                    mAppActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Choreographer.getInstance().removeFrameCallback(ChoreographerVsync.this);
                        }
                    });
                    return true;
                }
            }
        }

        /**
         * Polls a binder service for vsync timestamps every few milliseconds and reports the new
         * ones. The service proxy is static and shared by init, deinit and polling across all
         * instances.
         */
        private static class HisiVsyncThread extends Thread {
            private volatile boolean mStarted = false;
            private int mDisplayIndex;

            // We don't expect to get 2 Vsync within 3ms
            private static final double deltaVsyncNanos = 3000000;
            /**
             * Poll interval, which is also the amount added to the no-vsync timer on each pass.
             */
            private static final long defaultSleepTimeMillis = 5;
            /**
             * After more than this many milliseconds of polls without a new timestamp, run reads
             * the display index and refresh rate again.
             */
            private static final long timeOutInMillis = 100;
            /**
             * Cached proxy from getHivrarService. It is volatile because the polling thread reads
             * it while other threads initialize or deinitialize the service.
             */
            private static volatile IHivrarService mHivrarService = null;

            /**
             * Runs initHivrar (vrInit, then vrMode(1)) on the caller's thread before start(). A
             * false result lets VrDisplay.startVsync fall back to Choreographer without this
             * thread ever running.
             */
            private synchronized boolean startVsync() {
                if (mStarted) {
                    Log.w(TAG, "HisiVsyncThread already started");
                    return true;
                }

                if (!initHivrar()) {
                    Log.e(TAG, "HisiVsyncThread initHivrar failed");
                    return false;
                }

                start();
                mStarted = true;
                return true;
            }

            /**
             * The interrupt ends a pending sleep at once; otherwise the loop condition sees it on
             * its next pass. join blocks the caller until run returns, and only then is the
             * service switched back to mode 0 and deinitialized, so polling and deinit do not
             * overlap.
             */
            private synchronized boolean stopVsync() {
                if (!mStarted) {
                    Log.w(TAG, "HisiVsyncThread not be started");
                    return true;
                }

                interrupt();
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mStarted = false;
                deinitHivrar();
                return true;
            }

            /**
             * Succeeds only when vrInit and then vrMode(1) both return a non-negative status.
             * Being static synchronized, it serializes with deinitHivrar and with re-inits started
             * from the polling thread.
             */
            private static synchronized boolean initHivrar() {
                boolean ret = false;
                IHivrarService hivrarService = getHivrarService();
                if (hivrarService == null) {
                    Log.e(TAG, "initHivrar getHivrarService failed");
                } else {
                    try {
                        int status = hivrarService.vrInit();
                        if (status < 0) {
                            Log.e(TAG, "vrInit failed");
                        } else {
                            status = hivrarService.vrMode(1);
                            if (status < 0) {
                                Log.e(TAG, "vrMode error");
                            } else {
                                Log.i(TAG, "HivrarService init");
                                ret = true;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }

            /**
             * Switches to mode 0 before vrDeinit. Neither status is checked, so true means only
             * that neither call threw a RemoteException.
             */
            private static synchronized boolean deinitHivrar() {
                boolean ret = false;
                IHivrarService hivrarService = getHivrarService();
                if (hivrarService == null) {
                    Log.e(TAG, "deinitHivrar getHivrarService failed");
                } else {
                    try {
                        hivrarService.vrMode(0);
                        hivrarService.vrDeinit();
                        Log.i(TAG, "HivrarService deinit");
                        ret = true;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }

            /**
             * On a RemoteException or a RuntimeException (including the NullPointerException
             * raised when no proxy is cached), it re-runs initHivrar and retries by recursion. It
             * returns 0 when that re-init fails. Because lastVsyncTimeStamp never goes below 0, a
             * 0 result never passes the 3 ms check in run and counts as no new vsync.
             */
            private static double getVsyncTimeStamp(int displayIndex) {
                double vsyncTimeStamp = 0;
                boolean callSuccess = true;
                try {
                    vsyncTimeStamp = mHivrarService.vrGetVsyncTimeStamp(displayIndex);
                } catch (RemoteException e) {
                    Log.e(TAG, "hivrarService vrGetVsyncTimeStamp RemoteException");
                    callSuccess = false;
                } catch (RuntimeException e) {
                    Log.e(TAG, "hivrarService vrGetVsyncTimeStamp RuntimeException");
                    callSuccess = false;
                }
                if (!callSuccess) {
                    Log.e(TAG, "hivrarService Exception occur, try to reInit");
                    if (initHivrar()) {
                        Log.i(TAG, "hivrarService reInit succeed");
                        return getVsyncTimeStamp(displayIndex);
                    }
                }
                return vsyncTimeStamp;
            }

            /**
             * Returns the cached proxy if there is one. Otherwise it fetches the binder through
             * android.os.ServiceManager.getService by reflection and wraps it with the AIDL
             * Stub.asInterface. Any reflection failure leaves binder null, so the result is null
             * and the next call tries again.
             */
            private static IHivrarService getHivrarService() {
                Log.i(TAG, "getHivrarService");

                if (mHivrarService != null) {
                    return mHivrarService;
                }

                IBinder binder = null;
                try {
                    Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                    Method getService = serviceManagerClass.getDeclaredMethod("getService", String.class);
                    binder = (IBinder) getService.invoke(null, "hisi.vrar");
                    Log.i(TAG, "ServiceManager.getService ok");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                if (binder == null) {
                    Log.e(TAG, "ServiceManager.getService failure");
                    return null;
                }

                mHivrarService = IHivrarService.Stub.asInterface(binder);
                Log.i(TAG, "connectHivrarServiceLocked success!");

                if (mHivrarService == null) {
                    Log.e(TAG, "mHivrarService service is unavailable");
                }

                return mHivrarService;
            }

            /**
             * The setup picks display index 1 in VR mode and 0 otherwise. The default display's
             * refresh rate is used only when ro.vr.mode is true; otherwise 90 Hz is assumed, a
             * period of 1e9 / 90, about 11,111,111 ns. A non-positive rate ends the thread before
             * any polling.
             */
            @Override
            public void run() {
                float refreshRate;
                synchronized (this) {
                    if (VrSystemClient.getInstance().isVRMode()) {
                        mDisplayIndex = 1;
                    } else {
                        mDisplayIndex = 0;
                    }

                    refreshRate = mAppActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
                    if (!SystemProperties.getBoolean("ro.vr.mode", false)) {
                        refreshRate = 90;
                        Log.i(TAG, "Not support multi screen, refreshRate is " + refreshRate);
                    } else {
                        Log.i(TAG, "Default refreshRate is " + refreshRate);
                    }

                    if (refreshRate <= 0) {
                        Log.e(TAG, "RefreshRate invalid");
                        return;
                    }
                }

                double lastVsyncTimeStamp = 0;
                long accumulateTimeMillis = 0;

                while (!isInterrupted() && mStarted) {
                    try {
                        double timeStamp = getVsyncTimeStamp(mDisplayIndex);
                        // A timestamp counts as a new vsync only when it is more than
                        // deltaVsyncNanos past the last reported one, so repeated reads of the
                        // same vsync across 5 ms polls are filtered out. Each report also resets
                        // the timer.
                        if (timeStamp - lastVsyncTimeStamp > deltaVsyncNanos) {
                            lastVsyncTimeStamp = timeStamp;
                            notifyEventReflect(JAVA_NOTIFY_EVENT_SET_VSYNC, (long) (timeStamp),
                                    (long) (1000000000 / refreshRate));
                            accumulateTimeMillis = 0;
                        } else if (accumulateTimeMillis > timeOutInMillis) {
                            Log.w(TAG, "Vsync is blocked");
                            if (VrSystemClient.getInstance().isVRMode()) {
                                mDisplayIndex = 1;
                            } else {
                                mDisplayIndex = 0;
                            }
                            if (mAppActivity != null) {
                                refreshRate = mAppActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
                            }
                            Log.w(TAG, "Try to swith display : " + mDisplayIndex + ", refreshRate : " + refreshRate);
                            accumulateTimeMillis = 0;
                        }
                        accumulateTimeMillis += defaultSleepTimeMillis;
                        sleep(defaultSleepTimeMillis);
                    } catch (InterruptedException e) {
                        Log.i(TAG, "HisiVsyncThread Interrupted");
                        return;
                    }
                }
            }
        }
    }

    public static class Media {

        /**
         * ARGB_8888 takes 4 bytes per pixel, so 1024 x 1024 needs 4 MiB.
         */
        public static Bitmap createBitmap(int w, int h) {
            Log.d(TAG, "createBitmap");
            return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        /**
         * Broadcasts a media scan request for the written file so it gets indexed; only the pre-Q
         * save path calls it.
         */
        private static void scanFile(String filePathName) {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(filePathName)));
                mAppActivity.sendBroadcast(intent);
            }
        }

        /**
         * Writes a JPEG at quality 90 to the exact path and first creates any missing parent
         * folders. Returns 0 on success and -1 when the folders cannot be made, the file cannot be
         * opened, or flush or close throws.
         */
        private static int saveBitmapOld(Bitmap bitmap, String filePathName) {
            Log.i(TAG, "Enter saveBitmapOld");
            int ret = -1;
            FileOutputStream fileOutputStream = null;
            File screenShotFile = new File(filePathName);
            boolean isDirPathExist = true;
            try {
                if (screenShotFile.getParentFile() != null && !screenShotFile.getParentFile().exists()) {
                    isDirPathExist = false;
                    Log.i(TAG, "Screen shots dirpath not exist.");
                    boolean createDirRet = screenShotFile.getParentFile().mkdirs();
                    if (!createDirRet) {
                        Log.e(TAG, "Create screen shots dirPath failed.");
                        return ret;
                    } else {
                        isDirPathExist = true;
                    }
                }
                if (isDirPathExist) {
                    fileOutputStream = new FileOutputStream(screenShotFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    Log.i(TAG, "Screenshot OK.");
                    ret = 0;
                    // The scan is requested before the stream is flushed and closed in finally, so
                    // a later flush or close failure turns the result into -1 after the scan
                    // request has already been sent.
                    scanFile(filePathName);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                }
            }
            Log.i(TAG, "Leave saveBitmapOld, ret = " + ret);
            return ret;
        }

        /**
         * The named package also passes without the storage permission.
         */
        private static boolean isSystemApp() {
            boolean ret = false;
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else if (mAppActivity.getPackageName().equals("com.huawei.appmarket.vr") || (android.os.Process.myUid() == android.os.Process.SYSTEM_UID)){
                ret = true;
            }
            return ret;
        }

        /**
         * Path for API 29 and later: inserts a MediaStore row under Pictures/Screenshots with
         * IS_PENDING set to 1, streams the JPEG into it, then sets IS_PENDING to 0 so the image
         * becomes visible. Only the file name of filePathName is kept: /sdcard/a/shot.jpg becomes
         * shot.jpg and its folders are ignored. Returns 0 on success, -1 otherwise.
         */
        private static int saveBitmapNew(Bitmap bitmap, String filePathName) {
            Log.i(TAG, "Enter saveBitmapNew");
            int ret = -1;
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                // Requires either the caller check in isSystemApp or the storage permission;
                // without both, nothing is inserted.
                if (isSystemApp() || (mAppActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)) {
                    String displayName = new File(filePathName.trim()).getName();
                    if (displayName.equals("")) {
                        Log.e(TAG, "fileName invalid");
                        return ret;
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots");
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);

                    ContentResolver resolver = mAppActivity.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        Log.e(TAG, "insert uri is null");
                        return ret;
                    }
                    try (OutputStream os = resolver.openOutputStream(uri)) {
                        // A null stream or a false result from compress is turned into an
                        // IOException, so one handler deletes the pending row and it does not stay
                        // behind.
                        if (os == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                            throw new IOException("Failed to compress");
                        }
                    } catch (IOException e) {
                        resolver.delete(uri, null, null);
                        e.printStackTrace();
                        return ret;
                    }
                    // Clearing first sends only IS_PENDING in the update, leaving the name, type
                    // and path set at insert untouched.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                    ret = 0;
                    Log.i(TAG, "Leave saveBitmapNew");
                } else {
                    Log.e(TAG, "checkSelfPermission failed");
                }
            }
            return ret;
        }

        /**
         * Checks the inputs, mirrors the bitmap top to bottom, then writes it through the
         * MediaStore path on API 29 and later or the file path below that. The mirrored copy is
         * recycled here; the caller's bitmap is left alone. Returns 0 on success and -1 on any
         * failure or null input.
         */
        public static int saveBitmap(Bitmap bitmap, String filePathName) {
            Log.d(TAG, "Enter saveJpegImage");
            int res = -1;
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else if (filePathName == null) {
                Log.e(TAG, "pathName is null");
            } else if (bitmap == null) {
                Log.e(TAG, "bitmap is null");
            } else {
                Matrix m = new Matrix();
                m.postScale(1, -1);
                Bitmap inverseBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    res = saveBitmapNew(inverseBitmap, filePathName);
                } else {
                    res = saveBitmapOld(inverseBitmap, filePathName);
                }
                if (inverseBitmap != null && !inverseBitmap.isRecycled()) {
                    inverseBitmap.recycle();
                }
                Log.d(TAG, "Exit saveJpegImage, ret = " + res);
            }
            return res;
        }
    }

    /**
     * Handles thermal warnings under two schemes. Levels of 11 and above are shifted down by 10
     * and mapped, through parameters fetched from the VR service, to a frame rate, a render width
     * and a popup flag. Other non-zero levels are forwarded as the raw number. This class also
     * holds getMetaData, which is used throughout the file.
     */
    public static class TemperatureReceiver extends BroadcastReceiver {
        private static final String VR_THERMAL_ACTION = "huawei.intent.action.VR_THERMAL_WARNING";
        private static final String APP_TYPE_META_DATA_NAME = "com.huawei.android.vr.application.type";
        private static final String APP_DOF_META_DATA_NAME = "com.huawei.vr.application.freeDegree";
        private static final String VR_START_TIME = "getVrStartTime";
        /**
         * Bounds that notifyThermalEvent applies before sending: the width must lie in 128..2048
         * and the fps in 15..75.
         */
        private static final int THERMAL_MAX_WIDTH = 2048;
        private static final int THERMAL_MIN_WIDTH = 128;
        private static final int THERMAL_MAX_FPS = 75;
        private static final int THERMAL_MIN_FPS = 15;
        private static final int DEFAULT_6DOF_APP_FPS = 30;
        private static final String THERMAL_LEVEL_0 = "0";
        private static final String THERMAL_LEVEL_1 = "1";
        private static final String THERMAL_LEVEL_2 = "2";
        private static final String THERMAL_LEVEL_1_POP_TYPE = "thermal1_pop";
        private static final String THERMAL_LEVEL_2_POP_TYPE = "thermal2_pop";
        private static final String THERMAL_LEVEL_3 = "3";
        private static final String THERMAL_LEVEL_1_PRI_FRAMERATE_TYPE = "thermal1_frame1";
        private static final String THERMAL_LEVEL_1_PRI_WIDTH_TYPE = "thermal1_w1";
        private static final String THERMAL_LEVEL_2_PRI_FRAMERATE_TYPE = "thermal2_frame1";
        private static final String THERMAL_LEVEL_2_PRI_WIDTH_TYPE = "thermal2_w1";
        private static final String THERMAL_HELMET_TYPE = "helmetType";
        private static final String THERMAL_PHONE_TYPE = "phoneType";
        private static final String THERMAL_APP_TYPE = "appType";
        private static final String THERMAL_PRI_WIDTH_TYPE = "w1";
        private static final String THERMAL_PRI_FRAMERATE_TYPE = "frame1";
        private static final String THERMAL_LEVEL = "thermalLevel";
        private static final String THERMAL_APP_NAME = "appName";

        private static final String LOCK_FREQUENCY = "lockFrequency";
        private static final String UNLOCK_FREQUENCY = "unLockFrequency";
        private static final String CMD_TYPE = "cmdType";

        /**
         * Reply from requestThermalParams, fetched when first needed and then kept. Null means it
         * has not been fetched or the request failed, and the request is repeated on the next
         * lookup.
         */
        private static Map<String, Integer> mThermalOutParamsMap = null;
        /**
         * Helmet, phone and app types sent with that request; filled by setThermalInParams.
         */
        private static Map<String, String> mThermalInParamsMap = new HashMap<String, String>();
        /**
         * Session start time parsed from the service; null until getVrStartTimeFromService
         * succeeds.
         */
        private static Date mVrStartTime = null;
        /**
         * Minutes since mVrStartTime. It stays -1 when no start time is known, which still passes
         * the 5-minute check for level-1 popups.
         */
        private static float mTimeInterval = -1;
        /**
         * Output of getThermalOutParams, like the two fields below; -1 means unset and fails the
         * range check, so nothing is sent.
         */
        private static int mThermalFps = -1;
        private static int mThermalWidth = -1;
        private static int mIsPopThermalWindow = -1;
        /**
         * Level from the previous notifyThermalEvent call. Repeat popups are sent only while the
         * level does not drop below it.
         */
        private static int mLastLevel = 0;
        private static int mLastRatioWidth = 1080;
        /**
         * Set through setFoveatedRenderOn; a value of 1 makes processLockFrequency send an unlock
         * for video and launcher apps.
         */
        private static int mIsFoveatedRenderOn = 0;

        /**
         * Binds both VR services, then registers for VR_THERMAL_ACTION. Only senders holding
         * System.SYSTEM_PERMISSION_VR can deliver that broadcast to this receiver.
         */
        private synchronized void register() {
            VrParamsRequester.getInstance().bindVrService(mAppActivity);
            VrParamsRequester.getInstance().bindVrLauncherx(mAppActivity);
            IntentFilter vrThermalFilter = new IntentFilter(VR_THERMAL_ACTION);
            mAppActivity.registerReceiver(this, vrThermalFilter, System.SYSTEM_PERMISSION_VR, null);
        }

        /**
         * Undoes register in reverse order. unregisterReceiver throws IllegalArgumentException if
         * the receiver is not registered.
         */
        private synchronized void unregister() {
            mAppActivity.unregisterReceiver(this);
            VrParamsRequester.getInstance().unbindVrService(mAppActivity);
            VrParamsRequester.getInstance().unbindVrLauncherx(mAppActivity);
        }

        /**
         * Each extra is optional. For a level, frequency locking runs only while the app is not in
         * the background. notifyThermalEvent then handles new-plan levels, and a true result
         * returns at once, skipping the fps and width extras. Otherwise the raw level is sent with
         * sub-code 0. vr_fps and vr_ratio_width are sent with sub-codes 1 and 2, the same codes
         * notifyThermalEvent uses.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(VR_THERMAL_ACTION)) {
                synchronized (this) {
                    Log.i(TAG, "Receive thermal broadcast");
                    String levelStr = intent.getStringExtra("vr_warning_level");
                    if (levelStr != null) {
                        Log.i(TAG, "vr_warning_level: " + levelStr);
                        if (!Application.isOnBackground()) {
                            processLockFrequency(levelStr);
                        }
                        if (notifyThermalEvent(levelStr, false)) {
                            return;
                        }
                        Log.i(TAG, "NotifyEvent vr_warning_level: " + levelStr);
                        notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 0, Integer.parseInt(levelStr));
                    }
                    String fpsStr = intent.getStringExtra("vr_fps");
                    if (fpsStr != null) {
                        Log.i(TAG, "NotifyEventReflect fps " + fpsStr);
                        notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 1, Integer.parseInt(fpsStr));
                    }
                    String ratioWidthStr = intent.getStringExtra("vr_ratio_width");
                    if (ratioWidthStr != null) {
                        Log.i(TAG, "NotifyEventReflect ratioWidth " + ratioWidthStr);
                        notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 2, Integer.parseInt(ratioWidthStr));
                    }
                }
            }
        }

        /**
         * A false result tells onReceive to use the old plan. That happens for non-numeric text,
         * for levels below 11 other than 0, and for 0 when no parameters are available. Worked
         * levels: "12" becomes 2 and reads the thermal2 parameters; "13" becomes 3 and sets the
         * popup flag; "0" stays 0 and reads the base parameters. An initial call fetches the VR
         * start time, and later calls update the minutes elapsed since then.
         */
        public static synchronized boolean notifyThermalEvent(String oldThermalLevel, boolean isInitial) {
            Log.i(TAG, "notifyThermalEvent in, isInitial: " + isInitial);
            if (isInitial) {
                getVrStartTimeFromService();
            } else {
                getTimeIntervalFromStart();
            }
            int tmpThermalLevel;
            int thermalLevel;
            String thermalLevelStr;
            try {
                tmpThermalLevel = Integer.parseInt(oldThermalLevel);
                if (tmpThermalLevel < 11 && tmpThermalLevel != 0) {
                    Log.w(TAG, "thermalLevel is: " + oldThermalLevel + ", use the old thermal plan");
                    return false;
                }
                thermalLevel = (tmpThermalLevel != 0) ? (tmpThermalLevel - 10) : tmpThermalLevel;
                thermalLevelStr = String.valueOf(thermalLevel);
            } catch (NumberFormatException ex) {
                Log.w(TAG, "Integer.parseInt Error!");
                return false;
            }
            // Level 3 skips the parameter lookup, so mThermalFps and mThermalWidth still hold the
            // previous lookup's values for the range check below.
            if (thermalLevelStr.equals(THERMAL_LEVEL_3)) {
                mIsPopThermalWindow = 1;
            } else {
                int getOutParamsRet = getThermalOutParams(thermalLevelStr);
                if (getOutParamsRet < 0) {
                    if (tmpThermalLevel == 0) {
                        Log.w(TAG, "getThermalParams failed, thermalLevel is 0, use the old thermal plan");
                        return false;
                    }
                    // A failed lookup for a non-zero level still returns true, so onReceive sends
                    // nothing for that broadcast.
                    Log.w(TAG, "getThermalParams failed, thermalLevel is: " + thermalLevelStr);
                    return true;
                }
            }
            String appDofType = getMetaData(APP_DOF_META_DATA_NAME);
            // This runs after getThermalOutParams, so on the initial call a 6dof app's fps
            // replaces the value from the service. It comes from the hvr.6dofapp.fps property, or
            // DEFAULT_6DOF_APP_FPS (30) when the property is empty.
            if (appDofType.equals("6dof") && isInitial) {
                String frame1Str = SystemProperties.get("hvr.6dofapp.fps");
                mThermalFps = (!frame1Str.isEmpty()) ? Integer.parseInt(frame1Str) : DEFAULT_6DOF_APP_FPS;
                Log.i(TAG, "app type is 6dof, fps1 set to " + mThermalFps);
            }
            // Popup events are sent for level 3 in every case. On later calls they are also sent
            // when the popup flag from the lookup is 1 and the level has not dropped: with
            // mLastLevel 1, a level 2 carrying flag 1 is sent, while a drop back to 1 is not.
            // Level 1 is further limited to the first 5 minutes after the VR start time.
            Log.i(TAG, "lastLevel: " + mLastLevel + ", current thermalLevel: " + thermalLevel);
            if (thermalLevel == 3 || (!isInitial && mIsPopThermalWindow == 1 && thermalLevel >= mLastLevel)) {
                if (thermalLevel != 1) {
                    notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 0, Integer.parseInt(thermalLevelStr));
                } else {
                    Log.i(TAG, "mTimeInterval: " + mTimeInterval);
                    if (mTimeInterval <= 5) {
                        notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 0, Integer.parseInt(thermalLevelStr));
                    }
                }
            }
            mLastLevel = thermalLevel;

            // Width goes out before fps (sub-codes 2, then 1), and only when both are in range.
            // For example, width 1440 with fps 60 passes, while an unset -1 in either one sends
            // neither.
            if (mThermalWidth >= THERMAL_MIN_WIDTH && mThermalWidth <= THERMAL_MAX_WIDTH &&
                mThermalFps >= THERMAL_MIN_FPS && mThermalFps <= THERMAL_MAX_FPS) {
                Log.i(TAG, "lastRatioWidth: " + mLastRatioWidth + ", current thermalWidth: " + mThermalWidth);
                notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 2, mThermalWidth);
                Log.i(TAG, "NotifyEventReflect mThermalFps: " + mThermalFps);
                notifyEventReflect(JAVA_NOTIFY_EVENT_THERMAL_WARNING, 1, mThermalFps);
                mLastRatioWidth = mThermalWidth;
            } else {
                Log.w(TAG, "thermal width or fps is invalid, mThermalWidth: " + mThermalWidth + ", mThermalFps: " + mThermalFps);
            }
            return true;
        }

        /**
         * The app type from meta-data is narrowed to game, video or launcher, and anything else
         * becomes default. Nothing is stored unless both type responses are non-null. Stored
         * values only affect a later request, because a reply that has already been fetched is
         * kept.
         */
        public static void setThermalInParams(String helmetTypeResponse, String phoneTypeResponse) {
            String appType = getMetaData(APP_TYPE_META_DATA_NAME);
            if (appType == null || (!appType.equals("game") && !appType.equals("video") && !appType.equals("launcher"))) {
                appType = "default";
            }
            Log.i(TAG, "helmetType: " + helmetTypeResponse + " phoneType: " + phoneTypeResponse + " appType: " + appType);
            if (mThermalInParamsMap == null || helmetTypeResponse == null || phoneTypeResponse == null) {
                Log.w(TAG, "setThermalInParams, mThermalInParamsMap is empty.");
                return;
            }
            mThermalInParamsMap.put(THERMAL_HELMET_TYPE, helmetTypeResponse);
            mThermalInParamsMap.put(THERMAL_PHONE_TYPE, phoneTypeResponse);
            mThermalInParamsMap.put(THERMAL_APP_TYPE, appType);
            Log.i(TAG, "mThermalInParamsMap: " + mThermalInParamsMap);
        }

        /**
         * Resets the three outputs to -1 first, so a failed call leaves no stale values. Returns
         * -1 when there are no input params, no reply, an empty reply, or a level other than "0",
         * "1" or "2". Level 0 reads only fps and width, so its popup value stays -1; levels 1 and
         * 2 also read their popup flag. The map holds Integer values, which are unboxed on read.
         */
        private synchronized static int getThermalOutParams(String thermalLevel) {
            mThermalFps = -1;
            mThermalWidth = -1;
            mIsPopThermalWindow = -1;
            if (mThermalInParamsMap == null || mThermalInParamsMap.size() == 0) {
                Log.w(TAG, "mThermalInParamsMap is empty!");
                return -1;
            }
            if (mThermalOutParamsMap == null) {
                // Sent once with whatever input params are present; the reply is cached for every
                // later level.
                mThermalOutParamsMap = VrParamsRequester.getInstance().requestThermalParams(mThermalInParamsMap);
                Log.i(TAG, "mThermalOutParamsMap: " + mThermalOutParamsMap);
            }
            if (mThermalOutParamsMap != null && mThermalOutParamsMap.size() != 0) {
                if (thermalLevel.equals(THERMAL_LEVEL_0)) {
                    mThermalFps = mThermalOutParamsMap.get(THERMAL_PRI_FRAMERATE_TYPE);
                    mThermalWidth = mThermalOutParamsMap.get(THERMAL_PRI_WIDTH_TYPE);
                } else if (thermalLevel.equals(THERMAL_LEVEL_1)) {
                    mThermalFps = mThermalOutParamsMap.get(THERMAL_LEVEL_1_PRI_FRAMERATE_TYPE);
                    mThermalWidth = mThermalOutParamsMap.get(THERMAL_LEVEL_1_PRI_WIDTH_TYPE);
                    mIsPopThermalWindow = mThermalOutParamsMap.get(THERMAL_LEVEL_1_POP_TYPE);
                } else if (thermalLevel.equals(THERMAL_LEVEL_2)) {
                    mThermalFps = mThermalOutParamsMap.get(THERMAL_LEVEL_2_PRI_FRAMERATE_TYPE);
                    mThermalWidth = mThermalOutParamsMap.get(THERMAL_LEVEL_2_PRI_WIDTH_TYPE);
                    mIsPopThermalWindow = mThermalOutParamsMap.get(THERMAL_LEVEL_2_POP_TYPE);
                } else {
                    Log.i(TAG, "thermalLevel is invalid: " + thermalLevel);
                    return -1;
                }
                Log.i(TAG, "use the thermal params queried from the vrservice, mThermalFps: " + mThermalFps
                        + ", mThermalWidth:" + mThermalWidth + ", mIsPopThermalWindow:" + mIsPopThermalWindow);
                return 0;
            }
            return -1;
        }

        /**
         * Applies the same shift as notifyThermalEvent to levels of 11 and above, so "12" becomes
         * "2". Other numbers and non-numeric text come back unchanged: "5" stays "5".
         */
        private static String getThermalLevel(String oldThermalLevel) {
            String thermalLevelStr = oldThermalLevel;
            try {
                int tmpThermalLevel = Integer.parseInt(oldThermalLevel);
                if (tmpThermalLevel >= 11) {
                    int thermalLevel = tmpThermalLevel - 10;
                    thermalLevelStr = String.valueOf(thermalLevel);
                    Log.i(TAG, "thermalLevel is: " + oldThermalLevel);
                }
            } catch (NumberFormatException ex) {
                Log.w(TAG, "Integer.parseInt Error!");
            }
            return thermalLevelStr;
        }

        public static void setFoveatedRenderOn(int isFoveatedRenderOn) {
            Log.i(TAG, "Foveated render mode is " + isFoveatedRenderOn);
            mIsFoveatedRenderOn = isFoveatedRenderOn;
        }

        /**
         * Sends one command map to the VR service with cmdType, the app type, the normalized level
         * and the package name. The command is unLockFrequency only when foveated rendering is on
         * and the app type is video or launcher; every other case, including game and default
         * apps, locks.
         */
        public static void processLockFrequency(String levelStr) {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }
            Map<String, String> lockFreqInParamsMap = new HashMap<String, String>();
            String appType = getMetaData(APP_TYPE_META_DATA_NAME);
            if (appType == null || (!appType.equals("game") && !appType.equals("video") && !appType.equals("launcher"))) {
                appType = "default";
            }
            if (mIsFoveatedRenderOn == 1 && (appType.equals("video") || appType.equals("launcher"))) {
                lockFreqInParamsMap.put(CMD_TYPE, UNLOCK_FREQUENCY);
            } else {
                lockFreqInParamsMap.put(CMD_TYPE, LOCK_FREQUENCY);
            }
            lockFreqInParamsMap.put(THERMAL_APP_TYPE, appType);
            lockFreqInParamsMap.put(THERMAL_LEVEL, getThermalLevel(levelStr));
            lockFreqInParamsMap.put(THERMAL_APP_NAME, mAppActivity.getPackageName());
            Map<String, String> result = VrParamsRequester.getInstance().sendCommand(lockFreqInParamsMap);
            Log.i(TAG, "result: " + result);
        }

        /**
         * Sends a lock command only for video and launcher apps; other app types return without a
         * request. Unlike processLockFrequency, it ignores mIsFoveatedRenderOn.
         */
        public static void lockFrequencyFoveatedMode(String levelStr) {
            if (mAppActivity == null) {
                return;
            }
            Map<String, String> lockFreqInParamsMap = new HashMap<String, String>();
            String appType = getMetaData(APP_TYPE_META_DATA_NAME);
            if (appType == null || (!appType.equals("game") && !appType.equals("video") && !appType.equals("launcher"))) {
                appType = "default";
            }
            if (!(appType.equals("video") || appType.equals("launcher"))) {
                return;
            }
            lockFreqInParamsMap.put(CMD_TYPE, LOCK_FREQUENCY);
            lockFreqInParamsMap.put(THERMAL_APP_TYPE, appType);
            lockFreqInParamsMap.put(THERMAL_LEVEL, getThermalLevel(levelStr));
            lockFreqInParamsMap.put(THERMAL_APP_NAME, mAppActivity.getPackageName());
            VrParamsRequester.getInstance().sendCommand(lockFreqInParamsMap);
        }

        /**
         * Counterpart of lockFrequencyFoveatedMode that sends unLockFrequency, with the same video
         * and launcher restriction.
         */
        public static void unlockFrequencyFoveatedMode(String levelStr) {
            if (mAppActivity == null) {
                return;
            }
            Map<String, String> lockFreqInParamsMap = new HashMap<String, String>();
            String appType = getMetaData(APP_TYPE_META_DATA_NAME);
            if (appType == null || (!appType.equals("game") && !appType.equals("video") && !appType.equals("launcher"))) {
                appType = "default";
            }
            if (!(appType.equals("video") || appType.equals("launcher"))) {
                return;
            }
            lockFreqInParamsMap.put(CMD_TYPE, UNLOCK_FREQUENCY);
            lockFreqInParamsMap.put(THERMAL_APP_TYPE, appType);
            lockFreqInParamsMap.put(THERMAL_LEVEL, getThermalLevel(levelStr));
            lockFreqInParamsMap.put(THERMAL_APP_NAME, mAppActivity.getPackageName());
            VrParamsRequester.getInstance().sendCommand(lockFreqInParamsMap);
        }

        /**
         * Parses the vr_start_time entry with the pattern yyyy:MM:dd:HH:mm:ss in the default
         * locale and time zone. A missing entry or a parse failure leaves the previous
         * mVrStartTime in place.
         */
        public static void getVrStartTimeFromService() {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                Map<String, String> vrState = VrParamsRequester.getInstance().queryVrStartTime();
                Log.i(TAG, "vrState: " + vrState);
                String sVrStartTime = null;
                if (vrState != null) {
                    for (Map.Entry<String, String> entry : vrState.entrySet()) {
                        if (entry.getKey().equals("vr_start_time")) {
                            sVrStartTime = entry.getValue();
                            Log.i(TAG, "vr Start Time:" + sVrStartTime);
                            break;
                        }
                    }
                }
                if (sVrStartTime != null) {
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                    try {
                        mVrStartTime = ft.parse(sVrStartTime);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        /**
         * Stores the elapsed time in minutes as a float: 300,000 ms since the start gives 5.0, the
         * last value that still allows a level-1 popup. Nothing is updated while the start time is
         * unknown.
         */
        public static void getTimeIntervalFromStart() {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else if (mVrStartTime != null) {
                long startDuration = new Date().getTime() - mVrStartTime.getTime();
                mTimeInterval = startDuration / 60000.0F;
            }
        }

        /**
         * Reads this app's own manifest meta-data. Returns null only when no activity is set. A
         * missing bundle, a missing key, a non-string value or a lookup exception all give an
         * empty string instead.
         */
        public static String getMetaData(String keyName) {
            String metaDataValue = null;
            try {
                if (mAppActivity == null) {
                    Log.e(TAG, "App activity is null");
                } else {
                    metaDataValue = "";
                    PackageManager pm = mAppActivity.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(mAppActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    if (metaData != null) {
                        metaDataValue = metaData.getString(keyName);
                        Log.i(TAG, "Get metaDataValue is : " + metaDataValue);
                        if (metaDataValue == null) {
                            metaDataValue = "";
                        }
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return metaDataValue;
        }
    }

    /**
     * Registers six broadcast receivers as a group and answers audio and bluetooth queries. The
     * receivers turn system broadcasts into NotifyEvent calls.
     */
    public static class System {
        private static final String SYSTEM_ACTIVITY_INTENT = "com.android.system.activity";
        private static final String SYSTEM_PERMISSION_VR = "com.huawei.android.permission.VR";
        private static final int STREAM_BLUETOOTH_SCO = 6;

        /**
         * Single instances, so unregisterReceivers removes exactly the objects that
         * registerReceivers added.
         */
        private static final WifiReceiver wifiReceiver = new WifiReceiver();
        private static final VolumeReceiver volumeReceiver = new VolumeReceiver();
        private static final SystemActivityReceiver sysActReceiver = new SystemActivityReceiver();
        private static final TemperatureReceiver temperatureReceiver = new TemperatureReceiver();
        private static final ChargeStateReceiver chargeStateReceiver = new ChargeStateReceiver();
        private static final LocaleChangeReceiver localeChangeReceiver = new LocaleChangeReceiver();

        private static volatile boolean mRegistered = false;

        /**
         * Last glass charge state from ChargeStateReceiver; it defaults to true when the broadcast
         * lacks the extra.
         */
        private static volatile boolean gChargeState;

        /**
         * Registers all six in this order. VolumeReceiver also sends the current music volume, and
         * temperatureReceiver binds the VR services.
         */
        public static void registerReceivers() {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                sysActReceiver.register();
                wifiReceiver.register();
                volumeReceiver.register();
                localeChangeReceiver.register();
                chargeStateReceiver.register();
                temperatureReceiver.register();
                mRegistered = true;
            }
        }

        public static void unregisterReceivers() {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                sysActReceiver.unregister();
                wifiReceiver.unregister();
                volumeReceiver.unregister();
                localeChangeReceiver.unregister();
                chargeStateReceiver.unregister();
                temperatureReceiver.unregister();
                mRegistered = false;
            }
        }

        /**
         * Returns true when the adapter call throws, for example because getDefaultAdapter returns
         * null on a device without bluetooth, so an unknown state reads as enabled.
         */
        public static boolean isBluetoothEnabled() {
            boolean isEnabled = true;
            try {
                isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return isEnabled;
        }

        /**
         * In call or not.
         *
         * @param app Activity used to get the telephony service
         * @return True if during calling.
         */
        private static boolean isDuringCall(Activity app) {
            TelephonyManager telManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // Ringing also counts as a call, since any state other than CALL_STATE_IDLE returns
            // true.
            int callState = telManager.getCallState();
            return (callState != TelephonyManager.CALL_STATE_IDLE);
        }

        /*
         * Depending on the state of Bluetoothmic(3 states supported):
         * <p>
         * If bluetooth mic is activated then volume type is STREAM_BLUETOOTH_SCO
         * <p>
         * If no bluetooth mic and in call, then volume type is STREAM_VOICE_CALL or
         * STREAM_RING else volume type is STREAM_MUSIC
         */
        public static int getVolumeType() {
            int streamType;
            AudioManager audioManager = (AudioManager) mAppActivity.getSystemService(Context.AUDIO_SERVICE);
            boolean duringCall = isDuringCall(mAppActivity);
            if (duringCall) {
                if (audioManager.isBluetoothScoOn()) {
                    streamType = STREAM_BLUETOOTH_SCO;
                } else if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                    streamType = AudioManager.STREAM_VOICE_CALL;
                } else {
                    streamType = AudioManager.STREAM_RING;
                }
            } else {
                streamType = AudioManager.STREAM_MUSIC;
            }
            return streamType;
        }

        private static class SystemActivityReceiver extends BroadcastReceiver {
            private synchronized void register() {
                IntentFilter systemActivityFilter = new IntentFilter(SYSTEM_ACTIVITY_INTENT);
                mAppActivity.registerReceiver(this, systemActivityFilter, SYSTEM_PERMISSION_VR, null);
            }

            private synchronized void unregister() {
                mAppActivity.unregisterReceiver(this);
            }

            /**
             * Accepts only broadcasts from holders of SYSTEM_PERMISSION_VR. The content is matched
             * as plain text, so "command":"yaw" has to appear exactly as written, without spaces,
             * to send event 0x4000 with argument 1.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(SYSTEM_ACTIVITY_INTENT)) {
                    Log.i(TAG, "system setting is changing");
                    String packageName = intent.getStringExtra("intent_from_package");
                    if (packageName == null) {
                        packageName = "";
                    }
                    String content = intent.getStringExtra("intent_content");
                    if (content == null) {
                        content = "";
                    }
                    if (content.contains("\"command\":\"yaw\"")) {
                        notifyEventReflect(JAVA_NOTIFY_EVENT_SYSTEM_ACTIVITY_INFO, 1, 0);
                    } else {
                        Log.i(TAG, "unknow command");
                    }
                }
            }
        }

        private static class LocaleChangeReceiver extends BroadcastReceiver {
            private synchronized void register() {
                IntentFilter localeChangeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
                mAppActivity.registerReceiver(this, localeChangeFilter);
            }

            private synchronized void unregister() {
                mAppActivity.unregisterReceiver(this);
            }

            /**
             * Any locale change sends JAVA_NOTIFY_EVENT_LANGUAGE_CHANGED with no payload.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    Log.i(TAG, "system language is changed");
                    notifyEventReflect(JAVA_NOTIFY_EVENT_LANGUAGE_CHANGED, 0, 0);
                }
            }
        }

        private static class VolumeReceiver extends BroadcastReceiver {
            private static final String PHONE_LIO = "LIO";
            private static final String PHONE_NLE = "NLE";
            /**
             * Sends the music volume right after registering, so a starting value is reported
             * before any change broadcast arrives.
             */
            private synchronized void register() {
                IntentFilter volumeChangeFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
                mAppActivity.registerReceiver(this, volumeChangeFilter);

                // Send music volume info.
                AudioManager audioManager = (AudioManager) mAppActivity.getSystemService(Context.AUDIO_SERVICE);
                int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                notifyEventReflect(JAVA_NOTIFY_EVENT_VOLUME_INFO, index, AudioManager.STREAM_MUSIC);
            }

            private synchronized void unregister() {
                mAppActivity.unregisterReceiver(this);
            }

            /**
             * A music-stream change during an off-hook call (VrSystemClient's mCallState) is
             * reported as the call's stream instead: bluetooth SCO when SCO is on, voice call in
             * call mode, and ring otherwise.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                    Log.i(TAG, "volume is changing");
                    int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE",
                            AudioManager.STREAM_MUSIC);
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if ((streamType == AudioManager.STREAM_MUSIC)
                            && (VrSystemClient.getInstance().mCallState == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        if (audioManager.isBluetoothScoOn()) {
                            streamType = STREAM_BLUETOOTH_SCO;
                            Log.i(TAG, "stream type is STREAM_BLUETOOTH_SCO");
                        } else {
                            if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                                streamType = AudioManager.STREAM_VOICE_CALL;
                            } else {
                                streamType = AudioManager.STREAM_RING;
                            }
                            Log.i(TAG, "stream type is : " + streamType);

                        }
                    }

                    int currentVolume = audioManager.getStreamVolume(streamType);
                    // Voice call and SCO volumes are rescaled to the music range with integer
                    // math: 4 of 7 with a music maximum of 15 gives 4 * 15 / 7 = 60 / 7 = 8.
                    if ((streamType == AudioManager.STREAM_VOICE_CALL) || (streamType == STREAM_BLUETOOTH_SCO)) {
                        int maxVolumeMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int maxVolumePhone = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        Log.i(TAG, "currentVolume :" + currentVolume + "maxMusic: " + maxVolumeMusic
                                + "maxVoice:" + maxVolumePhone);
                        currentVolume = currentVolume * maxVolumeMusic / maxVolumePhone;
                        Log.i(TAG, "converted currentVolume :" + currentVolume);
                    }
                    // Only these four streams are reported; alarm, notification and other streams
                    // are dropped. On boards whose ro.product.board starts with PHONE_LIO or
                    // PHONE_NLE, an extra volume-changed event with no payload follows.
                    if ((streamType == AudioManager.STREAM_VOICE_CALL) || (streamType == AudioManager.STREAM_MUSIC)
                            || (streamType == STREAM_BLUETOOTH_SCO)
                            || (streamType == AudioManager.STREAM_RING)) {
                        notifyEventReflect(JAVA_NOTIFY_EVENT_VOLUME_INFO, currentVolume, streamType);
                        String boardName = SystemProperties.get("ro.product.board");
                        if (boardName.startsWith(PHONE_LIO) || boardName.startsWith(PHONE_NLE)) {
                            notifyEventReflect(JAVA_NOTIFY_EVENT_VOLUME_CHANGED, 0, 0);
                        }
                    }
                }
            }
        }

        private static class WifiReceiver extends BroadcastReceiver {
            private synchronized void register() {
                IntentFilter wifiFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
                wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

                mAppActivity.registerReceiver(this, wifiFilter);
            }

            private synchronized void unregister() {
                mAppActivity.unregisterReceiver(this);
            }

            /**
             * calculateSignalLevel buckets the RSSI into 5 levels, 0 to 4, which are sent with
             * sub-code 0. A state change sends the WIFI_STATE_* value with sub-code 1 and falls
             * back to WIFI_STATE_DISABLING when the extra is missing.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    Log.i(TAG, "wifi rssi is changing");
                    int newRSSI = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
                    int newRSSIScore = WifiManager.calculateSignalLevel(newRSSI, 5);
                    notifyEventReflect(JAVA_NOTIFY_EVENT_WIFI_INFO, 0, newRSSIScore);
                }

                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    Log.i(TAG, "wifi state is changing");
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
                    notifyEventReflect(JAVA_NOTIFY_EVENT_WIFI_INFO, 1, wifiState);
                }
            }
        }

        private static class ChargeStateReceiver extends BroadcastReceiver {
            private static final String GLASS_CHARGE_STATE = "com.android.vrservice.glass.charge";

            private synchronized void register() {
                IntentFilter chargeStateFilter = new IntentFilter(GLASS_CHARGE_STATE);
                mAppActivity.registerReceiver(this, chargeStateFilter, SYSTEM_PERMISSION_VR, null);
            }

            private synchronized void unregister() {
                mAppActivity.unregisterReceiver(this);
            }

            /**
             * Charge broadcasts require SYSTEM_PERMISSION_VR. The state is stored in
             * System.gChargeState, and the event itself carries no payload.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(GLASS_CHARGE_STATE)) {
                    boolean chargeState = intent.getBooleanExtra("charging", true);
                    Log.i(TAG, "glass charge state" + chargeState);
                    System.gChargeState = chargeState;
                    notifyEventReflect(JAVA_NOTIFY_EVENT_CHARGE_STATE, 0, 0);
                }
            }
        }
    }

    public static class Process {
        private static final int SCHED_FIFO_PRIORITY_LEVEL_0 = 0;
        private static final int SCHED_FIFO_PRIORITY_LEVEL_1 = 1;
        private static final int SCHED_FIFO_PRIORITY_LEVEL_2 = 2;
        private static final int SCHED_FIFO_PRIORITY_LEVEL_3 = 3;

        /**
         * Despite the SCHED_FIFO constant names, this sets Android nice-based priorities: 0 maps
         * to THREAD_PRIORITY_URGENT_AUDIO and 1 to THREAD_PRIORITY_URGENT_DISPLAY. Any other value
         * only logs a warning and still returns 0. Returns -1 when no activity is set, the thread
         * id does not exist, or permission is denied.
         */
        public static int setThreadPriority(int tid, int priority) {
            int ret = -1;

            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
            } else {
                try {
                    Log.i(TAG, "setThreadPriority enter pri = " + android.os.Process.getThreadPriority(tid));
                    if (priority == SCHED_FIFO_PRIORITY_LEVEL_0) {
                        android.os.Process.setThreadPriority(tid, android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    } else if (SCHED_FIFO_PRIORITY_LEVEL_1 == priority) {
                        android.os.Process.setThreadPriority(tid, android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
                    } else {
                        Log.w(TAG, "Unexpect priority " + priority);
                    }
                    Log.i(TAG, "setThreadPriority leave, pri = " + android.os.Process.getThreadPriority(tid));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.e(TAG, "tid does not exist");
                    return ret;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Process does not have permission to modify the given thread, or to use the given priority.");
                    return ret;
                }
                Log.i(TAG, "setThreadPriority success");
                ret = 0;
            }
            return ret;
        }
    }

    public static class Application {
        private static final String PACKAGE_NAME_OF_WECHAT = "com.tencent.mm";
        private static final String PACKAGE_NAME_OF_CLOCK = "com.android.deskclock";
        private static final String PACKAGE_NAME_OF_CLOCK_10_1 = "com.huawei.deskclock";
        private static final String REMOTE_PACKAGE_NAME = "com.huawei.hvrsdkserverapp";
        /**
         * Context of the remote server package, whose resources supply dialog strings and images;
         * set by setServerContext or created on first use.
         */
        private static Context mServerContext = null;
        private static final String CLIENT_PROCESS_HOLDER_CLASS_NAME = "com.huawei.hvr.HvrProcessHolder";

        /**
         * Set together with gMarketPkgName by jumpToAppMarketDetail and read by
         * finishAllVrActivity.
         */
        private static volatile boolean gEnableJumpAppMarket = false;
        private static volatile String gMarketPkgName = "";

        public static synchronized void setServerContext(Context serverContext) {
            mServerContext = serverContext;
        }

        /**
         * When no context has been set, creates one with CONTEXT_INCLUDE_CODE |
         * CONTEXT_IGNORE_SECURITY and caches it. A missing package or a SecurityException gives
         * null, and the next call tries again.
         */
        private synchronized static Context getServerContext() {
            if (mServerContext == null) {
                Log.w(TAG, "Server context is null, maybe not running with hot update 2.0, try create it");
                if (mAppActivity == null) {
                    Log.w(TAG, "mAppActivity is null");
                    return null;
                }

                try {
                    mServerContext = mAppActivity.createPackageContext(REMOTE_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Remote server package not found");
                    return null;
                } catch (SecurityException se) {
                    se.printStackTrace();
                    return null;
                }
            }
            return mServerContext;
        }

        public static Context getContext() {
            return getServerContext();
        }

        public static Context getAppContext() {
            // The app's own base context, unlike getContext, which returns the server package's
            // context.
            return mAppActivity.getBaseContext();
        }

        /**
         * The key Hvr_general_message bypasses resources and returns VrSystemClient's
         * gDialogContent. For any other name, a string resource with that name has to exist even
         * when a plurals resource is used. With a plurals entry, count both selects the quantity
         * form and fills the format argument, so count 3 calls getQuantityString(id, 3, 3); if
         * that fails, the plain string is formatted with count. Returns null when nothing
         * resolves.
         */
        public static String getDialogueContent(String resName, int count) {
            String ret = null;

            Context serverCtx = getServerContext();
            if (serverCtx == null) {
                Log.e(TAG, "ServerCtx is null");
                return ret;
            }

            if (resName.equals("Hvr_general_message")) {
                ret = VrSystemClient.getInstance().gDialogContent;
                return ret;
            } else {
                int resId = serverCtx.getResources().getIdentifier(resName, "string", serverCtx.getPackageName());
                if (resId == 0) {
                    Log.e(TAG, "Can not find valid resource id");
                    return ret;
                }
                int plurId = serverCtx.getResources().getIdentifier(resName, "plurals", serverCtx.getPackageName());
                if (plurId != 0) {
                    try {
                        ret = serverCtx.getResources().getQuantityString(plurId, count, count);
                        if (ret != null) {
                            return ret;
                        }
                    } catch (Resources.NotFoundException e) {
                    }

                    try {
                        ret = serverCtx.getResources().getString(resId, count);
                        if (ret != null) {
                            return ret;
                        }
                    } catch (Resources.NotFoundException e) {
                    }

                    try {
                        ret = serverCtx.getResources().getQuantityString(plurId, count, count);
                        if (ret != null) {
                            return ret;
                        }
                    } catch (Resources.NotFoundException e) {
                    }
                }

                // Used directly when no plurals entry exists; the string is formatted with count
                // as its only argument.
                try {
                    ret = serverCtx.getResources().getString(resId, count);
                    if (ret != null) {
                        return ret;
                    }
                } catch (Resources.NotFoundException e) {
                }
                Log.e(TAG, "Can not find valid res " + resName);
            }
            return ret;
        }

        /**
         * Despite its name, reads a drawable resource of the server package as raw bytes, sized by
         * available() and read in one call. A short read only logs, and the array keeps its full
         * size with trailing zeros. An empty array, not null, is returned when there is no server
         * context, the length is not positive, or an IOException occurs.
         */
        public static byte[] getAssetsRawData(String assetsName) {
            Context serverCtx = getServerContext();
            if (serverCtx == null) {
                Log.e(TAG, "ServerCtx is null");
                return new byte[0];
            }

            byte[] ret = null;
            try {
                InputStream input;
                int available;
                int id = serverCtx.getResources().getIdentifier(assetsName, "drawable",
                    serverCtx.getPackageName());
                input = serverCtx.getResources().openRawResource(id);
                available = input.available();
                if (available <= 0) {
                    Log.e(TAG, "Asset " + assetsName + " len(" + available + ") invalid");
                    input.close();
                    ret = new byte[0];
                } else {
                    ret = new byte[available];
                    if (input.read(ret) != available) {
                        Log.w(TAG, "Asset read size not equals available");
                    }
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ret = new byte[0];
            }

            return ret;
        }

        /**
         * Decodes the named drawable from the server package's resources; returns null without a
         * server context.
         */
        public static Bitmap getDrawableRawData(String assetsName) {
            Context serverCtx = getServerContext();
            if (serverCtx == null) {
                Log.e(TAG, "ServerCtx is null");
                return null;
            }

            Bitmap bitmap = null;
            int id = serverCtx.getResources().getIdentifier(assetsName, "drawable",
                    serverCtx.getPackageName());
            bitmap = BitmapFactory.decodeResource(serverCtx.getResources(), id);
            return bitmap;
        }

        /**
         * App is on background or not.
         *
         * @return True if app is on background.
         */
        public static boolean isOnBackground() {
            if (mAppActivity != null) {
                ActivityManager activityManager = (ActivityManager) mAppActivity
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> appProcessIter = appProcesses.iterator();
                while (appProcessIter.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcess = appProcessIter.next();
                    // Matches the process whose name equals the package name. Only foreground or
                    // visible importance counts as not in the background, and finding no matching
                    // process returns false.
                    if (appProcess.processName.equals(mAppActivity.getPackageName())) {
                        if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            return true;
                        }
                    }
                }
            } else {
                Log.e(TAG, "App activity is null");
            }
            return false;
        }

        /**
         * Compares desActivity with each declared activity's fully qualified class name, so a
         * short name such as ".Main" does not match. An unknown package returns false.
         */
        public static boolean isDesActivityInPackage(String packageName, String desActivity) {
            boolean ret = false;
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return ret;
            }

            PackageManager packageManager = mAppActivity.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    if (packageInfo.activities != null) {
                        for (int i = 0; i < packageInfo.activities.length; i++) {
                            if (packageInfo.activities[i] != null) {
                                if (packageInfo.activities[i].name.equals(desActivity)) {
                                    Log.w(TAG, "activity : " + desActivity + "exist in the package : " + packageName);
                                    ret = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "activity : " + desActivity + "dose not exist in the package : " + packageName);
            }

            return ret;
        }

        /**
         * Starts the component explicitly, with the extras type set to sceneName and requestSource
         * set to this package. path must be non-null, and an empty path sends no data URI.
         * FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) suppresses both
         * transition animations. An unknown activity is logged rather than thrown.
         */
        public static void sendIntent(String toPackageName, String toClassName, String sceneName, String path) {
            Intent intent = null;
            if ((toPackageName == null) || (toClassName == null)) {
                Log.e(TAG, "sendIntent toPackageName or toClassName is null");
                return;
            }
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            } else {
                intent = new Intent();
            }
            intent.setComponent(new ComponentName(toPackageName, toClassName));
            if (0 != path.length()) {
                intent.setData(Uri.parse(path));
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", sceneName);
            bundle.putString("requestSource", mAppActivity.getPackageName());
            intent.putExtras(bundle);
            Log.d(TAG, "sendIntent" + ", toPackageName : " + toPackageName + "toClassName : " + toClassName
                    + "sceneName : " + sceneName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try {
                mAppActivity.startActivity(intent);
                mAppActivity.overridePendingTransition(0, 0);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "sendIntent : Acitivity not found" + ", toPackageName : " + toPackageName + "toClassName : " + toClassName);
            }
        }

        /**
         * Runtime class name of the stored activity, so a subclass reports its own name.
         */
        public static String getCurrentActivityName() {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return null;
            } else {
                return mAppActivity.getClass().getName();
            }
        }

        /**
         * Sets mActivityExiting before posting, so deinit waits for the finish. act holds the
         * activity as it was at call time, so a later init that replaces mAppActivity does not
         * change which activity gets finished.
         */
        public static void finishCurrentActivity() {
            Log.i(TAG, "Call in finishCurrentActivity");
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }

            mActivityExiting = true;
            final Activity act = mAppActivity;
            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "finish current activity finish begin");
                    if (mAppActivity == null) {
                        Log.e(TAG, "App activity is null");
                        return;
                    }

                    act.finish();
                    Log.i(TAG, "overridePendingTransition");
                    act.overridePendingTransition(0, 0);
                    Log.i(TAG, "finish current activity finish end");
                    mActivityExiting = false;
                }
            });
            Log.i(TAG, "Call out finishCurrentActivity");
        }

        /**
         * If jumpToAppMarketDetail armed a store jump with a non-empty package, this first starts
         * the store's detail page for that package in a new task. It then finishes every activity
         * in this task's affinity without animation. Around the store launch, only
         * SecurityException is caught.
         */
        public static void finishAllVrActivity() {
            if (mAppActivity == null) {
                Log.e(TAG, "App activity is null");
                return;
            }

            if (Application.gEnableJumpAppMarket && !gMarketPkgName.equals("")) {
                Log.i(TAG, "JumpAppMarket:" + gMarketPkgName);
                Intent intentJumpToAppMarket = new Intent();
                intentJumpToAppMarket.setAction("com.huawei.appmarket.intent.action.AppDetail");
                intentJumpToAppMarket.setPackage("com.huawei.appmarket");
                Bundle data = new Bundle();
                data.putString("APP_PACKAGENAME", gMarketPkgName);
                intentJumpToAppMarket.putExtras(data);
                intentJumpToAppMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mAppActivity.startActivity(intentJumpToAppMarket);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            Log.i(TAG, "finish all activity finish begin");
            mAppActivity.finishAffinity();
            Log.i(TAG, "overridePendingTransition");
            mAppActivity.overridePendingTransition(0, 0);
            Log.i(TAG, "finish all activity finish end");
        }

        /**
         * Arms or disarms the store jump made by the next finishAllVrActivity.
         */
        public static void jumpToAppMarketDetail(String packageName, boolean enable) {
            gMarketPkgName = packageName;
            gEnableJumpAppMarket = enable;
        }

        /**
         * Falls back to the sender number when the contact name is null or empty.
         */
        public static String getNewSmsContact() {
            String name = VrSystemClient.getInstance().gSmsContactName;
            if (name == null || name.equals("")) {
                name = VrSystemClient.getInstance().gSmsNumber;
            }
            return name;
        }

        public static String getNewSmsContent() {
            return VrSystemClient.getInstance().gSmsMessage;
        }

        /**
         * Returns the latest notification title only when it came from the PACKAGE_NAME_OF_WECHAT
         * package, and null otherwise; getNewWechatContent applies the same check to the content.
         */
        public static String getNewWechatTitle() {
            VrSystemClient vrSystemClient = VrSystemClient.getInstance();
            if ((vrSystemClient.gNotificationPkgName == null)
                    || (!vrSystemClient.gNotificationPkgName.equals(PACKAGE_NAME_OF_WECHAT))) {
                Log.w(TAG, "Current Package name is not wechat");
                return null;
            }
            return vrSystemClient.gNotificationTitle;
        }

        public static String getNewWechatContent() {
            VrSystemClient vrSystemClient = VrSystemClient.getInstance();
            if ((vrSystemClient.gNotificationPkgName == null)
                    || (!vrSystemClient.gNotificationPkgName.equals(PACKAGE_NAME_OF_WECHAT))) {
                Log.w(TAG, "Current Package name is not wechat");
                return null;
            }
            return VrSystemClient.getInstance().gNotificationContent;

        }

        /**
         * Accepts either of the two clock package names; getNewClockContent applies the same
         * check.
         */
        public static String getNewClockTitle() {
            VrSystemClient vrSystemClient = VrSystemClient.getInstance();
            if ((vrSystemClient.gNotificationPkgName == null)
                    || (!vrSystemClient.gNotificationPkgName.equals(PACKAGE_NAME_OF_CLOCK)
                    && !vrSystemClient.gNotificationPkgName.equals(PACKAGE_NAME_OF_CLOCK_10_1))) {
                Log.w(TAG, "Current Package name is not deskclock");
                return null;
            }
            return vrSystemClient.gNotificationTitle;
        }

        public static String getNewClockContent() {
            VrSystemClient vrSystemClient = VrSystemClient.getInstance();
            if ((vrSystemClient.gNotificationPkgName == null)
                    || (!vrSystemClient.gNotificationPkgName.equals(PACKAGE_NAME_OF_CLOCK)
                    && !vrSystemClient.gNotificationPkgName.equals(PACKAGE_NAME_OF_CLOCK_10_1))) {
                Log.w(TAG, "Current Package name is not deskclock");
                return null;
            }
            return VrSystemClient.getInstance().gNotificationContent;
        }

        /**
         * Restores screen brightness through the phone controller, then calls the static onDestroy
         * of CLIENT_PROCESS_HOLDER_CLASS_NAME, loaded with the activity's class loader. Each
         * reflective failure is only logged. VrControllerManager.mPhoneCtrl has to be a
         * PhoneController, or the cast throws.
         */
        public static void exitCallback() {
            if (mAppActivity == null) {
                Log.i(TAG, "mAppActivity is null");
                return;
            }

            PhoneController phoneCtl = (PhoneController) VrControllerManager.mPhoneCtrl;
            phoneCtl.recoverBrightness();

            try {
                Class<?> processHolderClass = mAppActivity.getClassLoader()
                        .loadClass(CLIENT_PROCESS_HOLDER_CLASS_NAME);
                Method method = processHolderClass.getMethod("onDestroy");
                method.invoke(null);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "onDestroy IllegalArgument");
            } catch (NoSuchMethodException e) {
                Log.i(TAG, "onDestroy NoSuchMethod");
            } catch (ClassNotFoundException e) {
                Log.i(TAG, "onDestroy ClassNotFound");
            } catch (IllegalAccessException e) {
                Log.i(TAG, "onDestroy IllegalAccess");
            } catch (InvocationTargetException e) {
                Log.i(TAG, "onDestroy InvocationTarget");
            }
        }

        /**
         * Enables HiAnalytics data collect.
         *
         * @param enable whether enables or disables HiAnalytics data collect.
         * @return        whether enables or disables HiAnalytics data collect success or fail.
         */
        public static int enableHiAnalytics(boolean enable) {
            Log.i(TAG, "enableHiAnalytics is " + enable);
            return HAReport.getInstance().enableHiAnalytics(enable);
        }
    }

    /**
     * Draws message boxes and a volume bar with Canvas, places each on a 1024 x 1024 bitmap,
     * mirrors it top to bottom and uploads it as level 0 of the given GL texture. The GL calls act
     * on the EGL context current on the calling thread, so these methods have to run on the thread
     * that owns the texture. Images come from the server package through
     * Application.getDrawableRawData.
     */
    public static class LocalRenderer {
        private static final float BMP_LOADING_TEXT_PADDING_LEFT = 40.0f;
        private static final int BMP_LOADING_TEXT_PADDING_TOP = 30;
        private static final int BMP_UPDATE_LOGO_LEFT = 32;
        private static final int BMP_UPDATE_LOGO_TOP = 14;
        private static final int BMP_UPDATE_LOGO_RIGHT = 108;
        private static final int BMP_UPDATE_LOGO_BOTTOM = 90;
        private static final int BMP_MAX_FULL_BOX_WIDTH = 720;
        private static final int BMP_UPDATE_FULL_BOX_HEIGHT = 160;


        private static final int BMP_LOADING_TEXT_PADDING_TOP_OLD = 33;
        private static final int BMP_LOADING_TEXT_PADDING_TOP_NEW = 137;
        private static final int BMP_HINT_TEXT_PADDING_LEFT = 117;
        private static final float BMP_UPDATE_TEXT_SIZE_MIDDLE = 30.0f;

        private static final int BMP_LOADING_WITH_UPDATE_WIDTH = 790;
        private static final int BMP_LOADING_WITH_UPDATE_HEIGHT = 240;

        private static final int BMP_VOLUME_BMP_SIZE = 800;
        private static final int DRAW_VOLUME_HEIGHT = 420;
        private static final int DRAW_VOLUME_WIDTH = 492;
        private static final int DRAW_VOLUME_LEFT = 308;
        private static final int DRAW_VOLUME_TOP = 380;
        private static final int SRC_VOLUME_WIDTH = 538;
        private static final int SRC_VOLUME_HEIGHT = 117;
        private static final int BMP_BASE_TEXT_SIZE = 35;
        private static final float BMP_UPDATE_SMALL_FONT_TTF_SCALE = 2.93f;
        private static final float BMP_UPDATE_MIDDLE_FONT_TTF_SCALE = 2.5f;
        private static final float BMP_BASEBASE_SIZE = 80.0f;
        private static final int BMP_LINE_COUNT_MAX = 34;
        private static final float BMP_MSG_LINE_SPACE = 1.5f;

        private static final int BMP_MSG_MAX_WIDTH = 680;
        private static final int BMP_MSG_ROW_WIDTH = 600;
        private static final int BMP_MSG_DEFAULT_HEIGHT = 102;
        private static final float BMP_MSG_HEIGHT_PADDING = 60.0f;
        private static final float BMP_MSG_POS_X_BASE = 520.0f;
        private static final float BMP_MSG_POS_X_RATIO = -0.54f;

        /**
         * Side length of the final texture bitmap; boxes are placed
         * BMP_UPDATE_TEXT_PADDING_TOP_OLD (432) px from its top.
         */
        private static final int BMP_UPDATE_BMP_SIZE = 1024;
        private static final int BMP_UPDATE_TEXT_PADDING_TOP_OLD = 432;

        /**
         * @param bgTexture texture the volume bar is uploaded to
         * @param count row of the volume pattern to draw
         * @return 0 ：API正常执行; 非0 ：API执行失败
         */
        public static int drawVolumeTexture(int bgTexture, int count) {
            int ret = 0;
            Log.i(TAG, "In drawVolumeTexture!");

            String name = "volume";
            Bitmap bmpVolumePattern = Application.getDrawableRawData(name);
            if (bmpVolumePattern == null) {
                Log.i(TAG, "bmpVolumePattern == null!");
                ret = -1;
                return ret;
            }
            Bitmap bmpTexture = Bitmap.createBitmap(BMP_VOLUME_BMP_SIZE, BMP_VOLUME_BMP_SIZE, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(bmpTexture);
            // The pattern image stacks volume steps as rows 117 px high, and count picks one row:
            // count 3 takes y 351 to 468 across 538 px. That row is scaled into the 184 x 40 area
            // from (308, 380) to (492, 420) of an 800 x 800 bitmap.
            Rect srcRect = new Rect(0, count * SRC_VOLUME_HEIGHT, SRC_VOLUME_WIDTH, (count + 1) * SRC_VOLUME_HEIGHT);

            Rect dstRect = new Rect(DRAW_VOLUME_LEFT, DRAW_VOLUME_TOP, DRAW_VOLUME_WIDTH, DRAW_VOLUME_HEIGHT);

            Paint tmpPaint = new Paint();
            tmpPaint.setAntiAlias(true);

            bmpCanvas.drawBitmap(bmpVolumePattern, srcRect, dstRect, tmpPaint);
            if (!bmpVolumePattern.isRecycled()) {
                bmpVolumePattern.recycle();
            }

            // Mirrors vertically before upload, because texImage2D stores the bitmap's first row
            // as texture row 0, which GL texture coordinates treat as the bottom.
            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap inverseBitmap = Bitmap.createBitmap(bmpTexture, 0, 0, bmpTexture.getWidth(), bmpTexture.getHeight(), m, true);
            if (!bmpTexture.isRecycled()) {
                bmpTexture.recycle();
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, inverseBitmap, 0);

            if (inverseBitmap != null && !inverseBitmap.isRecycled()) {
                inverseBitmap.recycle();
            }
            return ret;
        }

        /**
         * Builds a 720 x 160 box: the background is stretched to fill it, the icon sits in (32,
         * 14)-(108, 90), the title starts at (145, 14), and both texts wrap at 720 - 192 = 528 px.
         * Returns 0, or -1 when the background or icon image is missing.
         */
        public static int drawMsgBoxAutoAdaptor(int logoTexture, String logoImgName, String title, String message) {
            Log.i(TAG, "In drawMsgBoxAutoAdaptor");
            int ret = 0;
            ///bg pic
            String bgName = "background";
            Bitmap bmpBackground = Application.getDrawableRawData(bgName);
            if (bmpBackground == null) {
                Log.i(TAG, "background == null!");
                ret = -1;
                return ret;
            }

            ///icon pic
            Bitmap bmpIcon = Application.getDrawableRawData(logoImgName);
            if (bmpIcon == null) {
                Log.i(TAG, "icon == null!");
                ret = -1;
                return ret;
            }

            Bitmap bmpBase = Bitmap.createBitmap(BMP_MAX_FULL_BOX_WIDTH, BMP_UPDATE_FULL_BOX_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(bmpBase);

            Paint tmpPaint = new Paint();
            tmpPaint.setAntiAlias(true);
            bmpCanvas.drawBitmap(bmpBackground, new Rect(0, 0, bmpBackground.getWidth(), bmpBackground.getHeight()),
                    new Rect(0, 0, BMP_MAX_FULL_BOX_WIDTH, BMP_UPDATE_FULL_BOX_HEIGHT), tmpPaint);
            if (!bmpBackground.isRecycled()) {
                bmpBackground.recycle();
            }
            bmpCanvas.drawBitmap(bmpIcon, new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight()),
                    new Rect(BMP_UPDATE_LOGO_LEFT, BMP_UPDATE_LOGO_TOP, BMP_UPDATE_LOGO_RIGHT, BMP_UPDATE_LOGO_BOTTOM), tmpPaint);
            if (!bmpIcon.isRecycled()) {
                bmpIcon.recycle();
            }
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
            textPaint.setTextSize(34.0f);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.argb(255, 255, 255, 255));

            StaticLayout staticLayout;
            Float baseMsgX = 145.0f;
            Float baseMsgY = 14.0f;

            staticLayout = new StaticLayout(title, textPaint, BMP_MAX_FULL_BOX_WIDTH - 192, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            bmpCanvas.translate(baseMsgX, baseMsgY);
            staticLayout.draw(bmpCanvas);

            textPaint.setTextSize(31.0f);
            // The message is drawn at 31 px, or at 30 px when it is longer than 34 characters.
            if (message.length() > BMP_LINE_COUNT_MAX) {
                textPaint.setTextSize(BMP_UPDATE_TEXT_SIZE_MIDDLE);
            }

            Float msgX = 0.0f;
            Float msgY = 50.0f;

            staticLayout = new StaticLayout(message, textPaint, BMP_MAX_FULL_BOX_WIDTH - 192,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // Canvas translations add up, so the message starts at (145, 64), 50 px below the
            // title's origin.
            bmpCanvas.translate(msgX, msgY);
            staticLayout.draw(bmpCanvas);

            //draw to bgtexture
            Bitmap bmpCalculated = Bitmap.createBitmap(BMP_UPDATE_BMP_SIZE, BMP_UPDATE_BMP_SIZE, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas2 = new Canvas(bmpCalculated);
            Rect srcRect2 = new Rect(0, 0, bmpBase.getWidth(), bmpBase.getHeight());

            // Centres the box horizontally: (1024 - 720) / 2 = 152, so it spans x 152 to 872 and y
            // 432 to 592.
            Float baseMsgX2 = (float) ((BMP_UPDATE_BMP_SIZE - srcRect2.width()) / 2);
            Float baseMsgY2 = (float) BMP_UPDATE_TEXT_PADDING_TOP_OLD;

            Rect dstRect2 = new Rect(baseMsgX2.intValue(), baseMsgY2.intValue(),
                    bmpBase.getWidth() + baseMsgX2.intValue(),
                    bmpBase.getHeight() + baseMsgY2.intValue());

            bmpCanvas2.drawBitmap(bmpBase, srcRect2, dstRect2, tmpPaint);
            if (!bmpBase.isRecycled()) {
                bmpBase.recycle();
            }

            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap inverseBitmap = Bitmap.createBitmap(bmpCalculated, 0, 0, bmpCalculated.getWidth(), bmpCalculated.getHeight(), m, true);
            if (!bmpCalculated.isRecycled()) {
                bmpCalculated.recycle();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, logoTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, inverseBitmap, 0);

            if (inverseBitmap != null && !inverseBitmap.isRecycled()) {
                inverseBitmap.recycle();
            }
            return 0;
        }

        /**
         * Status variant: a 480 x 160 box with the icon in (32, 32)-(128, 128) and the title
         * wrapped at 320 px from (160, 62) with 1.5 line spacing. It is placed at (312, 432),
         * spanning x 312 to 792 of the texture. Returns -1 when the background or icon image is
         * missing.
         */
        public static int drawMsgBoxStatus(int logoTexture, String logoImgName, String title) {
            int ret = 0;
            Log.i(TAG, "In drawMsgBoxStatus");
            ///bg pic
            String bgName = "background";
            Bitmap bmpBackground = Application.getDrawableRawData(bgName);
            if (bmpBackground == null) {
                Log.i(TAG, "background == null!");
                ret = -1;
                return ret;
            }

            ///icon pic
            Bitmap bmpIcon = Application.getDrawableRawData(logoImgName);
            if (bmpIcon == null) {
                Log.i(TAG, "icon == null!");
                ret = -1;
                return ret;
            }

            Bitmap bmpBase = Bitmap.createBitmap(480, BMP_UPDATE_FULL_BOX_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(bmpBase);

            Paint tmpPaint = new Paint();
            tmpPaint.setAntiAlias(true);
            bmpCanvas.drawBitmap(bmpBackground, new Rect(0, 0, bmpBackground.getWidth(), bmpBackground.getHeight()),
                    new Rect(0, 0, 480, BMP_UPDATE_FULL_BOX_HEIGHT), tmpPaint);
            if (!bmpBackground.isRecycled()) {
                bmpBackground.recycle();
            }
            bmpCanvas.drawBitmap(bmpIcon, new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight()),
                    new Rect(32, 32, 128, 128), tmpPaint);
            if (!bmpIcon.isRecycled()) {
                bmpIcon.recycle();
            }
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
            textPaint.setTextSize(34.0f);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.argb(255, 255, 255, 255));

            StaticLayout staticLayout;
            Float baseMsgX = 160.0f;
            Float baseMsgY = 62.0f;

            staticLayout = new StaticLayout(title, textPaint, 320, Layout.Alignment.ALIGN_NORMAL, BMP_MSG_LINE_SPACE, 0.0f, false);
            bmpCanvas.translate(baseMsgX, baseMsgY);
            staticLayout.draw(bmpCanvas);

            //draw to bgtexture
            Bitmap bmpCalculated = Bitmap.createBitmap(BMP_UPDATE_BMP_SIZE, BMP_UPDATE_BMP_SIZE, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas2 = new Canvas(bmpCalculated);
            Rect srcRect2 = new Rect(0, 0, bmpBase.getWidth(), bmpBase.getHeight());

            Float baseMsgX2 = 312.0f;
            Float baseMsgY2 = (float) BMP_UPDATE_TEXT_PADDING_TOP_OLD;

            Rect dstRect2 = new Rect(baseMsgX2.intValue(), baseMsgY2.intValue(),
                    bmpBase.getWidth() + baseMsgX2.intValue(),
                    bmpBase.getHeight() + baseMsgY2.intValue());

            bmpCanvas2.drawBitmap(bmpBase, srcRect2, dstRect2, tmpPaint);
            if (!bmpBase.isRecycled()) {
                bmpBase.recycle();
            }

            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap inverseBitmap = Bitmap.createBitmap(bmpCalculated, 0, 0, bmpCalculated.getWidth(), bmpCalculated.getHeight(), m, true);
            if (!bmpCalculated.isRecycled()) {
                bmpCalculated.recycle();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, logoTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, inverseBitmap, 0);

            if (inverseBitmap != null && !inverseBitmap.isRecycled()) {
                inverseBitmap.recycle();
            }
            return ret;
        }

        /**
         * Builds a 790 x 240 box: a white 35 px title from (36, 33) and a 32 px blue message, both
         * wrapped at 790 - 90 = 700 px. The box lands at (117, 432)-(907, 672) of the texture.
         * Returns -1 when the background is missing.
         */
        public static int drawMsgBoxTouchDisappear(int msgTexture, String message, String title) {
            Log.i(TAG, "In drawMsgBoxTouchDisappear");
            int ret = 0;
            ///bg pic
            String bgName = "background";
            Bitmap bmpBackground = Application.getDrawableRawData(bgName);
            if (bmpBackground == null) {
                Log.i(TAG, "background == null!");
                ret = -1;
                return ret;
            }

            Bitmap bmpBase = Bitmap.createBitmap(BMP_LOADING_WITH_UPDATE_WIDTH, BMP_LOADING_WITH_UPDATE_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(bmpBase);

            Paint tmpPaint = new Paint();
            tmpPaint.setAntiAlias(true);
            bmpCanvas.drawBitmap(bmpBackground, new Rect(0, 0, bmpBackground.getWidth(), bmpBackground.getHeight()),
                    new Rect(0, 0, BMP_LOADING_WITH_UPDATE_WIDTH, BMP_LOADING_WITH_UPDATE_HEIGHT), tmpPaint);

            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
            textPaint.setTextSize(BMP_BASE_TEXT_SIZE);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.argb(255, 255, 255, 255));

            StaticLayout staticLayout;
            Float baseMsgX = 36.0f;
            Float baseMsgY = (float) BMP_LOADING_TEXT_PADDING_TOP_OLD;

            staticLayout = new StaticLayout(title, textPaint, BMP_LOADING_WITH_UPDATE_WIDTH - 90,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            bmpCanvas.translate(baseMsgX, baseMsgY);
            staticLayout.draw(bmpCanvas);

            textPaint.setTextSize(32.0f);
            textPaint.setColor(Color.argb(255, 26, 145, 220));

            baseMsgY = (float) BMP_LOADING_TEXT_PADDING_TOP_NEW;

            staticLayout = new StaticLayout(message, textPaint, BMP_LOADING_WITH_UPDATE_WIDTH - 90, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // This translate adds to the first one, so the message starts at (36, 170).
            bmpCanvas.translate(0, baseMsgY);
            staticLayout.draw(bmpCanvas);

            //draw to bgtexture
            Bitmap bmpCalculated = Bitmap.createBitmap(BMP_UPDATE_BMP_SIZE, BMP_UPDATE_BMP_SIZE, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas2 = new Canvas(bmpCalculated);
            Rect srcRect2 = new Rect(0, 0, bmpBase.getWidth(), bmpBase.getHeight());

            Rect dstRect2 = new Rect(BMP_HINT_TEXT_PADDING_LEFT, BMP_UPDATE_TEXT_PADDING_TOP_OLD, bmpBase.getWidth() + BMP_HINT_TEXT_PADDING_LEFT,
                    bmpBase.getHeight() + BMP_UPDATE_TEXT_PADDING_TOP_OLD);

            bmpCanvas2.drawBitmap(bmpBase, srcRect2, dstRect2, tmpPaint);
            if (!bmpBase.isRecycled()) {
                bmpBase.recycle();
            }

            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap inverseBitmap = Bitmap.createBitmap(bmpCalculated, 0, 0, bmpCalculated.getWidth(), bmpCalculated.getHeight(), m, true);
            if (!bmpCalculated.isRecycled()) {
                bmpCalculated.recycle();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, msgTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, inverseBitmap, 0);

            if (inverseBitmap != null && !inverseBitmap.isRecycled()) {
                inverseBitmap.recycle();
            }
            return ret;
        }

        /**
         * Sizes the box to the text. The width measured with a default Paint is multiplied by 2.93
         * and padded by 80. Text shorter than 680 px keeps that width and the 102 px default
         * height. Wider text is clamped to 680 px and gets 2.5 line heights per started 600 px
         * row, plus 60: a measured width of 300 gives 959, so 959 / 600 + 1 = 2 rows.
         */
        public static int drawMsgBoxAutoDisappear(int msgTexture, String text) {
            int ret = 0;

            Log.i(TAG, "In drawMsgBoxAutoDisappear");
            Log.i(TAG, text);
            ///bg pic
            String bgName = "background";
            Bitmap bgPic = Application.getDrawableRawData(bgName);
            if (bgPic == null) {
                Log.i(TAG, "background == null!");
                ret = -1;
                return ret;
            }


            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            float heightPrepared = fontMetricsInt.bottom - fontMetricsInt.top;
            float textWidth = paint.measureText(text);
            int realTextWidth = (int) (textWidth * BMP_UPDATE_SMALL_FONT_TTF_SCALE + BMP_BASEBASE_SIZE);

            int bmpWidth = realTextWidth;
            int bmpHeight = BMP_MSG_DEFAULT_HEIGHT;
            // Wide text is wrapped into rows and the box grows in height instead.
            if (realTextWidth > BMP_MSG_MAX_WIDTH) {
                bmpWidth = BMP_MSG_MAX_WIDTH;
                // When the width is an exact multiple of 600, the row count is the exact quotient:
                // 1200 gives 2 rows.
                if (realTextWidth % BMP_MSG_ROW_WIDTH != 0) {
                    int realRowNum = realTextWidth / BMP_MSG_ROW_WIDTH + 1;
                    bmpHeight = (int) (BMP_UPDATE_MIDDLE_FONT_TTF_SCALE * heightPrepared * realRowNum + BMP_MSG_HEIGHT_PADDING);
                } else {
                    bmpHeight = (int) (BMP_UPDATE_MIDDLE_FONT_TTF_SCALE * heightPrepared * realTextWidth / (float) BMP_MSG_ROW_WIDTH
                            + BMP_MSG_HEIGHT_PADDING);
                }
            }

            Bitmap bmpMsgBoxInfo = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(bmpMsgBoxInfo);
            Rect newRectangle = new Rect(0, 0, bmpWidth, bmpHeight);
            newCanvas.drawBitmap(bgPic, new Rect(0, 0, bgPic.getWidth(), bgPic.getHeight()), newRectangle, paint);
            if (!bgPic.isRecycled()) {
                bgPic.recycle();
            }

            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
            textPaint.setTextSize(BMP_BASE_TEXT_SIZE);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.argb(255, 255, 255, 255));

            Float baseMsgX = BMP_LOADING_TEXT_PADDING_LEFT;
            Float baseMsgY = (float) BMP_LOADING_TEXT_PADDING_TOP;
            // The text wraps at 600 px inside the box, starting 40 px from the left and 30 px from
            // the top.
            StaticLayout staticLayout = new StaticLayout(text, textPaint, BMP_MSG_ROW_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            newCanvas.translate(baseMsgX, baseMsgY);
            staticLayout.draw(newCanvas);

            Bitmap bmpMsgCalculated = Bitmap.createBitmap(BMP_UPDATE_BMP_SIZE, BMP_UPDATE_BMP_SIZE, Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(bmpMsgCalculated);
            Rect srcRect = new Rect(0, 0, bmpMsgBoxInfo.getWidth(), bmpMsgBoxInfo.getHeight());

            // The horizontal offset shrinks as the box widens: 680 px gives -0.54 x 680 + 520 =
            // 152.8, truncated to 152, and 373 px gives 318.
            Float posX = BMP_MSG_POS_X_RATIO * bmpMsgBoxInfo.getWidth() + BMP_MSG_POS_X_BASE;

            Float posY = (float) BMP_UPDATE_TEXT_PADDING_TOP_OLD;

            if (posX < 0) {
                posX = 0f;
            }

            finalCanvas.drawBitmap(bmpMsgBoxInfo, srcRect, new Rect(posX.intValue(), posY.intValue(),
                    bmpMsgBoxInfo.getWidth() + posX.intValue(), bmpMsgBoxInfo.getHeight() + posY.intValue()), paint);
            if (!bmpMsgBoxInfo.isRecycled()) {
                bmpMsgBoxInfo.recycle();
            }

            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap inverseBitmap = Bitmap.createBitmap(bmpMsgCalculated, 0, 0, bmpMsgCalculated.getWidth(), bmpMsgCalculated.getHeight(), m, true);
            if (!bmpMsgCalculated.isRecycled()) {
                bmpMsgCalculated.recycle();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, msgTexture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, inverseBitmap, 0);

            if (inverseBitmap != null && !inverseBitmap.isRecycled()) {
                inverseBitmap.recycle();
            }
            return ret;
        }
    }

    /**
     * Presentation that fills a secondary display with a SurfaceView, whose Surface
     * getVirtualDisplaySurface hands out. The SurfaceView exists only after onCreate, which runs
     * on the first show().
     */
    static class DifferentDisplay extends Presentation {
        private Context mContext;
        SurfaceView surfaceView = null;
        public DifferentDisplay(Context outerContext, Display display) {
            super(outerContext, display);
            mContext = outerContext;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            surfaceView = new SurfaceView(mContext);
            setContentView(surfaceView);
            surfaceView.getHolder().addCallback(callback);
            Log.i("DifferentDisplay", " DifferentDislay  onCreate");
        }

        // Get the display surface.
        public Surface getSurface() {
            // Usable only after onCreate; the returned Surface is ready for drawing once
            // surfaceCreated has fired.
            return surfaceView.getHolder().getSurface();
        }

        /* SurfaceHolder Callback. */
        static private SurfaceHolderCallback callback = new SurfaceHolderCallback();
        /**
         * A single static callback shared by every presentation. Surface creation signals the
         * virtual display thread through NotifyEvent, while size changes and destruction only log.
         */
        static class SurfaceHolderCallback implements SurfaceHolder.Callback{
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i("DifferentDisplay", " SurfaceHolder create");
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD, 0, 0);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i("DifferentDisplay", " SurfaceHolder destroy");
            }
        }
    }
}
