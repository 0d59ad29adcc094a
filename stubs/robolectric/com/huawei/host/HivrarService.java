/*
 * Stand-in for the ROM's HiSilicon VR service ("hisi.vrar", test scope): init, mode and deinit
 * state, and vsync time stamps from the clock at the display's period while in VR mode.
 */
package com.huawei.host;

import android.hardware.hivrar.IHivrarService;

public class HivrarService extends IHivrarService.Stub {
    private final long mPeriodNanos;
    private volatile boolean mInitSucceeds;
    private boolean mInitialized = false;
    private int mMode = 0;

    public HivrarService(float refreshRate, boolean initSucceeds) {
        mPeriodNanos = (long) (1000000000 / refreshRate);
        mInitSucceeds = initSucceeds;
    }

    @Override
    public synchronized int vrInit() {
        mInitialized = mInitSucceeds;
        return mInitSucceeds ? 0 : -1;
    }

    @Override
    public synchronized int vrMode(int mode) {
        if (!mInitialized) {
            return -1;
        }
        mMode = mode;
        return 0;
    }

    @Override
    public synchronized int vrDeinit() {
        mInitialized = false;
        mMode = 0;
        return 0;
    }

    /**
     * The time of the latest vsync; 0 outside VR mode.
     */
    @Override
    public synchronized long vrGetVsyncTimeStamp(int displayIndex) {
        if (mMode != 1) {
            return 0;
        }
        long now = System.nanoTime();
        return now - now % mPeriodNanos;
    }

    public void setInitSucceeds(boolean initSucceeds) {
        mInitSucceeds = initSucceeds;
    }

    public synchronized int getMode() {
        return mMode;
    }
}
