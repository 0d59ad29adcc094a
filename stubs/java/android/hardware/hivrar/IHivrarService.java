/*
 * Stand-in for the ROM's HiSilicon VR service interface ("hisi.vrar", not in the SDK): the calls
 * the framework makes on it. The host helper binds an implementation of Stub.
 */
package android.hardware.hivrar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHivrarService extends IInterface {
    int vrInit() throws RemoteException;

    int vrMode(int mode) throws RemoteException;

    int vrDeinit() throws RemoteException;

    long vrGetVsyncTimeStamp(int displayIndex) throws RemoteException;

    abstract class Stub extends Binder implements IHivrarService {
        private static final String DESCRIPTOR = "android.hardware.hivrar.IHivrarService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only a service in this process is served; a remote one gives null.
         */
        public static IHivrarService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IHivrarService ? (IHivrarService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
