/*
 * Defines a Binder interface with three calls: two send a Map and get a Map back, and one sends a
 * String. It also holds the Stub and Proxy that carry these calls between processes. A caller gets
 * an object from Stub.asInterface, which is a Proxy when the implementation lives in another
 * process. The Proxy writes the descriptor token and the arguments into a Parcel and transacts
 * with a numeric code. The receiving Stub's onTransact checks the token, reads the values back in
 * the same order, calls the implementation and writes the result into the reply.
 */
package com.huawei.vrinstaller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface VrParamsProviderInterface extends IInterface
{

    public abstract Map queryThermalParams(Map map)
        throws RemoteException;

    public abstract Map sendCommand(Map map)
        throws RemoteException;

    public abstract void reportData(String report)
        throws RemoteException;
    public static abstract class Stub extends Binder implements VrParamsProviderInterface
    {

        /**
         * Returns null for a null binder. If the binder is in this process and the Stub
         * constructor registered it under the same descriptor, the implementation is returned
         * directly and calls skip parceling; otherwise every call goes through a new Proxy.
         */
        public static VrParamsProviderInterface asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof VrParamsProviderInterface))
                return (VrParamsProviderInterface)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // Each case must read arguments in exactly the order the matching Proxy method wrote
            // them. Codes not listed here fall through to Binder's own handling.
            switch(code)
            {
            default:
                return super.onTransact(code, data, reply, flags);

            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_queryThermalParams:
                // enforceInterface consumes the token that the Proxy writes first and throws if
                // the token names another interface.
                data.enforceInterface(DESCRIPTOR);
                Map thermalParams = queryThermalParams(data.readHashMap(getClass().getClassLoader()));
                // The no-exception status is written before the result so that the Proxy's
                // readException finds it ahead of the map.
                reply.writeNoException();
                reply.writeMap(thermalParams);
                return true;

            case TRANSACTION_sendCommand:
                data.enforceInterface(DESCRIPTOR);
                Map commandResult = sendCommand(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                reply.writeMap(commandResult);
                return true;
            case TRANSACTION_reportData:
                data.enforceInterface(DESCRIPTOR);
                reportData(data.readString());
                reply.writeNoException();
                return true;
            }
        }
        
       private static class Proxy
            implements VrParamsProviderInterface
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public Map queryThermalParams(Map map)
                throws RemoteException
            {
                // Both parcels come from a pool and are recycled in the finally block, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(map);
                    // Flag 0 makes this a two-way call, so the thread blocks until the remote
                    // onTransact has filled the reply.
                    mRemote.transact(TRANSACTION_queryThermalParams, data, reply, 0);
                    // Rethrows any exception the remote side wrote in place of the no-exception
                    // status, before any map is read.
                    reply.readException();
                    result = reply.readHashMap(getClass().getClassLoader());
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public Map sendCommand(Map map)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(map);
                    mRemote.transact(TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                    result = reply.readHashMap(getClass().getClassLoader());
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            public void reportData(String report)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(report);
                    // Nothing is returned, but the call is still two-way, so the caller waits for
                    // the remote method to finish and receives its exceptions.
                    mRemote.transact(TRANSACTION_reportData, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

        private static final String DESCRIPTOR = "com.huawei.vrinstaller.VrParamsProviderInterface";
        /**
         * These codes are the contract between Proxy and Stub, and both sides must use the same
         * number for the same method.
         */
        static final int TRANSACTION_queryThermalParams = 1;
        static final int TRANSACTION_sendCommand = 2;
        static final int TRANSACTION_reportData = 3;
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return the local
            // implementation in asInterface.
            attachInterface(this, DESCRIPTOR);
        }

    }

}
