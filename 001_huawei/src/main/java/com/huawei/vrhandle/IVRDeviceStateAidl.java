/*
 * Defines the binder contract through which a service tells a registered listener that a device's
 * connection state changed or that a data packet arrived. Stub is the receiving side: asInterface
 * hands back the local object when the binder lives in the same process and otherwise wraps it in
 * Proxy, and onTransact decodes each transaction code and calls the matching abstract method.
 * Proxy is the sending side: it writes the interface token and the arguments in exactly the order
 * onTransact reads them, then blocks for the reply. The transaction numbers and the field order
 * must stay the same on both sides.
 */
package com.huawei.vrhandle;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.vrhandle.datatype.DeviceInfo;

/**
 * Callback of the VR handle app for connection state changes and received data.
 */
public interface IVRDeviceStateAidl extends IInterface {
    void onDeviceConnectionStateChanged(DeviceInfo deviceInfo, int state) throws RemoteException;

    /**
     * len travels as its own int next to packet, so the receiver gets both values exactly as the
     * caller passed them.
     */
    void onDataReceived(DeviceInfo deviceInfo, int len, byte[] packet, int deviceType) throws RemoteException;

    abstract class Stub extends Binder implements IVRDeviceStateAidl {
        /**
         * Written first into every request and checked by enforceInterface on arrival, so a parcel
         * built for another interface is rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "com.huawei.vrhandle.IVRDeviceStateAidl";

        /**
         * Both sides must agree on these codes; renumbering either one would route a call to the
         * wrong method.
         */
        static final int TRANSACTION_onDeviceConnectionStateChanged = 1;

        static final int TRANSACTION_onDataReceived = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
            // in-process callers skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRDeviceStateAidl asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps an unrelated local interface that happens to share the
            // descriptor from being cast.
            if (iin != null && iin instanceof IVRDeviceStateAidl)
                return (IVRDeviceStateAidl)iin;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onDeviceConnectionStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag written by Proxy: 0 means null was sent,
                    // and any other value means a DeviceInfo follows.
                    DeviceInfo deviceInfo = (0 != data.readInt()) ? DeviceInfo.CREATOR.createFromParcel(data) : null;
                    int state = data.readInt();
                    onDeviceConnectionStateChanged(deviceInfo, state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    DeviceInfo deviceInfo = (0 != data.readInt()) ? DeviceInfo.CREATOR.createFromParcel(data) : null;
                    int len = data.readInt();
                    // createByteArray reads the length prefix and then the bytes, and gives null
                    // when null was written.
                    byte[] packet = data.createByteArray();
                    int deviceType = data.readInt();
                    onDataReceived(deviceInfo, len, packet, deviceType);
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's descriptor query, which is how a remote side learns
                // which interface this binder serves.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not handled above go to Binder, which serves the system transactions and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRDeviceStateAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onDeviceConnectionStateChanged(DeviceInfo deviceInfo, int state) throws RemoteException {
                // The parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(state);
                    // Flags 0 makes this a two-way call: the thread blocks until the remote
                    // onTransact returns.
                    this.mRemote.transact(Stub.TRANSACTION_onDeviceConnectionStateChanged, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply in place of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDataReceived(DeviceInfo deviceInfo, int len, byte[] packet, int deviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(len);
                    _data.writeByteArray(packet);
                    _data.writeInt(deviceType);
                    this.mRemote.transact(Stub.TRANSACTION_onDataReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
