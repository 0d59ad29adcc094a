/*
 * Runs inside the SDK server package and loads the native libraries listed in that package's own
 * assets/sdklibs.json from a given directory. Each library and each SDK class is handed to the
 * LibUpdateClient class it was given, by calling that class's static methods through reflection.
 * update() reads the list and loads every library in order, stopping at the first failure. After
 * all of them load, it points VrFramework at the library directory and registers the five SDK
 * classes at the slot numbers LibUpdate defines. The classes are referenced directly here, so they
 * come from this package's own class path.
 */
package com.huawei.hvr;

import android.content.Context;
import android.util.Log;

import com.huawei.hwvrexternaldevice.sports.VrSportsDeviceServices;
import com.huawei.vrframework.VrControllerManager;
import com.huawei.vrframework.VrFramework;
import com.huawei.vrframework.VrHelmetExt;
import com.huawei.vrframework.VrMonitor;
import com.huawei.vrframework.VrSystemClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple updater hold on service<br>
 * <br>
 * It loads the so files listed in the assets sdklibs.json through LibUpdateClient, then passes the SDK classes
 * back to LibUpdateClient through its 'loadClass' method.<br>
 */
public class LibUpdateServer {

    private static final String TAG = "LibUpdateServer";

    private Context mContext = null;
    private Context mAppContext = null;
    private String mNativeLibDir = null;
    /**
     * Expected to be a Class object; it is cast to Class before each reflective call, so any other
     * object makes every load and registration fail.
     */
    private Object  mClientClass = null;

    /**
     * 构造方法
     * @param appContext ：context。
     * @param context ：context。
     * @param clientClass ：LibUpdateClient对应的class
     * @param libdir ：lib库路径
     */
    public LibUpdateServer(Context appContext, Context context, Object clientClass, String libdir) {
        mContext = context;
        mAppContext = appContext;
        mNativeLibDir = libdir;
        Log.i(TAG, "Lib dir : " + mNativeLibDir);
        mClientClass = clientClass;
        //启动VrMonitor，上下文mAppContext是APP的上下文
        VrMonitor.getInstance().setAppActivty(mAppContext);
        VrMonitor.getInstance().start();
    }

    /**
     * 构造方法
     * @param context ：context。
     * @param clientClass ：LibUpdateClient对应的class
     * @param libdir ：lib库路径
     */
    public LibUpdateServer(Context context, Object clientClass, String libdir) {
        mContext = context;
        mNativeLibDir = libdir;
        mClientClass = clientClass;
    }

    /**
     * lib更新方法
     * @return ：所有lib加载成功返回true
     */
    public boolean update() {
        String[] libArr = readNativeLibList();
        if (libArr != null) {
            for (int i = 0; i < libArr.length; i++) {
                if (!loadLibFromClient(mNativeLibDir + "/" + libArr[i])) {
                    Log.e(TAG, "Load " + libArr[i] + " failed");
                    return false;
                } else {
                    Log.i(TAG, "Load " + libArr[i] + " succeed");
                }
            }
        } else {
            Log.e(TAG, "Read native lib list failed");
            return false;
        }

        initJNIEnv();
        return true;
    }

    /**
     * Returns null on a null context, an empty or unreadable asset, or json without a "libs"
     * array; callers treat null as failure.
     */
    private String[] readNativeLibList() {
        String[] libArr = null;
        String json = null;
        if (mContext == null) {
            Log.e(TAG, "Context is null");
        } else {
            InputStream is = null;
            try {
                is = mContext.getAssets().open(LibUpdate.JSON_NAME);
                // available() is used as the full asset size and a single read fills the buffer.
                int size = is.available();
                if (size > 0) {
                    // Read the entire asset into a local byte buffer.
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    // Convert the buffer into a string.
                    json = new String(buffer, "UTF-8");
                } else {
                    Log.e(TAG, "Json file length illegal");
                    is.close();
                    return libArr;
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return libArr;
            }

            try {
                JSONObject obj = new JSONObject(json);
                //get json array named "libs" in json file
                JSONArray libs = obj.getJSONArray("libs");
                libArr = new String[libs.length()];
                for (int i = 0; i < libs.length(); i++) {
                    // optString does not throw, so an entry that is not a string still yields a
                    // path rather than aborting the list.
                    libArr[i] = libs.optString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return libArr;
            }

        }
        return libArr;
    }

    private boolean loadLibFromClient(String libpath) {
        boolean retValue = true;
        try {
            Method method = ((Class) mClientClass).getMethod("loadSo", new Class[] {
                String.class
            });
            method.invoke(null, new Object[] {
                libpath
            });
        } catch (Exception e) {
            e.printStackTrace();
            retValue = false;
        }
        return retValue;
    }

    /**
     * Sets gSdkLibpath directly with a trailing "/", the same form LibUpdate.setSdkLibpath writes.
     * The classes are then registered at the shared LibUpdate slot numbers, so both loaders fill
     * the same slots.
     */
    private void initJNIEnv() {
        VrFramework.gSdkLibpath = mNativeLibDir + "/";
        VrFramework.setUpdateClientClass(mClientClass);
        VrFramework.Application.setServerContext(mContext);
        callParentSetClass(LibUpdate.HVR_FRAMEWORK_CLASS_INDEX, VrFramework.class);
        callParentSetClass(LibUpdate.HVR_SYSTEM_CLIENT_CLASS_INDEX, VrSystemClient.class);
        callParentSetClass(LibUpdate.HVR_CONTROLLER_CLASS_INDEX, VrControllerManager.class);
        callParentSetClass(LibUpdate.HVR_HELMET_EXT_CLASS_INDEX, VrHelmetExt.class);
        callParentSetClass(LibUpdate.HVR_SPORT_DEVICE_CLASS_INDEX, VrSportsDeviceServices.class);
    }

    /**
     * Registration errors are only printed, so update() still returns true even if a class could
     * not be registered.
     */
    private void callParentSetClass(int index, Object clz) {
        Log.i(TAG, "callParentSetClass");
        try {
            Method method = ((Class) mClientClass).getMethod("loadClass", new Class[] {
                int.class,
                Object.class
            });
            method.invoke(null, new Object[] {
                index,
                clz
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
