/*
 * Holds the values of one external device in a Parcelable: name, identifier, index, state, type
 * and degrees of freedom. writeToParcel writes the two strings and then the four ints in a fixed
 * order. CREATOR reads them back in that same order and fills a fresh object through the setters.
 * Both sides must change together, because swapping any two ints would mix fields without any
 * error.
 */
package com.huawei.hwvrexternaldevice;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }

        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            // The read order mirrors writeToParcel exactly: name, identifier, index, state, type,
            // then degrees of freedom as the last int.
            String deviceName = source.readString();
            String deviceIdentify = source.readString();
            int deviceIndex = source.readInt();
            int deviceState = source.readInt();
            int deviceType = source.readInt();
            int freeDegree = source.readInt();
            DeviceInfo entity = new DeviceInfo();
            entity.setDeviceName(deviceName);
            entity.setDeviceIdentify(deviceIdentify);
            entity.setDeviceIndex(deviceIndex);
            entity.setDeviceState(deviceState);
            entity.setDeviceType(deviceType);
            entity.setDegreesOfFreedom(freeDegree);
            return entity;
        }
    };
    /**
     * An object made with no setters called carries empty strings and zeros, and it parcels them
     * as they are.
     */
    private int mDeviceType = 0;
    private String mDeviceName = "";
    private String mDeviceIdentify = "";
    private int mDeviceIndex = 0;
    private int mDeviceState = 0;
    private int mFreeDegree = 0;

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    public void setDeviceIdentify(String deviceIdentify) {
        this.mDeviceIdentify = deviceIdentify;
    }

    public String getDeviceIdentify() {
        return this.mDeviceIdentify;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.mDeviceIndex = deviceIndex;
    }

    public int getDeviceIndex() {
        return this.mDeviceIndex;
    }

    public void setDeviceState(int deviceState) {
        this.mDeviceState = deviceState;
    }

    public int getDeviceState() {
        return this.mDeviceState;
    }

    public void setDeviceType(int type) {
        this.mDeviceType = type;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    /**
     * Stored in mFreeDegree, the last int written to the parcel.
     */
    public void setDegreesOfFreedom(int degree) {
        this.mFreeDegree = degree;
    }

    public int getDegreesOfFreedom() {
        return this.mFreeDegree;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The setters accept null, and Parcel.writeString stores null, which readString gives back
        // as null.
        parcel.writeString(this.mDeviceName);
        parcel.writeString(this.mDeviceIdentify);
        parcel.writeInt(this.mDeviceIndex);
        parcel.writeInt(this.mDeviceState);
        parcel.writeInt(this.mDeviceType);
        parcel.writeInt(this.mFreeDegree);
    }
}
