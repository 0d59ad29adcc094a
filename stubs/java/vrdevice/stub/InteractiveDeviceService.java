/*
 * Stand-in for a third-party interactive device app's service (not in this project): controllers
 * (type 1) and helmet sensors (type 2) with index, state and degrees of freedom, their posture,
 * controller data and battery, recorded vibrations, a key-value store and the listeners told of
 * each state change.
 */
package vrdevice.stub;

import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hwvrexternaldevice.DeviceInfo;
import com.huawei.hwvrexternaldevice.DeviceStateChangedCallback;
import com.huawei.hwvrexternaldevice.Posture;
import com.huawei.hwvrexternaldevice.interactive.IHWVRInteractiveDevice;
import com.huawei.hwvrexternaldevice.interactive.controller.ControllerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InteractiveDeviceService extends IHWVRInteractiveDevice.Stub {
    private final Map<Integer, DeviceInfo> mDevices = new TreeMap<>();
    private final Map<Integer, Posture> mPostures = new HashMap<>();
    private final Map<Integer, ControllerData> mControllerData = new HashMap<>();
    private final Map<Integer, Integer> mBattery = new HashMap<>();
    private final Map<String, String> mValues = new HashMap<>();
    private final List<long[]> mVibrations = new ArrayList<>();
    private final List<DeviceStateChangedCallback> mListeners = new ArrayList<>();
    private volatile boolean mAlive = true;

    /**
     * Devices leave the service as parcels do across processes: as copies.
     */
    private static DeviceInfo copy(DeviceInfo device) {
        Parcel parcel = Parcel.obtain();
        try {
            device.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return DeviceInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void checkAlive() throws RemoteException {
        if (!mAlive) {
            throw new DeadObjectException();
        }
    }

    @Override
    public synchronized List<DeviceInfo> getCurrentDevices() throws RemoteException {
        checkAlive();
        List<DeviceInfo> devices = new ArrayList<>();
        for (DeviceInfo device : mDevices.values()) {
            devices.add(copy(device));
        }
        return devices;
    }

    @Override
    public synchronized void registerListener(DeviceStateChangedCallback callback) throws RemoteException {
        checkAlive();
        if (!mListeners.contains(callback)) {
            mListeners.add(callback);
        }
    }

    @Override
    public synchronized void unregisterListener(DeviceStateChangedCallback callback) {
        mListeners.remove(callback);
    }

    @Override
    public synchronized Posture getPosture(int index, long time) throws RemoteException {
        checkAlive();
        return mDevices.containsKey(index) ? mPostures.get(index) : null;
    }

    @Override
    public synchronized ControllerData getControllerData(int index) throws RemoteException {
        checkAlive();
        return mDevices.containsKey(index) ? mControllerData.get(index) : null;
    }

    @Override
    public synchronized int getBatteryLevel(int index) throws RemoteException {
        checkAlive();
        Integer level = mBattery.get(index);
        return level == null ? -1 : level;
    }

    @Override
    public synchronized void startVibrate(int index, long vibTime, int vibStrength) throws RemoteException {
        checkAlive();
        mVibrations.add(new long[] {index, vibTime, vibStrength});
    }

    @Override
    public synchronized void setValue(int index, String key, String value) throws RemoteException {
        checkAlive();
        mValues.put(index + "/" + key, value);
    }

    @Override
    public synchronized String getValue(int index, String key) throws RemoteException {
        checkAlive();
        return mValues.get(index + "/" + key);
    }

    // Host side

    /**
     * A dead service answers every call with DeadObjectException, as a killed app's binder does.
     */
    public void setAlive(boolean alive) {
        mAlive = alive;
    }

    public synchronized void putDevice(int index, int type, int state, int degreesOfFreedom) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceIndex(index);
        device.setDeviceType(type);
        device.setDeviceState(state);
        device.setDegreesOfFreedom(degreesOfFreedom);
        mDevices.put(index, device);
    }

    public synchronized void setPosture(int index, Posture posture) {
        mPostures.put(index, posture);
    }

    public synchronized void setControllerData(int index, ControllerData data) {
        mControllerData.put(index, data);
    }

    public synchronized void setBatteryLevel(int index, int level) {
        mBattery.put(index, level);
    }

    public synchronized List<long[]> getVibrations() {
        return new ArrayList<>(mVibrations);
    }

    /**
     * Changes the device's state and tells every listener.
     */
    public void changeState(int index, int state) throws RemoteException {
        List<DeviceStateChangedCallback> listeners;
        DeviceInfo device;
        synchronized (this) {
            mDevices.get(index).setDeviceState(state);
            device = copy(mDevices.get(index));
            listeners = new ArrayList<>(mListeners);
        }
        for (DeviceStateChangedCallback listener : listeners) {
            listener.onAvailableStateChanged(device);
        }
    }
}
