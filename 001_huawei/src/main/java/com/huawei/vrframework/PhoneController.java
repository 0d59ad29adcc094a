/*
 * Turns the phone's touchscreen into a VR controller. It binds a remote touch service, receives
 * pointer events from it, and maps them to a touchpad position and to confirm, back and home
 * flags, which getData packs with a native pose into CtrlData. bindVrTouchService and init may run
 * in either order: whichever of init and onServiceConnected comes second calls
 * onPhoneControllerMode, which registers the listener, starts the native pose source, enables
 * phone mode and the screen, and starts an idle watchdog. Touch handling is a small state machine
 * in which a down picks one of three screen areas, moves raise that area's flag, and up clears it.
 * A one-shot timer reports a connect timeout, and static touch-time fields are shared with the
 * watchdog.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.huawei.vrhandle.vrtouch.IInputEventListener;
import com.huawei.vrhandle.vrtouch.IVrTouchManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Exposes a single controller at index 0, whose state is built from touch events rather than read
 * from hardware.
 */
public class PhoneController implements IVrController {
    /**
     * Intent action for the remote touch service; bindService pairs it with PACKAGE_VRAR_SERVICE
     * so the intent targets one package.
     */
    private static final String ACTION_VRAR_INPUT_CONSUMER = "com.huawei.vr.action.ACTION_VR_PHONE_CONTROLLER";

    /**
     * Class probed by name through reflection; when it cannot be loaded, init and
     * bindVrTouchService both refuse to proceed.
     */
    private static final String VRTOUCH_CLASS_NAME = "com.huawei.android.vrsystem.VrTouchInterfaceEx";

    public static final String TAG = "PhoneController";

    /**
     * Area codes chosen in processDownEvent on each down; the chosen code decides which flag later
     * moves may raise.
     */
    private static final int DOWN_MIDDLE_AREA = 1;
    private static final int DOWN_LEFT_RIGHT_AREA = 2;
    private static final int DOWN_BOTTOM_AREA = 3;

    /**
     * Milliseconds that must pass after a down before a move is tested as a click in isClickDown.
     */
    private static final int K_DELTA_TIME = 50;

    /**
     * Largest movement in pixels per axis, exclusive, that still counts as a click.
     */
    private static final float K_CLICK_DELTA_XY = 5.0f;
    /**
     * Smallest swipe in pixels on either axis for a back or home gesture.
     */
    private static final float K_DELTA_XY = 40.0f;

    private static final String PACKAGE_VRAR_SERVICE = "com.huawei.vrlauncherx";

    /**
     * Edge ratios: with a width of 1080 the left strip ends at 54 and the right strip starts at
     * 1026; with a height of 2340 the bottom strip starts at 2106.
     */
    private static final float K_RIGHT_AREA_RATIO = 0.95f;
    private static final float K_LEFT_AREA_RATIO = 0.05f;
    private static final float K_BOTTOM_AREA_RATIO = 0.90f;

    private int mScreenWidth;
    private int mScreenHeight;
    private float mScreenRightWidth;
    private float mScreenLeftWidth;
    private float mScreenBottomHeight;
    private float mTouchpadWidth;
    private float mTouchpadHeight;
    /**
     * Area of the current gesture, set on down and read on move and up; it keeps the last
     * gesture's value until the next down.
     */
    private int mTouchDownArea = DOWN_MIDDLE_AREA;

    private long mDownTime=0;
    /**
     * Pose as w, x, y, z, filled by the native getPhoneControllerPose; null until
     * onPhoneControllerMode creates it.
     */
    private float[] mPhoneControllerPoseArray;

    /**
     * Button flags read by getData; each is raised by a gesture in processMoveEvent and cleared in
     * processUpEvent.
     */
    private boolean mIsBackDown = false;
    private boolean mIsHomeDown = false;
    private boolean mIsConfirmDown = false;
    /**
     * True until the first move that is old enough to be tested for a click; processUpEvent sets
     * it back, so each gesture gets one click test.
     */
    private boolean mIsFirstClickDown = true;
    /**
     * Touchpad position, normalized to 0..1 and reset to 0 on up; a zero position makes getData
     * report no touch.
     */
    private float mTouchPadPosX=0;
    private float mTouchPadPosY=0;
    private float mDownX=0;
    private float mDownY=0;

    private Intent intent = null;
    /**
     * Captured in onPhoneControllerMode; onPointerEvent reads orientation and real size from it
     * for each event.
     */
    private Display mDisplays[];
    private Activity mAppActivity = null;
    private IVrTouchManager mVrTouchService = null;
    private OnTouchEventWrapper mTouchEventWrapper = new OnTouchEventWrapper();

    private IVrController.Callback mPhoneControllerCallback = null;

    /**
     * Last touch time in wall-clock milliseconds, static and shared with the watchdog thread;
     * updateTouchTime is its only writer.
     */
    private static long mTouchTime = 0;
    /**
     * Keeps the watchdog loop running; set in onPhoneControllerMode and cleared in deinit.
     */
    private volatile boolean mLoop = false;
    private volatile Thread mWatchdogThread = null;
    private Timer mCheckTimer = null;
    private static boolean mIsTimeOut = false;
    private boolean mInitialized = false;
    /**
     * Static and starting as near; setProximityStatus sets it, and the watchdog only counts idle
     * time while it is near.
     */
    private static boolean mIsProximityNear = true;
    /**
     * Mirrors the last onScreenMode report; genPhoneControllerRawData reads a new pose only while
     * this is true.
     */
    private boolean mIsScreenOn = true;
    private boolean mIsServiceConnected = false;
    /**
     * Set only by setValue; once true, a screen-off report no longer sends the power-off event.
     */
    private boolean mIsSwitchToController = false;

    /**
     * Lifecycle status reported by getStatus; getValidIndices and getData serve data only in the
     * service-connected or device-connected states.
     */
    private int mStatus = CTRL_STATUS_NOT_INIT;
    private static final int DISPLAY_MODE_UNKNOWN = 0;
    private static final int DISPLAY_MODE_FULL = 1;
    private static final int DISPLAY_MODE_MAIN = 2;
    private static final String APP_TYPE_META_DATA_NAME = "com.huawei.android.vr.application.type";

    /**
     * Returns four floats that genPhoneControllerRawData copies as w, x, y, z.
     */
    private static native float[] getPhoneControllerPose();

    /**
     * Started in onPhoneControllerMode and whenever onScreenMode reports the screen going on;
     * stopped on screen off and in deinit.
     */
    private static native void phoneControllerStart();

    private static native void phoneControllerStop();

    public static final String SWITCH_TO_DEFAULT_CTRL = "swithToDefaultCtrl";

    @Override
    public String getDescription() {
        return getClass().getSimpleName();
    }

    @Override
    public void addCallback(Callback callback) {
        // Only one callback is kept; a later call replaces the earlier one.
        mPhoneControllerCallback = callback;
    }

    @Override
    public synchronized boolean init(Activity act) {
        Log.i(TAG, "init enter");
        if (!VrSystemClient.getInstance().isVRGlassExist()) {
            Log.w(TAG, "now is not vr mode.");
            mStatus = CTRL_STATUS_SERVICE_CONNECT_FAILED;
            return false;
        }
        if (!isVrTouchInterfaceAvailable()) {
            Log.w(TAG, "vr touch interface not available");
            mStatus = CTRL_STATUS_SERVICE_CONNECT_FAILED;
            return false;
        }

        if (mInitialized) { // Has done initialization
            Log.w(TAG, "already init");
            return true;
        }

        if (act == null) {
            Log.e(TAG, "act is null");
            return false;
        } else {
            mAppActivity = act;
        }

        // On a first init the status is not yet connected, so the list is empty and the status
        // becomes connecting until the service or the timer changes it.
        int[] indices = getValidIndices();
        if (indices.length <= 0) {
            Log.i(TAG, "Service is connecting");
            mStatus = CTRL_STATUS_SERVICE_CONNECTING;
        }
        checkDeviceStatus();

        // Set before the service check so that an onServiceConnected arriving later also starts
        // the mode.
        mInitialized = true;
        if (mIsServiceConnected) {
            Log.i(TAG, "init, start phoneController mode");
            onPhoneControllerMode();
        }
        return true;
    }

    @Override
    public synchronized boolean deinit() {
        if (!mInitialized) {
            Log.w(TAG, "has not init");
            return false;
        }

        mInitialized = false;
        mCheckTimer.cancel();
        mStatus = CTRL_STATUS_NOT_INIT;
        mLoop = false;

        unregisterPhoneEventListener();
        phoneControllerStop();

        return true;
    }

    private boolean isVrTouchInterfaceAvailable() {
        try {
            // A successful Class.forName means the class is present; any ClassNotFoundException
            // means it is not.
            Class<?> vrTouchInterface = Class.forName(VRTOUCH_CLASS_NAME);
            return (vrTouchInterface != null);
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    private void onPhoneControllerMode() {

        // Reported to the callback at once, which also lets the pending connect timer pass its
        // check.
        mStatus = CTRL_STATUS_DEVICE_CONNECTED;

        if (mPhoneControllerCallback != null) {
            mPhoneControllerCallback.onStatusChanged(this, mStatus, 0);
        }

        // Identity rotation (w = 1, x = y = z = 0) until a native pose is read in getData.
        mPhoneControllerPoseArray = new float[4];
        mPhoneControllerPoseArray[0] = 1.0f;

        // Restarts the idle clock; without this the watchdog could find an old or zero touch time
        // and turn the screen off at once.
        updateTouchTime();

        if (mAppActivity != null) {
            DisplayManager manager = (DisplayManager) mAppActivity.getSystemService(Context.DISPLAY_SERVICE);
            mDisplays = manager.getDisplays();
        }

        // Must be set before the watchdog starts, since its loop exits immediately while this is
        // false.
        mLoop = true;

        // Size from system properties, then thresholds; a later onFoldDisplayMode may replace
        // both.
        getScreenRealSize();

        registerPhoneEventListener();
        phoneControllerStart();

        setPhoneControllerMode(true);
        setScreenStatus(true);

        // Each call starts a new watchdog; the previous one sees it is no longer mWatchdogThread
        // and leaves its loop.
        touchWrapperThread();

        // Game apps get an extra event through VrFramework after every other start step.
        if (isGameApp()) {
            VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_MISS_INTERACTIVE_FUN, 0L, 0L);
        }
    }

    /**
     * Method to check whether current app is game or non game app
     */
    private boolean isGameApp() {
        // Only the exact meta-data value "game" counts; a missing value gives false.
        String type = VrFramework.TemperatureReceiver.getMetaData(APP_TYPE_META_DATA_NAME);
        if (type == null || (!type.equals("game"))) {
            return false;
        }
        return true;
    }

    /**
     * One-shot check 2 s after init. Any status other than 2, 5 or -6 is reported to the callback
     * as -5. deinit cancels a check that has not run yet, and the timer ends after its one run.
     */
    private void checkDeviceStatus() {
        // A new timer on each init; only the latest is kept in mCheckTimer for deinit to cancel.
        final Timer timer = new Timer();
        mCheckTimer = timer;
        TimerTask task = new TimerTask() {
            public void run() {
                if (mStatus != CTRL_STATUS_SERVICE_CONNECTED && mStatus != CTRL_STATUS_DEVICE_CONNECTED && mStatus != CTRL_STATUS_DEVICE_CONNECT_FAILED) {
                    Log.w(TAG, "Device connect timeout");
                    mStatus = CTRL_STATUS_DEVICE_CONNECT_TIMEOUT;
                    if (mPhoneControllerCallback != null) {
                        mPhoneControllerCallback.onStatusChanged(PhoneController.this, CTRL_STATUS_DEVICE_CONNECT_TIMEOUT, 0);
                    }
                } else {
                    Log.i(TAG, "TimerTask check device status(" + mStatus + ") is OK");
                }
                timer.cancel();
            }
        };
        timer.schedule(task, CTRL_CONNECT_WAIT_TIME_MS); // 2s after check
    }

    @Override
    public int[] getValidIndices() {
        // Empty array by default, so callers see no controllers until the service is connected.
        int[] indices = {};

        if (mStatus != CTRL_STATUS_SERVICE_CONNECTED && mStatus != CTRL_STATUS_DEVICE_CONNECTED) {
            Log.e(TAG, "Service status(" + mStatus + ") incorrect");
            return indices;
        }

        indices = new int[] { 0 };
        return indices;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public int getType(int index) {
        return 0;
    }

    @Override
    public CtrlData getData(int index, long timestampNs) {
        // index and timestampNs are ignored; the data always reflects the latest touch state.
        if (mStatus != CTRL_STATUS_SERVICE_CONNECTED && mStatus != CTRL_STATUS_DEVICE_CONNECTED) {
            Log.e(TAG, "Service status(" + mStatus + ") incorrect");
            return null;
        }

        return genPhoneControllerRawData(mTouchPadPosX, mTouchPadPosY, mIsConfirmDown, mIsHomeDown, mIsBackDown);
    }

    @Override
    public int startVibrate(int index, int strength, long interval) {
        Log.w(TAG, "Current controller not support vibration");
        return -1;
    }

    @Override
    public int startVibrate(int index) {
        Log.w(TAG, "Current controller not support vibration");
        return -1;
    }

    @Override
    public int stopVibrate(int index) {
        Log.w(TAG, "Current controller not support vibration");
        return -1;
    }

    @Override
    public int setValue(String key, String value) {
        // Only key SWITCH_TO_DEFAULT_CTRL with value "true" changes anything; no value clears the
        // flag, and every call returns 0.
        if (key.equals(SWITCH_TO_DEFAULT_CTRL)) {
            if (value.equals("true"))
                mIsSwitchToController = true;
        }
        return 0;
    }

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public int adjustSystemVolume(int mode) {
        return 0;
    }

    /**
     * bind VrTouch service.
     *
     * @param act: the activity of Context.
     */
    public boolean bindVrTouchService(Activity act) {
        if (!VrSystemClient.getInstance().isVRGlassExist()) {
            Log.w(TAG, "vr glass not exist, no need to bind service");
            return false;
        }
        if (!isVrTouchInterfaceAvailable()) {
            Log.w(TAG, "vr touch interface not available, no need to bind service");
            return false;
        }

        // The activity is stored before binding, so unbindService and init can use it later; a
        // failed bind sets the status to bind failed.
        mAppActivity = act;
        if (!bindService()) {
            mStatus = CTRL_STATUS_BIND_FAILED;
            Log.e(TAG, "bind service failed");
            return false;
        }
        return true;
    }

    /**
     * unbind VrTouch service.
     *
     */
    public void unbindVrTouchService() {
        // The proxy and the activity are cleared as well, so a new bind needs bindVrTouchService
        // again and then binds for real.
        unbindService();
        mIsServiceConnected = false;
        mVrTouchService = null;
        mAppActivity = null;
    }

    /**
     * Binds through the stored activity with an explicit intent; the proxy arrives later in
     * onServiceConnected.
     */
    private boolean bindService() {
        Log.i(TAG, "bind VrTouchService enter");
        if (mAppActivity == null) {
            Log.i(TAG, "mAppActivity is null");
            return false;
        }
        // A held proxy counts as already bound, so no second bind request is made and true is
        // returned.
        if (mVrTouchService == null) {
            intent = new Intent(ACTION_VRAR_INPUT_CONSUMER);
            intent.setPackage(PACKAGE_VRAR_SERVICE);
            // The returned value only says whether the bind request was accepted; with
            // BIND_AUTO_CREATE the service is created for as long as the binding exists.
            return mAppActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        return true;
    }

    private void unbindService() {
        Log.i(TAG, "unbind VrTouchService enter");
        if (mAppActivity == null) {
            Log.i(TAG, "mAppActivity is null");
            return;
        }
        // Uses the same connection object as bindService, which unbindService requires.
        mAppActivity.unbindService(mServiceConnection);
    }

    /**
     * Clears the proxy first so that bindService issues a real bind; unlike bindVrTouchService it
     * does not re-check the touch interface.
     */
    private boolean reBindVrTouchService() {
        if (!VrSystemClient.getInstance().isVRGlassExist()) {
            Log.w(TAG, "vr glass not exist, no need to rebind service");
            return false;
        }

        mVrTouchService = null;
        boolean bRet = bindService();
        if (bRet) {
            Log.i(TAG, "rebind service sucess");
        } else {
            Log.e(TAG, "rebind service failed");
        }
        return bRet;
    }

    /**
     * Only the main and full modes change anything; every other mode leaves the size and
     * thresholds as they were.
     */
    private void getFoldScreenSize(int displayMode) {
        int fullScreenHeight = 0;
        int fullScreenWidth = 0;
        Log.i(TAG, "displayMode:" + displayMode);
        if (displayMode == DISPLAY_MODE_MAIN || (displayMode == DISPLAY_MODE_FULL)) {
            String width = SystemProperties.get("persist.sys.rog.width"); // for full screen, width
            String height = SystemProperties.get("persist.sys.rog.height"); // for full screen, height
            if (!width.isEmpty() && !height.isEmpty()) {
                // The properties are read crosswise: the height property fills fullScreenWidth and
                // the width property fills fullScreenHeight. If either is empty, both stay 0.
                fullScreenWidth = Integer.parseInt(height);
                fullScreenHeight = Integer.parseInt(width);
            }
            Log.i(TAG, "fullScreenWidth = " + fullScreenWidth + " fullScreenHeight = " + fullScreenHeight);
            if (displayMode == DISPLAY_MODE_MAIN) {
                Log.i(TAG, "DISPLAY_MODE_MAIN");
                String foldScreenDisplay = SystemProperties.get("ro.config.hw_fold_disp");
                Log.i(TAG, "ro.config.hw_fold_disp : " + foldScreenDisplay);
                if (foldScreenDisplay == null || foldScreenDisplay.isEmpty()) {
                    return;
                }

                String[] resArray = foldScreenDisplay.split(",");
                Log.i(TAG, "resArray.length:" + resArray.length);
                // A list with fewer than six fields leaves the size and thresholds unchanged.
                if (resArray.length < 6) {
                    return;
                }
                // Fields 2 and 3 are scaled by fullScreenWidth over field 4; for example, with
                // fullScreenWidth 2200 and field 4 at 1100 the ratio is 2, so a field 2 of 500
                // gives width 1000. A zero in field 4 keeps the ratio at 1.
                float ratio = 1.0f;
                float afterFoldWidth = Float.parseFloat(resArray[4]);
                if (afterFoldWidth != 0) {
                    ratio = fullScreenWidth / afterFoldWidth;
                    Log.i(TAG, "ratio:" + ratio);
                }
                mScreenWidth = (int) (Float.parseFloat(resArray[2]) * ratio);
                mScreenHeight = (int) (Float.parseFloat(resArray[3]) * ratio);
            } else {
                Log.i(TAG, "DISPLAY_MODE_FULL");
                mScreenWidth = fullScreenWidth;
                mScreenHeight = fullScreenHeight;
            }
            Log.i(TAG, "Fold screen size: Width = " + mScreenWidth + " Height = " + mScreenHeight);
            // Recomputed so that the touch areas follow the new fold size.
            calcBoundaryThreshold();
        }
    }

    /**
     * Here the properties are used as named. If either is empty, the previous size stays (0 before
     * any value) and the thresholds are still recomputed from it.
     */
    private void getScreenRealSize() {
        String width = SystemProperties.get("persist.sys.rog.width");
        String height = SystemProperties.get("persist.sys.rog.height");

        if (!width.isEmpty() && !height.isEmpty()) {
            mScreenWidth = Integer.parseInt(width);
            mScreenHeight = Integer.parseInt(height);
        }
        Log.i(TAG, "screen real size: Width = " + mScreenWidth + " Height = " + mScreenHeight);

        calcBoundaryThreshold();
    }

    /**
     * Example with 1080 × 2340: the bottom strip starts at 2106, the edges sit at 54 and 1026, the
     * touchpad is 972 wide (the middle 90%) and 2106 tall, measured from the top.
     */
    private void calcBoundaryThreshold() {
        mScreenBottomHeight = mScreenHeight * K_BOTTOM_AREA_RATIO;
        mScreenRightWidth = mScreenWidth * K_RIGHT_AREA_RATIO;
        mScreenLeftWidth = mScreenWidth * K_LEFT_AREA_RATIO;
        mTouchpadWidth = mScreenWidth * (K_RIGHT_AREA_RATIO - K_LEFT_AREA_RATIO);
        mTouchpadHeight = mScreenBottomHeight;
        Log.i(TAG, "mScreenRightWidth: " + mScreenRightWidth + ", mScreenLeftWidth: " + mScreenLeftWidth + ", mScreenBottomHeight" + mScreenBottomHeight);

    }

    private void registerPhoneEventListener() {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return;
        }

        Log.i(TAG, "registerPhoneEventListener.");
        try {
            // The single mTouchEventWrapper instance serves both register and unregister; its
            // callbacks run on binder threads.
            mVrTouchService.registerPhoneEventListener(mTouchEventWrapper);
        } catch (RemoteException e) {
            Log.e(TAG, "registerTouchEventListener: " + e);
        }
    }

    private void unregisterPhoneEventListener() {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return;
        }

        Log.i(TAG, "unregisterPhoneEventListener.");
        try {
            mVrTouchService.unregisterPhoneEventListener(mTouchEventWrapper);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterPhoneEventListener failed:" + e.getMessage());
        }
    }

    /**
     * set phone controller mode of VrTouch service.
     *
     * @param enable: true means enable phone controller, false means disable.
     */
    public void setPhoneControllerMode(final boolean enable) {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return;
        }

        try {
            mVrTouchService.setPhoneControllerMode(enable);
        } catch (RemoteException e) {
            Log.e(TAG, "setPhoneControllerMode failed:" + e.getMessage());
        }
    }

    /**
     * get phone controller mode of VrTouch service.
     *
     * @return the phone controller mode, true is enabled, false is disabled.
     */
    public boolean getPhoneControllerMode() {
        // False means either disabled or no answer, since a missing proxy or a failed call also
        // returns false.
        boolean mode = false;
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return mode;
        }

        try {
            mode = mVrTouchService.getPhoneControllerMode();
        } catch (RemoteException e) {
            Log.e(TAG, "getPhoneControllerMode failed:" + e.getMessage());
        }
        return mode;
    }

    /**
     * set screen status.
     *
     * @param status:
     *            true means turn on screen, false means turn off.
     */
    public void setScreenStatus(boolean status) {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return;
        }
        try {
            mVrTouchService.setDisplayPowerStatus(status);
        } catch (RemoteException e) {
            Log.e(TAG, "setScreenStatus failed:" + e.getMessage());
        }
    }

    /**
     * get screen status.
     *
     * @return the screen status.
     */
    public boolean getScreenStatus() {
        // False is returned as well when the proxy is missing or the call fails.
        boolean status = false;
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return status;
        }

        try {
            status = mVrTouchService.getDisplayPowerStatus();
        } catch (RemoteException e) {
            Log.e(TAG, "getScreenStatus failed:" + e.getMessage());
        }
        return status;
    }

    /**
     * recover brightness.
     */
    public void recoverBrightness() {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return;
        }
        try {
            mVrTouchService.recoverBrightness();
        } catch (RemoteException e) {
            Log.e(TAG, "recoverBrightness failed:" + e.getMessage());
        }
    }

    /**
     * Watchdog that runs once per second until mLoop is cleared by deinit or a newer watchdog
     * replaces it. After 120 s without a touch, with proximity near and the screen on, it turns the
     * screen off. mIsTimeOut keeps it from repeating until updateTouchTime runs again.
     */
    private void touchWrapperThread() {
        Thread t = new Thread("PhoneController-Thread-1") {
            @Override
            public void run() {
                // Comparing with mWatchdogThread lets a newer watchdog end this one even while
                // mLoop stays true.
                while (mLoop && mWatchdogThread == this) {
                    if (mIsProximityNear && mIsScreenOn) {
                        // Uses System.currentTimeMillis, the same clock as updateTouchTime, so the
                        // difference is meaningful.
                        long idleTime = System.currentTimeMillis() - mTouchTime;
                        // turn the screen off after 120 s without touch
                        if (idleTime > 120000L && !mIsTimeOut) {
                            Log.e(TAG, "touch wrapper, time out , close screen");
                            mIsTimeOut = true;
                            // Only asks the service to turn the screen off; mIsScreenOn changes
                            // when onScreenMode reports it.
                            setScreenStatus(false);
                        }
                    }
                    try {
                        // An interrupt is logged and the loop goes on, so only mLoop or a newer
                        // watchdog stop it.
                        sleep(1000L);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "touchWrapperThread sleep failed:" + e.getMessage());
                    }
                }
            }
        };
        mWatchdogThread = t;
        t.start();
    }

    /**
     * record the current time as the last touch time and clear the timeout flag.
     */
    public static void updateTouchTime() {
        mTouchTime = System.currentTimeMillis();
        mIsTimeOut = false;
    }

    /**
     * set proximity status
     */
    public static void setProximityStatus(boolean isNear) {
        // Near also counts as activity and restarts the idle clock; far only pauses the watchdog's
        // check.
        if (!isNear){
            mIsProximityNear = false;
        } else {
            mIsProximityNear = true;
            PhoneController.updateTouchTime();
        }
    }

    // for touchpad
    private final class OnTouchEventWrapper extends IInputEventListener.Stub {

        @Override
        public void onPointerEvent(MotionEvent event) throws RemoteException {
            // Every pointer event counts as activity, including those filtered out below.
            PhoneController.updateTouchTime();

            // Events are dropped while the app is in the background, for an unknown tool type, or
            // for device id 0.
            if (VrFramework.Application.isOnBackground() ||
                    event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN ||
                    event.getDeviceId() == 0) {
                return;
            }
            // Compared by equality, so an event whose source has extra bits besides touchscreen is
            // dropped.
            if (event.getSource() != InputDevice.SOURCE_TOUCHSCREEN) {
                return;
            }

            float x = event.getX();
            float y = event.getY();

            int orientation = mDisplays[Display.DEFAULT_DISPLAY].getOrientation();

            Point outSize = new Point();
            mDisplays[Display.DEFAULT_DISPLAY].getRealSize(outSize);
            // Only a display that is wider than tall is rotated; portrait frames and other
            // rotations pass through unchanged.
            if (outSize.x > outSize.y) {
                // Landscape, rotate coordinates back to the natural orientation
                if (orientation == Surface.ROTATION_90) {
                    // With ROTATION_90 and mScreenWidth 1080, a touch at (2000, 300) becomes (780,
                    // 2000).
                    float exY = y;
                    y = x;
                    x = mScreenWidth - exY;
                } else if (orientation == Surface.ROTATION_270) {
                    // With ROTATION_270 and mScreenHeight 2340, a touch at (2000, 300) becomes
                    // (300, 340).
                    float exX = x;
                    x = y;
                    y = mScreenHeight - exX;
                }
            }

            touchEventProcess(event, x, y);
        }

        @Override
        public void onKeyEvent(KeyEvent event) throws RemoteException {
            // Key events are only logged and change no state.
            Log.i(TAG, "onKeyEvent : " + event);
        }

        @Override
        public void onScreenMode(boolean isOpen) throws RemoteException {
            // Start and stop run only on an actual change, so repeated reports do not restart the
            // native pose source.
            if (mIsScreenOn != isOpen) {
                if (isOpen) {
                    Log.i(TAG, "screen status change to on");
                    phoneControllerStart();
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS, VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_ON, 0L);
                } else {
                    Log.i(TAG, "screen status change to off ");
                    phoneControllerStop();
                    if (!mIsSwitchToController)
                        VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS, VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_OFF, 0L);
                    else
                        Log.i(TAG, "switch to controller ");
                }
            }

            // Updated after the change check, which needs the old value.
            mIsScreenOn = isOpen;

            if (isOpen) {
                Log.i(TAG, "onScreenMode open: " + isOpen);
                // Runs on every open report, with or without a change, unless the app is in the
                // service's own package; after a change to on, the branch above has already sent
                // power-on once.
                if (mAppActivity == null || !mAppActivity.getPackageName().equals(PACKAGE_VRAR_SERVICE)) {
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS, VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_ON, 0L);
                }
                PhoneController.updateTouchTime();
            }
        }

        @Override
        public void onFoldDisplayMode(int displayMode) throws RemoteException {
            Log.i(TAG, "onFoldDisplayMode displayMode: " + displayMode);
            // A fold change replaces the screen size and thresholds in place; touches in progress
            // keep their down values.
            getFoldScreenSize(displayMode);
        }
    }

    private void touchEventProcess(MotionEvent event, float x, float y) {
        // ACTION_CANCEL ends a gesture like ACTION_UP; other actions, such as secondary pointers,
        // fall through unhandled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            processDownEvent(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            processMoveEvent(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
            processUpEvent();
        }
    }

    /**
     * The bottom check comes first, so bottom corners count as bottom. With 1080 × 2340, y 2200
     * picks bottom, (30, 500) picks left-right, and (540, 1053) picks middle with position (0.5,
     * 0.5). The edges at exactly 54 and 1026 belong to the middle.
     */
    private void processDownEvent(float x, float y) {
        mDownX = x;
        mDownY = y;
        Log.i(TAG, "touch_DOWN: x: " + mDownX + ", y: " + mDownY);
        mDownTime = SystemClock.uptimeMillis();
        if (mDownY >= mScreenBottomHeight) { //for Home down
            mTouchDownArea = DOWN_BOTTOM_AREA;
        } else if (mDownY < mScreenBottomHeight && mDownX >= mScreenLeftWidth && mDownX <= mScreenRightWidth) {
            mTouchDownArea = DOWN_MIDDLE_AREA;
            if (mTouchpadWidth != 0 && mTouchpadHeight != 0) {
                // Positions are measured from the touchpad's left edge and top and divided by its
                // width and height, so both run from 0 to 1. They stay unchanged while the size is
                // still 0.
                mTouchPadPosX = (mDownX - mScreenLeftWidth) / mTouchpadWidth;
                mTouchPadPosY = mDownY / mTouchpadHeight;
            }
        } else if ((mDownX > mScreenRightWidth || mDownX < mScreenLeftWidth) && (mDownY < mScreenBottomHeight)) { //for back down
            mTouchDownArea = DOWN_LEFT_RIGHT_AREA;
        }
    }

    /**
     * Deltas are always taken from the down point, not from the previous move.
     */
    private void processMoveEvent(float x, float y) {
        float deltaX = Math.abs(x - mDownX);
        float deltaY = Math.abs(y - mDownY);
        if (mTouchDownArea == DOWN_MIDDLE_AREA) {
            if (mTouchpadWidth != 0 && mTouchpadHeight != 0) {
                mTouchPadPosX = (x - mScreenLeftWidth) / mTouchpadWidth;
                mTouchPadPosY = y / mTouchpadHeight;
            }
            // A confirm stays raised until up; only the first move old enough for the test decides
            // it.
            if (isClickDown(x, y)) {
                mIsConfirmDown = true;
                Log.i(TAG, "isTouchpadDown is true");
            }
        } else if (mTouchDownArea == DOWN_LEFT_RIGHT_AREA) {
            // Once raised, the flag holds until up and further moves are ignored.
            if (mIsBackDown) {
                return;
            }
            // The swipe must be mostly horizontal and head inward. For example, a down at (1060,
            // 500) and a move to (1010, 510) give deltas 50 and 10, moving left from the right
            // strip, so back is raised.
            if ((deltaX >= K_DELTA_XY || deltaY >= K_DELTA_XY) && deltaX > deltaY) {
                if ((mDownX > mScreenRightWidth && x < mDownX) || (mDownX < mScreenLeftWidth && x > mDownX)) {
                    Log.i(TAG, "back down");
                    mIsBackDown = true;
                }
            }
        } else if (mTouchDownArea == DOWN_BOTTOM_AREA) {
            if (mIsHomeDown) {
                return;
            }
            // Must be mostly vertical and upward. A down at y 2200 and a move to y 2150 with an x
            // change of 10 gives deltas 10 and 50, so home is raised.
            if ((deltaX >= K_DELTA_XY || deltaY >= K_DELTA_XY) && deltaX < deltaY && y < mDownY) {
                Log.i(TAG, "swipe up, home down");
                mIsHomeDown = true;
            }
        }
    }

    private void processUpEvent() {
        // Reset on every up, so the next gesture gets its own click test.
        mIsFirstClickDown = true;
        if (mTouchDownArea == DOWN_MIDDLE_AREA) {
            mIsConfirmDown = false;
            mTouchPadPosX = 0;
            mTouchPadPosY = 0;
            Log.i(TAG, "touch_UP: mTouchPadPosX =" + mTouchPadPosX + " mTouchPadPosY:" + mTouchPadPosY);
        } else if (mTouchDownArea == DOWN_LEFT_RIGHT_AREA) {
            if (mIsBackDown) {
                mIsBackDown = false;
                Log.i(TAG, "isBackDown is up");
            }
        } else if (mTouchDownArea == DOWN_BOTTOM_AREA) {
            if (mIsHomeDown) {
                mIsHomeDown = false;
                Log.i(TAG, "pressed Home Up");
            }
        }
    }

    /**
     * With a down at time t, a move at t + 60 ms with deltas (3, 2) returns true. A first eligible
     * move with a delta of 6 returns false and uses up the test, so no later move in that gesture
     * can confirm.
     */
    private boolean isClickDown(float x, float y) {
        float deltaX = Math.abs(x - mDownX);
        float deltaY = Math.abs(y - mDownY);
        long deltaDownTime = SystemClock.uptimeMillis() - mDownTime;
        if ((deltaDownTime >= K_DELTA_TIME) && (mIsFirstClickDown)) {
            mIsFirstClickDown = false;
            if ((deltaX < K_CLICK_DELTA_XY) && (deltaY < K_CLICK_DELTA_XY)) {
                return true;
            }
        }
        return false;
    }

    private CtrlData genPhoneControllerRawData(float touchX, float touchY, boolean confirm,
            boolean home, boolean back) {
        // While the screen is off the last pose is reused, in step with the native stop in
        // onScreenMode.
        if (mIsScreenOn)
            mPhoneControllerPoseArray = getPhoneControllerPose();
        CtrlData ctrlData = new CtrlData();
        ctrlData.touchX = touchX;
        ctrlData.touchY = touchY;
        // Each coordinate is scaled to 0..255 and truncated: touchX 0.5 gives 127, so touch is
        // true, while 0.002 gives 0 and counts as no touch.
        ctrlData.touch = (byte)((int)(touchX * 255)) != 0 || (byte)((int)(touchY * 255)) != 0;
        ctrlData.confirm = confirm; // touchPadDown
        ctrlData.home = home;
        ctrlData.back = back;
        ctrlData.trigger = 0.0f;
        // No trigger and a fixed full battery, since a phone has neither.
        ctrlData.batteryLevel = 100;
        ctrlData.rotation_w = mPhoneControllerPoseArray[0];
        ctrlData.rotation_x = mPhoneControllerPoseArray[1];
        ctrlData.rotation_y = mPhoneControllerPoseArray[2];
        ctrlData.rotation_z = mPhoneControllerPoseArray[3];
        return ctrlData;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // Stores the proxy before the mode starts, because every service wrapper called from
            // onPhoneControllerMode needs it.
            mVrTouchService = IVrTouchManager.Stub.asInterface(service);
            mIsServiceConnected = true;
            // If init has not run yet, the mode starts later from init, which reads
            // mIsServiceConnected.
            if (mInitialized) {
                Log.i(TAG, "onServiceConnected, start phoneController mode");
                onPhoneControllerMode();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Tries to rebind at once; only if that request fails is the connection marked lost,
            // otherwise the next onServiceConnected restores the proxy.
            if (!reBindVrTouchService()) {
                mIsServiceConnected = false;
                mVrTouchService = null;
            }
        }
    };
}
