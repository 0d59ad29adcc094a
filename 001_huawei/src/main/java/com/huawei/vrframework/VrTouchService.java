/*
 * Lets the phone act as a touch and power-key controller for a VR glass. onBind returns the
 * LocalService binder only when the glass device node exists, after starting the input thread and
 * registering with the VR system service. Clients register IInputEventListener objects and switch
 * controller mode through that binder. Enabling the mode turns the default display power mode off,
 * registers a fold listener, starts a poll thread and routes input through VrInputEventCb.
 * Power-key releases toggle mIsDisplayPowerOn, which is pushed to listeners and gates touch
 * forwarding. onDestroy reverses all of this and restores the brightness read in onCreate.
 */
package com.huawei.vrframework;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.vrsystem.IVRListener;
import android.vrsystem.IVRSystemServiceManager;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.PowerManagerEx;
import com.huawei.android.vrsystem.VrTouchInterfaceEx;
import com.huawei.vrhandle.vrtouch.IInputEventListener;
import com.huawei.vrhandle.vrtouch.IVrTouchManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** While in VR mode, lets the phone be used as a controller for the VR glass */
public class VrTouchService extends Service {
    /**
     * Class name of fold screen manager.
     */
    private static final String FOLDSCREENMANAGER_CLASS_NAME = "com.huawei.android.fsm.HwFoldScreenManagerEx";

    /**
     * Also used as the name of the input HandlerThread.
     */
    private static final String TAG = "SDK_VrTouchService";

    /**
     * Fallback when SCREEN_BRIGHTNESS cannot be read, so mSavedBrightness may be -1.
     */
    private static final int DEFAULT_BRIGHTNESS = -1;

    /**
     * Used only as the modulus for the value written in the auto-brightness branch of
     * recoverBrightnessIfNeed.
     */
    private static final int MAX_BRIGHTNESS = 255;

    /**
     * The Service given to the constructor; it supplies the VR system service and the content
     * resolver used for brightness.
     */
    private Service mVrTouchService = null;

    /**
     * Binder returned from onBind. Its monitor is the lock for the synchronized client calls and
     * for the poll thread's teardown, and it is passed as the first argument when the input
     * callback is registered.
     */
    private LocalService mLocalService = new LocalService();

    private VrInputEventCb mVrInputEventCb = new VrInputEventCb();

    private HandlerThread mInputEventThread;

    /**
     * Concurrent queue because binder threads, the input thread, fold callbacks and death
     * callbacks all add, remove or iterate it.
     */
    private ConcurrentLinkedQueue<InputEventListenerInternal> mInputEventListeners = new ConcurrentLinkedQueue<InputEventListenerInternal>();

    /**
     * Volatile because the poll thread and the input thread read it while binder threads write it.
     */
    private volatile boolean mIsPhoneControllerMode = false;

    /**
     * Starts false and only changes while controller mode is on; touch events are forwarded only
     * while it is true.
     */
    private boolean mIsDisplayPowerOn = false;

    private VRStateListener mVrStateListener = null;

    /**
     * Stays null when the service is missing, and is set back to null on unregister so that
     * repeated teardowns skip it.
     */
    private IVRSystemServiceManager mVrServiceMgr = null;

    /**
     * Cleared after the first recovery attempt and never set again, so brightness is restored at
     * most once per instance.
     */
    private boolean mIsRecoverNeeded = true;

    /**
     * Read once in onCreate; -1 if the setting is missing.
     */
    private int mSavedBrightness;

    /**
     * Stays false until a listener registers on a foldable device, and registerFoldDisplayMode
     * checks it.
     */
    private boolean mIsFoldableScreen = false;

    /**
     * The fold listener registered while controller mode is on, or null.
     */
    private HwFoldScreenManagerEx.FoldDisplayModeListener mFoldDisplayModeListener = null;

    /**
     * constructor function.
     *
     * @param service, service passed in.
     */
    public VrTouchService(Service service) {
        mVrTouchService = service;
    }

    /**
     * when service called, system will call onCreate.
     */
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // Brightness is captured before any VR use so recoverBrightnessIfNeed can compare against
        // it later.
        savePhoneBrightness();
    }

    /**
     * when startService had been called, onStartCommand be executed.
     *
     * @param intent intent of service.
     * @param flags flag of start service.
     * @param startId An identifier.
     * @return int Indicates how to continue.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // START_STICKY_COMPATIBILITY lets the platform restart the service after it is killed,
        // without promising a new onStartCommand call.
        return Service.START_STICKY_COMPATIBILITY;
    }

    /**
     * when bindService had been called, onBind need to return to client.
     *
     * @param intent intent of service.
     * @return mLocalService internal object, or null if no VR glass exists.
     */
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: action = " + intent.getAction());
        // Without the glass node, the client gets a null binder and no thread or VR listener is
        // set up.
        if (!isVRGlassExist()) {
            Log.w(TAG, "vr glass not exit, not support phone controller mode");
            return null;
        }
        // The thread must exist before controller mode is enabled, because
        // updateInputEventRegisteredEx registers the callback only when a looper is available.
        startHandlerThread();
        registerVrListener();
        return mLocalService;
    }

    /**
     * when unbindService had been called, outer will call it.
     *
     * @param intent intent of service.
     * @return boolean Indicates Whether onRebind should be used.
     */
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind ");
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    /**
     * after onUnbind called, onRebind will be used.
     *
     * @param intent intent of service.
     */
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind ");
    }

    /**
     * after stopService or unbindService called without onStartCommand, onDestroy will be called.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Controller mode is turned off first, while the thread and listeners still exist, so
        // listeners hear the display-off status and the input callback is unregistered before the
        // looper quits.
        setPhoneControllerModeInternal(false);

        // Forces the display power mode on even if controller mode was already off, so the screen
        // is left on after teardown.
        setDisplayPowerModeEx(true);

        // onDestroy can run several times (VR exit, glass removal, real destruction); each later
        // step is guarded by a null check or flag, so a repeat call does little.
        unregisterVrListener();

        stopHandlerThread();

        recoverBrightnessIfNeed();
    }

    /**
     * Check whether VR glass exists.
     *
     * @return boolean, true: exist, false: not exist
     */
    private boolean isVRGlassExist() {
        // Existence of this device node is the only test used for glass presence, both at bind
        // time and in the poll loop.
        File vrFile = new File("/dev/hwvr1");
        if (vrFile.exists()) {
            return true;
        }
        return false;
    }

    private void startHandlerThread() {
        if (mInputEventThread == null) {
            Log.i(TAG, "startHandlerThread");
            // Created once, even across repeated binds; foreground priority keeps input delivery
            // from being starved.
            mInputEventThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_FOREGROUND);
            mInputEventThread.start();
        }
    }

    private void stopHandlerThread() {
        if (mInputEventThread != null) {
            Log.i(TAG, "stopHandlerThread");
            // The field is cleared, so a later bind creates a fresh thread.
            mInputEventThread.quit();
            mInputEventThread = null;
        }
    }

    /**
     * Polls every 2 s while controller mode is on. After onDestroy clears the mode, the loop ends
     * following the current sleep. Each enable starts a new thread. Its teardown takes the binder
     * stub's lock, as the client's calls do.
     */
    private void createDestroyThread() {
        Thread timerThread = new Thread("VrTouchService-Thread-1") {
            @Override
            public void run() {
                // The flag is re-read on each pass; onDestroy clears it, so the loop exits after
                // at most one more sleep.
                while (mIsPhoneControllerMode) {
                    if (!isVRGlassExist()) {
                        Log.i(TAG, "vr glass not exist, exit phone controller mode");
                        synchronized (mLocalService) {
                            onDestroy();
                        }
                    }
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "createDestroyThread sleep failed:" + e.getMessage());
                    }
                }
            }
        };
        timerThread.start();
    }

    private void registerVrListener() {
        if (mVrTouchService == null) {
            Log.e(TAG, "mVrTouchService is null");
            return;
        }
        // If the service is absent, mVrServiceMgr stays null and unregisterVrListener does
        // nothing.
        mVrServiceMgr = (IVRSystemServiceManager) mVrTouchService.getSystemService("vr_system");
        if (mVrServiceMgr == null) {
            Log.e(TAG, "VRSystemServiceManager doesn't exist!");
            return;
        }
        mVrStateListener = new VRStateListener();

        try {
            // The registration call is chosen by SDK level; NoSuchMethodError is caught, so a
            // platform missing the method leaves the listener unregistered while mVrServiceMgr
            // stays set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i(TAG, "registerExpandListener  mVrStateListener");
                mVrServiceMgr.registerExpandListener(mVrTouchService, mVrStateListener);
            } else {
                Log.i(TAG, "registerVRListener  mVrStateListener");
                mVrServiceMgr.registerVRListener(mVrTouchService, mVrStateListener);
            }
        } catch (NoSuchMethodError e) {
            Log.i(TAG, "registerVRListener fail");
        }
    }

    private void unregisterVrListener() {
        if (mVrServiceMgr != null) {
            // The same unregister call is used whichever register method was chosen.
            mVrServiceMgr.unregisterVRListener(mVrTouchService, mVrStateListener);
            mVrServiceMgr = null;
        }
    }

    private boolean isFoldScreenInterfaceAvailable() {
        boolean isAvailable = false;
        try {
            // Reflection probe, so devices without the fold manager class skip every fold call
            // instead of failing with a class-loading error.
            Class<?> cls = Class.forName(FOLDSCREENMANAGER_CLASS_NAME);
            if (null != cls) {
                isAvailable = true;
            }
        } catch (ClassNotFoundException e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Runs on each new listener registration. It sets mIsFoldableScreen, which
     * registerFoldDisplayMode needs, and pushes the current mode to every listener, not only the
     * new one.
     */
    private void initFoldDisplayMode() {
        if (!isFoldScreenInterfaceAvailable()) {
            Log.w(TAG, "initFoldDisplayMode, fold screen manager interface not available");
            return;
        }
        mIsFoldableScreen = HwFoldScreenManagerEx.isFoldable();
        Log.i(TAG, "mIsFoldableScreen:" + mIsFoldableScreen);

        if (mIsFoldableScreen) {
            // Sends the current mode at once instead of waiting for a change.
            onFoldDisplayMode(HwFoldScreenManagerEx.getDisplayMode());
        }
    }

    private void onFoldDisplayMode(int displayMode) {
        Iterator<InputEventListenerInternal> listenerIterator = mInputEventListeners.iterator();
        while (listenerIterator.hasNext()) {
            InputEventListenerInternal entry = listenerIterator.next();

            try {
                entry.mListener.onFoldDisplayMode(displayMode);
            } catch (RemoteException ex) {
                // A failing listener is logged and skipped; it stays in the queue until its death
                // callback or an unregister removes it.
                Log.e(TAG, "feedbackFoldDisplayMode failed:" + ex.getMessage());
            }
        }
    }

    /**
     * Does nothing unless a listener registered earlier and initFoldDisplayMode found a foldable
     * screen. Each enable of controller mode registers a fold listener, and the disable after it
     * unregisters it.
     */
    private void registerFoldDisplayMode() {
        if (!mIsFoldableScreen) {
            Log.i(TAG, "registerFoldDisplayMode, this device don't support flod screen, return!");
            return;
        }
        try {
            Log.i(TAG, "registerFoldDisplayMode");
            // The instance is kept in a field so that disabling controller mode can unregister
            // this exact object.
            mFoldDisplayModeListener = new HwFoldScreenManagerEx.FoldDisplayModeListener() {
                public void onScreenDisplayModeChange(int displayMode) {
                    Log.i(TAG, "onScreenDisplayModeChange");
                    onFoldDisplayMode(displayMode);
                }
            };
            HwFoldScreenManagerEx.registerFoldDisplayMode(mFoldDisplayModeListener);
        } catch (IllegalArgumentException e) {
            // A failed registration is logged, and enabling controller mode continues without fold
            // updates.
            Log.e(TAG, "registerFoldDisplayMode Exception:" + e.getMessage());
        }
    }

    private void savePhoneBrightness() {
        Log.i(TAG, "savePhoneBrightness start!");
        ContentResolver resolver = mVrTouchService.getContentResolver();
        if (resolver == null) {
            Log.e(TAG, "contentResolver is null in savePhoneBrightness!");
            return;
        }
        mSavedBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS);
        Log.i(TAG, "savePhoneBrightness brightness: " + mSavedBrightness);
    }

    private void recoverBrightnessIfNeed() {
        if (!mIsRecoverNeeded) {
            Log.i(TAG, "no need to set brightness");
            return;
        }
        Log.i(TAG, "recoverBrightnessIfNeed start!");
        ContentResolver resolver = mVrTouchService.getContentResolver();
        if (resolver == null) {
            Log.e(TAG, "contentResolver is null in recoverBrightnessIfNeed!");
            return;
        }
        // A mode of 0 is SCREEN_BRIGHTNESS_MODE_MANUAL; it is also the default when the setting is
        // missing, so that case takes the manual branch.
        int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        int currentBrightness;
        try {
            if (mode == 0) {
                // Manual branch: writes a temporary value, waits 20 ms, then writes -1; the saved
                // brightness is not used on this path.
                PowerManagerEx.setTemporaryScreenBrightnessSetting(2);
                Log.i(TAG, "set brightness 2");
                Thread.sleep(20);
                PowerManagerEx.setTemporaryScreenBrightnessSetting(-1);
                Log.i(TAG, "set brightness -1");
            } else {
                currentBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, DEFAULT_BRIGHTNESS);
                // Writes one above the larger of the current and saved values, e.g. current 100,
                // saved 120 gives 121; current 200 gives 201; current 254 gives 255, which wraps
                // to 0.
                currentBrightness =
                    (currentBrightness > mSavedBrightness) ? (currentBrightness + 1) : (mSavedBrightness + 1);
                currentBrightness %= MAX_BRIGHTNESS;

                Log.i(TAG, "savedBrightness: " + mSavedBrightness + " currentBrightness: " + currentBrightness);

                PowerManagerEx.setTemporaryScreenAutoBrightnessSetting(currentBrightness);
                // Re-read only for the log line.
                currentBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
                Log.i(TAG, "auto: value:" + currentBrightness);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception in recoverBrightnessIfNeed");
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException in recoverBrightnessIfNeed");
        }
        // Cleared even when an exception was caught; only a null resolver returns before this,
        // leaving the flag set so a later call tries again.
        mIsRecoverNeeded = false;
    }

    /**
     * Work happens only on a real change, so a repeated enable starts no second poll thread. A
     * disable switches the display status off first, while the mode is still on, so listeners are
     * told.
     */
    private void setPhoneControllerModeInternal(boolean enabled) {
        Log.i(TAG, "setPhoneControllerMode : " + enabled);
        if (enabled != mIsPhoneControllerMode) {
            if (!enabled) {
                setDisplayPowerStatusInternal(false);
                // Only a listener registered by a successful enable is removed.
                if (mFoldDisplayModeListener != null) {
                    HwFoldScreenManagerEx.unregisterFoldDisplayMode(mFoldDisplayModeListener);
                    mFoldDisplayModeListener = null;
                }
            }
            // The flag is set before the enable steps, because the new poll thread's loop tests it
            // on entry and would exit at once if it were still false.
            mIsPhoneControllerMode = enabled;
            if (mIsPhoneControllerMode) {
                // On enable, the default display power mode goes off while mIsDisplayPowerOn stays
                // false, until a power-key release turns it on.
                setDisplayPowerModeEx(false);
                registerFoldDisplayMode();
                createDestroyThread();
            }
            // Registering on enable and unregistering on disable happen here, after the flag and
            // the fold listener are updated.
            updateInputEventRegisteredEx(enabled);
        }
    }

    private void setDisplayPowerStatusInternal(boolean on) {
        Log.i(TAG, "setDisplayPowerStatusInternal : " + on);
        // Calls outside controller mode are ignored, so mIsDisplayPowerOn cannot become true while
        // the mode is off.
        if (!mIsPhoneControllerMode) {
            return;
        }
        // A repeated value neither touches the display nor notifies listeners.
        if (on == mIsDisplayPowerOn) {
            return;
        }
        mIsDisplayPowerOn = on;

        setDisplayPowerModeEx(on);

        feedbackDisplayPowerMode(on);
    }

    private void feedbackDisplayPowerMode(boolean on) {
        Iterator<InputEventListenerInternal> listenerIterator = mInputEventListeners.iterator();
        while (listenerIterator.hasNext()) {
            InputEventListenerInternal entry = listenerIterator.next();

            try {
                entry.mListener.onScreenMode(on);
            } catch (RemoteException ex) {
                Log.e(TAG, "feedbackDisplayPowerMode failed:" + ex.getMessage());
            }
        }
    }

    private InputEventListenerInternal findListenerInternal(IInputEventListener listener) {
        Iterator<InputEventListenerInternal> listenerIterator = mInputEventListeners.iterator();
        while (listenerIterator.hasNext()) {
            InputEventListenerInternal entry = listenerIterator.next();
            // Matched by the underlying IBinder, so the same remote client counts as one listener
            // even through separate proxy objects.
            if (entry.mListener.asBinder() == listener.asBinder()) {
                return entry;
            }
        }
        return null;
    }

    private void setDisplayPowerModeEx(boolean on) {
        Log.i(TAG, "setDisplayPowerModeEx : " + on);
        if (on) {
            // true is sent as 2 and false as 0; no other value is passed.
            VrTouchInterfaceEx.getInstance().setDefaultDisplayPowerMode(2);
        } else {
            VrTouchInterfaceEx.getInstance().setDefaultDisplayPowerMode(0);
        }
    }

    private void updateInputEventRegisteredEx(boolean enabled) {
        if (enabled) {
            // If no bind has started the thread yet, enabling the mode registers no input
            // callback.
            if (mInputEventThread != null) {
                VrTouchInterfaceEx.getInstance().registerInputEventCallback(mLocalService,
                    mInputEventThread.getLooper(), mVrInputEventCb);
            }
        } else {
            VrTouchInterfaceEx.getInstance().unregisterInputEventCallback();
        }
    }

    private final class LocalService extends IVrTouchManager.Stub {
        /**
         * Not synchronized, unlike the mode and status calls; a listener whose binder is already
         * known is ignored, so each client is added once.
         */
        public void registerPhoneEventListener(IInputEventListener listener) {
            InputEventListenerInternal entry = findListenerInternal(listener);
            if (entry == null) {
                Log.i(TAG, "registerPhoneEventListener");
                entry = new InputEventListenerInternal(listener);
                // The death link is made before the entry is added; if linking fails, the failure
                // is only logged and the entry is still added.
                entry.linkToDeath();
                mInputEventListeners.add(entry);
                initFoldDisplayMode();
            }
        }

        /**
         * Removing the last listener here leaves controller mode on, unlike binderDied, which
         * turns it off.
         */
        public void unregisterPhoneEventListener(IInputEventListener listener) {
            Log.i(TAG, "unregisterPhoneEventListener");
            InputEventListenerInternal entry = findListenerInternal(listener);
            if (entry != null) {
                entry.unlinkToDeath();
                mInputEventListeners.remove(entry);
            }
        }

        /**
         * Synchronized on the stub, the same lock the poll thread takes around its teardown.
         */
        public synchronized void setPhoneControllerMode(boolean enabled) {
            setPhoneControllerModeInternal(enabled);
        }

        public synchronized boolean getPhoneControllerMode() {
            return mIsPhoneControllerMode;
        }

        public synchronized void setDisplayPowerStatus(boolean on) {
            setDisplayPowerStatusInternal(on);
        }

        public synchronized boolean getDisplayPowerStatus() {
            return mIsDisplayPowerOn;
        }

        public synchronized void recoverBrightness() {
            recoverBrightnessIfNeed();
        }
    }

    /**
     * IInputEventListener death callback
     */
    private final class InputEventListenerInternal implements IBinder.DeathRecipient {
        public IInputEventListener mListener;

        InputEventListenerInternal(IInputEventListener listener) {
            mListener = listener;
        }

        /**
         * binder died:ListenerInternal be removed and if there is no listener, device need be exit interaction mode
         */
        public void binderDied() {
            Log.i(TAG, "binderDied");
            mInputEventListeners.remove(this);
            // Only the death of the last listener ends controller mode; other deaths just shrink
            // the queue.
            if (mInputEventListeners.size() == 0) {
                Log.i(TAG, "mInputEventListeners.size() is 0");
                setDisplayPowerStatusInternal(false);
                setPhoneControllerModeInternal(false);
            }
        }

        public void linkToDeath() {
            if (mListener != null) {
                try {
                    mListener.asBinder().linkToDeath(this, 0);
                } catch (RemoteException ex) {
                    Log.e(TAG, "linkToDeath RemoteException:" + ex);
                }
            }
        }

        public void unlinkToDeath() {
            if (mListener != null) {
                mListener.asBinder().unlinkToDeath(this, 0);
            }
        }
    }

    private final class VrInputEventCb implements VrTouchInterfaceEx.VrInputEventCallback {
        private void onKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Only the release toggles the status, so one press flips it once: off to on on the
            // first release, on to off on the next.
            if (keyCode == KeyEvent.KEYCODE_POWER && event.getAction() == KeyEvent.ACTION_UP) {
                setDisplayPowerStatusInternal(!mIsDisplayPowerOn);
            }
        }

        private void onMotionEvent(MotionEvent event) {
            // Only the first pointer's tool type is checked.
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
                return;
            }
            if (event.getDeviceId() == 0) {
                return;
            }
            // The source must equal SOURCE_TOUCHSCREEN exactly, so sources with extra class bits
            // are dropped, and nothing is forwarded while the display status is off.
            if (event.getSource() != InputDevice.SOURCE_TOUCHSCREEN || !mIsDisplayPowerOn) {
                return;
            }
            Iterator<InputEventListenerInternal> listenerIterator = mInputEventListeners.iterator();
            while (listenerIterator.hasNext()) {
                InputEventListenerInternal entry = listenerIterator.next();

                try {
                    // The same event object is handed to every listener in turn; a RemoteException
                    // is logged and the loop moves on.
                    entry.mListener.onPointerEvent(event);
                } catch (RemoteException ex) {
                    Log.e(TAG, "MotionEvent: event" + event);
                }
            }
        }

        public boolean onInputEvent(InputEvent event) {
            if (mIsPhoneControllerMode) {
                if (event instanceof KeyEvent) {
                    onKeyEvent((KeyEvent)event);
                } else if (event instanceof MotionEvent) {
                    onMotionEvent((MotionEvent)event);
                }
            }
            // Returns true for every event, including those ignored while controller mode is off.
            return true;
        }
    }

    private class VRStateListener extends IVRListener.Stub {
        @Override
        public void onModeChanged(boolean mode) throws RemoteException {
            // Entering VR only logs; leaving VR runs the full onDestroy teardown on this binder
            // thread.
            if (mode) {
                Log.i(TAG, "onModeChanged, enter vr mode");
            } else {
                Log.i(TAG, "onModeChanged, leave vr mode");
                onDestroy();
            }
        }

        @Override
        public void onPhoneStateChanged(int subId, int state, String incomingNumber) throws RemoteException {
            Log.i(TAG, "onPhoneStateChanged");
        }

        @Override
        public void onNewSMS(Intent intent) throws RemoteException {}

        @Override
        public void onNewNotification(StatusBarNotification notification) throws RemoteException {}

        @Override
        public void onBatteryChanged(Intent intent) throws RemoteException {}

        @Override
        public void onNetworkStateChanged(Intent intent) throws RemoteException {}

        @Override
        public void onHelmetChanged(boolean isWorn) throws RemoteException {}

        @Override
        public void onHeartBeatChanged(boolean heartBeat) throws RemoteException {}

        public void onProximityChanged(boolean isNear) throws RemoteException {
            Log.i(TAG, "onProximityChanged isNear:" + isNear);
            if (isNear) {
                // Proximity changes the display power mode without touching mIsDisplayPowerOn or
                // notifying listeners.
                if (mIsDisplayPowerOn) {
                    setDisplayPowerModeEx(true);
                } else {
                    try {
                        // This sleep blocks the calling binder thread for 100 ms before turning
                        // the display power mode off.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "onProximityChanged sleep failed:" + e.getMessage());
                    }
                    setDisplayPowerModeEx(false);
                }
            } else {
                setDisplayPowerModeEx(false);
            }
        }

        @Override
        public void onCallback(String cmd, List args) throws RemoteException {
            Log.i(TAG, "onCallback: " + cmd);
            // Generic callbacks are dispatched by command name, with the first argument cast to
            // Boolean; any other command is only logged.
            if (cmd.equals("onModeChanged")) {
                onModeChanged((Boolean)args.get(0));
            } else if (cmd.equals("onProximityChanged")) {
                onProximityChanged((Boolean)args.get(0));
            }
        }
    }
}
