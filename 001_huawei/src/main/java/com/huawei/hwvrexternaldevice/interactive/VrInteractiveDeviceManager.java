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

public class VrInteractiveDeviceManager {
    private static final String TAG = "VrInteractiveDevice";
    private static final String THIRD_PARTY_ACTIVITY_META_DATA_NAME = "/hvrsdk/externaldevice/interactive/activity";
    private static final String THIRD_PARTY_SERVICE_META_DATA_NAME = "/hvrsdk/externaldevice/interactive/service";
    private static final String APP_TYPE_META_DATA_NAME = "com.huawei.android.vr.application.type";
    private static final String APP_DOF_META_DATA_NAME = "com.huawei.vr.application.freeDegree";
    private boolean mIs6DofApp;
    private class ExternalDeviceServices {
        private Map<String, String> servicePackages = new HashMap();
        private Map<String, String> serviceActivities = new HashMap();
        private Map<String, MyServiceConnection> serviceConnections = new HashMap();
        private Map<String, Integer> serviceStatuses = new HashMap();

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

        public boolean addNewItem(String serviceName, String servicePackages, String serviceActivities,
                                  MyServiceConnection serviceConnections, int serviceStatuses) {
            if (serviceName == null) {
                return false;
            } else {
                this.servicePackages.put(serviceName, servicePackages);
                this.serviceActivities.put(serviceName, serviceActivities);
                if (serviceConnections == null) {
                    this.serviceConnections.put(serviceName, new MyServiceConnection(serviceName));
                } else {
                    this.serviceConnections.put(serviceName, serviceConnections);
                }

                this.serviceStatuses.put(serviceName, serviceStatuses);
                return true;
            }
        }

        public void clear() {
            this.servicePackages.clear();
            this.serviceActivities.clear();
            this.serviceConnections.clear();
            this.serviceStatuses.clear();
        }
    }

    private static class ExternalServiceState {
        static final int SERVICE_STATE_NOT_INIT = 0;
        static final int SERVICE_STATE_BIND_SUCCEED = 1;
        static final int SERVICE_STATE_OBTAINED_INSTANCE = 2;
        static final int SERVICE_STATE_AVAILABLE = 3;
        static final int SERVICE_STATE_BIND_FAILED = -1;
        static final int SERVICE_STATE_DISCONNECTED = -2;
        static final int SERVICE_STATE_UNAVAILABLE = -3;

        private ExternalServiceState() {

        }
    }

    private static class VrInteractiveDeviceHolder {
        private static VrInteractiveDeviceManager instance = new VrInteractiveDeviceManager();

        private VrInteractiveDeviceHolder() {
        }
    }

    private class MyServiceConnection implements ServiceConnection {
        private String serviceName;
        private IHWVRInteractiveDevice aidlService = null;

        MyServiceConnection(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceName() {
            return serviceName;
        }

        public IHWVRInteractiveDevice getService() {
            return aidlService;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(VrInteractiveDeviceManager.TAG, "onServiceConnected: " + serviceName);
            aidlService = IHWVRInteractiveDevice.Stub.asInterface(service);
            if (aidlService == null) {
                Log.e(VrInteractiveDeviceManager.TAG, "Service of " + serviceName + " is null!");
                mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_UNAVAILABLE);
            } else {
                mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_OBTAINED_INSTANCE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (serviceName.equals(mServiceName)) {
                Map<Integer, DeviceInfo> deipendentMapInfo = new HashMap<Integer, DeviceInfo>();
                for (Map.Entry<Integer, DeviceInfo> item : mConnectedDevicesInfos.entrySet()) {
                    DeviceInfo di = item.getValue();
                    di.setDeviceState(0);
                    deipendentMapInfo.put(item.getKey(), di);
                }
                for (Map.Entry<Integer, DeviceInfo> item : deipendentMapInfo.entrySet()) {
                    deviceStateChanged(item.getValue());
                }
            }
            aidlService = null;
            mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_DISCONNECTED);
            Log.w(VrInteractiveDeviceManager.TAG, "controller service unexpectedly disconnected in SDK!");
        }
    }

    private class MonitorThread extends Thread {
        public static final int MAX_TIME = 100;
        private int sleepTime = 0;

        @Override
        public void run() {
            try {
                Thread.sleep(50);
                if (getMetaData(mActivity, APP_TYPE_META_DATA_NAME).equals("launcher")) {
                    Log.i(TAG, "It is in launcher, try to awake all external device services!");
                    awakeAllExternalDeviceService(mActivity);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "" + e.toString());
                // keep the interrupt so the monitor loop stops
                Thread.currentThread().interrupt();
            }
            while (!interrupted()) {
                try {
                    if (sleepTime < MAX_TIME) {
                        sleepTime++;
                    }
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Log.e(TAG, "" + e.toString());
                    // keep the interrupt so the monitor loop stops
                    Thread.currentThread().interrupt();
                }
                if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                    continue;
                }
                String whoIsAvailable = findWhichDeviceServiceAvailable();
                if (whoIsAvailable != null) {
                    if (mLockedServiceName == null || whoIsAvailable.equals(mLockedServiceName)) {
                        mServiceName = whoIsAvailable;
                        mLockedServiceName = whoIsAvailable;
                        Log.i(TAG, "service has been locked: " + mServiceName);
                        mService = mDeviceServices.serviceConnections.get(mServiceName).getService();
                        mStatus = mDeviceServices.serviceStatuses.get(mServiceName);
                        try {
                            List<DeviceInfo> currentDeviceList = mService.getCurrentDevices();
                            for (DeviceInfo deviceInfo : currentDeviceList) {
                                deviceStateChanged(deviceInfo);
                                mConnectedDevicesInfos.put(deviceInfo.getDeviceIndex(), deviceInfo);
                            }
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
        }
    }

    private static final int DEFAULT_SENSOR_INDEX = -1;
    private Activity mActivity;
    private int mReferenceCount = 0;
    private ExternalDeviceServices mDeviceServices = null;
    private MyDeviceStateAidlCallback mDeviceStateChangedCallback = new MyDeviceStateAidlCallback();
    private Map<Integer, DeviceInfo> mConnectedDevicesInfos = new HashMap<Integer, DeviceInfo>();
    private int mStatus = ExternalServiceState.SERVICE_STATE_UNAVAILABLE;
    private ThirdPartyController.ThirdPartyCtrlCallback mControllerCallback = null;
    private int mAvailableHeadSenserIndex = DEFAULT_SENSOR_INDEX;
    private IHWVRInteractiveDevice mService = null;
    private String mServiceName = null;
    private MonitorThread mMonitorThread = null;
    private String mLockedServiceName = null;

    private VrInteractiveDeviceManager() {
        mIs6DofApp = false;
    }

    public boolean is6DofApp() {
        return mIs6DofApp;
    }

    public static VrInteractiveDeviceManager getInstance() {
        return VrInteractiveDeviceHolder.instance;
    }

    private void deviceStateChanged(DeviceInfo deviceInfo) {
        int deviceState = deviceInfo.getDeviceState();
        int deviceType = deviceInfo.getDeviceType();
        int index = deviceInfo.getDeviceIndex();
        if (deviceState == 1) {
            mConnectedDevicesInfos.put(index, deviceInfo);
        } else if (deviceState == 0) {
            mConnectedDevicesInfos.remove(index);
            // no device available
            if (getCurrentDeviceList().size() == 0) {
                mDeviceServices.serviceStatuses.put(mServiceName, ExternalServiceState.SERVICE_STATE_OBTAINED_INSTANCE);
                resetStatus();
            }
        }

        if (deviceType == 1) {
            if (mControllerCallback != null) {
                mControllerCallback.onStateChanged(deviceInfo);
            } else {
                Log.w(TAG, "mControllerCallback is null!");
            }
        } else if (deviceType == 2) {
            if (deviceState == 1) {
                mAvailableHeadSenserIndex = index;
                Log.w(TAG, "helmet is available!");
            } else {
                mAvailableHeadSenserIndex = DEFAULT_SENSOR_INDEX;
                Log.w(TAG, "helmet is not available!");
            }
        }
    }

    public synchronized boolean init(Activity activity) {
        Log.i(TAG, "init in");
        if (activity == null) {
            Log.e(TAG, "Input Activity is null!");
            return false;
        }
        if (mReferenceCount > 0) {
            Log.i(TAG, "Can not initial VrInteractiveDevice twice!");
            mReferenceCount++;
            return true;
        }
        this.mActivity = activity;
        this.mDeviceServices = getExternalDeviceMetaData(activity);
        if (mDeviceServices.serviceActivities.size() == 0) {
            Log.i(TAG, "No thirdParty controller service installed!");
            return false;
        }
        String mIs6Dof = getMetaData(activity, APP_DOF_META_DATA_NAME);
        this.mIs6DofApp = mIs6Dof.equals("6dof");

        mMonitorThread = new MonitorThread();
        mMonitorThread.start();

        mReferenceCount++;
        return true;
    }

    public boolean deinit() {
        if (mReferenceCount > 1) {
            mReferenceCount--;
            return true;
        } else if (mReferenceCount == 1) {
            try {
                if (mService != null) {
                    mService.unregisterListener(mDeviceStateChangedCallback);
                }
            } catch (RemoteException e) {
                Log.i(TAG, "Failed to unregisterListener!");
                return false;
            }
            ServiceConnection mServiceConnection = mDeviceServices.serviceConnections.get(mServiceName);
            if (mServiceConnection != null) {
                mActivity.unbindService(mServiceConnection);
                Log.i(TAG, "unbindService " + mServiceName);
            } else {
                Log.i(TAG, "ServiceConnection of " + mServiceName + " is null");
            }
            mMonitorThread.interrupt();

            // clear all
            mStatus = ExternalServiceState.SERVICE_STATE_NOT_INIT;
            mMonitorThread = null;
            mActivity = null;
            mLockedServiceName = null;
            mService = null;
            mDeviceServices.clear();
            mConnectedDevicesInfos.clear();
            mReferenceCount--;
            return true;
        }
        Log.i(TAG, "Don't need to deInitVrController!");
        return false;
    }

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

    private synchronized String findWhichDeviceServiceAvailable() {
        Log.i(TAG, "findWhichDeviceServiceAvailable()");
        String serviceName = null;
        for (Map.Entry<String, MyServiceConnection> item : mDeviceServices.serviceConnections.entrySet()) {
            serviceName = item.getKey();
            MyServiceConnection serviceConnection = item.getValue();
            int serviceStatus = mDeviceServices.serviceStatuses.get(serviceName);
            if (serviceStatus == ExternalServiceState.SERVICE_STATE_OBTAINED_INSTANCE) {
                try {
                    List<DeviceInfo> connectedDeviceList = serviceConnection.getService().getCurrentDevices();
                    if (connectedDeviceList.size() <= 0) {
                        if (mControllerCallback != null) {
                            mControllerCallback.onStateChanged(new DeviceInfo());
                        } else {
                            Log.w(TAG, "mControllerCallback is null!");
                        }
                    } else {
                        mConnectedDevicesInfos.clear();
                        serviceConnection.getService().registerListener(mDeviceStateChangedCallback);
                        for (DeviceInfo item1 : connectedDeviceList) {
                            deviceStateChanged(item1);
                            mConnectedDevicesInfos.put(item1.getDeviceIndex(), item1);
                        }
                        mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_AVAILABLE);
                        break;
                    }
                } catch (RemoteException e) {
                    mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_UNAVAILABLE);
                    Log.e(TAG, "" + e.toString());
                }
            } else if (serviceStatus == ExternalServiceState.SERVICE_STATE_NOT_INIT
                || serviceStatus == ExternalServiceState.SERVICE_STATE_BIND_FAILED
                || serviceStatus == ExternalServiceState.SERVICE_STATE_DISCONNECTED) {
                String controllerPackage = mDeviceServices.servicePackages.get(serviceName);
                boolean isBindSucceed = attemptToBindControllerService(mActivity, controllerPackage, serviceName);
                if (serviceStatus == mDeviceServices.serviceStatuses.get(serviceName)) {
                    mDeviceServices.serviceStatuses.put(serviceName, isBindSucceed
                            ? ExternalServiceState.SERVICE_STATE_BIND_SUCCEED
                            : ExternalServiceState.SERVICE_STATE_BIND_FAILED);
                } else {
                    Log.i(TAG, "service status has been update in ServiceConnection!");
                }
            } else if (serviceStatus == ExternalServiceState.SERVICE_STATE_UNAVAILABLE) {
                ServiceConnection serviceConnection1 = mDeviceServices.serviceConnections.get(serviceName);
                mActivity.unbindService(serviceConnection1);
                mDeviceServices.serviceStatuses.put(serviceName, ExternalServiceState.SERVICE_STATE_NOT_INIT);
            }
            // this service is not available yet
            serviceName = null;
        }
        Log.i(TAG, serviceName == null ? "No available controller service!" : serviceName + "is available!");
        return serviceName;
    }

    private void awakeAllExternalDeviceService(Activity activity) {
        for (Map.Entry<String, String> item : mDeviceServices.serviceActivities.entrySet()) {
            String serviceName = item.getKey();
            String serviceActivity = item.getValue();
            String controllerServicePackage = mDeviceServices.servicePackages.get(serviceName);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(controllerServicePackage, serviceActivity));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            Log.i(TAG, "start " + serviceActivity);
        }
        Log.i(TAG, "awakeAllControllerService out");
    }

    private ExternalDeviceServices getExternalDeviceMetaData(Activity activity) {
        Log.i(TAG, "getExternalDeviceMetaData");
        ExternalDeviceServices deviceServices = new ExternalDeviceServices();
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : packageInfos) {
            // exclude system apps
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                Bundle bundle = packageInfo.applicationInfo.metaData;
                if (bundle != null) {
                    String serviceActivityClass = bundle.getString(THIRD_PARTY_ACTIVITY_META_DATA_NAME);
                    String serviceIPCClass = bundle.getString(THIRD_PARTY_SERVICE_META_DATA_NAME);
                    if (serviceActivityClass != null && serviceIPCClass != null) {
                        deviceServices.addNewItem(serviceIPCClass, packageInfo.packageName,
                                serviceActivityClass, null, ExternalServiceState.SERVICE_STATE_NOT_INIT);
                    }
                }
            }
        }
        return deviceServices;
    }

    public static String getMetaData(Activity activity, String metaDataName) {
        if (activity == null) {
            Log.e(TAG, "App activity is null");
            return "";
        }
        PackageManager packageManager = activity.getPackageManager();
        String metaData = "";
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            metaData = applicationInfo.metaData.getString(metaDataName);
            if (metaData == null) {
                metaData = "";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    private boolean attemptToBindControllerService(Activity activity, String servicePackage, String serviceClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(servicePackage, serviceClass));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyServiceConnection serviceConn = mDeviceServices.serviceConnections.get(serviceClass);

        boolean bindSuccess = activity.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "attemptToBindControllerService " + serviceClass + ": " + bindSuccess);
        return bindSuccess;
    }

    public synchronized void setControllerCallback(ThirdPartyController.ThirdPartyCtrlCallback callback) {
        if (callback == null) {
            Log.e(TAG, "parameter of setControllerCallback is null");
        }
        Log.i(TAG, "setControllerCallback");
        mControllerCallback = callback;
    }

    public boolean isHeadPoseSensorAvailable() {
        if (mAvailableHeadSenserIndex != DEFAULT_SENSOR_INDEX) {
            return true;
        }
        return false;
    }

    public Posture getHeadPose(long timestamp) {
        if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
            try {
                return mService.getPosture(mAvailableHeadSenserIndex, timestamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Posture getControllerPose(int controllerIndex, long timestamp) {
        try {
            if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                return mService.getPosture(controllerIndex, timestamp);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ControllerData getControllerData(int controllerIndex) {
        try {
            if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                return mService.getControllerData(controllerIndex);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<DeviceInfo> getCurrentDeviceList() {
        try {
            if (mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
                return mService.getCurrentDevices();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new ArrayList<DeviceInfo>();
    }

    public int getBatteryLevel(int index) {
        int batterylevel = -1;
        if (mService != null && mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
            try {
                batterylevel = mService.getBatteryLevel(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return batterylevel;
    }

    public void startVibrate(int index, long startTime, int strength) {
        if (mService != null && mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
            try {
                mService.startVibrate(index, startTime, strength);
            } catch (RemoteException e) {
            }
        }
    }

    public int setValue(String key, String value) {
        int result = -1;
        if (mService != null && mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
            try {
                mService.setValue(-1, key, value);
                result = 0;
            } catch (RemoteException e) {
            }
        }
        return result;
    }

    public String getValue(String key) {
        String value = null;
        if (mService != null && mStatus == ExternalServiceState.SERVICE_STATE_AVAILABLE) {
            try {
                value = mService.getValue(-1, key);
            } catch (RemoteException e) {
            }
        }
        return value;
    }

    private class MyDeviceStateAidlCallback extends DeviceStateChangedCallback.Stub {
        @Override
        public synchronized void onAvailableStateChanged(DeviceInfo deviceInfo) {
            Log.i(TAG, "device " + deviceInfo.getDeviceIndex() + " state changed to " + deviceInfo.getDeviceState());
            deviceStateChanged(deviceInfo);
        }

        @Override
        public synchronized void onAppendValueChanged(String key) {
        }
    }
}
