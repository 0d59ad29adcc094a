/*
 * Drives one handheld controller through a bound Android service. init binds with an explicit
 * intent, and onServiceConnected stores the remote interface and registers this object as the
 * device-state listener. getData turns the service's 20-byte packets into CtrlData. mStatus moves
 * from NOT_INIT to SERVICE_CONNECTING, then SERVICE_CONNECTED, then DEVICE_CONNECTED or
 * DEVICE_CONNECT_FAILED, and later device events and disconnects change it again; each change is
 * pushed to the registered callback. mStatusLock serializes the transitions made by
 * onServiceConnected and the one-shot timeout task, and deinit cancels the timer, unbinds and
 * resets the status to NOT_INIT.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.vrhandle.IVRDeviceStateAidl;
import com.huawei.vrhandle.IVRHandleServiceAidl;
import com.huawei.vrhandle.datatype.DeviceInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DefaultController extends IVRDeviceStateAidl.Stub
        implements IVrController, ServiceConnection {
    private static final String TAG = "DefaultController";

    /**
     * Guards the status checks and transitions made by the timeout task and by onServiceConnected.
     */
    private Object mStatusLock = new Object();
    private IVrController.Callback mCallback = null;
    private Activity mAppActivity = null;
    private IVRHandleServiceAidl mService = null;
    /**
     * volatile so that getStatus and the data methods, which read it without locking, see writes
     * made on other threads.
     */
    private volatile int mStatus = CTRL_STATUS_NOT_INIT;
    private boolean mInitialized = false;
    private Timer mCheckTimer = null;

    @Override
    public String getDescription() {
        return getClass().getSimpleName();
    }

    /**
     * Only one callback is held; a second call replaces the first.
     */
    @Override
    public void addCallback(IVrController.Callback callback) {
        mCallback = callback;
    }

    @Override
    public synchronized boolean init(Activity act) {
        Log.i(TAG, "init enter");
        boolean result = true;
        // A second init is a no-op that still returns true, and binding is not repeated.
        if (mInitialized) {
            Log.w(TAG, "already init");
        } else {
            if (act != null) {
                mAppActivity = act;
                // mInitialized is set only after a successful bind, so a failed bind leaves the
                // object ready for another init.
                if (bindService(act)) {
                    mInitialized = true;
                    synchronized (mStatusLock) {
                        // Only moves on from NOT_INIT, so a status already set by a connection
                        // callback that ran first is not rolled back to connecting.
                        if (mStatus == CTRL_STATUS_NOT_INIT) {
                            Log.i(TAG, "Service is connecting");
                            mStatus = CTRL_STATUS_SERVICE_CONNECTING;
                        }
                    }
                    // Starts the timeout check once binding is under way; deinit relies on this
                    // call having set mCheckTimer.
                    checkDeviceStatus();
                } else {
                    Log.e(TAG, "bind service failed");
                    mStatus = CTRL_STATUS_BIND_FAILED;
                    result = false;
                }
            } else {
                Log.e(TAG, "act is null");
                result = false;
            }
        }

        return result;
    }

    // Reports a connect timeout if the device is not ready two seconds after binding. deinit
    // cancels a check that has not run yet, and the timer ends after its one run.
    private void checkDeviceStatus() {
        final Timer timer = new Timer();
        mCheckTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "TimerTask checkDeviceStatus");
                synchronized (mStatusLock) {
                    // These three statuses mean the connection attempt finished one way or
                    // another. Anything else, such as still connecting or a service disconnect, is
                    // reported as a timeout.
                    if (mStatus == CTRL_STATUS_SERVICE_CONNECTED
                        || mStatus == CTRL_STATUS_DEVICE_CONNECTED
                        || mStatus == CTRL_STATUS_DEVICE_CONNECT_FAILED) {
                        Log.i(TAG, "TimerTask check device status(" + mStatus + ") is OK");
                    } else {
                        Log.w(TAG, "Device connect timeout");
                        mStatus = CTRL_STATUS_DEVICE_CONNECT_TIMEOUT;
                        if (mCallback != null) {
                            mCallback.onStatusChanged(DefaultController.this, CTRL_STATUS_DEVICE_CONNECT_TIMEOUT, 0);
                        }
                    }
                }
                timer.cancel();
            }
        }, CTRL_CONNECT_WAIT_TIME_MS);
    }

    @Override
    public synchronized boolean deinit() {
        boolean result = true;
        if (!mInitialized) {
            Log.w(TAG, "has not init");
        } else {
            mInitialized = false;
            // mInitialized was true, so init ran checkDeviceStatus and mCheckTimer is set;
            // cancelling a timer whose task has already run has no effect.
            mCheckTimer.cancel();
            unbindService(mAppActivity);
            mStatus = CTRL_STATUS_NOT_INIT;
            mAppActivity = null;
        }

        return result;
    }

    @Override
    public int[] getValidIndices() {
        // A controller is reported only once the service is bound; index 0 is the single
        // controller index this class exposes.
        if (mStatus != CTRL_STATUS_SERVICE_CONNECTED && mStatus != CTRL_STATUS_DEVICE_CONNECTED) {
            Log.e(TAG, "Service status(" + mStatus + ") incorrect");
            return new int[0];
        } else if (mService == null) {
            Log.e(TAG, "Service is null");
            return new int[0];
        } else {
            List<DeviceInfo> deviceInfoList;
            try {
                deviceInfoList = mService.getUsedDeviceList();
            } catch (RemoteException e) {
                e.printStackTrace();
                return new int[0];
            }

            if (deviceInfoList != null) {
                for (DeviceInfo info : deviceInfoList) {
                    // The first entry with active state 1 and connect state 2 (the state
                    // onDeviceConnectionStateChanged maps to DEVICE_CONNECTED) yields {0}. If
                    // there is no such entry, the result is empty.
                    if (info != null && info.getDeviceActiveState() == 1 && info.getDeviceConnectState() == 2) {
                        return new int[] {0};
                    }
                }
             } else {
                Log.e(TAG, "deviceInfoList is null");
                return new int[0];
             }
        }

        return new int[0];
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public int getType(int index) {
        return 0;
    }

    @Override
    public IVrController.CtrlData getData(int index, long timestamp) {
        CtrlData ctrlData = null;
        byte[] rawData;
        // Returns null for a wrong status, a null service, a RemoteException, a null packet or a
        // packet whose length is not 20.
        if (mStatus != CTRL_STATUS_SERVICE_CONNECTED && mStatus != CTRL_STATUS_DEVICE_CONNECTED) {
            Log.e(TAG, "Service status(" + mStatus + ") incorrect");
        } else if (mService == null) {
            Log.e(TAG, "Service is null");
        } else {
            try {
                rawData = mService.getControllerData(index);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ctrlData;
            }

            if (rawData == null) {
                Log.e(TAG, "rawData is null");
            } else {
                ctrlData = extractRawData(rawData);
            }
        }

        return ctrlData;
    }

    /**
     * Vibration is not supported: each overload logs and returns -1.
     */
    @Override
    public int startVibrate(int index, int strength, long interval) {
        Log.w(TAG, "startVibrate, Current controller not support new vibrate");
        return -1;
    }

    @Override
    public int startVibrate(int index) {
        Log.w(TAG, "startVibrate, Current controller not support vibrate");
        return -1;
    }

    @Override
    public int stopVibrate(int index) {
        Log.w(TAG, "stopVibrate, Current controller not support vibrate");
        return -1;
    }

    /**
     * Packet layout read here: byte 0 holds the button bits, bytes 1-8 four big-endian signed
     * 16-bit quaternion parts, 9-11 acceleration, 12-14 gyro, 15-16 touch coordinates and 17 the
     * battery level.
     */
    private CtrlData extractRawData(byte[] rawData) {
        CtrlData ctrlData = null;
        if (rawData.length != 20) {
            Log.e(TAG, "data length invalid " + rawData.length);
        } else {
            ctrlData = new CtrlData();
            ctrlData.index = 0;
            // A signed byte, so raw values above 127 come out negative.
            ctrlData.batteryLevel = rawData[17];
            ctrlData.back = (rawData[0] & 0x20) != 0;
            ctrlData.home = (rawData[0] & 0x10) != 0;
            ctrlData.volumeInc = (rawData[0] & 0x08) != 0;
            ctrlData.volumeDec = (rawData[0] & 0x04) != 0;
            ctrlData.confirm = (rawData[0] & 0x02) != 0;
            // Touch counts as active when either coordinate is non-zero, so a touch at exactly (0,
            // 0) reads as no touch.
            ctrlData.touch = (rawData[15] != 0) || (rawData[16] != 0);
            ctrlData.trigger = (rawData[0] & 0x01) != 0 ? 1.0f : 0.0f;
            // Masked to 0-255 and scaled to 0.0-1.0, so a raw 0x80 gives 128/255 ≈ 0.502.
            ctrlData.touchX = (rawData[15] & 0xFF) / 255.0f;
            ctrlData.touchY = (rawData[16] & 0xFF) / 255.0f;
            // Each pair is joined big-endian and cast to short to recover the sign, then divided
            // by 32767. Bytes 0x40,0x00 give 16384/32767 ≈ 0.5, and 0xC0,0x00 give about -0.5. The
            // y and w parts are negated, and w comes from bytes 5-6 while z comes from bytes 7-8.
            ctrlData.rotation_x = (short) ((rawData[1] & 0xFF) << 8 | (rawData[2] & 0xFF)) / 32767.0f;
            ctrlData.rotation_y = -(short) ((rawData[3] & 0xFF) << 8 | (rawData[4] & 0xFF)) / 32767.0f;
            ctrlData.rotation_z = (short) ((rawData[7] & 0xFF) << 8 | (rawData[8] & 0xFF)) / 32767.0f;
            ctrlData.rotation_w = -(short) ((rawData[5] & 0xFF) << 8 | (rawData[6] & 0xFF)) / 32767.0f;
            // The packet carries no position, so position is fixed at zero.
            ctrlData.position_x = 0.0f;
            ctrlData.position_y = 0.0f;
            ctrlData.position_z = 0.0f;
            // Signed bytes are scaled so that ±127 maps to ±16.0; a raw 64 gives about 8.06.
            ctrlData.acc_x = rawData[9] * 16.0f / 127;
            ctrlData.acc_y = rawData[10] * 16.0f / 127;
            ctrlData.acc_z = rawData[11] * 16.0f / 127;
            // Same scheme, with ±127 mapping to ±2000.0; a raw -32 gives about -503.9.
            ctrlData.gyro_x = rawData[12] * 2000.0f / 127;
            ctrlData.gyro_y = rawData[13] * 2000.0f / 127;
            ctrlData.gyro_z = rawData[14] * 2000.0f / 127;
        }

        return ctrlData;
    }

    /**
     * Sends through the service with a fixed first argument of 0. Returns 0 on success and -1 when
     * the service is unset or the call fails. Unlike getData, this method and the two below check
     * only mService, not the status.
     */
    @Override
    public int setValue(String key, String value) {
        int result = -1;
        if (mService == null) {
            Log.e(TAG, "Service is null");
        } else {
            try {
                mService.setVRSDKValue(0, key, value);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public String getValue(String key) {
        String value = null;
        if (mService == null) {
            Log.e(TAG, "Service is null");
        } else {
            try {
                value = mService.getVRSDKValue(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public int adjustSystemVolume(int mode) {
        int result = -1;
        if (mService == null) {
            Log.e(TAG, "Service is null");
        } else {
            try {
                mService.adjustSystemVolumeByVRHandle(mode);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private boolean bindService(Activity act) {
        boolean result;
        if (act != null) {
            Intent intent = new Intent();
            // Action plus package make an explicit intent, and BIND_AUTO_CREATE starts the service
            // if it is not already running.
            intent.setAction("com.huawei.vrhandle.service.vrdeviceservice");
            intent.setPackage("com.huawei.vrhandle");
            result = act.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "act is null");
            result = false;
        }

        return result;
    }

    private void unbindService(Activity act) {
        act.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        Log.i(TAG, "onServiceConnected : " + className);
        // asInterface yields null only for a null binder, which is logged and leaves the status
        // unchanged.
        mService = IVRHandleServiceAidl.Stub.asInterface(iBinder);
        if (mService == null) {
            Log.e(TAG, "Service binder is null");
        } else {
            synchronized (mStatusLock) {
                mStatus = CTRL_STATUS_SERVICE_CONNECTED;
                if (mCallback != null) {
                    // This first step reports -1 as the last argument, unlike the 0 sent for
                    // device-level changes.
                    mCallback.onStatusChanged(this, CTRL_STATUS_SERVICE_CONNECTED, -1);
                } else {
                    Log.e(TAG, "mCallback is null");
                }
            }

            try {
                Log.i(TAG, "onServiceConnected registerDeviceStateCallBack");
                // Registers this stub so that the service calls onDeviceConnectionStateChanged. If
                // this throws, the status stays SERVICE_CONNECTED, which the timeout task treats
                // as settled.
                mService.registerDeviceStateCallBack(this, 2);
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }

            synchronized (mStatusLock) {
                // getValidIndices queries the service here, and its result decides between
                // DEVICE_CONNECTED and DEVICE_CONNECT_FAILED.
                if (getValidIndices().length > 0) {
                    mStatus = CTRL_STATUS_DEVICE_CONNECTED;
                } else {
                    mStatus = CTRL_STATUS_DEVICE_CONNECT_FAILED;
                }

                if (mCallback != null) {
                    mCallback.onStatusChanged(this, mStatus, 0);
                } else {
                    Log.e(TAG, "mCallback is null");
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "onServiceDisconnected : " + name);
        // Reports the disconnect, then rebinds with the activity saved by init; after deinit that
        // activity is null and bindService returns false.
        mStatus = CTRL_STATUS_SERVICE_DISCONNECTED;
        if (mCallback != null) {
            mCallback.onStatusChanged(this, CTRL_STATUS_SERVICE_DISCONNECTED, -1);
        } else {
            Log.e(TAG, "mCallback is null");
        }

        Log.i(TAG, "try rebind service");
        if (bindService(mAppActivity)) {
            Log.i(TAG, "rebind service succeed");
        } else {
            Log.w(TAG, "rebind service failed");
        }
    }

    @Override
    public void onDeviceConnectionStateChanged(DeviceInfo deviceInfo, int state) throws RemoteException {
        Log.i(TAG, "onDeviceConnectionStateChanged state = " + state);
        // 2 and 3 are the only states handled; any other state is logged and leaves mStatus as it
        // is.
        if (state == 2) {
            mStatus = CTRL_STATUS_DEVICE_CONNECTED;
            if (mCallback != null) {
                mCallback.onStatusChanged(this, CTRL_STATUS_DEVICE_CONNECTED, 0);
            } else {
                Log.e(TAG, "mCallback is null");
            }
        } else if (state == 3) {
            mStatus = CTRL_STATUS_DEVICE_DISCONNECTED;
            if (mCallback != null) {
                mCallback.onStatusChanged(this, CTRL_STATUS_DEVICE_DISCONNECTED, 0);
            } else {
                Log.e(TAG, "mCallback is null");
            }
        } else {
            Log.w(TAG, "onDeviceConnectionStateChanged unknown state = " + state);
        }
    }

    @Override
    public void onDataReceived(DeviceInfo deviceInfo, int len, byte[] packet, int deviceType) throws RemoteException {
    }
}
