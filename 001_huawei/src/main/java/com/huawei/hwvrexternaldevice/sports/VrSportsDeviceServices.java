/*
 * Gives callers one numbering scheme across every installed sports-device service: each service
 * gets a position, and a global index packs that position together with the device's index inside
 * that service. selectUsedServices must run first, because it fills the position map that
 * localToGlobalIndex reads. Each query method splits the global index through the base class,
 * casts the matching service to IHWVRSportsDevice and makes a remote call. A failed lookup or a
 * RemoteException becomes -1, null, 0 or an all-zero pose. The shared instance comes from a holder
 * class and is built the first time getInstanceObject runs.
 */
package com.huawei.hwvrexternaldevice.sports;

import android.os.RemoteException;
import android.util.Log;

import com.huawei.hwvrexternaldevice.DeviceService;
import com.huawei.hwvrexternaldevice.DeviceServices;
import com.huawei.hwvrexternaldevice.Posture;

import java.util.HashMap;
import java.util.Map;

public class VrSportsDeviceServices extends DeviceServices {
    private static final String VRSPORT_SERVICE_META_DATA_NAME = "/hvrsdk/externaldevice/sports/service";
    private static final String VRSPORT_ACTIVITY_META_DATA_NAME = "/hvrsdk/externaldevice/sports/activity";
    private static final String VRSPORT_INTERFACE_CLASS_NAME = "com.huawei.hwvrexternaldevice.sports.IHWVRSportsDevice";
    private static String TAG = "VrSportsDeviceServices";
    /**
     * Holder idiom: the JVM loads this nested class, and so builds the instance, only on first
     * access, and class initialization makes that thread-safe.
     */
    private static class VrSportsDeviceServicesHolder {
        private static VrSportsDeviceServices instance = new VrSportsDeviceServices();
    }

    /**
     * Position of each service in the iteration of mInstalledServices, written by
     * selectUsedServices; it forms the high part of every global index.
     */
    private Map<DeviceService, Integer> mServiceOrder = new HashMap<>();

    public VrSportsDeviceServices() {
        super(VRSPORT_SERVICE_META_DATA_NAME, VRSPORT_ACTIVITY_META_DATA_NAME, VRSPORT_INTERFACE_CLASS_NAME);
    }

    /**
     * Position times 100 plus local index, so the service at position 2 with local device 5 gives
     * 205. The service must already be in mServiceOrder, or unboxing the missing value throws.
     */
    @Override
    public int localToGlobalIndex(DeviceService service, int localIndex) {
        int serviceIndex = mServiceOrder.get(service);
        return serviceIndex * 100 + localIndex;
    }

    /**
     * Uses every installed service and numbers them 0, 1, 2 and so on in the map's iteration
     * order; the map returned is mInstalledServices itself.
     */
    @Override
    public Map<String, DeviceService> selectUsedServices() {
        Map<String, DeviceService> usedServices = mInstalledServices;
        int serviceIndex = 0;
        for (Map.Entry<String, DeviceService> service : usedServices.entrySet()) {
            mServiceOrder.put(service.getValue(), serviceIndex);
            serviceIndex++;
        }
        return usedServices;
    }

    public static VrSportsDeviceServices getInstanceObject() {
        Log.i(TAG, "getInstanceObject");
        return VrSportsDeviceServicesHolder.instance;
    }

    public int getMovingCount(int globalIndex) {
        int localIndex = globalToLocalIndex(globalIndex);
        IHWVRSportsDevice sportsDevice = (IHWVRSportsDevice) getServiceByGlobalIndex(globalIndex);
        // -1 means the global index did not split into a valid local index. The same -1 is
        // returned for that, for a missing service, or for a RemoteException.
        if (localIndex != -1 && sportsDevice != null) {
            try {
                return sportsDevice.getMovingCount(localIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int getButtonStatus(int globalIndex, String name) {
        int localIndex = globalToLocalIndex(globalIndex);
        IHWVRSportsDevice sportsDevice = (IHWVRSportsDevice) getServiceByGlobalIndex(globalIndex);
        if (localIndex != -1 && sportsDevice != null) {
            try {
                return sportsDevice.getButtonStatus(localIndex, name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public float[] getPose(int globalIndex, long time) {
        int localIndex = globalToLocalIndex(globalIndex);
        IHWVRSportsDevice sportsDevice = (IHWVRSportsDevice) getServiceByGlobalIndex(globalIndex);
        Posture pose = null;
        if (localIndex != -1 && sportsDevice != null) {
            try {
                pose = sportsDevice.getPosture(localIndex, time);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Slot 0 holds the global index, 1-4 the quat, 5-7 move, 8-10 acc and 11-13 gyro. When no
        // pose was read the array stays all zeros rather than null.
        float[] resultPose = new float[14];
        if (pose != null) {
            resultPose[0] = globalIndex;
            resultPose[1] = pose.quat[0];
            resultPose[2] = pose.quat[1];
            resultPose[3] = pose.quat[2];
            resultPose[4] = pose.quat[3];
            resultPose[5] = pose.move[0];
            resultPose[6] = pose.move[1];
            resultPose[7] = pose.move[2];
            resultPose[8] = pose.acc[0];
            resultPose[9] = pose.acc[1];
            resultPose[10] = pose.acc[2];
            resultPose[11] = pose.gyro[0];
            resultPose[12] = pose.gyro[1];
            resultPose[13] = pose.gyro[2];
        }

        return resultPose;
    }

    public int getBatteryLevel(int globalIndex) {
        int localIndex = globalToLocalIndex(globalIndex);
        IHWVRSportsDevice sportsDevice = (IHWVRSportsDevice) getServiceByGlobalIndex(globalIndex);
        if (localIndex != -1 && sportsDevice != null) {
            try {
                return sportsDevice.getBatteryLevel(localIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * This and getStatus return 0 for any index without contacting a service.
     */
    public int getType(int globalIndex) {
        return 0;
    }

    public int getStatus(int globalIndex) {
        return 0;
    }

    public int startVibrate(int globalIndex, long vibTime, int vibStrength) {
        int result = -1;
        int localIndex = -1;
        // A global index of -1 skips the split and is passed to the service as the local index.
        if (globalIndex != -1 ) {
            localIndex = globalToLocalIndex(globalIndex);
        }
        IHWVRSportsDevice sportsDevice = (IHWVRSportsDevice) getServiceByGlobalIndex(globalIndex);
        // Only a RemoteException yields -1; when no service is found the call still reports 0.
        if (sportsDevice != null) {
            try {
                sportsDevice.startVibrate(localIndex, vibTime, vibStrength);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Follows the same index and result rules as startVibrate.
     */
    public int setValue(int globalIndex, String value, String extend) {
        int result = -1;
        int localIndex = -1;
        if (globalIndex != -1 ) {
            localIndex = globalToLocalIndex(globalIndex);
        }
        IHWVRSportsDevice sportsDevice = (IHWVRSportsDevice) getServiceByGlobalIndex(globalIndex);
        if (sportsDevice != null) {
            try {
                sportsDevice.setValue(localIndex, value, extend);
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            result = 0;
        }
        return result;
    }

    public String getValue(int globalIndex, String extend) {
        int localIndex = -1;
        if (globalIndex != -1 ) {
            localIndex = globalToLocalIndex(globalIndex);
        }
        IHWVRSportsDevice sportsDevice = (IHWVRSportsDevice) getServiceByGlobalIndex(globalIndex);
        // null is returned when no service matches or the remote call fails.
        if (sportsDevice != null) {
            try {
                return sportsDevice.getValue(localIndex, extend);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
