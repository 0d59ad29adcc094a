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

public class PhoneController implements IVrController {

    public static final String TAG = "PhoneController";

    public static final String SWITCH_TO_DEFAULT_CTRL = "swithToDefaultCtrl";

    private static final String VRTOUCH_CLASS_NAME = "com.huawei.android.vrsystem.VrTouchInterfaceEx";

    private static final String ACTION_VRAR_INPUT_CONSUMER = "com.huawei.vr.action.ACTION_VR_PHONE_CONTROLLER";
    private static final String PACKAGE_VRAR_SERVICE = "com.huawei.vrlauncherx";

    private static final String APP_TYPE_META_DATA_NAME = "com.huawei.android.vr.application.type";

    private static final float K_RIGHT_AREA_RATIO = 0.95f;
    private static final float K_LEFT_AREA_RATIO = 0.05f;
    private static final float K_BOTTOM_AREA_RATIO = 0.90f;

    private static final int DISPLAY_MODE_UNKNOWN = 0;
    private static final int DISPLAY_MODE_FULL = 1;
    private static final int DISPLAY_MODE_MAIN = 2;

    private static final int DOWAN_MIDDLE_ARA = 1;
    private static final int DOWAN_LEFT_RIGHT_ARA = 2;
    private static final int DOWAN_BOTTOM_ARA = 3;

    private static final float K_DELTA_XY = 40f;
    private static final float K_CLICK_DELTA_XY = 5f;
    private static final int K_DELTA_TIME = 50;

    /**
     * Static, so all instances share one touch clock and proximity state.
     */
    private static long mTouchTime = 0;
    private static boolean mIsTimeOut = false;

    private static boolean mIsProximityNear = true;

    private float mScreenBottomHeight;
    private float mScreenRightWidth;
    private float mScreenLeftWidth;
    private float mTouchpadWidth;
    private float mTouchpadHeight;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mTouchDownAra = DOWAN_MIDDLE_ARA;
    private long mDownTime = 0;
    private boolean mIsBackDown = false;
    private boolean mIsHomeDown = false;
    private boolean mIsConfirmDown = false;
    private boolean mIsFirstClickDown = true;
    private float mTouchPadposX = 0;
    private float mTouchPadposY = 0;
    private float mDownX = 0;
    private float mDownY = 0;
    private Intent intent = null;
    private Activity mAppActivity = null;
    private IVrTouchManager mVrTouchService = null;
    private OnTouchEventWrapper mTouchEventWrapper = new OnTouchEventWrapper();
    private Callback mPhoneControllerCallback = null;
    private boolean mLoop = false;
    private float[] mPhoneControllerPoseArray;
    private boolean mInitialized = false;
    private boolean mIsScreenOn = true;
    private boolean mIsServiceConnected = false;
    private boolean mIsSwitchToController = false;
    private int mStatus = 0;
    private Display[] mDisplays;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mVrTouchService = IVrTouchManager.Stub.asInterface(service);
            mIsServiceConnected = true;
            // Controller mode starts from whichever of init and this callback comes second; init
            // covers the opposite order.
            if (mInitialized) {
                Log.i(TAG, "onServiceConnected, start phoneController mode");
                onPhoneControllerMode();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // If the rebind request succeeds, mIsServiceConnected stays true while mVrTouchService
            // is null until onServiceConnected runs again. Calls in between hit the null checks
            // and return.
            if (!reBindVrTouchService()) {
                mIsServiceConnected = false;
                mVrTouchService = null;
            }
        }
    };

    @Override
    public String getDescription() {
        return getClass().getSimpleName();
    }

    /** set listener for handle callback event */
    @Override
    public void addCallback(Callback callback) {
        mPhoneControllerCallback = callback;
    }

    /**
     * init controller
     *
     * @return true if init OK
     */
    @Override
    public synchronized boolean init(Activity act) {
        Log.i(TAG, "init enter");
        // Status -2 marks both missing glasses and a missing touch interface. A null activity
        // later returns false without a status.
        if (!VrSystemClient.getInstance().isVRGlassExist()) {
            Log.w(TAG, "now is not vr mode.");
            mStatus = -2;
            return false;
        }

        if (!isVrTouchInterfaceAvailable()) {
            Log.w(TAG, "vr touch interface not available");
            mStatus = -2;
            return false;
        }

        // A repeated init keeps the first activity.
        if (mInitialized) {
            Log.w(TAG, "already init");
            return true;
        }

        if (act == null) {
            Log.e(TAG, "act is null");
            return false;
        }

        mAppActivity = act;

        // Before controller mode starts the status is not 2 or 5, so this only logs and marks 3.
        if (getValidIndices().length <= 0) {
            Log.i(TAG, "Service is connecting");
            mStatus = 3;
        }

        checkDeviceStatus();

        mInitialized = true;

        if (mIsServiceConnected) {
            Log.i(TAG, "init, start phoneController mode");
            onPhoneControllerMode();
        }

        return true;
    }

    /** deinit controller */
    @Override
    public synchronized boolean deinit() {
        if (!mInitialized) {
            Log.w(TAG, "has not init");
            return false;
        }
        mInitialized = false;
        mStatus = 0;
        // Clearing mLoop ends the screen-timeout thread within about one second. The listener is
        // unregistered before the native side stops, and the service stays bound.
        mLoop = false;
        unregisterPhoneEventListener();
        phoneControllerStop();
        return true;
    }

    private boolean isVrTouchInterfaceAvailable() {
        boolean result = false;
        try {
            // forName either returns a class or throws, so the result is true exactly when the
            // class loads.
            Class<?> elementClass = Class.forName(VRTOUCH_CLASS_NAME);
            if (elementClass != null) {
                result = true;
            }
        } catch (ClassNotFoundException ex) {
        }
        return result;
    }

    private void onPhoneControllerMode() {
        mStatus = 5;
        if (mPhoneControllerCallback != null) {
            mPhoneControllerCallback.onStatusChanged(this, mStatus, 0);
        }

        // Read as w, x, y, z, so [1, 0, 0, 0] stands until the first native pose is read.
        mPhoneControllerPoseArray = new float[4];
        mPhoneControllerPoseArray[0] = 1.0f;

        updateTouchTime();

        if (mAppActivity != null) {
            mDisplays =
                    ((DisplayManager) mAppActivity.getSystemService(Context.DISPLAY_SERVICE))
                            .getDisplays();
        }

        // mLoop must be true before the thread starts, or its loop exits at once.
        mLoop = true;
        getScreenRealSize();
        registerPhoneEventListener();
        phoneControllerStart();
        setPhoneControllerMode(true);
        setScreenStatus(true);
        touchWrapperThread();
        if (isGameApp()) {
            VrFramework.notifyEventReflect(4194304, 0L, 0L);
        }
    }

    private boolean isGameApp() {
        String strRetVal = VrFramework.TemperatureReceiver.getMetaData(APP_TYPE_META_DATA_NAME);
        if (strRetVal != null && strRetVal.equals("game")) {
            return true;
        }
        return false;
    }

    /** check device status by state machine */
    private void checkDeviceStatus() {
        /** Schedule timer task, check time out */
        new Timer().schedule(new TimerTask() {
            // Runs once, 2000 ms after init, on the Timer thread. Any status other than 2, 5 or -6
            // at that moment, including the 3 set by init, becomes -5 and is reported.
            @Override
            public void run() {
                /** device is connecting of connect ok, time out not check */
                if (mStatus == 2 || mStatus == 5 || mStatus == -6) {
                    Log.i(TAG,
                            "TimerTask check device status(" + mStatus + ") is OK");
                } else {
                    /** time out, it is considered as device connection timeout */
                    Log.w(TAG, "Device connect timeout");
                    mStatus = -5;
                    if (mPhoneControllerCallback != null) {
                        mPhoneControllerCallback.onStatusChanged(PhoneController.this,
                                -5, 0);
                    }
                }
            }
        }, 2000L);
    }

    @Override
    public int[] getValidIndices() {
        if (mStatus != 2 && mStatus != 5) {
            Log.e(TAG, "Service status(" + mStatus + ") incorrect");
            return new int[0];
        }
        return new int[] {
            0
        };
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public int getType(int a) {
        return 0;
    }

    @Override
    public CtrlData getData(int conIndex, long deltaTime) {
        // Returns null until the status is 2 or 5. The index and deltaTime are ignored.
        if (mStatus != 2 && mStatus != 5) {
            Log.e(TAG, "Service status(" + mStatus + ") incorrect");
            return null;
        }

        return genPhoneControllerRawData(mTouchPadposX, mTouchPadposY, mIsConfirmDown, mIsHomeDown,
                mIsBackDown);
    }

    @Override
    public int startVibrate(int conIndex, int strength, long duration) {
        Log.w(TAG, "Current controller not support vibration");
        return -1;
    }

    @Override
    public int startVibrate(int conIndex) {
        Log.w(TAG, "Current controller not support vibration");
        return -1;
    }

    @Override
    public int stopVibrate(int conIndex) {
        Log.w(TAG, "Current controller not support vibration");
        return -1;
    }

    @Override
    public int setValue(String keyIn, String valIn) {
        // Only the pair swithToDefaultCtrl and "true" sets the flag, and nothing here clears it.
        // Other pairs are ignored and 0 is returned; a null key throws NullPointerException.
        if (keyIn.equals(SWITCH_TO_DEFAULT_CTRL) && valIn.equals("true")) {
            mIsSwitchToController = true;
        }
        return 0;
    }

    @Override
    public String getValue(String keyIn) {
        return null;
    }

    @Override
    public int adjustSystemVolume(int vol) {
        return 0;
    }

    /** bind vrTouchService when service not bind to start */
    public boolean bindVrTouchService(Activity act) {
        if (!VrSystemClient.getInstance().isVRGlassExist()) {
            Log.w(TAG, "vr glass not exist, no need to bind service");
            return false;
        }

        if (!isVrTouchInterfaceAvailable()) {
            Log.w(TAG, "vr touch interface not available, no need to bind service");
            return false;
        }

        mAppActivity = act;

        if (!bindService()) {
            mStatus = -1;
            Log.e(TAG, "bind service failed");
            return false;
        }

        return true;
    }

    /** unbind vrTouchService when service bind to stop */
    public void unbindVrTouchService() {
        unbindService();
        mIsServiceConnected = false;
        mAppActivity = null;
    }

    private boolean bindService() {
        Log.i(TAG, "bind VrTouchService enter");
        if (mAppActivity == null) {
            Log.i(TAG, "mAppActivity is null");
            return false;
        }

        // A service already held counts as bound, so no second bind is made.
        if (mVrTouchService == null) {
            intent = new Intent(ACTION_VRAR_INPUT_CONSUMER);
            intent.setPackage(PACKAGE_VRAR_SERVICE);

            return mAppActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            return true;
        }
    }

    private void unbindService() {
        Log.i(TAG, "unbind VrTouchService enter");
        if (mAppActivity == null) {
            Log.i(TAG, "mAppActivity is null");
        } else {
            mAppActivity.unbindService(mServiceConnection);
        }
    }

    private boolean reBindVrTouchService() {
        if (!VrSystemClient.getInstance().isVRGlassExist()) {
            Log.w(TAG, "vr glass not exist, no need to rebind service");
            return false;
        }

        mVrTouchService = null;
        if (bindService()) {
            Log.i(TAG, "rebind service sucess");
            return true;
        } else {
            Log.e(TAG, "rebind service failed");
            return false;
        }
    }

    private void getFoldScreenSize(int displayMode) {
        Log.i(TAG, "displayMode:" + displayMode);
        // Only main and full modes change the size; any other value, including 0, keeps the
        // current size and thresholds.
        if (displayMode != DISPLAY_MODE_MAIN && displayMode != DISPLAY_MODE_FULL) {
            return;
        }
        int fullScreenWidth = 0;
        int fullScreenHeight = 0;
        String screenWidth = SystemProperties.get("persist.sys.rog.width");
        String screenHeight = SystemProperties.get("persist.sys.rog.height");
        if (!screenWidth.isEmpty() && !screenHeight.isEmpty()) {
            // Here width comes from persist.sys.rog.height and height from persist.sys.rog.width,
            // the reverse of getScreenRealSize. For rog.width 1080 and rog.height 2340 this gives
            // 2340 by 1080. A non-numeric value throws NumberFormatException out of this method,
            // and an empty one leaves both at 0.
            fullScreenWidth = Integer.parseInt(screenHeight);
            fullScreenHeight = Integer.parseInt(screenWidth);
        }
        Log.i(TAG, "fullScreenWidth = " + fullScreenWidth
                + " fullScreenHeight = " + fullScreenHeight);

        if (displayMode == DISPLAY_MODE_MAIN) {
            Log.i(TAG, "DISPLAY_MODE_MAIN");
            String foldDisplay = SystemProperties.get("ro.config.hw_fold_disp");
            Log.i(TAG, "ro.config.hw_fold_disp : " + foldDisplay);
            if (foldDisplay == null || foldDisplay.isEmpty()) {
                return;
            }
            String[] resArray = foldDisplay.split(",");
            Log.i(TAG, "resArray.length:" + resArray.length);
            if (resArray.length < 6) {
                return;
            }

            // ro.config.hw_fold_disp needs at least six comma-separated numbers. Index 4 is the
            // base width, and indices 2 and 3 are scaled by fullScreenWidth divided by it. With
            // fullScreenWidth 1100, index 4 at 2200 and indices 2 and 3 at 1160 and 2000, the size
            // becomes 580 by 1000. A zero base leaves the ratio at 1, and fewer fields return
            // early with the old size.
            float ratio = 1f;
            float baseScreenWidht = Float.parseFloat(resArray[4]);
            if (baseScreenWidht != 0) {
                ratio = fullScreenWidth / baseScreenWidht;
                Log.i(TAG, "ratio:" + ratio);
            }

            float subScreenWidht = Float.parseFloat(resArray[2]);
            mScreenWidth = (int) (subScreenWidht * ratio);
            float subScreenHeight = Float.parseFloat(resArray[3]);
            mScreenHeight = (int) (subScreenHeight * ratio);
        } else {
            Log.i(TAG, "DISPLAY_MODE_FULL");
            mScreenWidth = fullScreenWidth;
            mScreenHeight = fullScreenHeight;
        }
        Log.i(TAG, "Fold screen size: Width = " + mScreenWidth + " Height = " + mScreenHeight);
        calcBoundaryThreshold();
    }

    private void getScreenRealSize() {
        String screenWidth = SystemProperties.get("persist.sys.rog.width");
        String screenHeight = SystemProperties.get("persist.sys.rog.height");

        if (!screenWidth.isEmpty() && !screenHeight.isEmpty()) {
            mScreenWidth = Integer.parseInt(screenWidth);
            mScreenHeight = Integer.parseInt(screenHeight);
        }
        Log.i(TAG, "screen real size: Width = " + mScreenWidth + " Height = " + mScreenHeight);
        calcBoundaryThreshold();
    }

    /**
     * For 2340 by 1080 this gives right edge 2223, left edge 117, bottom edge 972 and a touchpad
     * of 2106 by 972. The touch code reads only these fields, so they must be recomputed after
     * every size change.
     */
    private void calcBoundaryThreshold() {
        mScreenBottomHeight = mScreenHeight * K_BOTTOM_AREA_RATIO;

        mScreenRightWidth = mScreenWidth * K_RIGHT_AREA_RATIO;
        mScreenLeftWidth = mScreenWidth * K_LEFT_AREA_RATIO;

        mTouchpadWidth = mScreenWidth * (K_RIGHT_AREA_RATIO - K_LEFT_AREA_RATIO);
        mTouchpadHeight = mScreenBottomHeight;
        Log.i(TAG, "mScreenRightWidth: " + mScreenRightWidth + ", mScreenLeftWidth: "
                + mScreenLeftWidth + ", mScreenBottomHeight" + mScreenBottomHeight);
    }

    private void registerPhoneEventListener() {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return;
        }
        Log.i(TAG, "registerPhoneEventListener.");

        try {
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

    public void setPhoneControllerMode(boolean enable) {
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

    public boolean getPhoneControllerMode() {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return false;
        }

        boolean ret = false;
        try {
            ret = mVrTouchService.getPhoneControllerMode();
        } catch (RemoteException e) {
            Log.e(TAG, "getPhoneControllerMode failed:" + e.getMessage());
        }

        return ret;
    }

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

    public boolean getScreenStatus() {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null.");
            return false;
        }

        boolean ret = false;
        try {
            ret = mVrTouchService.getDisplayPowerStatus();
        } catch (RemoteException e) {
            Log.e(TAG, "getScreenStatus failed:" + e.getMessage());
        }
        return ret;
    }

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

    private void touchWrapperThread() {
        new Thread("PhoneController-Thread-1") {
            @Override
            public void run() {
                while (mLoop) {
                    // Checked once a second. The screen goes off after 120 s without touch while
                    // proximity is near and the screen is on. mIsTimeOut makes this fire once
                    // until the next touch or near report.
                    if (mIsProximityNear && mIsScreenOn
                            && (System.currentTimeMillis() - mTouchTime) > (120 * 1000) && !mIsTimeOut) {
                        Log.e(TAG, "touch wrapper, time out , close screen");
                        mIsTimeOut = true;
                        setScreenStatus(false);
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "touchWrapperThread sleep failed:" + e.getMessage());
                    }
                }
            }
        }.start();
    }

    public static void updateTouchTime() {
        mTouchTime = System.currentTimeMillis();
        mIsTimeOut = false;
    }

    /**
     * A near report restarts the 120 s count; a far report stops screen-off.
     */
    public static void setProximityStatus(boolean status) {
        if (!status) {
            mIsProximityNear = false;
        } else {
            mIsProximityNear = true;
            updateTouchTime();
        }
    }

    private void touchEventProcess(MotionEvent event, float x, float y) {
        /** calculate the touch pos and check if the click happend */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            processDownEvent(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            processMoveEvent(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            processUpEvent();
        }
    }

    private void processDownEvent(float x, float y) {
        mDownX = x;
        mDownY = y;

        Log.i(TAG, "touch_DOWN: x: " + mDownX + ", y: " + mDownY);
        mDownTime = SystemClock.uptimeMillis();

        // The bottom band wins over the side bands, so bottom corners count as bottom. x exactly
        // on a side threshold belongs to the middle area.
        if (mDownY >= mScreenBottomHeight) {
            mTouchDownAra = DOWAN_BOTTOM_ARA;
        } else if (mDownY < mScreenBottomHeight && mDownX >= mScreenLeftWidth
                && mDownX <= mScreenRightWidth) {
            mTouchDownAra = DOWAN_MIDDLE_ARA;
            if (mTouchpadWidth != 0.0f && mTouchpadHeight != 0.0f) {
                // Position is the raw coordinate divided by the touchpad size, with no left-band
                // offset: x 1170 and y 486 on 2340 by 1080 give about 0.556 and 0.5. A zero
                // touchpad size leaves the position as it was.
                mTouchPadposX = mDownX / mTouchpadWidth;
                mTouchPadposY = mDownY / mTouchpadHeight;
            }
        } else if ((mDownX > mScreenRightWidth || mDownX < mScreenLeftWidth)
                && mDownY < mScreenBottomHeight) {
            mTouchDownAra = DOWAN_LEFT_RIGHT_ARA;
        }
    }

    private void processMoveEvent(float x, float y) {
        float dx = Math.abs(x - mDownX);
        float dy = Math.abs(y - mDownY);
        if (mTouchDownAra == DOWAN_MIDDLE_ARA) {
            /** touch down in touch pad area */
            if (mTouchpadWidth != 0.0f && mTouchpadHeight != 0.0f) {
                mTouchPadposX = x / mTouchpadWidth;
                mTouchPadposY = y / mTouchpadHeight;
            }
            if (isClickDown(x, y)) {
                mIsConfirmDown = true;
                Log.i(TAG, "isTouchpadDown is true");
            }
        } else if (mTouchDownAra == DOWAN_LEFT_RIGHT_ARA) {
            /** touch down in left&right key area, back down check */
            if (!mIsBackDown
                    && (dx >= K_DELTA_XY || dy >= K_DELTA_XY)
                    && (dx > dy
                    && ((mDownX > mScreenRightWidth && x < mDownX) || (mDownX < mScreenLeftWidth && x > mDownX)))) {
                // Back needs a move of at least 40 px on either axis, mostly horizontal and toward
                // the centre from the band where it started. Down at x 2300 with right edge 2223,
                // moved to x 2250 with dy 10, gives dx 50 and sets back until the up event.
                Log.i(TAG, "back down");
                mIsBackDown = true;
            }
        } else if (mTouchDownAra == DOWAN_BOTTOM_ARA) {
            /** touch down in bottom key area, home down check */
            if (!mIsHomeDown && (dx >= K_DELTA_XY || dy >= K_DELTA_XY) && dx < dy && y < mDownY) {
                // Home needs at least 40 px, mostly vertical and upward. Down at y 1000, moved to
                // y 950 with dx 5, sets home.
                Log.i(TAG, "swipe up, home down");
                mIsHomeDown = true;
            }
        }
    }

    private void processUpEvent() {
        // The area is not reset on up; the next down sets it.
        mIsFirstClickDown = true;
        if (mTouchDownAra == DOWAN_MIDDLE_ARA) {
            /** touch up in touch pad area */
            mIsConfirmDown = false;
            mTouchPadposX = 0.0f;
            mTouchPadposY = 0.0f;

            Log.i(TAG, "touch_UP: " + "mTouchPadposX =" + mTouchPadposX + " mTouchPadposY:"
                    + mTouchPadposY);
        } else if (mTouchDownAra == DOWAN_LEFT_RIGHT_ARA) {
            /** touch up in left&right key area, back up check */
            if (mIsBackDown) {
                mIsBackDown = false;
                Log.i(TAG, "isBackDown is up");
            }
        } else if (mTouchDownAra == DOWAN_BOTTOM_ARA) {
            /** touch up in bottom key area, home up check */
            if (mIsHomeDown) {
                mIsHomeDown = false;
                Log.i(TAG, "pressed Home Up");
            }
        }
    }

    private boolean isClickDown(float x, float y) {
        float dx = Math.abs(x - mDownX);
        float dy = Math.abs(y - mDownY);

        // Only the first move at least 50 ms after down is tested, and it uses up the one chance
        // per touch whether or not it qualifies; earlier moves do not. The finger must stay within
        // 5 px of the down point on both axes. processUpEvent restores the chance.
        if ((SystemClock.uptimeMillis() - mDownTime >= K_DELTA_TIME) && mIsFirstClickDown) {
            mIsFirstClickDown = false;
            if (dx < K_CLICK_DELTA_XY && dy < K_CLICK_DELTA_XY) {
                return true;
            }
        }
        return false;
    }

    private CtrlData genPhoneControllerRawData(float touchX, float touchY, boolean confirm,
            boolean home, boolean back) {
        if (mIsScreenOn) {
            // While the screen is off, the previous pose is returned again. The native array must
            // hold at least four values.
            mPhoneControllerPoseArray = getPhoneControllerPose();
        }
        CtrlData ctr = new CtrlData();
        ctr.touchX = touchX;
        ctr.touchY = touchY;
        // touch is true only when a coordinate times 255, cast to byte, is nonzero. Java truncates
        // the float to an int and keeps its low 8 bits, so 0.5 gives 127 (true), 0.002 gives 0
        // (false), and about 1.004 gives 256, which becomes 0. After an up in the touchpad area
        // both coordinates are 0, so touch reads false.
        ctr.touch = ((byte)(touchX * 255.0f) != 0 || (byte)(touchY * 255.0f) != 0);
        ctr.confirm = confirm;
        ctr.home = home;
        ctr.back = back;
        ctr.trigger = 0.0f;
        // Battery and trigger are fixed values.
        ctr.batteryLevel = 100;

        ctr.rotation_w = mPhoneControllerPoseArray[0];
        ctr.rotation_x = mPhoneControllerPoseArray[1];
        ctr.rotation_y = mPhoneControllerPoseArray[2];
        ctr.rotation_z = mPhoneControllerPoseArray[3];

        return ctr;
    }

    private final class OnTouchEventWrapper extends IInputEventListener.Stub {

        @Override
        public void onPointerEvent(MotionEvent event) throws RemoteException {
            PhoneController.updateTouchTime();
            // updateTouchTime runs before filtering, so even ignored events (app in background,
            // tool type 0, device id 0, non-touchscreen source) reset the screen-off timeout.
            if (VrFramework.Application.isOnBackground() || event.getToolType(0) == 0
                    || event.getDeviceId() == 0 || event.getSource() != InputDevice.SOURCE_TOUCHSCREEN) {
                return;
            }

            float x = event.getX();
            float y = event.getY();

            // mDisplays is filled only by onPhoneControllerMode when an activity is set; display 0
            // supplies rotation and real size.
            int orientation = mDisplays[0].getOrientation();
            Point point = new Point();
            mDisplays[0].getRealSize(point);
            float temp;
            /** map the raw touch position to the landscape screen coordinates */
            if (point.x > point.y) {
                // Remapping happens only when the real size is landscape. ROTATION_90 maps (x, y)
                // to (width - y, x), so (100, 500) with width 2340 gives (1840, 100). ROTATION_270
                // maps to (y, height - x), so (100, 500) with height 1080 gives (500, 980). Other
                // rotations pass through.
                if (orientation == Surface.ROTATION_90) {
                    temp = x;
                    x = mScreenWidth - y;
                    y = temp;
                } else if (orientation == Surface.ROTATION_270) {
                    temp = y;
                    y = mScreenHeight - x;
                    x = temp;
                }
            }
            touchEventProcess(event, x, y);
        }

        @Override
        public void onKeyEvent(KeyEvent event) throws RemoteException {
            Log.i(TAG, "onKeyEvent : " + event);
        }

        @Override
        public void onScreenMode(boolean status) throws RemoteException {
            // Native start and stop run only on a real change of screen state. Once
            // swithToDefaultCtrl was set, turning off skips the off notification.
            if (mIsScreenOn != status) {
                if (status) {
                    Log.i(TAG, "screen status change to on");
                    PhoneController.phoneControllerStart();
                    VrFramework.notifyEventReflect(2097152, 2097153L, 0L);
                } else {
                    Log.i(TAG, "screen status change to off ");
                    PhoneController.phoneControllerStop();
                    if (!mIsSwitchToController) {
                        VrFramework.notifyEventReflect(2097152, 2097154L, 0L);
                    } else {
                        Log.i(TAG, "switch to controller ");
                    }
                }
            }

            mIsScreenOn = status;
            // This runs on every on report, not only on changes, so a change to on outside the
            // launcher package sends the on notification twice.
            if (status) {
                Log.i(TAG, "onScreenMode open: " + status);

                if (mAppActivity == null
                        || !mAppActivity.getPackageName().equals(PACKAGE_VRAR_SERVICE)) {
                    VrFramework.notifyEventReflect(2097152, 2097153L, 0L);
                }
                PhoneController.updateTouchTime();
            }
        }

        @Override
        public void onFoldDisplayMode(int dispMode) throws RemoteException {
            Log.i(TAG, "onFoldDisplayMode displayMode: " + dispMode);
            getFoldScreenSize(dispMode);
        }
    }

    private static native void phoneControllerStart();

    private static native void phoneControllerStop();

    private static native float[] getPhoneControllerPose();
}
