/*
 * Defines a Binder interface with one call that sends a Map of query parameters and returns a Map,
 * together with its Stub and Proxy. Stub.asInterface returns the local implementation in the same
 * process and a Proxy otherwise. The Proxy writes the descriptor token and the map, transacts with
 * code 1 and reads a map back. On the other side, the Stub's onTransact checks the token, calls
 * queryVrStateByParams, writes a no-exception status and then writes the result.
 */
package com.huawei.vrlauncherx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IVrStateInterface extends IInterface
{

    public abstract Map queryVrStateByParams(Map map)
        throws RemoteException;

    public static abstract class Stub extends Binder implements IVrStateInterface
    {

        public static IVrStateInterface asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof IVrStateInterface))
                return (IVrStateInterface)iinterface;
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
            switch(code)
            {
            default:
                return super.onTransact(code, data, reply, flags);

            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_queryVrStateByParams:
                data.enforceInterface(DESCRIPTOR);
                // The map is read with this class's class loader, which is used to rebuild any
                // Parcelable values it holds.
                Map result = queryVrStateByParams(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
        }

        private static class Proxy
            implements IVrStateInterface
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public Map queryVrStateByParams(Map map)
                throws RemoteException
            {
                // The parcels are recycled in finally so that they go back to the pool even if the
                // transaction fails.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(map);
                    mRemote.transact(TRANSACTION_queryVrStateByParams, data, reply, 0);
                    // Any exception thrown by the remote implementation is rethrown here, so the
                    // caller gets the exception instead of a map.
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

            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

        private static final String DESCRIPTOR = "com.huawei.vrlauncherx.IVrStateInterface";
        /**
         * This must match the code that the Stub's switch uses for this method.
         */
        static final int TRANSACTION_queryVrStateByParams = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }
    }

}
