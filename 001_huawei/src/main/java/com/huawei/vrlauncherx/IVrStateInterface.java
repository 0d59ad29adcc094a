package com.huawei.vrlauncherx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder contract with one call, sent as transaction code 1.
 */
public interface IVrStateInterface extends IInterface
{

    public abstract Map queryVrStateByParams(Map map)
        throws RemoteException;

    public static abstract class Stub extends Binder implements IVrStateInterface
    {

        /**
         * Null gives null. A binder in this process returns the object itself; otherwise a Proxy
         * does the parceling.
         */
        public static IVrStateInterface asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.huawei.vrlauncherx.IVrStateInterface");
            if(iinterface != null && (iinterface instanceof IVrStateInterface))
                return (IVrStateInterface)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case 1598968902: 
                parcel1.writeString("com.huawei.vrlauncherx.IVrStateInterface");
                return true;

            case 1: // '\001'
                // The call is rejected unless the caller wrote this same descriptor token first.
                parcel.enforceInterface("com.huawei.vrlauncherx.IVrStateInterface");
                Map map = queryVrStateByParams(parcel.readHashMap(getClass().getClassLoader()));
                // Written before the map, because the caller's readException reads this header
                // first.
                parcel1.writeNoException();
                parcel1.writeMap(map);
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
                return "com.huawei.vrlauncherx.IVrStateInterface";
            }

            public Map queryVrStateByParams(Map map)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                Map map1;
                try
                {
                    parcel.writeInterfaceToken("com.huawei.vrlauncherx.IVrStateInterface");
                    parcel.writeMap(map);
                    // Blocks until the remote side replies. Flags 0 mean this is not a one-way
                    // call.
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    map1 = parcel1.readHashMap(getClass().getClassLoader());
                }
                finally
                {
                    // Recycled in finally, so the parcels are released even if the call throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
                return map1;
            }

            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

        private static final String DESCRIPTOR = "com.huawei.vrlauncherx.IVrStateInterface";
        /**
         * Must match the case label in onTransact.
         */
        static final int TRANSACTION_queryVrStateByParams = 1;

        public Stub()
        {
            attachInterface(this, "com.huawei.vrlauncherx.IVrStateInterface");
        }
    }

}
