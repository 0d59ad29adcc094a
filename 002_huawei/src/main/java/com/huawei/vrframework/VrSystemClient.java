package com.huawei.vrframework;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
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

    private Activity mAppActivity;
    private boolean mInitialized;
    private IVRSystemServiceManager mVrServiceMgr;
    private IVrServiceManager mVrService;
    private VRStateListener mVrStateListener;

    public volatile int mCallState = TelephonyManager.CALL_STATE_IDLE;
    private volatile int mPhoneState = 0;
    private volatile boolean mIsVrModeLeaved = false;
    public volatile String gSmsNumber;
    public volatile String gSmsContactName;
    public volatile String gSmsMessage;
    public volatile String gNotificationTitle;
    public volatile String gNotificationContent;
    public volatile String gNotificationPkgName;
    public volatile String gDialogContent;

    private static final VrSystemClient mSingleInstance = new VrSystemClient();

    private VrSystemClient() {
        synchronized (this){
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

    public static Object getInstanceObject() {
        return mSingleInstance;
    }

    public static VrSystemClient getInstance() {
        return mSingleInstance;
    }

    /**
     * This can be called repeatedly; once it has succeeded, later calls return true without
     * registering again.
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

        mVrServiceMgr = (IVRSystemServiceManager)activity.getSystemService("vr_system");
        if (mVrServiceMgr == null) {
            Log.e(TAG, "VRSystemServiceManager doesn't exist!");
            return false;
        }

        // when register vr listener,need check  NoSuchMethodError
        mVrStateListener = new VRStateListener();
        try {
            // From API level O the expanded listener registration is used; older levels use the
            // plain one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVrServiceMgr.registerExpandListener(activity, mVrStateListener);
            }
            else {
                mVrServiceMgr.registerVRListener(activity, mVrStateListener);
            }
        }
        catch (NoSuchMethodError e) {
            Log.i(TAG, "registerVRListener fail");
            return false;
        }
        mVrService = (IVrServiceManager)activity.getSystemService("vr_display");
        // A missing vr_display service does not fail init. The front-buffer calls then return
        // false.
        if (mVrService == null) {
            Log.w(TAG,"VrServiceManager doesn't exist, after second generation helmet, it's abandoned");
        }
        mAppActivity = activity;
        mInitialized = true;
        return true;
    }

    public synchronized boolean deinit() {
        if (mInitialized == false) {
            Log.i(TAG, "VrSystemClient has not be initialized");
            return true;
        }
        // The listener is unregistered while mVrServiceMgr and mAppActivity are still set, because
        // both are needed here and are cleared just after.
        mVrServiceMgr.unregisterVRListener(mAppActivity, mVrStateListener);
        HAReport.getInstance().sendReportData();
        mVrServiceMgr = null;
        mVrService = null;
        mAppActivity = null;
        mInitialized = false;
        return true;
    }

    public boolean isInitialized() { return mInitialized; }

    public synchronized boolean startFrontBuffer() {
        if (mInitialized == false) {
            Log.i(TAG, "VrSystemClient has not be initialized");
            return false;
        }

        if (mVrService == null) {
            Log.w(TAG, "VrService is null");
            return false;
        }

        boolean ret = false;
        try {
            ret = mVrService.startFrontBufferDisplay();
            Log.i(TAG, "startFrontBufferDisplay leave, ret=" + ret);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "No startFrontBufferDisplay() method in IVrServiceManager");
        }

        return ret;
    }

    public synchronized boolean stopFrontBuffer() {
        // With nothing started there is nothing to stop, so this returns true, unlike
        // startFrontBuffer.
        if (mInitialized == false) {
            Log.i(TAG, "VrSystemClient has not be initialized");
            return true;
        }

        if (mVrService == null) {
            Log.w(TAG, "VrService is null");
            return false;
        }

        boolean ret = false;
        try {
            ret = mVrService.stopFrontBufferDisplay();
            Log.i(TAG, "stopFrontBufferDisplay leave, ret=" + ret);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "No stopFrontBufferDisplay() method in IVrServiceManager");
        }

        return ret;
    }

    public void onVrModeChanged(boolean isVr) {
        // Only the first mode change is forwarded. The flag is never reset here, so later calls,
        // even with the opposite value, only log.
        if (mIsVrModeLeaved) {
            Log.w(TAG, "vr mode is already leaved");
            return;
        }

        mIsVrModeLeaved = true;
        Log.i(TAG, "onVrModeChanged isVR: " + isVr);
        VrControllerManager.onModeChanged(isVr);
        VrFramework.notifyEventReflect(1,
                isVr ? 1 : 0, 0);
    }

    public boolean isVRGlassExist() {
        return new File("/dev/hwvr1").exists();
    }

    private void notifyLowpowerEvent(int low_power) {
        int result = 0;
        // Only the exact percentages 1, 5, 10, 20 and 30 produce an event; any other value, such
        // as 15, sends nothing. Example: 10 sends event 1024 with 1028.
        switch (low_power) {

            case 1: result = 1030;
                break;

            case 5: result = 1029;
                break;

            case 10:  result = 1028;
                break;

            case 20: result = 1027;
                break;

            case 30: result = 1026;
                break;

            default:
                return;
        }

        VrFramework.notifyEventReflect(1024, result, 0);
    }

    public boolean isVRMode() {
        if (mAppActivity == null) {
            Log.e(TAG, "App activity is null");
            return false;
        }

        // For this package, VR mode is decided only by whether the device node exists, not by the
        // service.
        if (mAppActivity.getPackageName().equals("com.huawei.vrvirtualscreen")) {
            return isVRGlassExist();
        }

        // The service manager is fetched again if it is missing. After deinit, mAppActivity is
        // null, so the check above already returns false.
        if (mVrServiceMgr == null) {
            mVrServiceMgr = (IVRSystemServiceManager)mAppActivity.getSystemService("vr_system");
            if (mVrServiceMgr == null) {
                Log.e(TAG, "GetSystemService VrServiceMgr failed");
                return false;
            }
        }
        return mVrServiceMgr.isVRMode();
    }

    private class VRStateListener extends IVRListener.Stub {
        private int mLastBatteryLevel = -1;
        private boolean mIsNewServiceVersion = false;

        @Override
        public void onHeartBeatChanged(boolean present) throws RemoteException {
        }

        @Override
        public void onModeChanged(boolean mode) throws RemoteException {
            VrFramework.notifyEventReflect(1,
                    mode ? 1 : 0, 0);
        }

        @Override
        public void onHelmetChanged(boolean present) throws RemoteException {
        }

        @Override
        public void onPhoneStateChanged(int action, int actionState, String phoneNumber) throws RemoteException {
            // This lock is the listener object, not the VrSystemClient, so these blocks do not
            // exclude the client's synchronized methods.
            synchronized(this) {
                // mPhoneState counts calls in progress: state 2 adds one and state 0 removes one,
                // floored at zero. Example: two 2s then one 0 leaves 1, so the state stays OFFHOOK
                // until a second 0.
                if (actionState == 0) {
                    mPhoneState--;
                } else if (actionState == 2) {
                    mPhoneState++;
                }

                if (mPhoneState < 0)
                    mPhoneState = 0;

                if (mPhoneState > 0) {
                    Log.i(TAG, "into CALL_STATE_OFFHOOK");
                    mCallState = TelephonyManager.CALL_STATE_OFFHOOK;
                } else {
                    Log.i(TAG, "into CALL_STATE_IDLE");
                    mCallState = TelephonyManager.CALL_STATE_IDLE;
                }
            }
        }

        @Override
        public void onNewSMS(Intent sms) throws RemoteException {
            Log.i(TAG, "onNewSMS");
            synchronized(this) {
                Bundle bundle = sms.getExtras();
                String address = "";
                String contactName = "";

                if (bundle != null) {
                    Object[] datas = (Object[]) bundle.get("pdus");
                    StringBuilder builder = new StringBuilder();
                    // Multi-part messages arrive as several PDUs. The bodies are joined, while the
                    // address and contact name come from the last part.
                    for (int i = 0; i < datas.length; i++) {
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) datas[i]);
                        address = smsMessage.getDisplayOriginatingAddress();
                        builder.append(smsMessage.getDisplayMessageBody());
                        contactName = mVrServiceMgr.getContactName(mAppActivity, address);
                        // A null or empty contact name is stored as "" so readers never see null
                        // here.
                        if (TextUtils.isEmpty(contactName)) {
                            contactName = "";
                        }
                    }
                    // The shared fields are written before the event is sent, so a handler
                    // reacting to event 256 reads this message.
                    gSmsNumber = address;
                    gSmsContactName = contactName;
                    gSmsMessage = builder.toString();
                    VrFramework.notifyEventReflect(256, 0, 0);
                }
            }
        }

        @Override
        public void onNewNotification(StatusBarNotification notification) throws RemoteException {
            Log.i(TAG, "onNewNotification");
            synchronized(this) {
                Bundle bundle = notification.getNotification().extras;
                String title = null;
                String content = null;

                if (bundle != null) {
                    title = bundle.getString(Notification.EXTRA_TITLE);
                    content = bundle.getString(Notification.EXTRA_TEXT);
                }
                String packageName = notification.getPackageName();

                // Title and content stay null when the notification has no extras; the package
                // name is always taken.
                gNotificationTitle = title;
                gNotificationContent = content;
                gNotificationPkgName = packageName;
                VrFramework.notifyEventReflect(1073741824, 0, 0);
            }
        }

        @Override
        public void onBatteryChanged(Intent batteryState) throws RemoteException {
            Log.i(TAG, "onBatteryChanged");
            synchronized(this) {
                int currentLevel = batteryState.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int maxLevel = batteryState.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is recorded even when no event is sent, so a repeated level reports at
                // most once. Example: 9, 9, 8 while not charging sends two events, for 9 and 8.
                if (currentLevel != mLastBatteryLevel) {
                    mLastBatteryLevel = currentLevel;
                    // Only levels of 10 or below, while not charging, are reported. The scale
                    // defaults to 100 when the intent lacks it.
                    if (currentLevel <= 10) {
                        if (batteryState.getIntExtra(BatteryManager.EXTRA_STATUS, -1) != BatteryManager.BATTERY_STATUS_CHARGING) {
                            VrFramework.notifyEventReflect(512, currentLevel, maxLevel);
                        }
                    }
                }
            }
        }

        // network state changed
        @Override
        public void onNetworkStateChanged(Intent networkState) throws RemoteException {
            Log.i(TAG, "onNetworkStateChanged");
            synchronized(this) {
                Parcelable networkInfo = networkState.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                // network info may be missing from the intent
                if (networkInfo != null) {
                    State netState = ((NetworkInfo)networkInfo).getState();
                    boolean isConnected = netState == State.CONNECTED ? true : false;
                    boolean isDisConnected = netState == State.DISCONNECTED ? true : false;
                    // Only CONNECTED and DISCONNECTED are forwarded. Transitional states such as
                    // CONNECTING send nothing.
                    if (isConnected) {
                        VrFramework.notifyEventReflect(4,
                                1, 0);
                    }
                    else if (isDisConnected) {
                        VrFramework.notifyEventReflect(4,
                                0, 0);
                    }
                }
            }
        }

        private synchronized void onShowDialog(List dialogueContent) {
            // Only a list of exactly three items is shown; anything else is dropped. Example:
            // ["A", "0", "0"] becomes "A#0#0".
            if (dialogueContent.size() == 3) {
                gDialogContent = dialogueContent.get(0) + "#" + dialogueContent.get(1) + "#" + dialogueContent.get(2);
                VrFramework.notifyEventReflect(32768,
                        0, 0);
            }
        }

        @Override
        public void onCallback(String funcName, List args) throws RemoteException {
            Log.i(TAG, "onCallback:" + funcName);
            if (funcName.equals("onModeChanged")) {
                Boolean b = (Boolean) args.get(0);
                onVrModeChanged(b.booleanValue());
            }
            else if (funcName.equals("onPhoneStateChanged")) {
                Integer action = (Integer) args.get(0);
                Integer actionState = (Integer) args.get(1);
                onPhoneStateChanged(action, actionState, (String) args.get(2));
            }
            else if (funcName.equals("onSMSReceived")) {
                onNewSMS((Intent) args.get(0));
            }
            else if (funcName.equals("onNotificationReceived")) {
                onNewNotification((StatusBarNotification) args.get(0));
            }
            else if (funcName.equals("onPhoneBatteryChanged")) {
                Log.i(TAG, "onPhoneBatteryChanged,do nothing");
            }
            else if (funcName.equals("onPhoneLeftBatteryChanged")){
                mIsNewServiceVersion = true;
                int percent = (Integer) args.get(0);
                Log.i(TAG, "onPhoneLeftBatteryChanged :" + percent);
                notifyLowpowerEvent(percent);
            }
            else if (funcName.equals("onNetworkStateChanged")) {
                onNetworkStateChanged((Intent) args.get(0));
            }
            else if (funcName.equals("onProximityChanged")) {
                Boolean b = (Boolean) args.get(0);
                Log.i(TAG, "onProximityChanged :" + b);
                PhoneController.setProximityStatus(b);
                // The status is set only when proximity turns false while the app is in the
                // foreground.
                if(!b && !VrFramework.Application.isOnBackground()){
                    VrFramework.setWifiDisPlayProximityChangedStatus(true);
                }
            }
            else if (funcName.equals("onHeartBeatChanged")) {
                onHeartBeatChanged((Boolean) args.get(0));
            }
            else if (funcName.equals("onPhoneLowBattery")) {
                // Once onPhoneLeftBatteryChanged has been seen, this flag stays true and the older
                // low-battery callback is ignored, so the two paths never both report.
                if (!mIsNewServiceVersion) {
                    Boolean b = (Boolean) args.get(0);
                    Log.i(TAG, "onPhoneLowBattery:" + b);
                    if (b) {
                        VrFramework.notifyEventReflect(1024, 1025, 1);
                    }
                    else {
                        VrFramework.notifyEventReflect(1024, 1024, 0);
                    }
                }
            }
            else if (funcName.equals("onHelmetLowBattery")) {
                Boolean b = (Boolean) args.get(0);
                Log.i(TAG, "onHelmetLowBattery:" + b);
                if (b) {
                    VrFramework.notifyEventReflect(2048, 1, 0);
                }
                else {
                    VrFramework.notifyEventReflect(2048, 0, 0);
                }
            }
            else if (funcName.equals("onDpLinkBad")) {
                Log.i(TAG, "onDpLinkBad");
                List dialogueContent = new ArrayList();
                dialogueContent.add(VrFramework.Application.getDialogueContent("Hvr_screen_noisepoints", 0));
                dialogueContent.add("0");
                dialogueContent.add("0");
                onShowDialog(dialogueContent);
                // This sends the dialog event through onShowDialog first, then its own event.
                VrFramework.notifyEventReflect(524288, 0, 0);
            }
            else if (funcName.equals("onShowDialog")) {
                Log.i(TAG, "onShowDialog");
                onShowDialog(args);
            }
            else if (funcName.equals("onHelmetHot")) {
                int severity = (Integer) args.get(0);
                Log.i(TAG, "onHelmetHot:" + severity);
                List dialogueContent = new ArrayList();

                // A severity other than 1 or 2 shows no dialog, but the event below is still sent
                // with that severity.
                if (severity == 1) {
                    dialogueContent.add(VrFramework.Application.getDialogueContent("Hvr_helmet_hot_one", 0));
                    dialogueContent.add("0");
                    dialogueContent.add("0");
                    onShowDialog(dialogueContent);
                }

                if (severity == 2) {
                    dialogueContent.add(VrFramework.Application.getDialogueContent("Hvr_helmet_hot_two", 30));
                    dialogueContent.add("0");
                    dialogueContent.add("0");
                    onShowDialog(dialogueContent);
                }
                VrFramework.notifyEventReflect(262144, severity, 0);
            }
        }
    }

    public static boolean reporterJ(int event, JSONObject jObj) {
        // The same JSON goes to both reporters, and the method always returns true.
        String json = jObj.toString();
        Log.i(TAG, "VRSDK BDReporter content : " + json);
        VrParamsRequester.getInstance().reportData(json);
        HAReport.getInstance().reportData(jObj);
        return true;
    }
}
