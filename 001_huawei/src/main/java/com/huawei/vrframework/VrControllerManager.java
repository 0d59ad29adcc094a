/*
 * A single shared instance picks one of three controllers (default, third-party, phone) as the
 * using controller, forwards value, data, status and vibration calls to it, and switches or locks
 * it in response to status callbacks from all three. The default controller also acts as a
 * key-value store for yaw keys, the low-power key, helmet poses and the name of the locked
 * controller, whatever controller is in use. init must run first: it registers this object as
 * callback on every controller and stores the activity that later lazy inits use. init never picks
 * mUsingCtrl itself; only switchToOther and chooseController, both reached from onStatusChanged,
 * set it.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.util.Log;

public class VrControllerManager implements IVrController.Callback {

    private static final String TAG = "VrControllerManager";

    /**
     * Key under which the default controller keeps the description of the locked controller;
     * switchToOther writes it, chooseController reads it back to relock, and onVrModeChanged
     * clears it.
     */
    private static final String USING_CTRL = "UsingCtrl";
    /**
     * setValue and getValue send any key that starts with one of these three prefixes to the
     * default controller, so indexed forms such as CtrlYawOffset_3 match too.
     */
    private static final String YAW_OFFSET_KEY = "CtrlYawOffset";
    private static final String YAW_VALUE_KEY = "CtrlYawValue";
    private static final String CTRL_LOW_POWER_KEY = "CtrlLowPowerKey";

    private static final String HELMET_POSE_START = "helmetPoseStart";
    private static final String HELMET_POSE_STOP = "helmetPoseStop";
    private static final String HELMET_POSE = "helmetPose";
    private static final String HELMET_SERVER_POSE = "helmetServerPose";

    /**
     * Exclusive bound for the per-index yaw keys that onVrModeChanged clears, so indices 0 to 14
     * are checked.
     */
    private static final int HVR_CTRL_MAX_INDEX = 15;

    private static final IVrController mDefaultCtrl = new DefaultController();
    private static final IVrController mThirdPartyCtrl = new ThirdPartyController();
    /**
     * Public and always a PhoneController instance; the casts in init, deinit and
     * deviceConnectedProcess rely on that.
     */
    public static final IVrController mPhoneCtrl = new PhoneController();
    private static final VrControllerManager mSingleInstance = new VrControllerManager();

    /**
     * Starts true; when false, helmet pose start, pose offset merging and yaw/low-power writes are
     * skipped.
     */
    private boolean mOnVrMode = true;

    /**
     * These four are read by methods that are not synchronized, such as isPhoneController and
     * onStatusChanged, as well as by the synchronized ones.
     */
    private volatile IVrController mUsingCtrl = null;
    private volatile boolean mUsingCtrlLocked = false;
    /**
     * Set when the locked controller disconnects or getStatus reports a failure; cleared only when
     * that same locked controller reports DEVICE_CONNECTED again.
     */
    private volatile boolean mUsingCtrlHasDisconnect = false;
    private volatile Activity mAppActivity = null;

    private VrControllerManager() {}

    /**
     * A phone controller that is in use but not yet locked still gives false.
     */
    public boolean isPhoneController() {
        return (mUsingCtrlLocked && mUsingCtrl == mPhoneCtrl);
    }

    public static Object getInstanceObject() {
        return mSingleInstance;
    }

    public static Object getPhoneControllerClass() {
        return PhoneController.class;
    }

    public static void onModeChanged(boolean onVRMode) {
        mSingleInstance.onVrModeChanged(onVRMode);
    }

    /**
     * Stops the helmet pose first, then clears the saved controller name and the low-power key;
     * with the name cleared, a later default SERVICE_CONNECTED finds nothing for chooseController
     * to relock.
     */
    public synchronized void onVrModeChanged(boolean onVrMode) {
        Log.i(TAG, "Reset using ctrl");
        mDefaultCtrl.setValue(HELMET_POSE_STOP, "");
        mOnVrMode = onVrMode;
        mDefaultCtrl.setValue(USING_CTRL, "");
        mDefaultCtrl.setValue(CTRL_LOW_POWER_KEY, "");

        // Only keys that read back non-null are cleared, so untouched indices cause no writes.
        for (int i = 0; i < HVR_CTRL_MAX_INDEX; i++) {
            if (mDefaultCtrl.getValue(YAW_OFFSET_KEY + "_" + i) != null) {
                Log.i(TAG, "Reset ctrl offset, index " + i);
                mDefaultCtrl.setValue(YAW_OFFSET_KEY + "_" + i, "");
            }
            if (mDefaultCtrl.getValue(YAW_VALUE_KEY + "_" + i) != null) {
                Log.i(TAG, "Reset ctrl value, index " + i);
                mDefaultCtrl.setValue(YAW_VALUE_KEY + "_" + i, "");
            }
        }
        // Cleared with null rather than an empty string; getHelmetPoseOffset treats both as
        // absent.
        if (mDefaultCtrl.getValue(HELMET_SERVER_POSE) != null) {
            Log.i(TAG, "reset HELMET_SERVER_POSE ");
            mDefaultCtrl.setValue(HELMET_SERVER_POSE, null);
        }
    }

    /**
     * Callbacks and the touch-service bind happen on every call, even when a controller is already
     * in use and the method returns early.
     */
    public synchronized void init(Activity activity) {
        Log.i(TAG, "Controller init enter");
        boolean ret = false;

        mDefaultCtrl.addCallback(this);
        mThirdPartyCtrl.addCallback(this);
        mPhoneCtrl.addCallback(this);
        mAppActivity = activity;
        if (!((PhoneController) mPhoneCtrl).bindVrTouchService(mAppActivity)) {
            Log.w(TAG, "bind VrTouchService failed");
        }

        if (mUsingCtrl != null) {
            Log.i(TAG, mUsingCtrl + " has initialized!");
            return;
        }

        // The default controller's result decides whether the phone controller is tried later; the
        // third-party controller is tried only when isNoloAvailable, and its success ends init
        // without trying the phone. Example: default init fails and no third-party device is
        // available, so the phone controller is initialised.
        ret = mDefaultCtrl.init(activity);
        if (ret) {
            Log.i(TAG, "Default controller init succeed");
        }

        if (VrFramework.isNoloAvailable() && mThirdPartyCtrl.init(activity)) {
            Log.i(TAG, "Thirdparty controller init succeed");
            return;
        }

        if (!ret && mPhoneCtrl.init(activity)) {
            Log.i(TAG, "Phone controller init succeed");
            return;
        }

        Log.i(TAG, "Controller init leave, all failed");
    }

    public synchronized void deinit() {
        mDefaultCtrl.deinit();
        mThirdPartyCtrl.deinit();
        mPhoneCtrl.deinit();
        ((PhoneController) mPhoneCtrl).unbindVrTouchService();
    }

    /**
     * Not synchronized and reads mOnVrMode directly; also called from onStatusChanged when the
     * default controller's service connects.
     */
    public void helmetPoseStart() {
        Log.i(TAG, "helmetPoseStart enter");
        if (!mOnVrMode) {
            Log.w(TAG, "vr glass not exist, no need to start helmetPose");
            return;
        }

        mDefaultCtrl.setValue(HELMET_POSE_START, "");
    }

    /**
     * Outside VR mode this returns "0,0,0,1". In VR mode it appends the saved server pose, or "[0,
     * 0, 0, 1]" when that is null or empty, to the current HELMET_POSE string.
     */
    public String getHelmetPoseOffset() {
        Log.i(TAG, "getHelmetPoseOffset enter");
        String helmetPoseStr = "0,0,0,1";//quat4f
        if (!mOnVrMode) {
            Log.w(TAG, "vr glass not exist, no need to start helmetPose");
        } else {
            String helmetServerPose = mDefaultCtrl.getValue(HELMET_POSE);
            String lasthelmetPoseStr = mDefaultCtrl.getValue(HELMET_SERVER_POSE);
            Log.i(TAG, "current helmetPoseStr:" + helmetServerPose + ", lasthelmetPoseStr:" + lasthelmetPoseStr);
            String helmetPoseOffset = "[0, 0, 0, 1]";//default quat4f
            if (lasthelmetPoseStr != null && !lasthelmetPoseStr.isEmpty()) {
                helmetPoseOffset = lasthelmetPoseStr;
            }
            // Plain concatenation with no separator; if HELMET_POSE is "p" and nothing is saved,
            // the result is "p[0, 0, 0, 1]", and a null current pose gives "null[0, 0, 0, 1]".
            helmetPoseStr = helmetServerPose + helmetPoseOffset;
            Log.i(TAG, "merged helmetPoseStr:" + helmetPoseStr);
        }
        return helmetPoseStr;
    }

    /**
     * Yaw and low-power keys are kept in the default controller and ignored outside VR mode,
     * returning 0. Keys starting with "active_6dof_ctrl" start third-party init and also return 0.
     * Everything else goes to the using controller. A null key, or no controller chosen yet,
     * returns -1.
     */
    public synchronized int setValue(String key, String value) {
        int ret = 0;

        if (key == null) {
            Log.e(TAG, "key is null");
            ret = -1;
        } else if (key.startsWith(YAW_OFFSET_KEY) || key.startsWith(YAW_VALUE_KEY) || key.startsWith(CTRL_LOW_POWER_KEY)) {
            if (!mOnVrMode) {
                Log.w(TAG, "Not on vr mode");
            } else {
                // Writing a yaw offset snapshots the current helmet pose as the server pose that
                // getHelmetPoseOffset later appends.
                if (key.startsWith(YAW_OFFSET_KEY)) {
                    String helmetPoseStr = mDefaultCtrl.getValue(HELMET_POSE);
                    Log.i(TAG, "set helmetPoseStr:" + helmetPoseStr);
                    mDefaultCtrl.setValue(HELMET_SERVER_POSE, helmetPoseStr);
                }
                // When locked to the phone controller a yaw value is dropped and the call still
                // returns 0.
                if (key.startsWith(YAW_VALUE_KEY) && mUsingCtrlLocked && mUsingCtrl != null && mUsingCtrl.equals(mPhoneCtrl)) {
                    Log.w(TAG, "Need not save ctrl yaw on phone ctrl mode");
                } else {
                    ret = mDefaultCtrl.setValue(key, value);
                }
            }
        } else if (key.startsWith("active_6dof_ctrl") && VrFramework.isNoloAvailable()) {
            if (mThirdPartyCtrl.init(mAppActivity)) {
                Log.i(TAG, "Thirdparty controller init succeed");
            }
        } else if (mUsingCtrl == null) {
            Log.e(TAG, "mUsingCtrl == null");
            ret = -1;
        } else {
            ret = mUsingCtrl.setValue(key, value);
        }

        return ret;
    }

    /**
     * Unlike setValue, even the yaw and low-power keys need a using controller here and give null
     * without one; VR mode is not checked.
     */
    public synchronized String getValue(String key) {
        String ret = null;

        if (key == null) {
            Log.e(TAG, "key is null");
        } else if (mUsingCtrl == null) {
            Log.e(TAG, "mUsingCtrl == null");
        } else {
            if (key.startsWith(YAW_OFFSET_KEY) || key.startsWith(YAW_VALUE_KEY) || key.startsWith(CTRL_LOW_POWER_KEY)) {
                ret = mDefaultCtrl.getValue(key);
            } else {
                ret = mUsingCtrl.getValue(key);
            }
        }

        return ret;
    }

    /**
     * Treats NOT_INIT, BIND_SUCCEED, SERVICE_CONNECTING and SERVICE_CONNECTED as still connecting,
     * since the device itself has not connected yet.
     */
    private boolean checkConnecting(IVrController obj) {
        int status = obj.getStatus();

        Log.i(TAG, "Current device status is " + status);

        if ((status == IVrController.CTRL_STATUS_NOT_INIT) ||
            (status == IVrController.CTRL_STATUS_BIND_SUCCEED) ||
            (status == IVrController.CTRL_STATUS_SERVICE_CONNECTING) ||
            (status == IVrController.CTRL_STATUS_SERVICE_CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkDeviceConnected(IVrController obj) {
        int status = obj.getStatus();

        if (status == IVrController.CTRL_STATUS_DEVICE_CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * While unlocked, walks the controllers in priority order third-party, default, phone, and
     * stops at the first that is connecting (true) or device-connected (false). Example:
     * third-party at DEVICE_CONNECTED gives false without looking at the others; third-party at a
     * failed status moves on to the default controller. A locked controller always gives false.
     */
    private boolean checkConnecting() {
        boolean ret = false;

        if (!mUsingCtrlLocked) {
            if (checkConnecting(mThirdPartyCtrl)) {
                Log.i(TAG, "ThirdPartyCtrl is connecting");
                return true;
            } else if (checkDeviceConnected(mThirdPartyCtrl)) {
                Log.i(TAG, "ThirdPartyCtrl is connected");
            } else if (checkConnecting(mDefaultCtrl)) {
                Log.i(TAG, "DefaultCtrl is connecting");
                return true;
            } else if (checkDeviceConnected(mDefaultCtrl)) {
                Log.i(TAG, "DefaultCtrl is connected");
            } else if (checkConnecting(mPhoneCtrl)) {
                Log.i(TAG, "PhoneCtrl is connecting");
                return true;
            } else if (checkDeviceConnected(mPhoneCtrl)) {
                Log.i(TAG, "PhoneCtrl is connected");
            }
        }

        return ret;
    }

    /**
     * Codes: -1 while an unlocked controller is still connecting or the using one is at
     * SERVICE_CONNECTING, 0 when connected, -2 on service timeout, -3 with no controller or any
     * other status. Example: unlocked with third-party at NOT_INIT returns -1 even if the default
     * device is connected.
     */
    public synchronized int getStatus() {
        int status = -1;
        int ret = -1;

        //Make sure connect-complete-mail is received before real connection
        if (!checkConnecting()) {
            if (mUsingCtrl == null) {
                Log.e(TAG, "No valid controller");
                // Records the disconnect so the next DEVICE_CONNECTED from the locked controller
                // fires the reconnect event.
                mUsingCtrlHasDisconnect = true;
                return -3;
            }

            status = mUsingCtrl.getStatus();

            Log.i(TAG, "UsingCtrl : " + mUsingCtrl.getDescription() + ", status : " + status);

            switch (status) {
                case IVrController.CTRL_STATUS_SERVICE_CONNECTING:
                    ret = -1;
                    break;

                case IVrController.CTRL_STATUS_SERVICE_CONNECTED:
                case IVrController.CTRL_STATUS_DEVICE_CONNECTED:
                    ret = 0;
                    break;

                case IVrController.CTRL_STATUS_SERVICE_CONNECT_TIMEOUT:
                    mUsingCtrlHasDisconnect = true;
                    ret = -2;
                    break;

                default:
                    mUsingCtrlHasDisconnect = true;
                    ret = -3;
                    break;
            }
        }

        return ret;
    }

    /**
     * An empty array, not null, means no controller is in use.
     */
    public synchronized int[] getValidIndices() {
        int[] ret = new int[0];

        if (mUsingCtrl == null) {
            Log.e(TAG, "No valid controller");
        } else {
            ret = mUsingCtrl.getValidIndices();
        }

        return ret;
    }

    /**
     * Package-private and not synchronized, unlike the other forwarding methods; -1 without a
     * controller.
     */
    int getType(int index) {
        int res = -1;

        if (mUsingCtrl == null) {
            Log.e(TAG, "No valid controller");
        } else {
            res = mUsingCtrl.getType(index);
        }

        return res;
    }

    /**
     * An empty array means no controller or no data, so callers can tell failure apart from a real
     * sample by the length.
     */
    public synchronized float[] getData(int index, long timestamp) {
        float[] ret = new float[0];

        if (mUsingCtrl == null) {
            Log.e(TAG, "No valid controller");
            return ret;
        }

        IVrController.CtrlData data = mUsingCtrl.getData(index, timestamp);

        if (data == null) {
            Log.w(TAG, "data is null");
            return ret;
        }

        // Layout: 0 index, 1 battery, 2 to 7 the back, home, volume up, volume down, confirm and
        // touch buttons as 1 or 0, 8 trigger, 9 and 10 touch x and y, 11 to 14 rotation w, x, y,
        // z, 15 to 17 acceleration, 18 to 20 gyro, 21 to 23 position.
        ret = new float[24];
        ret[0] = data.index;
        ret[1] = data.batteryLevel;
        ret[2] = data.back ? 1.f : 0.f;
        ret[3] = data.home ? 1.f : 0.f;
        ret[4] = data.volumeInc ? 1.f : 0.f;
        ret[5] = data.volumeDec ? 1.f : 0.f;
        ret[6] = data.confirm ? 1.f : 0.f;
        ret[7] = data.touch ? 1.f : 0.f;
        ret[8] = data.trigger;
        ret[9] = data.touchX;
        ret[10] = data.touchY;
        ret[11] = data.rotation_w;
        ret[12] = data.rotation_x;
        ret[13] = data.rotation_y;
        ret[14] = data.rotation_z;
        ret[15] = data.acc_x;
        ret[16] = data.acc_y;
        ret[17] = data.acc_z;
        ret[18] = data.gyro_x;
        ret[19] = data.gyro_y;
        ret[20] = data.gyro_z;
        ret[21] = data.position_x;
        ret[22] = data.position_y;
        ret[23] = data.position_z;

        return ret;
    }

    /**
     * Both vibrate overloads and stopVibrate return -1 without a controller, otherwise whatever
     * the controller returns.
     */
    public synchronized int startVibrate(int index, int strength, long interval) {
        int ret = -1;

        if (mUsingCtrl == null) {
            Log.e(TAG, "No valid controller");
            return ret;
        }

        ret = mUsingCtrl.startVibrate(index, strength, interval);
        return ret;
    }

    public synchronized int startVibrate(int index) {
        int ret = -1;

        if (mUsingCtrl == null) {
            Log.e(TAG, "No valid controller");
            return ret;
        }

        ret = mUsingCtrl.startVibrate(index);
        return ret;
    }

    public synchronized int stopVibrate(int index) {
        int ret = -1;

        if (mUsingCtrl == null) {
            Log.e(TAG, "No valid controller");
            return ret;
        }

        ret = mUsingCtrl.stopVibrate(index);
        return ret;
    }

    /**
     * Always uses the default controller, whichever controller is in use.
     */
    public synchronized int adjustSystemVolume(int direction) {
        return mDefaultCtrl.adjustSystemVolume(direction);
    }

    /**
     * At NOT_INIT this only starts init and returns true without switching; the switch happens
     * later when that controller reports DEVICE_CONNECTED. At DEVICE_CONNECTED it becomes the
     * using controller, is locked and its name is saved. Any other status, for example
     * SERVICE_CONNECTING, returns false.
     */
    private boolean switchToOther(IVrController newCtrl) {
        boolean res = false;

        int status = newCtrl.getStatus();

        if (status == IVrController.CTRL_STATUS_NOT_INIT && newCtrl.init(mAppActivity)) {
            Log.i(TAG, "Try to connect controller " + newCtrl.getDescription());
            res = true;
        } else if (status == IVrController.CTRL_STATUS_DEVICE_CONNECTED) {
            mUsingCtrl = newCtrl;
            mUsingCtrlLocked = true;
            mDefaultCtrl.setValue(USING_CTRL, mUsingCtrl.getDescription());

            Log.i(TAG, "Change to controller " + newCtrl.getDescription() + " and lock");

            res = true;
        } else {
            Log.w(TAG, "Swith to controller " + newCtrl.getDescription() + " failed, status(" + status + ") is incorrect");
        }

        return res;
    }

    /**
     * Runs on connect failures while unlocked: a failing default controller with a third-party
     * device available tries the third-party controller and then the phone; any other sender
     * except the phone falls back to the phone.
     */
    private void tryToSwitch(IVrController sender, int newStatus, int index) {
        if (mUsingCtrlLocked) {
            Log.i(TAG, "Using ctrl has locked, no need to switch");
        } else if (sender.equals(mDefaultCtrl) && VrFramework.isNoloAvailable()) {
            if (!switchToOther(mThirdPartyCtrl)) {
                if (!sender.equals(mPhoneCtrl)) {
                    switchToOther(mPhoneCtrl);
                }
            }
        } else {
            if (!sender.equals(mPhoneCtrl)) {
                switchToOther(mPhoneCtrl);
            }
        }
    }

    /**
     * Relocks the controller whose description matches the saved name and starts its init if it is
     * still NOT_INIT; an unknown or missing name leaves the manager unlocked.
     */
    private void chooseController() { //lock the controller saved as using ctrl
        if (mUsingCtrlLocked) {
            Log.i(TAG, "Using ctrl already locked, no need to choose");
            return;
        }

        String using = mDefaultCtrl.getValue(USING_CTRL);

        if (using == null || using.equals("")) {
            Log.i(TAG, "Using ctrl has not set");
            return;
        }

        Log.i(TAG, "Using ctrl is " + using);

        if (using.equals(mDefaultCtrl.getDescription())) {
            mUsingCtrl = mDefaultCtrl;
            mUsingCtrlLocked = true;
            if (mDefaultCtrl.getStatus() == IVrController.CTRL_STATUS_NOT_INIT) {
                mDefaultCtrl.init(mAppActivity);
            }
        } else if (using.equals(mThirdPartyCtrl.getDescription())) {
            mUsingCtrl = mThirdPartyCtrl;
            mUsingCtrlLocked = true;
            if (mThirdPartyCtrl.getStatus() == IVrController.CTRL_STATUS_NOT_INIT) {
                mThirdPartyCtrl.init(mAppActivity);
            }
        } else if (using.equals(mPhoneCtrl.getDescription())) {
            mUsingCtrl = mPhoneCtrl;
            mUsingCtrlLocked = true;
            if (mPhoneCtrl.getStatus() == IVrController.CTRL_STATUS_NOT_INIT) {
                mPhoneCtrl.init(mAppActivity);
            }
        }
    }

    /**
     * When unlocked, switchToOther makes the sender the locked using controller, so the switch
     * branches below only act when another controller already held the lock. The reset-center
     * event carries 0 for the third-party controller and 1 for the others.
     */
    private void deviceConnectedProcess(IVrController sender, int index) {
        if (mUsingCtrlLocked || switchToOther(sender)) {
            if (sender.equals(mThirdPartyCtrl)) {
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_USE_DEFAULT_CTRL_RESET_CENTER, index, 0L);
            } else {
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_USE_DEFAULT_CTRL_RESET_CENTER, index, 1L);
            }

            if (sender.equals(mThirdPartyCtrl)) {
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_THIRD_PARTY_CTRL_CONNECTED, index, 0L);
            }

            // A locked controller coming back after a recorded disconnect gets the reconnect event
            // instead of a switch, once for that disconnect.
            if (mUsingCtrlHasDisconnect && mUsingCtrlLocked && sender.equals(mUsingCtrl)) {
                mUsingCtrlHasDisconnect = false;
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_CONTROLLER_CONNECTED, index, 0L);
            } else if (sender.equals(mThirdPartyCtrl) &&  mUsingCtrl != null && mUsingCtrl.equals(mPhoneCtrl)) {
                // A connecting third-party controller takes over from the phone; the phone
                // controller is then told of the switch and its screen status and controller mode
                // are reset.
                if (switchToOther(mThirdPartyCtrl)) {
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS, VrFramework.JAVA_NOTIFY_EVENT_SWITCH_TO_CONTROLLER, 0L);
                    mPhoneCtrl.setValue(PhoneController.SWITCH_TO_DEFAULT_CTRL, "true");
                    ((PhoneController) mPhoneCtrl).setScreenStatus(false);//to resume screen status
                    ((PhoneController) mPhoneCtrl).setPhoneControllerMode(false);//to resume phone controller mode
                }
            } else if (sender.equals(mThirdPartyCtrl) && mUsingCtrl != null && mUsingCtrl.equals(mDefaultCtrl)) {
                // The third-party controller also takes over from the default controller, but
                // without any phone reset.
                if (switchToOther(mThirdPartyCtrl)) {
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS, VrFramework.JAVA_NOTIFY_EVENT_SWITCH_TO_CONTROLLER, 0L);
                }
            } else if (sender.equals(mDefaultCtrl) && mUsingCtrl != null && mUsingCtrl.equals(mPhoneCtrl)) {
                //switch from phone controller to default controller
                if (switchToOther(mDefaultCtrl)) {
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS, VrFramework.JAVA_NOTIFY_EVENT_SWITCH_TO_CONTROLLER, 0L);
                    mPhoneCtrl.setValue(PhoneController.SWITCH_TO_DEFAULT_CTRL, "true");
                    ((PhoneController) mPhoneCtrl).setScreenStatus(false);//to resume screen status
                    ((PhoneController) mPhoneCtrl).setPhoneControllerMode(false);//to resume phone controller mode
                }
            }
        }
    }

    /**
     * Not synchronized, so these transitions can run alongside the synchronized methods.
     */
    @Override
    public void onStatusChanged(IVrController sender, int newStatus, int index) {
        if (sender == null) {
            Log.e(TAG, "sender is null");
            return;
        }

        Log.i(TAG, "onStatusChanged sender " + sender.getDescription() +
                ", status " + newStatus + ", index " + index +
                ", mUsingCtrl " + (mUsingCtrl == null ? "null" : mUsingCtrl.getDescription()) +
                ", mUsingCtrlLocked " + mUsingCtrlLocked);

        switch (newStatus) {
            case IVrController.CTRL_STATUS_DEVICE_CONNECT_FAILED:
            case IVrController.CTRL_STATUS_DEVICE_CONNECT_TIMEOUT:
            case IVrController.CTRL_STATUS_SERVICE_CONNECT_TIMEOUT:
            case IVrController.CTRL_STATUS_SERVICE_CONNECT_FAILED:
                tryToSwitch(sender, newStatus, index);
                break;

            case IVrController.CTRL_STATUS_BIND_FAILED:
            case IVrController.CTRL_STATUS_NOT_INIT:
            case IVrController.CTRL_STATUS_BIND_SUCCEED:
            case IVrController.CTRL_STATUS_SERVICE_CONNECTING:
                // Nothing to do except log
                break;

            // Only the default controller's service connection starts the helmet pose and relocks
            // the saved controller; the other controllers reaching this status are ignored.
            case IVrController.CTRL_STATUS_SERVICE_CONNECTED:
                if (sender.equals(mDefaultCtrl)) {
                    helmetPoseStart();
                    chooseController();
                }
                break;

            case IVrController.CTRL_STATUS_SERVICE_DISCONNECTED:
            case IVrController.CTRL_STATUS_DEVICE_DISCONNECTED:
                // Only a disconnect of the locked using controller is reported and recorded; other
                // controllers disconnecting change nothing.
                if (mUsingCtrlLocked && sender.equals(mUsingCtrl)) {
                    mUsingCtrlHasDisconnect = true;
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_CONTROLLER_DISCONNECTED, index, 0L);
                }
                break;

            case IVrController.CTRL_STATUS_DEVICE_CONNECTED:
                deviceConnectedProcess(sender, index);
                break;

            default:
                Log.i(TAG, "Unknown status " + newStatus);
                break;
        }
    }
}
