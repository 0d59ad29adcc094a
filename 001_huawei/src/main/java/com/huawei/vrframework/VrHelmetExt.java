/*
 * A single shared instance exposes an external head-pose device through VrInteractiveDeviceManager
 * and helmet brightness through the "vr_system" system service. init stores the activity and calls
 * isEnable, which lazily creates both handles, so init must come before getData and the brightness
 * calls. getData fills one static buffer and returns a copy, and a failed read makes the next
 * isEnable return false.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.util.Log;
import android.vrsystem.IVRSystemServiceManager;

import com.huawei.hwvrexternaldevice.Posture;
import com.huawei.hwvrexternaldevice.interactive.VrInteractiveDeviceManager;

public class VrHelmetExt {
    private static final String TAG = "VrHelmetExt";

    /**
     * Buffer size for the head pose: the quaternion first, then the movement values for 6DoF apps.
     */
    private static final int DATA_LENGTH = 7;
    private static VrHelmetExt mSingleInstance = new VrHelmetExt();
    private static float[] mHmdDataExt = new float[DATA_LENGTH];

    private VrInteractiveDeviceManager mVRDeviceExt = null;
    private Activity mActivity = null;
    private IVRSystemServiceManager vrService = null;
    /**
     * Set false by a failed getData so the next isEnable reports disabled; isEnable then resets it
     * to true.
     */
    private boolean isGetDataSuccessfully = true;

    public static Object getInstanceObject() {
        Log.i(TAG, "getInstanceObject");
        return mSingleInstance;
    }

    public synchronized boolean init(Activity activity) {
        Log.i(TAG, "init");
        mActivity = activity;
        return isEnable();
    }

    /**
     * The device manager is only created when isNoloAvailable, while the system service is looked
     * up on every call until found; mActivity must already be set by init, since getSystemService
     * is called on it.
     */
    public boolean isEnable() {
        if (mVRDeviceExt == null) {
            if (VrFramework.isNoloAvailable()) {
                mVRDeviceExt = VrInteractiveDeviceManager.getInstance();
                mVRDeviceExt.init(mActivity);
            }
        }

        if (vrService == null) {
            vrService = (IVRSystemServiceManager) mActivity.getSystemService("vr_system");
        }

        boolean result = (mVRDeviceExt != null) && (vrService != null) && isGetDataSuccessfully && mVRDeviceExt.isHeadPoseSensorAvailable();

        isGetDataSuccessfully = true;//a failed getData disables only this one check
        return result;
    }

    public boolean useDefaultResetYaw() {
        if (mVRDeviceExt == null) {
            Log.e(TAG, "mVRDeviceExt is null");
            return true;
        }

        // True unless the value is exactly "false". A missing manager or value also gives true.
        return !"false".equals(mVRDeviceExt.getValue("use_default_resetCenter"));
    }

    /**
     * Always returns true; the system service handle and activity are kept.
     */
    public boolean deinit() {
        Log.i(TAG, "deinit");
        if (mVRDeviceExt != null) {
            mVRDeviceExt.deinit();
            mVRDeviceExt = null;
            return true;
        } else {
            Log.i(TAG, "It dose not need deinitialize VrHelmetExt twice!");
            return  true;
        }
    }

    public boolean pause() {
        return false;
    }

    public boolean resume() {
        return false;
    }

    /**
     * Needs mVRDeviceExt created by an earlier enabled init. For apps that are not 6DoF the
     * movement slots are not written and keep values from earlier calls, zeros at first.
     */
    public float[] getData(long timestampNs) {
        float[] ret;
        Posture exPosture = mVRDeviceExt.getHeadPose(timestampNs);
        if (null != exPosture) {
            isGetDataSuccessfully = true;
            System.arraycopy(exPosture.quat, 0, mHmdDataExt, 0, exPosture.quat.length);
            if (mVRDeviceExt.is6DofApp()) {
                System.arraycopy(exPosture.move, 0, mHmdDataExt, exPosture.quat.length, exPosture.move.length);
            }

            // Returns a copy so callers never hold the shared static buffer.
            ret = mHmdDataExt.clone();
        } else {
            isGetDataSuccessfully = false;
            Log.e(TAG, "getData failed");
            ret = new float[0];
        }
        return ret;
    }

    public int getBrightness() {
        if (null == vrService) {
            Log.e(TAG, "getBrightness(): vrService is null");
            return -1;
        }
        return vrService.getHelmetBrightness(mActivity);
    }

    /**
     * Accepts 0 to 9 inclusive; 10 or -1 returns -1 without calling the service.
     */
    public int setBrightness(int value) {
        if (null == vrService) {
            Log.e(TAG, "setBrightness(): vrService is null");
            return -1;
        }

        if (value < 0 || value > 9) {
            Log.e(TAG, "brightness is out of (0,9): " + value);
            return -1;
        }

        vrService.setHelmetBrightness(mActivity, value);
        return 0;
    }
}
