/*
 * Stand-in for the ROM's VR system listener interface (android.vrsystem, not in the SDK): the
 * callbacks the vr_system service sends to registered listeners.
 */
package android.vrsystem;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import java.util.List;

public interface IVRListener extends IInterface {
    void onModeChanged(boolean isVR) throws RemoteException;

    void onPhoneStateChanged(int subId, int state, String incomingNumber) throws RemoteException;

    void onNewSMS(Intent smsIntent) throws RemoteException;

    void onNewNotification(StatusBarNotification notification) throws RemoteException;

    void onBatteryChanged(Intent intent) throws RemoteException;

    void onNetworkStateChanged(Intent intent) throws RemoteException;

    void onHelmetChanged(boolean present) throws RemoteException;

    void onHeartBeatChanged(boolean present) throws RemoteException;

    void onCallback(String func, List args) throws RemoteException;

    abstract class Stub extends Binder implements IVRListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
