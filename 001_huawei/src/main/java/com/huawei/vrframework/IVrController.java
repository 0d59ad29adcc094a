/*
 * Defines the contract for a VR controller driver: init and deinit, status changes pushed to
 * registered callbacks, per-index data sampling, vibration, system volume, and string key/value
 * settings. Status codes are 0 for not initialized, positive for binding, service and device
 * progress or disconnection, and negative for failures and timeouts.
 */
package com.huawei.vrframework;

import android.app.Activity;

public interface IVrController {
    /**
     * Declared in milliseconds, as its name and long type show.
     */
    public static final long CTRL_CONNECT_WAIT_TIME_MS = 2000;
    public static final int CTRL_STATUS_BIND_FAILED = -1;
    public static final int CTRL_STATUS_BIND_SUCCEED = 1;
    public static final int CTRL_STATUS_DEVICE_CONNECTED = 5;
    /**
     * The device codes run from 5 and 6 to -5 and -6, while the bind and service codes use 1 to 4
     * and -1 to -3.
     */
    public static final int CTRL_STATUS_DEVICE_CONNECT_FAILED = -6;
    public static final int CTRL_STATUS_DEVICE_CONNECT_TIMEOUT = -5;
    public static final int CTRL_STATUS_DEVICE_DISCONNECTED = 6;
    public static final int CTRL_STATUS_NOT_INIT = 0;
    public static final int CTRL_STATUS_SERVICE_CONNECTED = 2;
    public static final int CTRL_STATUS_SERVICE_CONNECTING = 3;
    public static final int CTRL_STATUS_SERVICE_CONNECT_FAILED = -2;
    public static final int CTRL_STATUS_SERVICE_CONNECT_TIMEOUT = -3;
    public static final int CTRL_STATUS_SERVICE_DISCONNECTED = 4;
    public static final int CTRL_TYPE_3DOF = 0;
    public static final int CTRL_TYPE_6DOF = 1;
    public static final int CTRL_TYPE_GAMING = 2;
    public static final int CTRL_TYPE_OTHER = 4;
    public static final int CTRL_TYPE_SYS_STD = 3;

    /**
     * A plain mutable sample with public fields and no checks. Its index field carries the
     * controller index the sample was taken for.
     */
    public static class CtrlData {
        public float acc_x;
        public float acc_y;
        public float acc_z;
        public boolean back;
        public int batteryLevel;
        public boolean confirm;
        public float gyro_x;
        public float gyro_y;
        public float gyro_z;
        public boolean home;
        public int index;
        public float position_x;
        public float position_y;
        public float position_z;
        public float rotation_w;
        public float rotation_x;
        public float rotation_y;
        public float rotation_z;
        public boolean touch;
        public float touchX;
        public float touchY;
        public float trigger;
        public boolean volumeDec;
        public boolean volumeInc;
    }

    public interface Callback {
        /**
         * Receives the controller that changed, one of the status codes above, and the controller
         * index.
         */
        void onStatusChanged(IVrController controller, int status, int index);
    }

    void addCallback(Callback callback);

    int adjustSystemVolume(int mode);

    boolean deinit();

    CtrlData getData(int index, long timestamp);

    String getDescription();

    int getStatus();

    int getType(int index);

    int[] getValidIndices();

    String getValue(String key);

    boolean init(Activity activity);

    int setValue(String key, String value);

    int startVibrate(int index);

    /**
     * An overload of startVibrate that takes a strength and a long interval.
     */
    int startVibrate(int index, int strength, long interval);

    int stopVibrate(int index);
}
