/*
 * Binds to one external device service named by a ServiceInfo and relays its device-state
 * callbacks to a single listener. The public constructor starts binding at once. When the
 * connection arrives, the inner connection turns the IBinder into the AIDL interface by reflection
 * and registers a DeviceCallback stub with it. On an unexpected disconnect it clears the interface
 * and binds again. Two statuses are kept. mStatus holds the bindService result: 1, -1, or 0 after
 * unbind. The connection's status holds 0 before connecting, 2 when connected, -3 when no
 * interface came back and -2 after a disconnect.
 */
package com.huawei.hwvrexternaldevice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DeviceService {
    private String TAG = "DeviceService";
    private Activity mActivity = null;
    public MyServiceConnection mConn = null;
    private ServiceInfo mServiceInfo = null;
    /**
     * Points at this object, so the inner stub can pass the outer DeviceService on to the
     * listener.
     */
    private DeviceService mDeviceService = null;
    private DeviceServiceCallback mDeviceServiceCallback = null;
    private int mStatus = 0;

    public interface DeviceServiceCallback {
        void onAvailableStateChanged(DeviceService deviceService, DeviceInfo deviceInfo);
    }

    /**
     * This stub is handed to the remote service, and its methods are synchronized per stub
     * instance. Only availability changes are forwarded; appended values are ignored.
     */
    private class DeviceCallback extends DeviceStateChangedCallback.Stub {
        public DeviceCallback(String serviceName) {
        }

        @Override
        public synchronized void onAvailableStateChanged(DeviceInfo entity) {
            // Events that arrive before addDeviceServiceCallback is called are dropped.
            if (DeviceService.this.mDeviceServiceCallback != null) {
                DeviceService.this.mDeviceServiceCallback.onAvailableStateChanged(DeviceService.this.mDeviceService, entity);
            }
        }

        @Override
        public synchronized void onAppendValueChanged(String value) {
        }
    }

    private DeviceService() {
    }

    public DeviceService(Activity activity, ServiceInfo serviceInfo) {
        this.mDeviceService = this;
        this.mActivity = activity;
        this.mServiceInfo = serviceInfo;
        // The connection and its callback stub must exist before binding, since onServiceConnected
        // can arrive any time after bindService.
        this.mConn = new MyServiceConnection(serviceInfo.serviceName);
        tryToBindService();
    }

    public boolean tryToBindService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this.mServiceInfo.packageName, this.mServiceInfo.serviceName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // BIND_AUTO_CREATE starts the remote service if needed. ret only says whether binding was
        // started; the actual connection is reported later to mConn.
        boolean ret = this.mActivity.bindService(intent, this.mConn, Context.BIND_AUTO_CREATE);
        this.mStatus = ret ? 1 : -1;
        Log.i(this.TAG, "tryToBindService " + this.mServiceInfo.serviceName + ": " + ret);
        return ret;
    }

    public void unbindService() {
        Log.i(this.TAG, "unbindService " + this.mServiceInfo.serviceName);
        // The listener is unregistered while the interface is still held. If the service never
        // connected, or has dropped, only the unbind happens.
        Object service = this.mConn.getService();
        if (service != null) {
            ServiceSharedMethod.invokeUnregisterListenerMethod(service, this.mConn.getCallback());
        }
        this.mActivity.unbindService(this.mConn);
        this.mStatus = 0;
    }

    public int getBindStatus() {
        return this.mStatus;
    }

    public int getConnectedStatus() {
        return this.mConn.getStatus();
    }

    public Object getService() {
        return this.mConn.getService();
    }

    public ServiceInfo getServiceInfo() {
        return this.mServiceInfo;
    }

    public List<DeviceInfo> getCurrentDevices() {
        // Before a connection exists, getService returns null and that null is what gets passed
        // here.
        return ServiceSharedMethod.invokeGetCurrentDevices(getService());
    }

    public void addDeviceServiceCallback(DeviceServiceCallback cb) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.mDeviceServiceCallback = cb;
    }

    // Resolves the AIDL interface via reflection; falls back to the raw binder on failure
    private Object getServiceFromIBinder(IBinder iBinder) {
        Object service = iBinder;
        try {
            // For example, an interfaceClassName of a.b.IFoo loads a.b.IFoo$Stub and calls its
            // static asInterface(IBinder). On any reflection failure the raw IBinder is returned
            // instead, so the result may be non-null without being the interface.
            Class<?> clazz = Class.forName(this.mServiceInfo.interfaceClassName + "$Stub");
            Method asInterface = clazz.getMethod("asInterface", IBinder.class);
            return asInterface.invoke(null, iBinder);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return service;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return service;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return service;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return service;
        }
    }

    private class MyServiceConnection implements ServiceConnection {
        private Object aidlService = null;
        private DeviceCallback callback = null;
        private String serviceName;
        private int status = 0;

        MyServiceConnection(String name) {
            this.serviceName = name;
            this.callback = new DeviceCallback(this.serviceName);
        }

        public int getStatus() {
            return this.status;
        }

        public String getServiceName() {
            return this.serviceName;
        }

        public DeviceCallback getCallback() {
            return this.callback;
        }

        public Object getService() {
            return this.aidlService;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            Log.i(DeviceService.this.TAG, "onServiceConnected: " + this.serviceName);
            this.aidlService = DeviceService.this.getServiceFromIBinder(iBinder);
            // This can be null only when asInterface itself returned null. In that case no
            // listener is registered.
            if (this.aidlService == null) {
                Log.e(DeviceService.this.TAG, "Service of " + this.serviceName + " is null!");
                this.status = -3;
                return;
            }
            // Status 2 is what DeviceServices.updateIndices checks before querying the current
            // devices.
            this.status = 2;
            ServiceSharedMethod.invokeRegisterListenerMethod(this.aidlService, this.callback);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            this.aidlService = null;
            this.status = -2;
            Log.w(DeviceService.this.TAG, "controller service unexpectedly disconnected!");
            // Rebinding reuses this same connection and callback stub, so a reconnect registers
            // the same stub again, and mStatus is rewritten from the new bind result.
            DeviceService.this.tryToBindService();
        }
    }
}
