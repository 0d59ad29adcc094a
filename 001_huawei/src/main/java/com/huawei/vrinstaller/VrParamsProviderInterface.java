package com.huawei.vrinstaller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder contract whose methods travel as transaction codes 1 to 3. Stub and Proxy must agree on
 * every code and on the argument order, or calls reach the wrong method.
 */
public interface VrParamsProviderInterface extends IInterface
{

    public abstract Map queryThermalParams(Map map)
        throws RemoteException;

    public abstract Map sendCommand(Map map)
        throws RemoteException;

    public abstract void reportData(String s)
        throws RemoteException;
    public static abstract class Stub extends Binder implements VrParamsProviderInterface
    {

        /**
         * In-process binders return the local object, so calls skip parceling. Any other binder is
         * wrapped in a Proxy. Null in gives null out.
         */
        public static VrParamsProviderInterface asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.huawei.vrinstaller.VrParamsProviderInterface");
            if(iinterface != null && (iinterface instanceof VrParamsProviderInterface))
                return (VrParamsProviderInterface)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case must read arguments in the order and types the Proxy wrote them. It must also
         * write the no-exception header before any result, because the caller reads that header
         * first.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case 1598968902: 
                parcel1.writeString("com.huawei.vrinstaller.VrParamsProviderInterface");
                return true;

            case 1: // '\001'
                parcel.enforceInterface("com.huawei.vrinstaller.VrParamsProviderInterface");
                Map map = queryThermalParams(parcel.readHashMap(getClass().getClassLoader()));
                parcel1.writeNoException();
                parcel1.writeMap(map);
                return true;

            case 2: // '\002'
                parcel.enforceInterface("com.huawei.vrinstaller.VrParamsProviderInterface");
                Map map1 = sendCommand(parcel.readHashMap(getClass().getClassLoader()));
                parcel1.writeNoException();
                parcel1.writeMap(map1);
                return true;
            case 3: // '\003'
                parcel.enforceInterface("com.huawei.vrinstaller.VrParamsProviderInterface");
                reportData(parcel.readString());
                parcel1.writeNoException();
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
                return "com.huawei.vrinstaller.VrParamsProviderInterface";
            }

            public Map queryThermalParams(Map map)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                Map map1;
                try
                {
                    // Must be written first. On the receiving side, enforceInterface checks this
                    // token before reading anything else.
                    parcel.writeInterfaceToken("com.huawei.vrinstaller.VrParamsProviderInterface");
                    parcel.writeMap(map);
                    // Flags 0 make a blocking call that waits for the remote method to return.
                    mRemote.transact(1, parcel, parcel1, 0);
                    // Rethrows an exception the remote side wrote into the reply, before any
                    // result is read.
                    parcel1.readException();
                    map1 = parcel1.readHashMap(getClass().getClassLoader());
                }
                finally
                {
                    // In finally, so both parcels go back to the pool even when transact or
                    // readException throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
                return map1;
            }

            public Map sendCommand(Map map)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                Map map1;
                try
                {
                    parcel.writeInterfaceToken("com.huawei.vrinstaller.VrParamsProviderInterface");
                    parcel.writeMap(map);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    map1 = parcel1.readHashMap(getClass().getClassLoader());
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return map1;
            }
            public void reportData(String str)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.huawei.vrinstaller.VrParamsProviderInterface");
                    parcel.writeString(str);
                    // There is no result, but the reply parcel still carries the exception status.
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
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
         * These values must match the case labels in onTransact.
         */
        static final int TRANSACTION_queryThermalParams = 1;
        static final int TRANSACTION_sendCommand = 2;
        static final int TRANSACTION_reportData = 3;
        public Stub()
        {
            // Registers the descriptor so that asInterface finds this object through
            // queryLocalInterface in the same process.
            attachInterface(this, "com.huawei.vrinstaller.VrParamsProviderInterface");
        }

    }

}
