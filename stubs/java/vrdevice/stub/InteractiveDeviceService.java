/*
 * Stand-in for a third-party interactive device app's service (not in this project): controllers
 * (type 1) and helmet sensors (type 2) with index, state and degrees of freedom, their posture,
 * controller data and battery, recorded vibrations, a key-value store and the listeners told of
 * each state change.
 */
package vrdevice.stub;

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

    @Override
    public synchronized List<DeviceInfo> getCurrentDevices() {
        return new ArrayList<>(mDevices.values());
    }

    @Override
    public synchronized void registerListener(DeviceStateChangedCallback callback) {
        if (!mListeners.contains(callback)) {
            mListeners.add(callback);
        }
    }

    @Override
    public synchronized void unregisterListener(DeviceStateChangedCallback callback) {
        mListeners.remove(callback);
    }

    @Override
    public synchronized Posture getPosture(int index, long time) {
        return mDevices.containsKey(index) ? mPostures.get(index) : null;
    }

    @Override
    public synchronized ControllerData getControllerData(int index) {
        return mDevices.containsKey(index) ? mControllerData.get(index) : null;
    }

    @Override
    public synchronized int getBatteryLevel(int index) {
        Integer level = mBattery.get(index);
        return level == null ? -1 : level;
    }

    @Override
    public synchronized void startVibrate(int index, long vibTime, int vibStrength) {
        mVibrations.add(new long[] {index, vibTime, vibStrength});
    }

    @Override
    public synchronized void setValue(int index, String key, String value) {
        mValues.put(index + "/" + key, value);
    }

    @Override
    public synchronized String getValue(int index, String key) {
        return mValues.get(index + "/" + key);
    }

    // Host side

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

    public synchronized int getListenerCount() {
        return mListeners.size();
    }

    /**
     * Changes the device's state and tells every listener.
     */
    public void changeState(int index, int state) throws RemoteException {
        List<DeviceStateChangedCallback> listeners;
        DeviceInfo device;
        synchronized (this) {
            device = mDevices.get(index);
            device.setDeviceState(state);
            listeners = new ArrayList<>(mListeners);
        }
        for (DeviceStateChangedCallback listener : listeners) {
            listener.onAvailableStateChanged(device);
        }
    }
}
