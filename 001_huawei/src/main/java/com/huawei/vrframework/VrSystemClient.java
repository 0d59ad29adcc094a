/*
 * Connects an Activity to the VR system service and turns the service's callbacks into numeric
 * events sent through VrFramework.notifyEventReflect. Text that goes with an event (SMS,
 * notification, dialog) is stored first in the public volatile g* fields, where the event's
 * receiver can read it. init must succeed before the front-buffer calls do anything: it fetches
 * the service managers, registers a VRStateListener and stores the activity under the client lock,
 * and deinit undoes this. VRStateListener.onCallback dispatches named callbacks to its handlers.
 * isVRMode and reporterJ are queries and reporting helpers that sit beside this flow.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.vr.IVrServiceManager;
import android.vrsystem.IVRListener;
import android.vrsystem.IVRSystemServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VrSystemClient {
    public static final String TAG = "VrSystemClient";
    /**
     * Created once when the class is initialised; both getters return this same object.
     */
    private static final VrSystemClient mSingleInstance = new VrSystemClient();

    private Activity mAppActivity;
    private boolean mInitialized;
    private IVRSystemServiceManager mVrServiceMgr;
    private IVrServiceManager mVrService;
    private VRStateListener mVrStateListener;

    /**
     * Net count of off-hook minus idle notifications, never below zero; mCallState is derived from
     * it.
     */
    private volatile int mPhoneState;
    public volatile int mCallState;
    /**
     * Set once a mode change reports leaving VR; nothing in this class clears it again.
     */
    private volatile boolean mIsVrModeLeft;
    /**
     * Each of these holds the payload of the latest event of its kind and is overwritten by the
     * next one, so a reader sees only the most recent value.
     */
    public volatile String gSmsNumber;
    public volatile String gSmsContactName;
    public volatile String gSmsMessage;
    public volatile String gNotificationTitle;
    public volatile String gNotificationContent;
    public volatile String gNotificationPkgName;
    public volatile String gDialogContent;

    /**
     * Returns the same singleton as getInstance, typed as Object.
     */
    public static Object getInstanceObject() {
        return mSingleInstance;
    }

    public static VrSystemClient getInstance() {
        return mSingleInstance;
    }

    /**
     * Puts every field into its empty state; it runs once, when the singleton is created.
     */
    private VrSystemClient() {
        synchronized (this) {
            mPhoneState = 0;
            mCallState = 0;
            mIsVrModeLeft = false;
            mAppActivity = null;
            mInitialized = false;
            mVrServiceMgr = null;
            mVrService = null;
            mVrStateListener = null;
            gSmsNumber = null;
            gSmsContactName = null;
            gSmsMessage = null;
            gNotificationTitle = null;
            gNotificationContent = null;
            gNotificationPkgName = null;
            gDialogContent = null;
        }
    }

    /**
     * A repeat call returns true without registering again. A null activity, a missing vr_system
     * service or a missing registration method gives false and leaves mInitialized false, though
     * mVrServiceMgr and mVrStateListener keep whatever was assigned before the failure.
     */
    public synchronized boolean init(Activity activity) {
        if (mInitialized) {
            Log.w(TAG, "VrSystemClient has be initialized");
            return true;
        }
        if (activity == null) {
            Log.e(TAG, "App activity is null");
            return false;
        }
        mVrServiceMgr = (IVRSystemServiceManager) activity.getSystemService("vr_system");
        if (mVrServiceMgr == null) {
            Log.e(TAG, "VRSystemServiceManager doesn't exist!");
            return false;
        }
        mVrStateListener = new VRStateListener();
        try {
            // From API level O on, the listener is registered through registerExpandListener;
            // older levels use registerVRListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVrServiceMgr.registerExpandListener(activity, mVrStateListener);
            } else {
                mVrServiceMgr.registerVRListener(activity, mVrStateListener);
            }
        } catch (NoSuchMethodError e) {
            Log.i(TAG, "registerVRListener fail");
            return false;
        }
        mVrService = (IVrServiceManager) activity.getSystemService("vr_display");
        // A missing vr_display service only logs a warning. init still succeeds, and
        // startFrontBuffer and stopFrontBuffer then return false.
        if (mVrService == null) {
            Log.w(TAG, "VrServiceManager doesn't exist, after second generation helmet, it's abandoned");
        }
        // The activity and flag are set only after every required step has passed, so a failed
        // init never looks initialised.
        mAppActivity = activity;
        mInitialized = true;
        return true;
    }

    /**
     * Unregisters with the same activity and listener that init used, then sends the pending
     * report data. Clearing the managers and activity makes onNewSMS skip its work and isVRMode
     * return false until init runs again.
     */
    public synchronized boolean deinit() {
        if (!mInitialized) {
            Log.i(TAG, "VrSystemClient has not be initialized");
            return true;
        }
        mVrServiceMgr.unregisterVRListener(mAppActivity, mVrStateListener);
        HAReport.getInstance().sendReportData();
        mVrServiceMgr = null;
        mVrService = null;
        mAppActivity = null;
        mInitialized = false;
        return true;
    }

    /**
     * Not synchronized, so it may read the flag while init or deinit is still running.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Returns false when not initialised, when vr_display was absent at init, or when the device's
     * interface lacks the method; otherwise it returns the service's own result.
     */
    public synchronized boolean startFrontBuffer() {
        if (!mInitialized) {
            Log.i(TAG, "VrSystemClient has not be initialized");
            return false;
        } else if (mVrService == null) {
            Log.w(TAG, "VrService is null");
            return false;
        } else {
            try {
                boolean ret = mVrService.startFrontBufferDisplay();
                Log.i(TAG, "startFrontBufferDisplay leave, ret=" + ret);
                return ret;
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "No startFrontBufferDisplay() method in IVrServiceManager");
                return false;
            }
        }
    }

    /**
     * Unlike startFrontBuffer, an uninitialised client returns true here, so there is nothing to
     * stop.
     */
    public synchronized boolean stopFrontBuffer() {
        if (!mInitialized) {
            Log.i(TAG, "VrSystemClient has not be initialized");
            return true;
        } else if (mVrService == null) {
            Log.w(TAG, "VrService is null");
            return false;
        } else {
            try {
                boolean ret = mVrService.stopFrontBufferDisplay();
                Log.i(TAG, "stopFrontBufferDisplay leave, ret=" + ret);
                return ret;
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "No stopFrontBufferDisplay() method in IVrServiceManager");
                return false;
            }
        }
    }

    /**
     * Calls are forwarded until VR mode is left: leaving sets the flag and nothing resets it, so
     * every later mode change is dropped on this path.
     */
    public void onVrModeChanged(boolean isVR) {
        if (mIsVrModeLeft) {
            Log.w(TAG, "vr mode is already leaved");
            return;
        }
        mIsVrModeLeft = !isVR;
        Log.i(TAG, "onVrModeChanged isVR: " + isVR);
        // Controllers learn of the change before the framework event is raised.
        VrControllerManager.onModeChanged(isVR);
        // Unlike this method, VRStateListener.onModeChanged forwards every change without the
        // guard.
        VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_GLASS_STATE, isVR ? 1L : 0L, 0L);
    }

    /**
     * Receives VR service callbacks. Its synchronized blocks lock this listener, not the enclosing
     * client, except onNewSMS, which uses the client's service manager that deinit clears.
     */
    private class VRStateListener extends IVRListener.Stub {
        private int mLastBatteryLevel = -1;
        private boolean mIsNewServiceVersion = false;

        VRStateListener() {
        }

        /**
         * Forwards the mode directly as 1 or 0, without the leave guard in onVrModeChanged.
         */
        public void onModeChanged(boolean isVR) {
            VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_GLASS_STATE, isVR ? 1L : 0L, 0L);
        }

        /**
         * Counts overlapping calls. For example, OFFHOOK, OFFHOOK, IDLE leaves the count at 1, so
         * the state stays OFFHOOK, and a second IDLE returns it to IDLE. A RINGING state leaves
         * the count as it is but still rewrites mCallState from it.
         */
        public void onPhoneStateChanged(int subid, int state, String incomingNumber) {
            // Locks this listener, while mPhoneState and mCallState belong to the client.
            synchronized (this) {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    mPhoneState--;
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    mPhoneState++;
                }
                // An IDLE that arrives with the count already at zero would make it -1; this keeps
                // the count at zero.
                if (mPhoneState < 0) {
                    mPhoneState = 0;
                }
                if (mPhoneState > 0) {
                    Log.i(TAG, "into CALL_STATE_OFFHOOK");
                    mCallState = TelephonyManager.CALL_STATE_OFFHOOK;
                } else {
                    Log.i(TAG, "into CALL_STATE_IDLE");
                    mCallState = TelephonyManager.CALL_STATE_IDLE;
                }
            }
        }

        /**
         * Joins the bodies of all PDUs into one message; number and contact name come from the
         * last PDU. A null bundle, or a client that deinit has released, raises no event.
         */
        public void onNewSMS(Intent smsIntent) {
            String number = "";
            String contactName = "";
            Log.i(TAG, "onNewSMS");
            synchronized (VrSystemClient.this) {
                // Runs under the client lock because it reads mVrServiceMgr and mAppActivity,
                // which deinit clears under that same lock.
                Bundle bundle = smsIntent.getExtras();
                if (bundle != null && mVrServiceMgr != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] sms = new SmsMessage[pdus.length];
                    StringBuilder body = new StringBuilder();
                    for (int n = 0; n < pdus.length; n++) {
                        sms[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
                        number = sms[n].getDisplayOriginatingAddress();
                        String message = sms[n].getDisplayMessageBody();
                        body.append(message);
                        // The contact is looked up for every PDU and only the last answer is kept;
                        // a null or empty name is stored as "".
                        contactName = mVrServiceMgr.getContactName(mAppActivity, number);
                        if (TextUtils.isEmpty(contactName)) {
                            contactName = "";
                        }
                    }
                    // All three fields are written before the event is raised, so the receiver
                    // reads text that matches this message.
                    gSmsNumber = number;
                    gSmsContactName = contactName;
                    gSmsMessage = body.toString();
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_NEW_SMS, 0, 0);
                }
            }
        }

        /**
         * Title and text stay null when the notification has no extras; the package name is always
         * stored before the event is raised.
         */
        public void onNewNotification(StatusBarNotification statusBarNotif) {
            String message = null;
            String title = null;
            Log.i(TAG, "onNewNotification");
            synchronized (this) {
                Notification notification = statusBarNotif.getNotification();
                Bundle extras = notification.extras;
                if (extras != null) {
                    title = extras.getString(Notification.EXTRA_TITLE);
                    message = extras.getString(Notification.EXTRA_TEXT);
                }
                String packageName = statusBarNotif.getPackageName();
                gNotificationTitle = title;
                gNotificationContent = message;
                gNotificationPkgName = packageName;
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_OTHER_NOTIFICATION, 0, 0);
            }
        }

        /**
         * Acts only when the level differs from the last level seen. A level of 10 or less while
         * not charging raises the event with level and scale; for example, 12 then 10 while
         * discharging raises (10, 100), and a repeated 10 raises nothing. A missing level extra
         * reads as 0, and a missing scale as 100.
         */
        public void onBatteryChanged(Intent intent) {
            Log.i(TAG, "onBatteryChanged");
            synchronized (this) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // The status is read only for low levels; a level seen while charging is still
                // recorded, so repeating it later raises no event.
                int status = -1;
                if (level != mLastBatteryLevel) {
                    mLastBatteryLevel = level;
                    if (level <= 10) {
                        status = intent.getIntExtra("status", -1);
                        if (status != BatteryManager.BATTERY_STATUS_CHARGING) {
                            VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_LOWPOWER_INFO, level, scale);
                        }
                    }
                }
            }
        }

        /**
         * Only CONNECTED (sent as 1) and DISCONNECTED (sent as 0) raise an event. Other states,
         * such as CONNECTING, and a missing networkInfo extra are ignored.
         */
        public void onNetworkStateChanged(Intent intent) {
            boolean isConnected = false;
            boolean isDisconnected = false;
            Log.i(TAG, "onNetworkStateChanged");
            synchronized (this) {
                Parcelable object = intent.getParcelableExtra("networkInfo");
                if (object != null) {
                    NetworkInfo info = (NetworkInfo) object;
                    State state = info.getState();
                    if (state == State.CONNECTED) {
                        isConnected = true;
                    }
                    if (state == State.DISCONNECTED) {
                        isDisconnected = true;
                    }
                    if (isConnected) {
                        VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_NETWORK_STATE, 1, 0);
                    } else if (isDisconnected) {
                        VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_NETWORK_STATE, 0, 0);
                    }
                }
            }
        }

        public void onHelmetChanged(boolean arg) throws RemoteException {
        }

        public void onHeartBeatChanged(boolean arg) throws RemoteException {
        }

        /**
         * Dispatches on the callback name, casting args by position according to that name. Names
         * that match no branch are only logged. onModeChanged arrives here through the guarded
         * onVrModeChanged, not through the listener's own onModeChanged.
         */
        public void onCallback(String func, List args) throws RemoteException {
            Log.i(TAG, "onCallback:" + func);
            if (func.equals("onModeChanged")) {
                Boolean mode = (Boolean) args.get(0);
                onVrModeChanged(mode);
            } else if (func.equals("onPhoneStateChanged")) {
                int subid = (Integer) args.get(0);
                int state = (Integer) args.get(1);
                String incomingNumber = (String) args.get(2);
                onPhoneStateChanged(subid, state, incomingNumber);
            } else if (func.equals("onSMSReceived")) {
                Intent intent = (Intent) args.get(0);
                onNewSMS(intent);
            } else if (func.equals("onNotificationReceived")) {
                StatusBarNotification notification = (StatusBarNotification) args.get(0);
                onNewNotification(notification);
            } else if (func.equals("onPhoneBatteryChanged")) {
                Log.i(TAG, "onPhoneBatteryChanged,do nothing");
            } else if (func.equals("onPhoneLeftBatteryChanged")) {
                // Once this callback has been seen, later onPhoneLowBattery callbacks are ignored,
                // so the two battery report styles never both raise phone low-power events.
                mIsNewServiceVersion = true;
                int batteryLevel = (Integer) args.get(0);
                Log.i(TAG, "onPhoneLeftBatteryChanged :" + batteryLevel);
                notifyLowpowerEvent(batteryLevel);
            } else if (func.equals("onNetworkStateChanged")) {
                Intent intent = (Intent) args.get(0);
                onNetworkStateChanged(intent);
            } else if (func.equals("onProximityChanged")) {
                Boolean isProximity = (Boolean) args.get(0);
                Log.i(TAG, "onProximityChanged :" + isProximity);
                PhoneController.setProximityStatus(isProximity);
                // The wifi display flag is set only when nothing is near and the app is in the
                // foreground.
                if (!isProximity && !VrFramework.Application.isOnBackground()) {
                    VrFramework.setWifiDisPlayProximityChangedStatus(true);
                }
            } else if (func.equals("onHeartBeatChanged")) {
                Boolean heartBeat = (Boolean) args.get(0);
                onHeartBeatChanged(heartBeat);
            } else if (func.equals("onPhoneLowBattery")) {
                if (!mIsNewServiceVersion) {
                    Boolean isLow = (Boolean) args.get(0);
                    Log.i(TAG, "onPhoneLowBattery:" + isLow);
                    if (isLow) {
                        // Low battery sends the shutdown code with 1; otherwise the PHONE_LOWPOWER
                        // code itself is passed as the second argument, with 0.
                        VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER, VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_SHUTDOWN, 1);
                    } else {
                        VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER, VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER, 0);
                    }
                }
            } else if (func.equals("onHelmetLowBattery")) {
                Boolean isLow = (Boolean) args.get(0);
                Log.i(TAG, "onHelmetLowBattery:" + isLow);
                if (isLow) {
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_HELMET_LOWPOWER, 1, 0);
                } else {
                    VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_HELMET_LOWPOWER, 0, 0);
                }
            } else if (func.equals("onDpLinkBad")) {
                Log.i(TAG, "onDpLinkBad");
                // Dialog content is a triple, the text and then "0" and "0", which onShowDialog
                // joins with '#'.
                List<String> content = new ArrayList<>();
                content.add(VrFramework.Application.getDialogueContent("Hvr_screen_noisepoints", 0));
                content.add("0");
                content.add("0");
                onShowDialog(content);
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_DP_LINK_BAD, 0, 0);
            } else if (func.equals("onShowDialog")) {
                Log.i(TAG, "onShowDialog");
                onShowDialog(args);
            } else if (func.equals("onHelmetHot")) {
                // Level 1 shows the first message and level 2 the second, fetched with 30 as its
                // argument. Every level, including ones with no dialog, raises HELMET_HOT carrying
                // the level.
                int level = (Integer) args.get(0);
                Log.i(TAG, "onHelmetHot:" + level);
                List<String> content = new ArrayList<>();
                if (level == 1) {
                    content.add(VrFramework.Application.getDialogueContent("Hvr_helmet_hot_one", 0));
                    content.add("0");
                    content.add("0");
                    onShowDialog(content);
                }
                if (level == 2) {
                    content.add(VrFramework.Application.getDialogueContent("Hvr_helmet_hot_two", 30));
                    content.add("0");
                    content.add("0");
                    onShowDialog(content);
                }
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_HELMET_HOT, level, 0);
            }
        }

        // Maps the remaining battery percentage to a low power event code
        private void notifyLowpowerEvent(int batteryLevel) {
            // Only the exact levels 1, 5, 10, 20 and 30 raise an event; for example 20 gives
            // PHONE_LOWPOWER_TWENTY, while 15 gives nothing.
            int eventType = 0;
            switch (batteryLevel) {
                case 1:
                    eventType = VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_ONE;
                    break;
                case 5:
                    eventType = VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_FIVE;
                    break;
                case 10:
                    eventType = VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_TEN;
                    break;
                case 20:
                    eventType = VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_TWENTY;
                    break;
                case 30:
                    eventType = VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER_THIRTY;
                    break;
            }
            if (eventType != 0) {
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_PHONE_LOWPOWER, eventType, 0);
            }
        }

        /**
         * Lists that do not have exactly three entries are dropped. For example, ["text","0","0"]
         * becomes "text#0#0" before the event is raised. The method locks the listener, not the
         * client.
         */
        private synchronized void onShowDialog(List<String> args) {
            if (args.size() == 3) {
                gDialogContent = args.get(0) + "#" + args.get(1) + "#"
                        + args.get(2);
                VrFramework.notifyEventReflect(VrFramework.JAVA_NOTIFY_EVENT_GENERAL_MESSAGE, 0, 0);
            }
        }
    }

    /**
     * True when the /dev/hwvr1 device node is present.
     */
    public boolean isVRGlassExist() {
        return new File("/dev/hwvr1").exists();
    }

    /**
     * Not synchronized. Before init or after deinit it returns false. For the package
     * com.huawei.vrvirtualscreen the answer comes from the device node instead of the service.
     * Otherwise a null manager is fetched again and stored before the service is asked.
     */
    public boolean isVRMode() {
        if (mAppActivity == null) {
            Log.e(TAG, "App activity is null");
            return false;
        }
        if (mAppActivity.getPackageName().equals("com.huawei.vrvirtualscreen")) {
            return isVRGlassExist();
        }
        if (mVrServiceMgr == null) {
            mVrServiceMgr = (IVRSystemServiceManager) mAppActivity.getSystemService("vr_system");
            if (mVrServiceMgr == null) {
                Log.e(TAG, "GetSystemService VrServiceMgr failed");
                return false;
            }
        }
        return mVrServiceMgr.isVRMode();
    }

    /**
     * Sends the JSON text to VrParamsRequester and the JSON object to HAReport, then returns true.
     */
    public static boolean reporterJ(int type, JSONObject content) {
        String contentStr = content.toString();
        Log.i(TAG, "VRSDK BDReporter content : " + contentStr);
        VrParamsRequester.getInstance().reportData(contentStr);
        HAReport.getInstance().reportData(content);
        return true;
    }
}
