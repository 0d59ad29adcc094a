/*
 * Binder contract for a sports device service, built like IHWVRInteractiveDevice but with
 * getMovingCount and getButtonStatus in place of getControllerData. The codes after
 * unregisterListener are therefore shifted, and getPosture is 6 here. A client wraps the service
 * binder with Stub.asInterface and calls the Proxy, which marshals the token and arguments and
 * blocks on transact. The service extends Stub, whose onTransact checks the token, unmarshals in
 * the same order and writes the result. The names and signatures of the first three methods match
 * the other device interface, which is what lets ServiceSharedMethod reach them by reflection.
 */
package com.huawei.hwvrexternaldevice.sports;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hwvrexternaldevice.DeviceInfo;
import com.huawei.hwvrexternaldevice.DeviceStateChangedCallback;
import com.huawei.hwvrexternaldevice.Posture;

import java.util.List;

/**
 * Service interface of a sports device app.
 */
public interface IHWVRSportsDevice extends IInterface {
    /**
     * ServiceSharedMethod calls this by reflection and turns a null result into an empty list.
     */
    List<DeviceInfo> getCurrentDevices() throws RemoteException;

    void registerListener(DeviceStateChangedCallback callback) throws RemoteException;

    void unregisterListener(DeviceStateChangedCallback callback) throws RemoteException;

    int getMovingCount(int index) throws RemoteException;

    int getButtonStatus(int index, String name) throws RemoteException;

    Posture getPosture(int index, long time) throws RemoteException;

    int getBatteryLevel(int index) throws RemoteException;

    /**
     * vibTime is a long and vibStrength an int on the wire, and no units or range are fixed here.
     */
    void startVibrate(int index, long vibTime, int vibStrength) throws RemoteException;

    void setValue(int index, String key, String value) throws RemoteException;

    String getValue(int index, String key) throws RemoteException;

    abstract class Stub extends Binder implements IHWVRSportsDevice {
        private static final String DESCRIPTOR = "com.huawei.hwvrexternaldevice.sports.IHWVRSportsDevice";

        /**
         * Shared between Stub and Proxy, and both ends must use the same numbers, because the code
         * alone names the method in a transaction.
         */
        static final int TRANSACTION_getCurrentDevices = 1;

        static final int TRANSACTION_registerListener = 2;

        static final int TRANSACTION_unregisterListener = 3;

        static final int TRANSACTION_getMovingCount = 4;

        static final int TRANSACTION_getButtonStatus = 5;

        static final int TRANSACTION_getPosture = 6;

        static final int TRANSACTION_getBatteryLevel = 7;

        static final int TRANSACTION_startVibrate = 8;

        static final int TRANSACTION_setValue = 9;

        static final int TRANSACTION_getValue = 10;

        /**
         * attachInterface stores this object with DESCRIPTOR, which queryLocalInterface matches
         * for in-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWVRSportsDevice asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // A local match means caller and service share a process, and calls go straight to the
            // implementation without parcels.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IHWVRSportsDevice)
                return (IHWVRSportsDevice)iin;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs for each incoming call in the service process, and the return of true tells Binder
         * the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getCurrentDevices: {
                    // The token check comes first in every case, so a client of another interface
                    // fails here with SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    List<DeviceInfo> result = getCurrentDevices();
                    reply.writeNoException();
                    // A null list is written as length -1 and rebuilt as null by the Proxy.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder is wrapped by
                    // DeviceStateChangedCallback.Stub.asInterface: the listener itself in this
                    // process, otherwise a Proxy that transacts back to the client.
                    DeviceStateChangedCallback callback = DeviceStateChangedCallback.Stub.asInterface(data.readStrongBinder());
                    registerListener(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A remote listener is wrapped in a new Proxy here, a different object from
                    // the one passed to registerListener.
                    DeviceStateChangedCallback callback = DeviceStateChangedCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterListener(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMovingCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    int result = getMovingCount(index);
                    reply.writeNoException();
                    // The count is returned as a plain int, unchecked.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getButtonStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    // The button is named by a string, which may arrive null.
                    String name = data.readString();
                    int result = getButtonStatus(index, name);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPosture: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    // time is read as a long right after index, the order in which the Proxy for
                    // getPosture writes them.
                    long time = data.readLong();
                    Posture result = getPosture(index, time);
                    reply.writeNoException();
                    // A 1 before the Posture means present, and 0 means null.
                    if (result != null) {
                        reply.writeInt(1);
                        // Posture.writeToParcel ignores this flag.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getBatteryLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    int result = getBatteryLevel(index);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_startVibrate: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    long vibTime = data.readLong();
                    // Read as int, long, int, matching the writes in the Proxy for startVibrate.
                    int vibStrength = data.readInt();
                    startVibrate(index, vibTime, vibStrength);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    String key = data.readString();
                    String value = data.readString();
                    setValue(index, key, value);
                    // Nothing goes back but the no-exception marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    String key = data.readString();
                    String result = getValue(index, key);
                    reply.writeNoException();
                    // A null result survives as null through writeString and readString.
                    reply.writeString(result);
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not listed go to Binder's own onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHWVRSportsDevice {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                // Keeps the service binder, and every call transacts on it.
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // The wrapped remote binder, not the proxy, is what asBinder gives.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public List<DeviceInfo> getCurrentDevices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The token is written first, and transact with flags 0 blocks until the
                    // service replies.
                    this.mRemote.transact(Stub.TRANSACTION_getCurrentDevices, _data, _reply, 0);
                    // Rethrows an exception the service reported before any result is read.
                    _reply.readException();
                    return _reply.createTypedArrayList(DeviceInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    // Both pooled parcels go back in finally, also when the call throws.
                    _data.recycle();
                }
            }

            public void registerListener(DeviceStateChangedCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder, or null for a null callback.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterListener(DeviceStateChangedCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Given the same callback object, this sends the same binder registerListener
                    // sent, since both take it from asBinder.
                    this.mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getMovingCount(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    this.mRemote.transact(Stub.TRANSACTION_getMovingCount, _data, _reply, 0);
                    // readException has to come before readInt, because the reply starts with the
                    // exception header.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getButtonStatus(int index, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    // Written after index, the order in which onTransact reads them.
                    _data.writeString(name);
                    this.mRemote.transact(Stub.TRANSACTION_getButtonStatus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Posture getPosture(int index, long time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeLong(time);
                    this.mRemote.transact(Stub.TRANSACTION_getPosture, _data, _reply, 0);
                    _reply.readException();
                    // The flag int decides between null and a Posture read by CREATOR, which
                    // expects arrays of 4, 3, 3 and 3 floats.
                    return (0 != _reply.readInt()) ? Posture.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getBatteryLevel(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    this.mRemote.transact(Stub.TRANSACTION_getBatteryLevel, _data, _reply, 0);
                    _reply.readException();
                    // The battery level is passed through as the service returns it.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startVibrate(int index, long vibTime, int vibStrength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeLong(vibTime);
                    // Strength follows time, and swapping the writes would make the service side
                    // misread both.
                    _data.writeInt(vibStrength);
                    this.mRemote.transact(Stub.TRANSACTION_startVibrate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setValue(int index, String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeString(key);
                    // Key then value, and either may be null.
                    _data.writeString(value);
                    this.mRemote.transact(Stub.TRANSACTION_setValue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getValue(int index, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeString(key);
                    this.mRemote.transact(Stub.TRANSACTION_getValue, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service returned null for this key.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
