/*
 * Holds a device's name, identifier and two integer state values, and carries them across Binder
 * as a Parcelable. writeToParcel writes the four fields in a fixed order, and CREATOR reads them
 * back in that same order into a new instance through the setters, so the two sides must always
 * change together.
 */
package com.huawei.vrhandle.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息类
 */
public class DeviceInfo implements Parcelable {
    private static final String TAG = "DeviceInfo";

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }

        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            // Reads must follow writeToParcel's order exactly: two strings, then the active state,
            // then the connect state. Swapping any pair would quietly put values into the wrong
            // fields, since both strings and both ints have the same wire type.
            String deviceName = source.readString();
            String deviceIdentify = source.readString();
            int deviceActiveState = source.readInt();
            int deviceConnectState = source.readInt();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceName(deviceName);
            deviceInfo.setDeviceIdentify(deviceIdentify);
            deviceInfo.setDeviceActiveState(deviceActiveState);
            deviceInfo.setDeviceConnectState(deviceConnectState);
            return deviceInfo;
        }
    };

    /**
     * 设备名称
     */
    private String mDeviceName = "";

    /**
     * 设备标识
     */
    private String mDeviceIdentify = "";

    /**
     * 设备激活状态
     */
    private int mDeviceActiveState = 0;

    /**
     * 设备连接状态
     */
    private int mDeviceConnectState = 0;

    /**
     * No check is made, so a null name is stored as given, and writeString and readString carry
     * that null across unchanged.
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceIdentify(String deviceIdentify) {
        mDeviceIdentify = deviceIdentify;
    }

    public String getDeviceIdentify() {
        return mDeviceIdentify;
    }

    public void setDeviceActiveState(int deviceActiveState) {
        mDeviceActiveState = deviceActiveState;
    }

    public int getDeviceActiveState() {
        return mDeviceActiveState;
    }

    public void setDeviceConnectState(int deviceConnectState) {
        mDeviceConnectState = deviceConnectState;
    }

    public int getDeviceConnectState() {
        return mDeviceConnectState;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors; the fields are only strings and ints.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceIdentify);
        dest.writeInt(mDeviceActiveState);
        dest.writeInt(mDeviceConnectState);
    }
}
