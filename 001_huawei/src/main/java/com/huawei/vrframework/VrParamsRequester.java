/*
 * Keeps one lazily created requester that binds to two remote services by explicit component name:
 * a params provider in the vrservice package and a state query service in the launcherx package.
 * Each bind stores its ServiceConnection and a bound flag, but the binder interface fields are
 * filled only later, when the system calls onServiceConnected, so the request methods work only
 * after a bind has actually connected. Until then they log and return null or do nothing. Each
 * remote call catches RemoteException and any other Exception, so callers see null instead of a
 * throw. Unbinding clears the connection and flag so a later bind runs again.
 */
package com.huawei.vrframework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.vrinstaller.VrParamsProviderInterface;
import com.huawei.vrlauncherx.IVrStateInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * vr params requester provides the common functions for vr params request and send command to vrservice.
 */
public class VrParamsRequester {
    private static final String TAG = "VrParamsRequester";

    private static final String VRSERVICE_PACKAGE_NAME = "com.huawei.vrservice";
    private static final String VRLAUNCHERX_PACKAGE_NAME = "com.huawei.vrlauncherx";

    private static final String VRSERVICE_PARAMS_PROVIDER_SERVICE_CLASS_NAME =
        "com.huawei.vrinstaller.service.VrParamsProviderService";
    private static final String VRSERVICE_PARAMS_PROVIDER_LAUNCHERX_CLASS_NAME =
        "com.huawei.client.vrservice.VrStateQueryService";

    /**
     * Connection objects are kept so the same instances can be handed to unbindService; each is
     * null before the first bind and after an unbind.
     */
    private ServiceConnection mServiceConnection = null;
    private ServiceConnection mLauncherxConnection = null;
    /**
     * Set by the connection callbacks. Null means not yet connected (or, for the launcherx side,
     * disconnected), which every request method checks before calling out.
     */
    private VrParamsProviderInterface mParamsProviderInterface = null;
    private IVrStateInterface mIVrStateInterface = null;

    /**
     * Holds the boolean returned by bindService: true means the system accepted the bind request,
     * not that the service has connected yet.
     */
    private boolean mServiceBound = false;
    private boolean mLauncherxBound = false;

    private VrParamsRequester() {
    }

    /**
     * get instance of VRParamsRequester.
     *
     * @return instance of VRParamsRequester
     */
    public static VrParamsRequester getInstance() {
        // The instance is created when the holder class is first initialized, on the first call
        // here, and JVM class initialization ensures only one is made.
        return VrParamsRequesterInstance.sInstance;
    }

    /**
     * bind vrservice.
     *
     * @param context
     */
    public void bindVrService(Context context) {
        if (context == null) {
            Log.w(TAG, "bindVrService, context is null");
            return;
        }

        // Stops a second bind from replacing mServiceConnection, which would leave the first
        // connection with nothing pointing at it to unbind.
        if (mServiceBound) {
            Log.w(TAG, "Service already bound, no need bind again");
            return;
        }
        Log.i(TAG, "bindVrService");
        Intent intent = new Intent();
        ComponentName comp =
            new ComponentName(VRSERVICE_PACKAGE_NAME, VRSERVICE_PARAMS_PROVIDER_SERVICE_CLASS_NAME);
        intent.setComponent(comp);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(TAG, "ServiceConnection onServiceConnected");
                // Converts the raw binder into the provider interface; until this runs,
                // requestThermalParams, sendCommand and reportData return without a remote call.
                mParamsProviderInterface = VrParamsProviderInterface.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Leaves mParamsProviderInterface set, unlike the launcherx connection, so later
                // calls still reach the old proxy and any RemoteException is caught by the
                // callers.
                Log.i(TAG, "ServiceConnection onServiceDisconnected");
            }
        };
        // On a false result, mServiceConnection stays assigned while mServiceBound is false, so
        // unbindVrService returns at the not-bound check and a later bind may try again.
        mServiceBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (!mServiceBound) {
            Log.i(TAG, "bind vrservice failed.");
        }
    }

    /**
     * unbind VrService.
     *
     * @param context
     */
    public void unbindVrService(Context context) {
        if (context == null || mServiceConnection == null) {
            Log.w(TAG, "unbindVrService, context or mServiceConnection is null");
            return;
        }

        // Checked after the null test because a failed bind leaves a connection object with no
        // bound service behind it.
        if (!mServiceBound) {
            Log.w(TAG, "Service not bound, cannot unbind");
            return;
        }

        Log.i(TAG, "unbindVrService");
        context.unbindService(mServiceConnection);
        // Clearing both fields lets bindVrService pass its guards next time;
        // mParamsProviderInterface itself is not cleared here.
        mServiceConnection = null;
        mServiceBound = false;
    }

    /**
     * request thermal param.
     *
     * @param thermalTypeMap thermalType sensor list
     * @return results of vrservice handle
     */
    public Map<String, Integer> requestThermalParams(Map thermalTypeMap) {
        // A null or empty map returns null before any remote call, the same value the caller gets
        // when the service is not connected or the call fails.
        if (thermalTypeMap == null || thermalTypeMap.size() == 0) {
            Log.w(TAG, "requestThermalParams, thermalTypeMap is null");
            return null;
        }

        Map<String, Integer> thermalParams = null;
        try {
            if (mParamsProviderInterface == null) {
                Log.w(TAG, "mParamsProviderInterface is null");
            } else {
                thermalParams = mParamsProviderInterface.queryThermalParams(thermalTypeMap);
                // An empty result map is turned into null, so callers need only one check for "no
                // thermal data".
                if (thermalParams == null || thermalParams.size() == 0) {
                    Log.w(TAG, "thermalParams not queried!");
                    thermalParams = null;
                }
            }
        } catch (RemoteException exception) {
            Log.w(TAG, "requestThermalParams, catch RemoteException, msg = " + exception.getMessage());
        } catch (Exception exception) {
            Log.w(TAG, "requestThermalParams, catch Exception, msg = " + exception.getMessage());
        }

        return thermalParams;
    }

    /**
     * send command to vrservice.
     *
     * @param cmdParams command params
     * @return request results
     */
    public Map<String, String> sendCommand(Map cmdParams) {
        // Like requestThermalParams, empty input returns null, but here an empty result map from
        // the service is returned as is rather than turned into null.
        if (cmdParams == null || cmdParams.size() == 0) {
            Log.w(TAG, "sendCommond, cmdParams is null");
            return null;
        }

        Map<String, String> resultMap = null;
        try {
            if (mParamsProviderInterface == null) {
                Log.w(TAG, "mParamsProviderInterface is null");
            } else {
                // send command to vrservice
                Log.i(TAG, "sendCommand cmdParams: " + cmdParams);
                resultMap = mParamsProviderInterface.sendCommand(cmdParams);
            }
        } catch (RemoteException exception) {
            Log.w(TAG, "sendCommond, catch RemoteException, msg = " + exception.getMessage());
        } catch (Exception exception) {
            Log.w(TAG, "sendCommond, catch Exception, msg = " + exception.getMessage());
        }

        return resultMap;
    }

    /**
     * report data to vrservice.
     *
     * @param data data string
     */
    public void reportData(String data) {
        // The data string is forwarded without checks; when not connected the report is dropped
        // with only a log line.
        if (mParamsProviderInterface == null) {
            Log.w(TAG, "VrService interface not init");
            return;
        }

        try {
            mParamsProviderInterface.reportData(data);
        } catch (RemoteException exception) {
            Log.w(TAG, "reportData, catch RemoteException, msg = " + exception.getMessage());
        } catch (Exception exception) {
            Log.w(TAG, "reportData, catch Exception, msg = " + exception.getMessage());
        }
    }

    /**
     * bind vr launcherx.
     *
     * @param context context for bind
     */
    public void bindVrLauncherx(Context context) {
        Log.i(TAG, "bind VrLaunncherx");
        if (context == null) {
            Log.w(TAG, "bind VrLaunncherx, context is null");
            return;
        }

        // Same guard as bindVrService, using the separate launcherx flag, so the two services bind
        // and unbind independently.
        if (mLauncherxBound) {
            Log.w(TAG, "launncherx already bound, no need bind again");
            return;
        }

        Intent intent = new Intent();
        ComponentName comp =
            new ComponentName(VRLAUNCHERX_PACKAGE_NAME, VRSERVICE_PARAMS_PROVIDER_LAUNCHERX_CLASS_NAME);
        intent.setComponent(comp);
        mLauncherxConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mIVrStateInterface = IVrStateInterface.Stub.asInterface(iBinder);
                if (mIVrStateInterface == null) {
                    Log.w(TAG, "bind VRLauncherx mIVrStateInterface == null");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing the interface makes queryVrStartTime return null after a disconnect
                // until the system connects again.
                mIVrStateInterface = null;
            }
        };
        // As with the vrservice bind, a false result keeps mLauncherxConnection assigned and the
        // flag false.
        mLauncherxBound = context.bindService(intent, mLauncherxConnection, Context.BIND_AUTO_CREATE);
        if (!mLauncherxBound) {
            Log.w(TAG, "bind vrLauncher failed.");
        }
    }

    /**
     * Unbind vr launcherx.
     *
     * @param context context for unbind
     */
    public void unbindVrLauncherx(Context context) {
        Log.i(TAG, "unbindVrLauncherx");
        if (context == null || mLauncherxConnection == null) {
            Log.w(TAG, "unbindVrLauncherx, context or mLauncherxConnection is null");
            return;
        }

        if (!mLauncherxBound) {
            Log.w(TAG, "Launcherx not bound, cannot unbind");
            return;
        }
        Log.i(TAG, "unbindLauncherx");
        context.unbindService(mLauncherxConnection);
        mLauncherxConnection = null;
        mLauncherxBound = false;
    }

    /**
     * query vrstate by params.
     *
     * @return vrstate info by IVrStateInterface
     */
    public Map<String, String> queryVrStartTime() {
        Log.i(TAG, "queryVrStartTime");
        Map<String, String> vrStateMap = null;
        // Builds the same two-entry request each call, with keys SDK and SDK_nolo naming the state
        // items wanted; the returned map is whatever the launcherx service sends back, or null
        // when not connected or on error.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("SDK", "vr_start_time");
        hashMap.put("SDK_nolo", "is_nolo_available");
        try {
            if (mIVrStateInterface == null) {
                Log.i(TAG, "mIVrStateInterface == null");
            } else {
                vrStateMap = mIVrStateInterface.queryVrStateByParams(hashMap);
            }
        } catch (RemoteException exception) {
            Log.w(TAG, "queryVrStateByParams, catch RemoteException, msg = " + exception.getMessage());
        } catch (Exception exception) {
            Log.w(TAG, "queryVrStateByParams, catch Exception, msg = " + exception.getMessage());
        }
        return vrStateMap;
    }

    /**
     * Holder class for the initialization-on-demand idiom that getInstance relies on.
     */
    private static class VrParamsRequesterInstance {
        private static VrParamsRequester sInstance = new VrParamsRequester();
    }
}
