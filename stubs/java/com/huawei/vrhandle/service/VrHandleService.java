/*
 * Stand-in for the VR handle app's device service (com.huawei.vrhandle, not in this project): its
 * controller's active and connect states, the 20-byte packet the host sets for it, SDK values
 * (the helmet's current pose among them, under "helmetPose"), system volume through AudioManager
 * and the device-state callbacks it tells.
 */
package com.huawei.vrhandle.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

import com.huawei.vrhandle.IVRDeviceStateAidl;
import com.huawei.vrhandle.IVRHandleServiceAidl;
import com.huawei.vrhandle.datatype.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VrHandleService extends IVRHandleServiceAidl.Stub {
    private final Context mContext;
    private final DeviceInfo mController = new DeviceInfo();
    private final Map<String, String> mValues = new HashMap<>();
    private final List<IVRDeviceStateAidl> mCallbacks = new ArrayList<>();
    private byte[] mPacket = new byte[20];

    public VrHandleService(Context context) {
        mContext = context;
        mController.setDeviceName("VR Controller");
        mController.setDeviceIdentify("00:11:22:33:44:55");
    }

    @Override
    public synchronized List<DeviceInfo> getUsedDeviceList() {
        List<DeviceInfo> devices = new ArrayList<>();
        devices.add(mController);
        return devices;
    }

    @Override
    public synchronized byte[] getControllerData(int index) {
        return index == 0 ? mPacket.clone() : null;
    }

    @Override
    public synchronized void setVRSDKValue(int type, String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public synchronized String getVRSDKValue(String key) {
        return mValues.get(key);
    }

    /**
     * The mode is a step of the music volume (AudioManager.ADJUST_RAISE or ADJUST_LOWER), kept
     * within the stream's range.
     */
    @Override
    public void adjustSystemVolumeByVRHandle(int mode) {
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + mode;
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
    }

    @Override
    public synchronized void registerDeviceStateCallBack(IVRDeviceStateAidl callback, int deviceType) {
        mCallbacks.add(callback);
    }

    // Host side

    public synchronized void setController(int activeState, int connectState) {
        mController.setDeviceActiveState(activeState);
        mController.setDeviceConnectState(connectState);
    }

    public synchronized void setPacket(byte[] packet) {
        mPacket = packet.clone();
    }

    public synchronized Map<String, String> getValues() {
        return new HashMap<>(mValues);
    }

    /**
     * Tells every registered callback that the controller's connection state changed.
     */
    public void changeConnection(int connectState) throws RemoteException {
        List<IVRDeviceStateAidl> callbacks;
        synchronized (this) {
            mController.setDeviceConnectState(connectState);
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (IVRDeviceStateAidl callback : callbacks) {
            callback.onDeviceConnectionStateChanged(mController, connectState);
        }
    }
}
