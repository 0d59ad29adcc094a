/*
 * Discovers installed non-system apps whose manifest meta-data names both an interactive-device
 * service and an activity. A background monitor thread then binds those services and locks onto
 * the first one that reports connected devices. The manager is a singleton with reference-counted
 * init and deinit. Each service's progress is kept in ExternalDeviceServices.serviceStatuses and
 * is moved between not-init, bind, obtained, available, unavailable and disconnected states by the
 * monitor loop, the ServiceConnection callbacks and device-state events. Once mStatus is
 * AVAILABLE, pose, button, battery, vibration and key-value calls go to the bound AIDL interface;
 * otherwise they return null, -1 or an empty list, or do nothing.
 */
package com.huawei.hwvrexternaldevice.interactive;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hwvrexternaldevice.DeviceInfo;
import com.huawei.hwvrexternaldevice.DeviceStateChangedCallback;
import com.huawei.hwvrexternaldevice.Posture;
import com.huawei.hwvrexternaldevice.interactive.controller.ControllerData;
import com.huawei.vrframework.ThirdPartyController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该类为感知类设备（手柄、头盔等）管理类，提供手柄、头盔初始化、获取设备状态、获取手柄位姿数据和震动功能。 拥有调用者的Activity上下文。
 */
public class VrInteractiveDeviceManager {

    /**
     * Used for package lookups, for binding and unbinding services and for starting activities;
     * set by the first successful init and cleared by the last deinit.
     */
    private Activity mActivity;

    /**
     * Counts successful init calls not yet matched by deinit. Only the first init does the setup,
     * and only the deinit that brings the count from 1 to 0 tears it down.
     */
    private int mReferenceCount = 0;

    /**
     * Read from the calling app's own manifest; the value "launcher" makes the monitor thread
     * start every discovered device activity.
     */
    private static final String APP_TYPE_META_DATA_NAME = "com.huawei.android.vr.application.type";

    /**
     * Read from the calling app's own manifest; only the exact value "6dof" sets mIs6DofApp.
     */
    private static final String APP_DOF_META_DATA_NAME = "com.huawei.vr.application.freeDegree";

    /**
     * Read from other installed apps' meta-data; a package is recorded only when it declares both
     * this key and the activity key below.
     */
    private static final String THIRD_PARTY_SERVICE_META_DATA_NAME = "/hvrsdk/externaldevice/interactive/service";

    private static final String THIRD_PARTY_ACTIVITY_META_DATA_NAME = "/hvrsdk/externaldevice/interactive/activity";

    private static final String TAG = "VrInteractiveDevice";

    /**
     * Per-service tables keyed by the service class name; built by init from the package scan and
     * emptied by deinit.
     */
    private ExternalDeviceServices mDeviceServices = null;

    /**
     * The same binder object is registered and unregistered on whichever service is in use, so
     * deinit and resetStatus can unregister it.
     */
    private MyDeviceStateAidlCallback mDeviceStateChangedCallback = new MyDeviceStateAidlCallback();

    /**
     * Connected devices keyed by device index. It is written by binder callbacks and by the
     * monitor thread.
     */
    private Map<Integer, DeviceInfo> mConnectedDevicesInfos = new ConcurrentHashMap<Integer, DeviceInfo>();

    /**
     * State of the service currently in use as seen by the public getters; volatile, so a write by
     * the monitor thread is seen by caller threads.
     */
    private volatile int mStatus = ExternalServiceState.SERVICE_STATE_UNAVAILABLE;

    /**
     * Receives changes of type 1 devices, and a blank DeviceInfo when a bound service reports no
     * devices.
     */
    private ThirdPartyController.ThirdPartyCtrlCallback mControllerCallback = null;

    // 当前可用头盔索引
    private static final int DEFAULT_SENSOR_INDEX = -1;

    /**
     * Index of the connected helmet, or -1 while none is connected.
     */
    private int mAvailableHeadSensorIndex = DEFAULT_SENSOR_INDEX;

    /**
     * AIDL proxy of the service in use; null until the monitor loop locks a service, and again
     * after resetStatus or deinit.
     */
    private IHWVRInteractiveDevice mService = null;

    /**
     * Name of the service in use; resetStatus clears it, while mLockedServiceName keeps the name.
     */
    private String mServiceName = null;

    private MonitorThread mMonitorThread = null;

    private String mLockedServiceName = null; // 用于service崩溃时能重新绑定到原来的service，不允许自动绑定到其它service

    /**
     * Set once by the first init from the app's dof meta-data.
     */
    private boolean mIs6DofApp = false;

    public boolean is6DofApp() {
        return mIs6DofApp;
    }

    /**
     * 获取VrInteractiveDeviceManager实例对象
     *
     * @return 返回VrInteractiveDeviceManager实例
     */
    public static VrInteractiveDeviceManager getInstance() {
        // The holder class is initialized on first access, and JVM class initialization creates
        // exactly one instance.
        return VrInteractiveDeviceHolder.instance;
    }

    /**
     * Device state 1 adds the device to the map and 0 removes it. For type 1 the change goes to
     * the controller callback; for type 2 the helmet index is set, or set back to -1. It holds the
     * manager's lock, because the device service's callbacks, the monitor loop and a service
     * disconnect all arrive on their own threads.
     */
    private synchronized void deviceStateChanged(DeviceInfo info) {
        int deviceStatus = info.getDeviceState();
        int deviceType = info.getDeviceType();
        int deviceIndex = info.getDeviceIndex();

        // 设备状态：1为已连接，0为已断开
        if (deviceStatus == 1) {
            // A device reported again with the same index replaces the earlier entry.
            mConnectedDevicesInfos.put(deviceIndex, info);
        } else if (deviceStatus == 0) {
            mConnectedDevicesInfos.remove(deviceIndex);
            // getCurrentDeviceList asks the remote service, not this map. When the service reports
            // no devices, it is put back to OBTAINED_INSTANCE so the monitor loop polls it again,
            // and resetStatus releases it.
            if (getCurrentDeviceList().size() == 0) {
                mDeviceServices.serviceStatuses.put(mServiceName, ExternalServiceState.SERVICE_STATE_OBTAINED_INSTANCE);
                resetStatus();
            }
        }

        // 设备类型：1为手柄，2为头盔
        if (deviceType == 1) {
            // Without a controller callback, controller events are only logged.
            if (mControllerCallback != null) {
                mControllerCallback.onStateChanged(info);
            } else {
                Log.w(TAG, "mControllerCallback is null!");
            }
        } else if (deviceType == 2) {
            // Any state other than 1 for a type 2 device clears the helmet index back to -1.
            if (deviceStatus == 1) {
                mAvailableHeadSensorIndex = deviceIndex;
                Log.w(TAG, "helmet is available!");
            } else {
                mAvailableHeadSensorIndex = DEFAULT_SENSOR_INDEX;
                Log.w(TAG, "helmet is not available!");
            }
        }
    }

    /**
     * Only reachable through the holder, so getInstance is the single way to obtain the manager.
     */
    private VrInteractiveDeviceManager() {

    }

    private static class VrInteractiveDeviceHolder {
        private static VrInteractiveDeviceManager instance = new VrInteractiveDeviceManager();

        private VrInteractiveDeviceHolder() {
        }
    }

    /**
     * 初始化VR外设管理类，该类为单例类，多次初始化不会重复加载库，直到deInit调用完后次数相等时才真正销毁库。
     *
     * @param activity 调用者Activity
     *
     * @return 初始化是否成功，true为成功，false为失败
     */
    public synchronized boolean init(Activity activity) {
        Log.i(TAG, "init in");
        if (activity == null) {
            Log.e(TAG, "Input Activity is null!");
            return false;
        }
        // Repeat calls only count. The Activity passed here is ignored, and the first one stays in
        // use.
        if (mReferenceCount > 0) {
            Log.i(TAG, "Can not initial VrInteractiveDevice twice!");
            mReferenceCount++;
            return true;
        }
        mActivity = activity;
        // The package scan runs on every first init, so newly installed device apps are found
        // after a full deinit.
        mDeviceServices = getExternalDeviceMetaData(activity);
        // Returns false without counting, so a later init scans again, and deinit returns false
        // while the count is 0.
        if (mDeviceServices.serviceActivities.size() == 0) {
            Log.i(TAG, "No thirdParty controller service installed!");
            return false;
        }
        String appDof = getMetaData(activity, APP_DOF_META_DATA_NAME);
        // getMetaData returns "" rather than null, so equals can be called directly.
        mIs6DofApp = (appDof.equals("6dof"));
        // Started only after mActivity and mDeviceServices are set, because run reads both.
        mMonitorThread = new MonitorThread();
        mMonitorThread.start();
        ++mReferenceCount;

        return true;
    }

    /**
     * 销毁VR外设管理类，只有init调用次数等于deinit调用次数时才真正销毁库。
     *
     * @return 成功返回true，否则返回false
     */
    public boolean deinit() {
        // Inner deinit calls only lower the count; nothing is unbound until the count reaches 1.
        if (mReferenceCount > 1) {
            --mReferenceCount;
            return true;
        } else if (mReferenceCount == 1) {
            try {
                if (mService != null) {
                    mService.unregisterListener(mDeviceStateChangedCallback);
                }
            } catch (RemoteException e) {
                Log.i(TAG, "Failed to unregisterListener!");
                // Returns with the count still at 1 and services still bound, so a later deinit
                // tries the teardown again.
                return false;
            }
            // Every service that the monitor loop has bound is unbound, not only the locked one.
            for (Map.Entry<String, MyServiceConnection> entry : mDeviceServices.serviceConnections.entrySet()) {
                // Entries still in NOT_INIT were never bound, or were already unbound by the
                // UNAVAILABLE step, so they are skipped.
                if (mDeviceServices.serviceStatuses.get(entry.getKey()) != ExternalServiceState.SERVICE_STATE_NOT_INIT) {
                    mActivity.unbindService(entry.getValue());
                    Log.i(TAG, "unbindService " + entry.getKey());
                }
            }
            // Interrupt is sent before the fields are cleared; the loop checks the interrupt flag
            // after each sleep.
            mMonitorThread.interrupt();
            mStatus = ExternalServiceState.SERVICE_STATE_NOT_INIT;
            mMonitorThread = null;
            mActivity = null;
            mLockedServiceName = null;
            mService = null;
            mDeviceServices.clear();
            mConnectedDevicesInfos.clear();
            --mReferenceCount;
            return true;
        } else {
            Log.i(TAG, "Don't need to deInitVrController!");
            return false;
        }
    }

    /**
     * Releases the service in use but keeps mLockedServiceName, so the monitor loop may only
     * re-lock the same service. Resetting sleepTime to 0 makes it poll quickly again. Unregister
     * errors are only printed.
     */
    private void resetStatus() {
        try {
            if (mService != null) {
                mService.unregisterListener(mDeviceStateChangedCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mStatus = ExternalServiceState.SERVICE_STATE_UNAVAILABLE;
        mServiceName = null;
        mService = null;
        mMonitorThread.sleepTime = 0;
        mConnectedDevicesInfos.clear();
    }

    /**
     * Advances every discovered service by one step of its state machine and returns the first one
     * whose device list is non-empty, or null. It holds the manager's lock, as deviceStateChanged
     * does.
     */
    private synchronized String findWhichDeviceServiceAvailable() {
        List<DeviceInfo> deviceInfos;
        String serviceName = null;
        String availableServiceName = null;
        String packageName;

        int status;
        Log.i(TAG, "findWhichDeviceServiceAvailable()");
        // The label lets the break inside the switch leave the whole loop once a service is
        // chosen.
        searchLoop:
        for (Map.Entry<String, MyServiceConnection> entry : mDeviceServices.serviceConnections.entrySet()) {
            serviceName = entry.getKey();
            MyServiceConnection connection = entry.getValue();
            // addNewItem gives every service in serviceConnections a status, so the unboxing here
            // has a value.
            status = mDeviceServices.serviceStatuses.get(serviceName);
            switch (status) {
                case ExternalServiceState.SERVICE_STATE_NOT_INIT:
                case ExternalServiceState.SERVICE_STATE_DISCONNECTED:
                case ExternalServiceState.SERVICE_STATE_BIND_FAILED:
                    packageName = mDeviceServices.servicePackages.get(serviceName);
                    boolean isBindSuccess = attemptToBindControllerService(mActivity, packageName, serviceName);
                    // onServiceConnected may already have run and changed the status; the bind
                    // result is stored only if it hasn't. Example: NOT_INIT (0) with bind
                    // returning true becomes BIND_SUCCEED (1), but a status already at
                    // OBTAINED_INSTANCE (2) is left alone.
                    if (status == mDeviceServices.serviceStatuses.get(serviceName)) {
                        mDeviceServices.serviceStatuses.put(serviceName, isBindSuccess
                                ? ExternalServiceState.SERVICE_STATE_BIND_SUCCEED
                                : ExternalServiceState.SERVICE_STATE_BIND_FAILED);
                    } else {
                        Log.i(TAG, "service status has been update in ServiceConnection!");
                    }
                    break;
                // Waiting for onServiceConnected to deliver the proxy.
                case ExternalServiceState.SERVICE_STATE_BIND_SUCCEED:
                    break;
                case ExternalServiceState.SERVICE_STATE_OBTAINED_INSTANCE:
                    IHWVRInteractiveDevice service = connection.getService();
                    try {
                        deviceInfos = service.getCurrentDevices();
                        // The listener is registered only when devices exist. Each device is
                        // replayed through deviceStateChanged so the helmet index and controller
                        // callback see it; the explicit put also stores devices whose state isn't
                        // 1.
                        if (deviceInfos.size() > 0) {
                            mConnectedDevicesInfos.clear();
                            service.registerListener(mDeviceStateChangedCallback);
                            for (DeviceInfo info : deviceInfos) {
                                deviceStateChanged(info);
                                mConnectedDevicesInfos.put(info.getDeviceIndex(), info);
                            }
                            mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_AVAILABLE);
                            availableServiceName = serviceName;
                            break searchLoop;
                        } else if (mControllerCallback != null) {
                            mControllerCallback.onStateChanged(new DeviceInfo());
                        } else {
                            Log.w(TAG, "mControllerCallback is null!");
                        }
                    } catch (RemoteException e) {
                        // A failed remote call starts a three-pass cycle: UNAVAILABLE, then
                        // unbound and NOT_INIT on the next pass, then bound again on the pass
                        // after.
                        mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_UNAVAILABLE);
                        Log.e(TAG, e.toString());
                    }
                    break;
                case ExternalServiceState.SERVICE_STATE_UNAVAILABLE:
                    mActivity.unbindService(mDeviceServices.serviceConnections.get(serviceName));
                    mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_NOT_INIT);
                    break;
                default:
                    break;
            }
        }
        Log.i(TAG, ((availableServiceName == null)
                ? "No available controller service!"
                : availableServiceName + "is available!"));
        return availableServiceName;
    }

    /**
     * Starts each discovered activity, built from its package and activity meta-data. Called once
     * from the monitor thread when the app type is "launcher".
     */
    private void awakeAllExternalDeviceService(Activity activity) {
        Intent serviceIntent;
        for (Map.Entry<String, String> entry : mDeviceServices.serviceActivities.entrySet()) {
            String serviceName = entry.getKey();
            String activityName = entry.getValue();
            String packageName = mDeviceServices.servicePackages.get(serviceName);
            serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName(packageName, activityName));
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(serviceIntent);
            Log.i(TAG, "start " + activityName);
        }
        Log.i(TAG, "awakeAllControllerService out");
    }

    /**
     * Lists installed packages with their meta-data and skips system apps and apps without a
     * meta-data bundle. Each match is added with status 0 (NOT_INIT) and a new connection. If two
     * packages declare the same service name, the later one in the list replaces the earlier.
     */
    private ExternalDeviceServices getExternalDeviceMetaData(Activity activity) {
        String activityMetaData;
        String serviceMetaData;
        Log.i(TAG, "getExternalDeviceMetaData");
        ExternalDeviceServices deviceServices = new ExternalDeviceServices();
        PackageManager manager = activity.getPackageManager();
        List<PackageInfo> packages = manager.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : packages) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            Bundle metaData = packageInfo.applicationInfo.metaData;
            if (metaData == null) {
                continue;
            }
            activityMetaData = metaData.getString(THIRD_PARTY_ACTIVITY_META_DATA_NAME);
            serviceMetaData = metaData.getString(THIRD_PARTY_SERVICE_META_DATA_NAME);
            if ((activityMetaData != null) && (serviceMetaData != null)) {
                deviceServices.addNewItem(serviceMetaData, packageInfo.packageName, activityMetaData, null, 0);
            }
        }
        return deviceServices;
    }

    /**
     * 获取MetaData字符串，读取指定APP的Manifest文件中key为dataName的字符串。
     *
     * @param activity 指定的app
     * @param dataName key值
     *
     * @return 字符串
     */
    public static String getMetaData(Activity activity, String dataName) {
        // Returns "" for a null activity, a missing key or any failure. A missing meta-data bundle
        // throws NullPointerException, which the RuntimeException catch turns into "", because
        // result was never reassigned.
        String result = "";
        if (activity == null) {
            Log.e(TAG, "App activity is null");
            return result;
        }
        PackageManager manager = activity.getPackageManager();
        try {
            result = manager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(dataName);
            if (result != null) {
                return result;
            }
            return "";
        } catch (RuntimeException e) {
            e.printStackTrace();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The proxy arrives later through
     * onServiceConnected. The stored connection object for this class name is used, so later
     * unbindService calls with the same object match.
     */
    private boolean attemptToBindControllerService(Activity activity, String packageName, String className) {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(packageName, className));
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean result = activity.bindService(serviceIntent, mDeviceServices.serviceConnections.get(className),
                Context.BIND_AUTO_CREATE);
        Log.i(TAG, "attemptToBindControllerService " + className + ": " + result);
        return result;
    }

    /**
     * One per discovered service. It holds that service's AIDL proxy and writes that service's
     * status when the connection comes up or drops.
     */
    private class MyServiceConnection implements ServiceConnection {

        private IHWVRInteractiveDevice aidlService = null;

        private String serviceName;

        MyServiceConnection(String service) {
            serviceName = service;
        }

        public String getServiceName() {
            return serviceName;
        }

        public IHWVRInteractiveDevice getService() {
            return aidlService;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected: " + serviceName);
            // The generated asInterface returns null for a null binder, which the branch below
            // marks UNAVAILABLE.
            aidlService = IHWVRInteractiveDevice.Stub.asInterface(service);
            if (aidlService == null) {
                Log.e(TAG, "Service of " + serviceName + " is null!");
                mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_UNAVAILABLE);
            } else {
                mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_OBTAINED_INSTANCE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only when the lost service is the one in use are its devices replayed as
            // disconnected, clearing the helmet index and telling the controller callback.
            if (serviceName.equals(mServiceName)) {
                // deviceStateChanged removes entries from mConnectedDevicesInfos, so the devices
                // are copied into a separate map first and the replay works on a fixed set.
                Map<Integer, DeviceInfo> disconnected = new HashMap<>();
                for (Map.Entry<Integer, DeviceInfo> entry : mConnectedDevicesInfos.entrySet()) {
                    DeviceInfo deviceInfo = entry.getValue();
                    // The DeviceInfo objects in the map are changed in place to state 0 before the
                    // replay.
                    deviceInfo.setDeviceState(0);
                    disconnected.put(entry.getKey(), deviceInfo);
                }
                for (Map.Entry<Integer, DeviceInfo> entry : disconnected.entrySet()) {
                    deviceStateChanged(entry.getValue());
                }
            }
            aidlService = null;
            // findWhichDeviceServiceAvailable treats DISCONNECTED like NOT_INIT and binds again
            // when it next runs.
            mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_DISCONNECTED);

            Log.w(TAG, "controller service unexpectedly disconnected in SDK!");
        }
    }

    /**
     * 设置ThirdPartyCtrlCallback回调
     *
     * @param callback ThirdPartyCtrlCallback实例对象
     */
    public synchronized void setControllerCallback(ThirdPartyController.ThirdPartyCtrlCallback callback) {
        // A null callback is still stored; controller events then only log a warning.
        if (callback == null) {
            Log.e(TAG, "parameter of setControllerCallback is null");
        }
        Log.i(TAG, "setControllerCallback");
        mControllerCallback = callback;
    }

    /**
     * 判断当前是否具有已打开的头盔。
     *
     * @return true，具有当前打开的头盔，否则返回false
     */
    public boolean isHeadPoseSensorAvailable() {
        // Becomes true when a type 2 device reports state 1, and false again on any other state
        // for a type 2 device.
        return mAvailableHeadSensorIndex != DEFAULT_SENSOR_INDEX;
    }

    /**
     * 获取头盔定位数据。
     *
     * @param time 时间戳
     *
     * @return Posture 位姿数据
     */
    public Posture getHeadPose(long time) {
        Posture posture = null;
        // Returns null when the service in use isn't AVAILABLE or the remote call fails.
        if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
            try {
                posture = mService.getPosture(mAvailableHeadSensorIndex, time);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return posture;
    }

    /**
     * 获取指定手柄定位数据。
     *
     * @param index 手柄索引号
     * @param time 时间戳
     *
     * @return Posture 位姿数据
     */
    public Posture getControllerPose(int index, long time) {
        Posture posture = null;
        try {
            if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                posture = mService.getPosture(index, time);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return posture;
    }

    /**
     * 获取手柄按键和触摸板数据。
     *
     * @param handleIndex 手柄索引号
     *
     * @return ControllerData 手柄按键和触摸板数据
     */
    public ControllerData getControllerData(int handleIndex) {
        ControllerData data = null;
        try {
            if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                data = mService.getControllerData(handleIndex);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Asks the remote service each time instead of reading mConnectedDevicesInfos; returns a new
     * empty list when not AVAILABLE or on RemoteException.
     */
    public List<DeviceInfo> getCurrentDeviceList() {
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        try {
            if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                deviceList = mService.getCurrentDevices();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * 获取输入设备电池容量。
     *
     * @param index 设备索引
     *
     * @return 电池容量百分比，不可用时返回-1
     */
    public int getBatteryLevel(int index) {
        int percent = -1;
        // -1 is returned when no service is in use, when it isn't AVAILABLE, or when the remote
        // call fails.
        if ((mService != null) && (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE)) {
            try {
                percent = mService.getBatteryLevel(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return percent;
    }

    /**
     * 控制手柄震动。
     *
     * @param index 手柄索引号
     * @param vibTime 震动时间
     * @param vibStrength 震动强度
     */
    public void startVibrate(int index, long vibTime, int vibStrength) {
        if ((mService != null) && (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE)) {
            try {
                // A RemoteException is ignored, so the caller can't tell whether the vibration
                // started.
                mService.startVibrate(index, vibTime, vibStrength);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 设置key-value字符串数据给第三方服务。
     *
     * @param key Key
     * @param value Value
     *
     * @return 设置成功返回0，失败返回-1
     */
    public int setValue(String key, String value) {
        int result = -1;
        if ((mService != null) && (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE)) {
            try {
                mService.setValue(-1, key, value);
                // 0 means only that the remote call returned without a RemoteException.
                result = 0;
            } catch (RemoteException e) {
            }
        }
        return result;
    }

    /**
     * 获取第三方服务对应key的字符串数据。
     *
     * @param key Key
     *
     * @return 字符串
     */
    public String getValue(String key) {
        String value = null;
        if ((mService != null) && (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE)) {
            try {
                // Null when no service is AVAILABLE or when the call fails.
                value = mService.getValue(-1, key);
            } catch (RemoteException e) {
            }
        }
        return value;
    }

    /**
     * Four maps keyed by service class name. addNewItem writes all four together, so a key in one
     * is present in the others.
     */
    private class ExternalDeviceServices {
        private Map<String, String> servicePackages = new HashMap<String, String>();

        private Map<String, String> serviceActivities = new HashMap<String, String>();

        private Map<String, MyServiceConnection> serviceConnections = new HashMap<String, MyServiceConnection>();

        private Map<String, Integer> serviceStatuses = new HashMap<String, Integer>();

        public ExternalDeviceServices() {
        }

        public Map<String, String> getServicePackages() {
            return servicePackages;
        }

        public Map<String, String> getServiceActivities() {
            return serviceActivities;
        }

        public Map<String, MyServiceConnection> getServiceConnections() {
            return serviceConnections;
        }

        public Map<String, Integer> getServiceStatuses() {
            return serviceStatuses;
        }

        /**
         * Returns false only for a null service name. Otherwise it writes all four maps, replacing
         * existing entries, and creates a new MyServiceConnection when none is given.
         */
        public boolean addNewItem(String service, String packageName, String activity, MyServiceConnection connection,
                int status) {
            if (service == null) {
                return false;
            }
            servicePackages.put(service, packageName);
            serviceActivities.put(service, activity);
            if (connection == null) {
                serviceConnections.put(service, new MyServiceConnection(service));
            } else {
                serviceConnections.put(service, connection);
            }
            serviceStatuses.put(service, status);
            return true;
        }

        public void clear() {
            servicePackages.clear();
            serviceActivities.clear();
            serviceConnections.clear();
            serviceStatuses.clear();
        }
    }

    /**
     * Status codes are compared only for equality; their numeric order is not used.
     */
    private static class ExternalServiceState {
        static final int SERVICE_STATE_NOT_INIT = 0;

        static final int SERVICE_STATE_BIND_FAILED = -1;

        static final int SERVICE_STATE_DISCONNECTED = -2;

        static final int SERVICE_STATE_BIND_SUCCEED = 1;

        static final int SERVICE_STATE_OBTAINED_INSTANCE = 2;

        static final int SERVICE_STATE_AVAILABLE = 3;

        static final int SERVICE_STATE_UNAVAILABLE = -3;

        private ExternalServiceState() {
        }
    }

    /**
     * Binder callback registered on the service in use; device events arrive here on a binder
     * thread and are passed to deviceStateChanged.
     */
    private class MyDeviceStateAidlCallback extends DeviceStateChangedCallback.Stub {

        /**
         * This synchronizes on the callback object; deviceStateChanged takes the manager's lock.
         */
        @Override
        public synchronized void onAvailableStateChanged(DeviceInfo controller) {
            Log.i(TAG, "device " + controller.getDeviceIndex() + " state changed to " + controller.getDeviceState());
            deviceStateChanged(controller);
        }

        @Override
        public synchronized void onAppendValueChanged(String jsonData) {

        }
    }

    /**
     * Started by the first init and ended by deinit's interrupt. It polls the services until one
     * is AVAILABLE and locked.
     */
    private class MonitorThread extends Thread {

        /**
         * Upper bound, in milliseconds, for the sleep between passes.
         */
        public static final int MAX_TIME = 100;

        /**
         * Also written by resetStatus to restart the sleep ramp at 0.
         */
        private int sleepTime = 0;

        @Override
        public void run() {
            try {
                // After a 50 ms delay, the launcher check runs once before polling starts.
                Thread.sleep(50);
                String appType = VrInteractiveDeviceManager.getMetaData(mActivity, APP_TYPE_META_DATA_NAME);
                if (appType.equals("launcher")) {
                    Log.i(TAG, "It is in launcher, try to awake all external device services!");
                    awakeAllExternalDeviceService(mActivity);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
                return;
            }
            // Each pass waits 1 ms longer, up to MAX_TIME. For example, the first 100 passes wait
            // 1+2+...+100 = 5050 ms in total, and later passes wait 100 ms each. resetStatus sets
            // sleepTime to 0 so the ramp starts again. deinit's interrupt ends the loop, also when
            // it comes during a sleep.
            while (!Thread.interrupted()) {
                try {
                    if (sleepTime < MAX_TIME) {
                        ++sleepTime;
                    }
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                    break;
                }
                // No service search is made while the service in use is AVAILABLE; the loop only
                // sleeps.
                if (mStatus != ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                    String serviceName = findWhichDeviceServiceAvailable();
                    // The first service found is locked. After that, only the same name is
                    // accepted. Example: A is locked and crashes, then B reports devices; B is
                    // returned but rejected, mStatus stays unchanged and polling continues until A
                    // comes back.
                    if ((serviceName != null)
                            && (mLockedServiceName == null || (serviceName.equals(mLockedServiceName)))) {
                        mServiceName = serviceName;
                        mLockedServiceName = mServiceName;
                        Log.i(TAG, "service has been locked: " + mServiceName);
                        mService = mDeviceServices.serviceConnections.get(mServiceName).getService();
                        // Copies the table value, which findWhichDeviceServiceAvailable has just
                        // set to AVAILABLE.
                        mStatus = mDeviceServices.serviceStatuses.get(mServiceName);
                        try {
                            // Replays the devices the service reports now. A RemoteException here
                            // is ignored, and mStatus stays AVAILABLE.
                            for (DeviceInfo info : mService.getCurrentDevices()) {
                                deviceStateChanged(info);
                                mConnectedDevicesInfos.put(info.getDeviceIndex(), info);
                            }
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
        }
    }
}
