/*
 * Stand-in for a sports device app's service (not in this project): devices with index and state,
 * a moving count and named button states for each, posture, battery, recorded vibrations and
 * values, and the listeners told of each state change.
 */
package vrdevice.stub;

import android.os.RemoteException;

import com.huawei.hwvrexternaldevice.DeviceInfo;
import com.huawei.hwvrexternaldevice.DeviceStateChangedCallback;
import com.huawei.hwvrexternaldevice.Posture;
import com.huawei.hwvrexternaldevice.sports.IHWVRSportsDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps device records per index in maps that the host-side setters fill and the service methods
 * read back; an unset moving count, button or battery level reads as -1, and buttons and values
 * are keyed as index/name. startVibrate only records each call for getVibrations. changeState
 * updates the stored state first, then notifies a copy of the listener list outside the lock,
 * passing each listener a new DeviceInfo.
 */
public class SportsDeviceService extends IHWVRSportsDevice.Stub {
    private final Map<Integer, DeviceInfo> mDevices = new TreeMap<>();
    private final Map<Integer, Integer> mMovingCounts = new HashMap<>();
    private final Map<String, Integer> mButtons = new HashMap<>();
    private final Map<Integer, Posture> mPostures = new HashMap<>();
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
    public synchronized int getMovingCount(int index) {
        Integer count = mMovingCounts.get(index);
        return count == null ? -1 : count;
    }

    @Override
    public synchronized int getButtonStatus(int index, String name) {
        Integer status = mButtons.get(index + "/" + name);
        return status == null ? -1 : status;
    }

    @Override
    public synchronized Posture getPosture(int index, long time) {
        return mPostures.get(index);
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

    public synchronized void putDevice(int index, int state, int movingCount, int battery) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceIndex(index);
        device.setDeviceState(state);
        mDevices.put(index, device);
        mMovingCounts.put(index, movingCount);
        mBattery.put(index, battery);
    }

    public synchronized void setButton(int index, String name, int status) {
        mButtons.put(index + "/" + name, status);
    }

    public synchronized void setPosture(int index, Posture posture) {
        mPostures.put(index, posture);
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
        DeviceInfo device = new DeviceInfo();
        synchronized (this) {
            mDevices.get(index).setDeviceState(state);
            device.setDeviceIndex(index);
            device.setDeviceState(state);
            listeners = new ArrayList<>(mListeners);
        }
        for (DeviceStateChangedCallback listener : listeners) {
            listener.onAvailableStateChanged(device);
        }
    }
}
