/*
 * Defines a synchronous Binder service with seven calls: registering and removing an
 * IInputEventListener, getting and setting two boolean flags (controller mode and display power
 * status), and recoverBrightness, which takes and returns nothing. Proxy writes the interface
 * token and arguments, then calls transact with flags 0, so the caller blocks until the service
 * replies; it then reads back any exception and the result. Stub.onTransact does the reverse in
 * the service process: it calls the subclass's method, then writes a no-exception marker followed
 * by any return value. Listeners cross as binders, so the service side holds a handle through
 * which it can call back into the client's IInputEventListener.
 */
package com.huawei.vrhandle.vrtouch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVrTouchManager extends IInterface {

    void registerPhoneEventListener(IInputEventListener listener) throws RemoteException ;

    void unregisterPhoneEventListener(IInputEventListener listener) throws RemoteException ;

    boolean getPhoneControllerMode() throws RemoteException ;

    void setPhoneControllerMode(boolean enable) throws RemoteException ;

    void setDisplayPowerStatus(boolean isHoldingPage) throws RemoteException ;

    boolean getDisplayPowerStatus() throws RemoteException ;

    void recoverBrightness() throws RemoteException ;

    abstract class Stub extends Binder implements IVrTouchManager {
        private static final String DESCRIPTOR = "com.huawei.vrhandle.vrtouch.IVrTouchManager";

        /**
         * Transaction codes, shared by the stub and the proxy.
         */
        static final int TRANSACTION_registerPhoneEventListener = 1;

        static final int TRANSACTION_unregisterPhoneEventListener = 2;

        static final int TRANSACTION_getPhoneControllerMode = 3;

        static final int TRANSACTION_setPhoneControllerMode = 4;

        static final int TRANSACTION_setDisplayPowerStatus = 5;

        static final int TRANSACTION_getDisplayPowerStatus = 6;

        static final int TRANSACTION_recoverBrightness = 7;

        /**
         * Attaching the descriptor lets asInterface hand this object back directly to callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder is cast and returned, and any other
         * binder is wrapped in a new Proxy.
         */
        public static IVrTouchManager asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVrTouchManager)
                return (IVrTouchManager)iin;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These locals are shared by the cases below; each case assigns the ones it uses
            // before reading them.
            boolean value, displayPowerStatus, phoneControllerMode;
            IInputEventListener listener;
            switch (code) {
                case TRANSACTION_recoverBrightness:
                    data.enforceInterface(DESCRIPTOR);
                    recoverBrightness();
                    // writeNoException must come before any result, because Proxy calls
                    // readException first, and that call consumes this marker before a value is
                    // read.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDisplayPowerStatus:
                    data.enforceInterface(DESCRIPTOR);
                    displayPowerStatus = getDisplayPowerStatus();
                    reply.writeNoException();
                    // Booleans are returned as 1 or 0, and Proxy decodes any nonzero value as
                    // true.
                    reply.writeInt(displayPowerStatus ? 1 : 0);
                    return true;
                case TRANSACTION_setDisplayPowerStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int from the caller means true.
                    value = (data.readInt() != 0);
                    setDisplayPowerStatus(value);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPhoneControllerMode:
                    data.enforceInterface(DESCRIPTOR);
                    value = (data.readInt() != 0);
                    setPhoneControllerMode(value);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPhoneControllerMode:
                    data.enforceInterface(DESCRIPTOR);
                    phoneControllerMode = getPhoneControllerMode();
                    reply.writeNoException();
                    reply.writeInt(phoneControllerMode ? 1 : 0);
                    return true;
                case TRANSACTION_unregisterPhoneEventListener:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the caller's listener binder. asInterface turns it
                    // into a Proxy when it comes from another process, or the caller's own object
                    // when it is local, and null stays null. Because each call builds a new Proxy
                    // for a remote listener, matching this one against a registered listener needs
                    // an asBinder() comparison rather than object identity.
                    listener = IInputEventListener.Stub.asInterface(data.readStrongBinder());
                    unregisterPhoneEventListener(listener);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerPhoneEventListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener is decoded exactly as for unregister, so a remote caller is
                    // represented here by a Proxy.
                    listener = IInputEventListener.Stub.asInterface(data.readStrongBinder());
                    registerPhoneEventListener(listener);
                    reply.writeNoException();
                    return true;
                // Returns the interface name to a peer that asks; unknown codes go to Binder's
                // default handler.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVrTouchManager {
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

            /**
             * A null listener is sent as a null binder rather than rejected, so the service side
             * then receives null from asInterface.
             */
            public void registerPhoneEventListener(IInputEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerPhoneEventListener, _data, _reply, 0);
                    // Rethrows in this process an exception that the service wrote into the reply;
                    // otherwise it consumes the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even if
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterPhoneEventListener(IInputEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterPhoneEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean getPhoneControllerMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getPhoneControllerMode, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, so this int is the result and not the marker; 0
                    // means false and any other value means true.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setPhoneControllerMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans cross as 1 or 0, matching the nonzero test in onTransact.
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setPhoneControllerMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setDisplayPowerStatus(boolean isHoldingPage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isHoldingPage ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setDisplayPowerStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean getDisplayPowerStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getDisplayPowerStatus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void recoverBrightness() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments are sent and no value comes back, yet the call still waits for
                    // the reply, so an exception raised on the service side reaches the caller.
                    this.mRemote.transact(Stub.TRANSACTION_recoverBrightness, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
