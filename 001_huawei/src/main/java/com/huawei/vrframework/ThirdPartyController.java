/*
 * Adapts an external interactive-device manager to the IVrController interface. It renumbers the
 * manager's device indices into compact inner indices starting at 0, and converts button, pose and
 * battery readings into CtrlData. initVrController binds the manager and starts a one-shot timer.
 * Status then moves forward through device-state events delivered to ThirdPartyCtrlCallback,
 * through getStatus polling, or to a timeout status set by StatusCheckTimerTask. The index maps,
 * device snapshot, pinned controller and status are shared state, locked by the synchronized
 * methods, the callback and the timer task. For apps the manager does not report as 6DoF, only the
 * first controller seen is exposed.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.util.Log;

import com.huawei.hwvrexternaldevice.DeviceInfo;
import com.huawei.hwvrexternaldevice.Posture;
import com.huawei.hwvrexternaldevice.interactive.VrInteractiveDeviceManager;
import com.huawei.hwvrexternaldevice.interactive.controller.ControllerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdPartyController implements IVrController {
    private static final String TAG = "ThirdPartyController";

    private IVrController.Callback mCallback = null;
    private ThirdPartyCtrlCallback m3rdPartyCtrlCallback = null;
    /**
     * Written by init, getStatus, the state callback and the timer task; getStatus can only raise
     * it to connected and never lowers it.
     */
    private int mStatus = CTRL_STATUS_NOT_INIT;
    private boolean mVrCtrlInitialized = false;
    /**
     * Assigned by init even when binding fails, and by the callback if an event arrives first;
     * deinit does not clear it, so methods that only null-check it keep reaching the manager
     * afterwards.
     */
    private VrInteractiveDeviceManager mVRDeviceExt = null;
    private Timer mStatusCheckTimer = null;

    // Store Device Infos, Auto synchronize when callback state changed or get state;
    private List<DeviceInfo> mDeviceInfos = new ArrayList<DeviceInfo>();
    /**
     * Inner index of the controller pinned for apps that are not 6DoF, or -1 while none has been
     * seen; only deinit resets it.
     */
    private int mFirstCtrlIndex = -1;

    // To be compatible with previous index value
    // Map external index to inner index: for example, external may be 2, 4, here will map to 0, 1 respectively
    private Map<Integer, Integer> mExternalIndices = new HashMap<Integer, Integer>();
    // Map inner index to external index: for example, 0, 1 will map to external may be 2, 4, respectively
    private Map<Integer, Integer> mInnerIndices = new HashMap<Integer, Integer>();

    public synchronized boolean initVrController(Activity activity) {
        boolean ret = false;
        Log.i(TAG, "initVrController");

        // do/while(false) lets each failed check break straight to the single return with ret
        // still false.
        do {
            if (activity == null) {
                Log.e(TAG, "Input Activity is null!");
                break;
            }

            // A second call while initialized returns false and changes nothing; deinit must run
            // first before init can succeed again.
            if (mVrCtrlInitialized) {
                Log.i(TAG, "Can not initial VrController twice!");
                break;
            }

            mVRDeviceExt = VrInteractiveDeviceManager.getInstance();
            // On a failed bind mVrCtrlInitialized stays false and no timer is created, so a later
            // deinit does nothing.
            if (!mVRDeviceExt.init(activity)) {
                mStatus = CTRL_STATUS_BIND_FAILED;
            } else {
                mStatus = CTRL_STATUS_SERVICE_CONNECTING;
                mVrCtrlInitialized = true;
                ret = true;

                // Flag a timeout status if no confirmation arrives within 2 seconds
                mStatusCheckTimer = new Timer();
                // The task runs once on the timer's own thread, which is why it locks the
                // controller before touching shared state.
                mStatusCheckTimer.schedule(new StatusCheckTimerTask(), CTRL_CONNECT_WAIT_TIME_MS);
            }
        } while (false);

        return ret;
    }

    /**
     * Clearing both maps makes inner indices restart from 0 after the next init, and the pinned
     * index is released with them. The callback is dropped so addCallback registers a new one. A
     * status check that has not run yet is cancelled.
     */
    public synchronized boolean deInitVrController() {
        boolean ret = false;
        if (mVrCtrlInitialized) {
            Log.i(TAG, "deInitVrController");
            mStatus = CTRL_STATUS_NOT_INIT;
            // mStatusCheckTimer is non-null here because it is created in the same branch that
            // sets mVrCtrlInitialized.
            mStatusCheckTimer.cancel();
            mCallback  = null;
            m3rdPartyCtrlCallback = null;
            mVrCtrlInitialized = false;
            mVRDeviceExt.deinit();
            mDeviceInfos.clear();
            mExternalIndices.clear();
            mInnerIndices.clear();
            mFirstCtrlIndex = -1;
            ret = true;
        } else {
            Log.i(TAG, "Don't need to deInitVrController!");
        }
        return ret;
    }

    public VrInteractiveDeviceManager getVRDeviceExt() {
        return mVRDeviceExt;
    }

    /**
     * Inner indices are handed out densely in first-seen order: with an empty map, external 2 gets
     * 0 and then external 4 gets 1; seeing 2 again returns 0 without adding an entry. Entries are
     * never removed before deinit, so the size always equals the next free index.
     */
    private int addExternalIndex(int externalIndex) {
        Integer innerIndex = mExternalIndices.get(externalIndex);
        if (innerIndex == null) {
            innerIndex = mExternalIndices.size();
            mExternalIndices.put(externalIndex, innerIndex);
            mInnerIndices.put(innerIndex, externalIndex);
            Log.e(TAG, "map external index " + externalIndex + " to " + innerIndex);
        }
        return innerIndex;
    }

    /**
     * Unlike addExternalIndex this never creates an entry; -1 tells callers, such as the state
     * callback, that the device was never mapped.
     */
    private int externalToInnerIndex(int externalIndex) {
        Integer innerIndex = mExternalIndices.get(externalIndex);
        if (innerIndex == null) {
            return -1;
        }
        return innerIndex;
    }

    /**
     * An unmapped inner index is passed through unchanged, so inner 5 with no entry becomes
     * external 5.
     */
    private int innerToExternalIndex(int innerIndex) {
        Integer externalIndex = mInnerIndices.get(innerIndex);
        if (externalIndex == null) {
            Log.e(TAG, "No corresponding device for index " + innerIndex);
            externalIndex = innerIndex;
        }
        return externalIndex;
    }

    @Override
    public String getDescription() {
        return getClass().getSimpleName();
    }

    @Override
    public synchronized void addCallback(Callback callback) {
        Log.i(TAG, "addCallback");
        mCallback = callback;
        if (m3rdPartyCtrlCallback == null) {
            VrInteractiveDeviceManager vrDM = VrInteractiveDeviceManager.getInstance();
            m3rdPartyCtrlCallback = new ThirdPartyCtrlCallback(this);
            vrDM.setControllerCallback(m3rdPartyCtrlCallback);
        }
    }

    @Override
    public boolean init(Activity activity) {
        return initVrController(activity);
    }

    @Override
    public boolean deinit() {
        return deInitVrController();
    }

    @Override
    public synchronized int[] getValidIndices() {
        // Before init the result is an empty array.
        int[] indices = {};
        do {
            if (mVRDeviceExt == null) {
                break;
            }
            List<Integer> externalIndicesList = new ArrayList<Integer>();
            List<DeviceInfo> deviceInfos = mVRDeviceExt.getCurrentDeviceList();
            for (DeviceInfo deviceInfo : deviceInfos) {
                // Only controllers that are currently open
                if (deviceInfo.getDeviceType() != 1 ||
                    deviceInfo.getDeviceState() != 1) {
                    continue;
                }

                externalIndicesList.add(deviceInfo.getDeviceIndex());
            }

            // The whole device list is kept, including devices filtered out above, and getType
            // searches it later.
            mDeviceInfos = deviceInfos;

            indices = new int[externalIndicesList.size()];

            // Mapping follows list order; devices at external 2 and 4 yield inner indices [0, 1]
            // on a first call.
            for (int i = 0; i < indices.length; ++i) {
                indices[i] = addExternalIndex(externalIndicesList.get(i));
                Log.i(TAG, "getValidIndices() = " + indices[i]);
            }

            // Don't support multi controllers for 3dof app
            if (!mVRDeviceExt.is6DofApp()) {
                if (mFirstCtrlIndex == -1) {
                    mFirstCtrlIndex = (indices.length > 0) ? indices[0] : mFirstCtrlIndex;
                }
                if (externalIndicesList.contains(innerToExternalIndex(mFirstCtrlIndex))) {
                    indices = new int[] { mFirstCtrlIndex };
                } else {
                    indices = new int[] {};
                }
            }
        } while (false);
        return indices;
    }

    @Override
    /**
     * @return int IVrController.Status
     */
    public synchronized int getStatus() {
        // Calling getValidIndices refreshes the device snapshot and can register new index
        // mappings as a side effect.
        if (getValidIndices().length > 0) {
            mStatus = CTRL_STATUS_DEVICE_CONNECTED;
        }
        Log.i(TAG, "getStatus() = " + mStatus);
        return mStatus;
    }

    @Override
    /**
     * @return int IVrController.Type
     */
    public synchronized int getType(int index) {
        int type = CTRL_TYPE_OTHER;
        // The search runs over the snapshot from the last getValidIndices or state event, so it
        // cannot see a device reported since then.
        for (DeviceInfo deviceInfo : mDeviceInfos) {

            if (externalToInnerIndex(deviceInfo.getDeviceIndex()) != index) {
                continue;
            }

            // A device whose degrees of freedom is neither 3 nor 6, or an index with no matching
            // device, yields CTRL_TYPE_OTHER.
            if (deviceInfo.getDegreesOfFreedom() == 3) {
                type = CTRL_TYPE_3DOF;
            }

            if (deviceInfo.getDegreesOfFreedom() == 6) {
                type = CTRL_TYPE_6DOF;
            }

            // Report 6dof controllers as 3dof for 3dof apps
            if (type == CTRL_TYPE_6DOF && !mVRDeviceExt.is6DofApp()) {
                type = CTRL_TYPE_3DOF;
            }
            break;
        }
        return type;
    }

    @Override
    public IVrController.CtrlData getData(int index, long predictedTimeMs) {
        IVrController.CtrlData ctrlData = null;
        do {
            if (mVRDeviceExt == null) {
                break;
            }

            // Not synchronized, so it reads the maps without taking the controller's lock.
            int outIndex = innerToExternalIndex(index);

            ControllerData outCtrlData = mVRDeviceExt.getControllerData(outIndex);
            Posture outPosture = mVRDeviceExt.getControllerPose(outIndex, predictedTimeMs);
            int batteryLevel = mVRDeviceExt.getBatteryLevel(outIndex);
            // Any one failed read drops the whole sample and the method returns null; a battery
            // level of -1 counts as a failure.
            if (outCtrlData == null || outPosture == null || batteryLevel == -1) {
                Log.e(TAG, "getData of index " + index + " failed!");
                break;
            }

            ctrlData = new IVrController.CtrlData();

            ctrlData.index = index;
            ctrlData.batteryLevel = batteryLevel;
            ctrlData.back = outCtrlData.backBtn == 1;
            ctrlData.home = outCtrlData.homeBtn == 1;
            ctrlData.volumeInc = false;
            ctrlData.volumeDec = false;
            ctrlData.confirm = outCtrlData.confirmBtn == 1;
            ctrlData.touch = outCtrlData.touch == 1;

            ctrlData.trigger = outCtrlData.trigger;
            ctrlData.touchX = outCtrlData.touchX;
            ctrlData.touchY = outCtrlData.touchY;

            // The posture stores the quaternion scalar first at quat[0] and x, y, z after it, so
            // the components are reordered here.
            ctrlData.rotation_x = outPosture.quat[1];
            ctrlData.rotation_y = outPosture.quat[2];
            ctrlData.rotation_z = outPosture.quat[3];
            ctrlData.rotation_w = outPosture.quat[0];
            ctrlData.position_x = outPosture.move[0];
            ctrlData.position_y = outPosture.move[1];
            ctrlData.position_z = outPosture.move[2];
            ctrlData.acc_x = outPosture.acc[0];
            ctrlData.acc_y = outPosture.acc[1];
            ctrlData.acc_z = outPosture.acc[2];
            ctrlData.gyro_x = outPosture.gyro[0];
            ctrlData.gyro_y = outPosture.gyro[1];
            ctrlData.gyro_z = outPosture.gyro[2];
        } while (false);
        return ctrlData;
    }

    @Override
    public int startVibrate(int index, int strength, long interval) {
        int ret = 0;
        do {
            if (mVRDeviceExt == null) {
                Log.e(TAG, "mVRDeviceExt is null");
                ret = -1;
                break;
            }
            // The manager takes interval before strength, the reverse of this method's parameters.
            // The manager's result is ignored, so 0 only means the manager existed.
            mVRDeviceExt.startVibrate(innerToExternalIndex(index), interval, strength);
        } while (false);
        return ret;
    }

    @Override
    public int startVibrate(int index) {
        int ret = 0;
        do {
            if (mVRDeviceExt == null) {
                Log.e(TAG, "mVRDeviceExt is null");
                ret = -1;
                break;
            }
            // Fixed interval 500 and strength 50 are passed in the manager's
            // interval-then-strength order.
            mVRDeviceExt.startVibrate(innerToExternalIndex(index), 500L, 50);
        } while (false);
        return ret;
    }

    @Override
    public int stopVibrate(int index) {
        // Returns -1 for every index without calling the manager.
        return -1;
    }

    @Override
    public int setValue(String key, String value) {
        int ret = 0;
        do {
            if (mVRDeviceExt == null) {
                Log.e(TAG, "mVRDeviceExt is null");
                ret = -1;
                break;
            }
            // The manager's return code is passed through as is; -1 is returned only when no
            // manager is held.
            ret = mVRDeviceExt.setValue(key, value);
        } while (false);
        return ret;
    }

    @Override
    public String getValue(String key)
    {
        String ret = null;
        do {
            if (mVRDeviceExt == null) {
                Log.e(TAG, "mVRDeviceExt is null");
                break;
            }
            ret = mVRDeviceExt.getValue(key);
        } while (false);
        return ret;
    }

    @Override
    public int adjustSystemVolume(int step) {
        // Returns 0 for any step without contacting the manager.
        return 0;
    }



    /**
     * Registered with the manager by addCallback; its constructor receives the enclosing
     * controller, and that instance is reported to listeners.
     */
    public class ThirdPartyCtrlCallback {
        private ThirdPartyController instanceThis;

        public ThirdPartyCtrlCallback(ThirdPartyController instanceThis) {
            this.instanceThis = instanceThis;
        }

        public void onStateChanged(DeviceInfo deviceInfo) {
            // Events arrive from the manager, so the controller's monitor is taken to keep the
            // maps, snapshot and status consistent with the synchronized methods.
            synchronized (ThirdPartyController.this) {

                // Device state 1 maps to connected and anything else to disconnected; device type
                // 0 overrides both with connect-failed.
                int status = (deviceInfo.getDeviceState() == 1) ? CTRL_STATUS_DEVICE_CONNECTED : CTRL_STATUS_DEVICE_DISCONNECTED;
                if (deviceInfo.getDeviceType() == 0) {
                    status = CTRL_STATUS_DEVICE_CONNECT_FAILED;
                }

                // Add index to map table when state changed to CONNECTED, and count the controller
                // as connected, so the status check does not report a timeout.
                if (status == CTRL_STATUS_DEVICE_CONNECTED) {
                    // The mapping and status are updated even if the event is dropped below, so a
                    // later getValidIndices or getType sees this device.
                    addExternalIndex(deviceInfo.getDeviceIndex());
                    mStatus = CTRL_STATUS_DEVICE_CONNECTED;
                }

                // An event can arrive before init has assigned the manager, and is6DofApp below
                // needs it.
                if (mVRDeviceExt == null) {
                    mVRDeviceExt = VrInteractiveDeviceManager.getInstance();
                }

                int innerIndex = externalToInnerIndex(deviceInfo.getDeviceIndex());

                // Events for never-mapped devices, or with no listener added yet, are logged and
                // discarded without updating the snapshot.
                if (mCallback == null || innerIndex == -1) {
                    Log.e(TAG, "mCallback is " + mCallback + " , external index " + deviceInfo.getDeviceIndex()
                            + " map to " + innerIndex + " ,status is " + status);
                    return;
                }

                // The first forwarded device is pinned. In a 3DoF app, external 2 connecting first
                // is pinned as inner 0 and reported; a later external 4 becomes inner 1 but is
                // neither reported nor added to the snapshot.
                mFirstCtrlIndex =
                        (mFirstCtrlIndex == -1) ? innerIndex : mFirstCtrlIndex;
                // Don't support multi controllers for 3dof app
                if (mVRDeviceExt.is6DofApp() || mFirstCtrlIndex == innerIndex) {
                    mCallback.onStatusChanged(instanceThis, status, innerIndex);
                    if (status == CTRL_STATUS_DEVICE_CONNECTED) {
                        // contains and remove rely on DeviceInfo's equals to find the same device.
                        if (!mDeviceInfos.contains(deviceInfo)) {
                            mDeviceInfos.add(deviceInfo);
                        }
                    } else {
                        mDeviceInfos.remove(deviceInfo);
                    }
                }
            }
        }
    }

    /**
     * After the delay, status 3 becomes -3. Status 2 becomes -5 unless a valid controller now
     * exists. Any other status is left as is. A change is reported with index 0. The timer ends
     * after this one run.
     */
    private class StatusCheckTimerTask extends TimerTask {

        @Override
        public void run() {
            synchronized (ThirdPartyController.this) {
                // Cancelling inside run ends the timer thread after this single execution.
                mStatusCheckTimer.cancel();
                // Still idle or still without a valid controller after the timeout
                if (mStatus == CTRL_STATUS_SERVICE_CONNECTING) {
                    ThirdPartyController.this.mStatus = CTRL_STATUS_SERVICE_CONNECT_TIMEOUT;
                } else if (mStatus == CTRL_STATUS_SERVICE_CONNECTED) {
                    // getValidIndices is synchronized on the same monitor already held here, so
                    // the call re-enters the lock without blocking.
                    if (getValidIndices().length > 0) {
                        return;
                    }
                    ThirdPartyController.this.mStatus = CTRL_STATUS_DEVICE_CONNECT_TIMEOUT;
                } else {
                    Log.i(TAG, "Time task status (" + mStatus + ") not need to change");
                    return;
                }

                if (ThirdPartyController.this.mCallback != null) {
                    ThirdPartyController.this.mCallback.onStatusChanged(ThirdPartyController.this,
                            mStatus, 0);
                } else {
                    Log.e(TAG, "mCallback is null");
                }
            }
        }
    }
}
