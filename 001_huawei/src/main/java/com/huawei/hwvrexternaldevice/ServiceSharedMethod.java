/*
 * Takes the bound service as a plain Object and finds registerListener, unregisterListener and
 * getCurrentDevices by name through reflection. The same code therefore serves each device
 * interface that declares them. All three go through invoke, which logs and returns null when the
 * service is missing or the call fails.
 */
package com.huawei.hwvrexternaldevice;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the methods that every device service interface shares by name, on the bound service
 * object, whatever its interface class is.
 */
public class ServiceSharedMethod {
    private static final String TAG = "ServiceSharedMethod";

    public static void invokeRegisterListenerMethod(Object service, DeviceStateChangedCallback callback) {
        invoke(service, "registerListener", callback);
    }

    public static void invokeUnregisterListenerMethod(Object service, DeviceStateChangedCallback callback) {
        invoke(service, "unregisterListener", callback);
    }

    /**
     * Gives an empty list when the service is missing or the call fails.
     */
    @SuppressWarnings("unchecked")
    public static List<DeviceInfo> invokeGetCurrentDevices(Object service) {
        // A null callback argument picks the no-argument lookup, which is how getCurrentDevices is
        // reached.
        Object devices = invoke(service, "getCurrentDevices", null);
        // The cast checks only that the result is a List; the element types are not checked.
        return devices == null ? new ArrayList<DeviceInfo>() : (List<DeviceInfo>) devices;
    }

    /**
     * Because a null callback selects the no-argument lookup, register or unregister with null
     * looks for a parameterless method and logs NoSuchMethodException when there is none.
     */
    private static Object invoke(Object service, String methodName, DeviceStateChangedCallback callback) {
        if (service == null) {
            Log.e(TAG, methodName + ": service is null");
            return null;
        }
        try {
            // The bound object's class may be private (a proxy or a nested stub), so the public
            // interface method is made accessible before the call.
            Method method = callback == null ? service.getClass().getMethod(methodName)
                    : service.getClass().getMethod(methodName, DeviceStateChangedCallback.class);
            method.setAccessible(true);
            return callback == null ? method.invoke(service) : method.invoke(service, callback);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, methodName + " NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, methodName + " IllegalAccessException");
        } catch (InvocationTargetException e) {
            // Wraps any exception thrown by the called method, including a RemoteException from a
            // binder proxy, and only the method name is logged.
            Log.e(TAG, methodName + " InvocationTargetException");
        }
        return null;
    }
}
