/*
 * Binder interface in the Stub/Proxy layout. Stub is the receiving side that calls land on, and
 * Proxy is the sending side a service uses when the listener lives in another process. Both sides
 * must agree on DESCRIPTOR, the transaction codes and the order of values in each parcel. The
 * device interfaces receive such a listener through registerListener and unregisterListener.
 */
package com.huawei.hwvrexternaldevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener that an external device service tells of each device state change.
 */
public interface DeviceStateChangedCallback extends IInterface {
    void onAvailableStateChanged(DeviceInfo deviceInfo) throws RemoteException;

    void onAppendValueChanged(String value) throws RemoteException;

    abstract class Stub extends Binder implements DeviceStateChangedCallback {
        private static final String DESCRIPTOR = "com.huawei.hwvrexternaldevice.DeviceStateChangedCallback";

        /**
         * Stub and Proxy both use these codes, so a change on one side alone makes calls reach the
         * wrong method or be rejected.
         */
        static final int TRANSACTION_onAvailableStateChanged = 1;

        static final int TRANSACTION_onAppendValueChanged = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can return it to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceStateChangedCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // In the same process the Stub itself is returned and calls skip marshalling;
            // otherwise a Proxy wraps the binder.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DeviceStateChangedCallback)
                return (DeviceStateChangedCallback)iin;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onAvailableStateChanged: {
                    // Throws SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a DeviceInfo follows: 0 means null, and any other
                    // value means one is read. This mirrors the write in Proxy.
                    DeviceInfo deviceInfo = (0 != data.readInt()) ? DeviceInfo.CREATOR.createFromParcel(data) : null;
                    onAvailableStateChanged(deviceInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppendValueChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String value = data.readString();
                    onAppendValueChanged(value);
                    reply.writeNoException();
                    return true;
                }
                // Answers the standard descriptor query so another process can check which
                // interface this binder implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DeviceStateChangedCallback {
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

            public void onAvailableStateChanged(DeviceInfo deviceInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 flag lets a null DeviceInfo cross the call, and the Stub reads the
                    // flag before the body.
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make a two-way call: the caller blocks until the listener returns,
                    // and readException rethrows an exception the listener reported.
                    this.mRemote.transact(Stub.TRANSACTION_onAvailableStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a pool and go back in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAppendValueChanged(String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    this.mRemote.transact(Stub.TRANSACTION_onAppendValueChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
