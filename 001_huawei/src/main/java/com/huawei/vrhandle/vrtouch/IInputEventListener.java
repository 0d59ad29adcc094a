/*
 * Defines a Binder callback through which another process pushes pointer events, key events, a
 * screen-fold flag and a fold display mode to a listener. Stub is the receiving side: a subclass
 * implements the four callbacks, and onTransact unpacks each incoming parcel and dispatches it by
 * transaction code. Proxy is the sending side: each method writes the interface token and
 * arguments into a parcel and sends it with FLAG_ONEWAY, so the caller does not wait for the
 * listener to run. asInterface chooses between a local object and a Proxy for a given binder.
 */
package com.huawei.vrhandle.vrtouch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IInputEventListener extends IInterface {

    void onPointerEvent(MotionEvent event) throws RemoteException;

    void onKeyEvent(KeyEvent event) throws RemoteException;

    void onScreenMode(boolean isFoldedScreen) throws RemoteException;

    void onFoldDisplayMode(int foldDisplayMode) throws RemoteException;

    abstract class Stub extends Binder implements IInputEventListener {
        private static final String DESCRIPTOR = "com.huawei.vrhandle.vrtouch.IInputEventListener";

        /**
         * Proxy sends these constants and onTransact matches on them, so a peer process must use
         * identical numbers for its calls to reach the intended method.
         */
        static final int TRANSACTION_onPointerEvent = 1;

        static final int TRANSACTION_onKeyEvent = 2;

        static final int TRANSACTION_onScreenMode = 3;

        static final int TRANSACTION_onFoldDisplayMode = 4;

        /**
         * Registering the descriptor lets queryLocalInterface return this object when the binder
         * is used inside its own process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process, and otherwise a new Proxy that forwards calls across processes.
         */
        public static IInputEventListener asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IInputEventListener)
                return (IInputEventListener)iin;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token written by the proxy. Codes must match the
         * ones the proxy passes to transact. No reply is written, since all calls are one-way.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean isFold;
            switch (code) {
                case TRANSACTION_onFoldDisplayMode:
                    data.enforceInterface(DESCRIPTOR);
                    onFoldDisplayMode(data.readInt());
                    return true;
                case TRANSACTION_onScreenMode:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true; Proxy writes 1 or 0.
                    isFold = (data.readInt() != 0);
                    onScreenMode(isFold);
                    return true;
                case TRANSACTION_onKeyEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int flags presence. A 0 means the sender passed null, so null is
                    // delivered without reading an event body.
                    KeyEvent keyEvent = (0 != data.readInt()) ? KeyEvent.CREATOR.createFromParcel(data) : null;
                    onKeyEvent(keyEvent);
                    return true;
                case TRANSACTION_onPointerEvent:
                    data.enforceInterface(DESCRIPTOR);
                    MotionEvent motionEvent = (0 != data.readInt()) ? MotionEvent.CREATOR.createFromParcel(data) : null;
                    onPointerEvent(motionEvent);
                    return true;
                // Answers a peer asking for the interface name; any code not listed falls through
                // to Binder's default handling.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IInputEventListener {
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
             * Writes 1 followed by the event, or only 0 for null. onTransact reads that marker to
             * decide whether to rebuild an event, so both sides must keep this order.
             */
            public void onPointerEvent(MotionEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onPointerEvent, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            public void onKeyEvent(KeyEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onKeyEvent, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onScreenMode(boolean isFoldedScreen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isFoldedScreen ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_onScreenMode, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onFoldDisplayMode(int foldDisplayMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(foldDisplayMode);
                    this.mRemote.transact(Stub.TRANSACTION_onFoldDisplayMode, _data, null, Stub.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
