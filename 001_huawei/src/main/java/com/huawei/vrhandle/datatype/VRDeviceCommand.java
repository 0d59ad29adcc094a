/*
 * Wraps one device command for Binder transport as a Parcelable: a target identifier, a byte
 * payload, an ack flag, an encrypt flag, a priority, and numeric type, service and command codes.
 * The payload is copied on both set and get, so callers never share the internal array.
 * writeToParcel and CREATOR.createFromParcel together define the wire layout, in this order:
 * identifier, payload length, payload bytes if the length is positive, priority, two flag bytes,
 * then three ints.
 */
package com.huawei.vrhandle.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * VR服务命令封装类
 */
public class VRDeviceCommand implements Parcelable {
    public static final Creator<VRDeviceCommand> CREATOR = new Creator<VRDeviceCommand>() {
        @Override
        public VRDeviceCommand[] newArray(int size) {
            return new VRDeviceCommand[size];
        }

        @Override
        public VRDeviceCommand createFromParcel(Parcel source) {
            // The length prefix decides whether an array follows. A value of 0 or less means no
            // bytes were written, so the payload stays null and no array read is attempted. For
            // example, a 3-byte payload arrives as 3 followed by the array, while a null or empty
            // one arrives as 0 alone.
            String identify = source.readString();
            int dataLen = source.readInt();
            byte[] dataContent = null;
            if (dataLen > 0) {
                dataContent = new byte[dataLen];
                source.readByteArray(dataContent);
            }
            int priority = source.readInt();
            // Each boolean travels as a single byte, and any nonzero byte reads as true, matching
            // the 1 or 0 written by writeToParcel.
            boolean needAck = source.readByte() != 0;
            boolean needEncrypt = source.readByte() != 0;
            int commandType = source.readInt();
            int serviceID = source.readInt();
            int commandID = source.readInt();

            VRDeviceCommand command = new VRDeviceCommand();
            command.setIdentify(identify);
            // The length read from the parcel is stored as is, so for data written by
            // writeToParcel it equals the payload size.
            command.setDataLen(dataLen);
            command.setDataContent(dataContent);
            command.setPriority(priority);
            command.setNeedAck(needAck);
            command.setNeedEncrypt(needEncrypt);
            command.setCommandType(commandType);
            command.setServiceID(serviceID);
            command.setCommandID(commandID);
            return command;
        }
    };

    /**
     * 设备ID
     */
    private String mIdentify;

    /**
     * 数据长度
     */
    private int mDataLen;

    /**
     * 数据内容
     */
    private byte[] mDataContent;

    /**
     * 指令优先级
     */
    private int mPriority;

    /**
     * 是否需要应答
     */
    private boolean mNeedAck;

    /**
     * 是否需要加密
     */
    private boolean mNeedEncrypt;

    /**
     * 指令类型，默认为1
     */
    private int mCommandType = 1;

    /**
     * 服务类型
     */
    private int mServiceID = 0;

    /**
     * 命令ID
     */
    private int mCommandID = 0;

    public void setIdentify(String identify) {
        mIdentify = identify;
    }

    public String getIdentify() {
        return mIdentify;
    }

    /**
     * Stored as given and kept separate from mDataContent, so on the sending side getDataLen can
     * differ from getDataContent().length.
     */
    public void setDataLen(int dataLen) {
        mDataLen = dataLen;
    }

    public int getDataLen() {
        return mDataLen;
    }

    /**
     * A null argument leaves any earlier payload in place rather than clearing it. A non-null one
     * is copied, so later changes to the caller's array do not reach this command.
     */
    public void setDataContent(byte[] dataContent) {
        if (dataContent != null) {
            mDataContent = Arrays.copyOf(dataContent, dataContent.length);
        }
    }

    /**
     * Returns a fresh copy on each call, so edits to the result never alter the stored payload.
     * Returns null when no payload was ever set.
     */
    public byte[] getDataContent() {
        if (mDataContent != null) {
            return Arrays.copyOf(mDataContent, mDataContent.length);
        } else {
            return null;
        }
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setNeedAck(boolean needAck) {
        mNeedAck = needAck;
    }

    public boolean getNeedAck() {
        return mNeedAck;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        mNeedEncrypt = needEncrypt;
    }

    public boolean getNeedEncrypt() {
        return mNeedEncrypt;
    }

    public void setCommandType(int commandType) {
        mCommandType = commandType;
    }

    public int getCommandType() {
        return mCommandType;
    }

    public void setServiceID(int serviceId) {
        mServiceID = serviceId;
    }

    public int getServiceID() {
        return mServiceID;
    }

    public void setCommandID(int commandId) {
        mCommandID = commandId;
    }

    public int getCommandID() {
        return mCommandID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdentify);
        // The order must mirror createFromParcel. The length written is the payload's own, and
        // the array follows only when that length is positive, which is how the reader decides
        // whether to read it.
        int dataLen = (mDataContent != null) ? mDataContent.length : 0;
        dest.writeInt(dataLen);
        if (dataLen > 0) {
            dest.writeByteArray(mDataContent);
        }
        dest.writeInt(mPriority);
        dest.writeByte((byte) (mNeedAck ? 1 : 0));
        dest.writeByte((byte) (mNeedEncrypt ? 1 : 0));
        dest.writeInt(mCommandType);
        dest.writeInt(mServiceID);
        dest.writeInt(mCommandID);
    }
}
