/*
 * Finds installed non-system packages that declare two given meta-data keys. It launches each
 * package's declared activity, creates a DeviceService for each declared service, and keeps a map
 * from global device index to each device and its service. Subclasses choose the services in use
 * and decide how a service's local index maps to a global one. init must come first: it wakes and
 * binds every service, takes the subclass selection, and fills the index map from services that
 * are already connected. After that, state callbacks add or remove entries. deinit unbinds the
 * selected services and clears the index map.
 */
package com.huawei.hwvrexternaldevice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DeviceServices implements DeviceService.DeviceServiceCallback {
    private String TAG = "DeviceServices";
    /**
     * Holds every discovered service, keyed by service name, for selectUsedServices to choose
     * from.
     */
    protected Map<String, DeviceService> mInstalledServices = new HashMap<>();
    /**
     * Holds the subclass's selection. Only these services are unbound in deinit and searched in
     * getServiceByGlobalIndex.
     */
    private Map<String, DeviceService> mServices = new HashMap<>();
    /**
     * A concurrent map, because callbacks from binder-stub threads write it while callers read it.
     */
    protected Map<Integer, InfoPair> mIndicesMap = new ConcurrentHashMap<>();
    private String mServiceMetaDataName = null;
    private String mActivityMetaDataName = null;
    private String mInterfaceClassName = null;

    protected static class InfoPair {
        DeviceInfo deviceInfo = null;
        ServiceInfo serviceInfo = null;

        public InfoPair(ServiceInfo service, DeviceInfo device) {
            this.serviceInfo = service;
            this.deviceInfo = device;
        }
    }

    /**
     * Used by both callbacks and updateIndices, so it must give the same global index for the same
     * service and local index.
     */
    public abstract int localToGlobalIndex(DeviceService deviceService, int localIndex);

    public abstract Map<String, DeviceService> selectUsedServices();

    public DeviceServices(String serviceMetaDataName, String activityMetaDataName, String interfaceClassName) {
        this.mServiceMetaDataName = serviceMetaDataName;
        this.mActivityMetaDataName = activityMetaDataName;
        this.mInterfaceClassName = interfaceClassName;
    }

    @Override
    public void onAvailableStateChanged(DeviceService service, DeviceInfo entity) {
        // State 1 adds or replaces the entry at the global index, state 0 removes it, and any
        // other value changes nothing. Callbacks come from every installed service, not only the
        // selected ones.
        int newState = entity.getDeviceState();
        int newIndex = localToGlobalIndex(service, entity.getDeviceIndex());
        if (newState == 1) {
            InfoPair pair = new InfoPair(service.getServiceInfo(), entity);
            this.mIndicesMap.put(newIndex, pair);
        } else if (newState == 0) {
            this.mIndicesMap.remove(newIndex);
        }
    }

    public boolean init(Activity activity) {
        Log.i(this.TAG, "init enter");
        // Only the activity, the activity meta-data name and the service meta-data name are
        // checked; a null interfaceClassName passes.
        if (activity == null || this.mActivityMetaDataName == null || this.mServiceMetaDataName == null) {
            Log.e(this.TAG, "init failed!");
            return false;
        }
        // The order matters. Services must be in mInstalledServices before selectUsedServices
        // picks from them, and mServices must be set before updateIndices walks it.
        awakeAllDeviceServices(activity);
        this.mServices = selectUsedServices();
        // Only services whose connection already reports status 2 contribute here. The others fill
        // in through callbacks or a later getValidIndices.
        updateIndices();
        return true;
    }

    public void deinit() {
        Log.i(this.TAG, "deinit enter");
        for (Map.Entry<String, DeviceService> serviceEntry : this.mServices.entrySet()) {
            serviceEntry.getValue().unbindService();
        }
        this.mServices.clear();
        this.mIndicesMap.clear();
    }

    /**
     * For example, if localToGlobalIndex mapped a service's local 0 to global 3, then an argument
     * of 3 returns 0. An unknown index returns -1.
     */
    public int globalToLocalIndex(int index) {
        InfoPair pair = this.mIndicesMap.get(index);
        if (pair == null) {
            Log.e(this.TAG, "index " + index + " is invalid!");
            return -1;
        }
        return pair.deviceInfo.getDeviceIndex();
    }

    public Object getServiceByGlobalIndex(int index) {
        InfoPair pair = this.mIndicesMap.get(index);
        if (pair == null) {
            Log.e(this.TAG, "index " + index + " is invalid!");
            return null;
        }
        // The lookup goes by service name in mServices, so a device from a service the subclass
        // did not select finds no DeviceService here.
        DeviceService deviceService = this.mServices.get(pair.serviceInfo.serviceName);
        return deviceService.getService();
    }

    public int[] getValidIndices() {
        // An empty map triggers a rebuild, which covers an init that ran before any connection had
        // completed.
        if (this.mIndicesMap.size() == 0) {
            updateIndices();
        }
        List<Integer> keys = new ArrayList<>();
        Set<Map.Entry<Integer, InfoPair>> entrySet = this.mIndicesMap.entrySet();
        for (Map.Entry<Integer, InfoPair> entry : entrySet) {
            // Only entries with state 1 are returned, in the map's iteration order, which is
            // unsorted.
            if (entry.getValue().deviceInfo.getDeviceState() == 1) {
                keys.add(entry.getKey());
            }
        }
        int[] ret = new int[keys.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = keys.get(i);
            Log.i(this.TAG, "getValidIndices() = " + ret[i]);
        }
        return ret;
    }

    private void updateIndices() {
        // Clearing first drops devices of services that are no longer connected. When two devices
        // map to the same global index, the one put later wins.
        this.mIndicesMap.clear();
        Set<Map.Entry<String, DeviceService>> entrySet = this.mServices.entrySet();
        for (Map.Entry<String, DeviceService> entry : entrySet) {
            DeviceService service = entry.getValue();
            if (service.getConnectedStatus() == 2) {
                for (DeviceInfo dvs : service.getCurrentDevices()) {
                    int newIndex = localToGlobalIndex(service, dvs.getDeviceIndex());
                    InfoPair pair = new InfoPair(service.getServiceInfo(), dvs);
                    this.mIndicesMap.put(newIndex, pair);
                }
            }
        }
    }

    // Collects service names, activity names and package names of non-system packages declaring both meta-data keys
    private List<List<String>> getAllMetaData(Activity activity, String serviceMetaDataName, String activityMetaDataName) {
        Log.i(this.TAG, "getExternalDeviceMetaData");
        List<List<String>> packageInfo = new ArrayList<>();
        List<String> serviceName = new ArrayList<>();
        List<String> activityName = new ArrayList<>();
        List<String> packageName = new ArrayList<>();
        // Scanning with GET_META_DATA fills applicationInfo.metaData. Packages flagged as system
        // are skipped, and so are packages missing either key.
        for (PackageInfo item : activity.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
            if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && item.applicationInfo.metaData != null) {
                String activityStr = item.applicationInfo.metaData.getString(activityMetaDataName);
                String serviceStr = item.applicationInfo.metaData.getString(serviceMetaDataName);
                if (activityStr != null && serviceStr != null) {
                    serviceName.add(serviceStr);
                    activityName.add(activityStr);
                    packageName.add(item.packageName);
                }
            }
        }
        // The result order is fixed: service names, then activity names, then package names. The
        // i-th entries of all three lists come from the same package.
        packageInfo.add(serviceName);
        packageInfo.add(activityName);
        packageInfo.add(packageName);
        return packageInfo;
    }

    private void startActivities(Activity activity, List<String> activityList, List<String> packageList) {
        // activityList and packageList are read by the same index and must have equal length.
        for (int i = 0; i < activityList.size(); i++) {
            String item = activityList.get(i);
            String packageItem = packageList.get(i);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageItem, item));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            Log.i(this.TAG, "start " + item);
        }
        Log.i(this.TAG, "awakeAllVRSportService out");
    }

    private List<String> awakeAllDeviceServices(Activity activity) {
        List<String> result;
        List<List<String>> packageInfo = getAllMetaData(activity, this.mServiceMetaDataName, this.mActivityMetaDataName);
        // With no matching package, nothing is launched or bound and an empty list is returned;
        // init still returns true.
        if (packageInfo.get(0).size() == 0) {
            Log.e(this.TAG, "No  service of " + this.mServiceMetaDataName + " installed!");
            result = new ArrayList<>();
        } else {
            List<String> serviceList = packageInfo.get(0);
            result = serviceList;
            List<String> activityList = packageInfo.get(1);
            List<String> packageList = packageInfo.get(2);
            startActivities(activity, activityList, packageList);
            for (int i = 0; i < serviceList.size(); i++) {
                ServiceInfo serviceInfo = new ServiceInfo();
                serviceInfo.packageName = packageList.get(i);
                serviceInfo.serviceName = serviceList.get(i);
                serviceInfo.interfaceClassName = this.mInterfaceClassName;
                // Each DeviceService starts binding in its constructor, and this object becomes
                // its listener right after.
                DeviceService service = new DeviceService(activity, serviceInfo);
                service.addDeviceServiceCallback(this);
                // Keyed by service name, so two packages declaring the same name leave only the
                // later one in the map, though both were bound.
                this.mInstalledServices.put(serviceList.get(i), service);
            }
        }
        return result;
    }
}
