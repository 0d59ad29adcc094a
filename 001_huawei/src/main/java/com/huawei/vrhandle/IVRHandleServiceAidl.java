/*
 * Defines the binder contract of a service that lists the devices in use, returns a controller's
 * raw packet by index, stores and reads string values by key, adjusts the system volume by a mode,
 * and registers an IVRDeviceStateAidl listener. It uses the same Stub and Proxy pairing as that
 * listener interface: Proxy parcels the arguments under this interface's token, and onTransact
 * unpacks them in the same order, calls the abstract method, then writes the no-exception header
 * followed by any result. registerDeviceStateCallBack links the two contracts: the listener's
 * binder crosses the process boundary and is turned back into an IVRDeviceStateAidl, which the
 * service can later call.
 */
package com.huawei.vrhandle;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.vrhandle.datatype.DeviceInfo;

import java.util.List;

/**
 * Service interface of the VR handle app: its devices, the raw controller packet, SDK values,
 * system volume and device-state callbacks.
 */
public interface IVRHandleServiceAidl extends IInterface {
    /**
     * A null list is carried as null across the call, and a non-null one arrives as a new list
     * built from DeviceInfo.CREATOR.
     */
    List<DeviceInfo> getUsedDeviceList() throws RemoteException;

    /**
     * Gives the 20-byte raw packet of the controller at index.
     */
    byte[] getControllerData(int index) throws RemoteException;

    /**
     * type, key and value are passed through unchanged; any meaning they carry belongs to the
     * implementing service.
     */
    void setVRSDKValue(int type, String key, String value) throws RemoteException;

    String getVRSDKValue(String key) throws RemoteException;

    void adjustSystemVolumeByVRHandle(int mode) throws RemoteException;

    /**
     * Registers a listener for later calls. Nothing in this contract unregisters it.
     */
    void registerDeviceStateCallBack(IVRDeviceStateAidl callback, int deviceType) throws RemoteException;

    abstract class Stub extends Binder implements IVRHandleServiceAidl {
        /**
         * Differs from the listener's descriptor, so each stub rejects requests that were built
         * for the other interface.
         */
        private static final String DESCRIPTOR = "com.huawei.vrhandle.IVRHandleServiceAidl";

        /**
         * Codes 1 to 6 follow the method order. Proxy and onTransact must use the same number for
         * each method, or calls land on the wrong method.
         */
        static final int TRANSACTION_getUsedDeviceList = 1;

        static final int TRANSACTION_getControllerData = 2;

        static final int TRANSACTION_setVRSDKValue = 3;

        static final int TRANSACTION_getVRSDKValue = 4;

        static final int TRANSACTION_adjustSystemVolumeByVRHandle = 5;

        static final int TRANSACTION_registerDeviceStateCallBack = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRHandleServiceAidl asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRHandleServiceAidl)
                return (IVRHandleServiceAidl)iin;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getUsedDeviceList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DeviceInfo> result = getUsedDeviceList();
                    // The exception header must come before the result, because Proxy calls
                    // readException first and only then reads the list.
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getControllerData: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    byte[] result = getControllerData(index);
                    reply.writeNoException();
                    // The array is sent with a length prefix, so the proxy rebuilds it at whatever
                    // size the implementation returned, including null.
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_setVRSDKValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // key and value are read in the order Proxy writes them. Swapping the order on
                    // one side only would silently swap the two strings.
                    String key = data.readString();
                    String value = data.readString();
                    setVRSDKValue(type, key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVRSDKValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String result = getVRSDKValue(key);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_adjustSystemVolumeByVRHandle: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    adjustSystemVolumeByVRHandle(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerDeviceStateCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null callback, because asInterface returns null for
                    // null. A listener in the same process comes back as the listener object
                    // itself, not as a Proxy.
                    IVRDeviceStateAidl callback = IVRDeviceStateAidl.Stub.asInterface(data.readStrongBinder());
                    int deviceType = data.readInt();
                    registerDeviceStateCallBack(callback, deviceType);
                    reply.writeNoException();
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRHandleServiceAidl {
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

            public List<DeviceInfo> getUsedDeviceList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getUsedDeviceList, _data, _reply, 0);
                    _reply.readException();
                    // The list is decoded only after readException succeeds, so a remote failure
                    // surfaces as an exception and not as a half-read list.
                    return _reply.createTypedArrayList(DeviceInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] getControllerData(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    this.mRemote.transact(Stub.TRANSACTION_getControllerData, _data, _reply, 0);
                    _reply.readException();
                    // Returns a fresh array decoded from the reply, not shared with the service's
                    // own buffer.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setVRSDKValue(int type, String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(key);
                    _data.writeString(value);
                    this.mRemote.transact(Stub.TRANSACTION_setVRSDKValue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getVRSDKValue(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so a null key reaches the service as null.
                    _data.writeString(key);
                    this.mRemote.transact(Stub.TRANSACTION_getVRSDKValue, _data, _reply, 0);
                    _reply.readException();
                    // The string is read after the exception header, matching the order onTransact
                    // writes them.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void adjustSystemVolumeByVRHandle(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_adjustSystemVolumeByVRHandle, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerDeviceStateCallBack(IVRDeviceStateAidl callback, int deviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the stub turns back into a
                    // null callback.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // deviceType follows the binder, matching the read order in onTransact.
                    _data.writeInt(deviceType);
                    this.mRemote.transact(Stub.TRANSACTION_registerDeviceStateCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
