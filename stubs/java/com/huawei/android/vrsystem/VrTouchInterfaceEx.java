/*
 * Stand-in for the ROM's VrTouchInterfaceEx: the default display power mode and the one input
 * event callback with its looper. The host injects input events, which run on that looper.
 */
package com.huawei.android.vrsystem;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

public class VrTouchInterfaceEx {
    private static final VrTouchInterfaceEx INSTANCE = new VrTouchInterfaceEx();
    private volatile int mDisplayPowerMode = 2;
    private VrInputEventCallback mCallback;
    private Looper mLooper;

    public interface VrInputEventCallback {
        boolean onInputEvent(InputEvent event);
    }

    public static VrTouchInterfaceEx getInstance() {
        return INSTANCE;
    }

    public void setDefaultDisplayPowerMode(int mode) {
        mDisplayPowerMode = mode;
    }

    public synchronized void registerInputEventCallback(Object token, Looper looper, VrInputEventCallback callback) {
        mLooper = looper;
        mCallback = callback;
    }

    public synchronized void unregisterInputEventCallback() {
        mLooper = null;
        mCallback = null;
    }

    // Host side

    public int getDefaultDisplayPowerMode() {
        return mDisplayPowerMode;
    }

    public synchronized boolean hasInputEventCallback() {
        return mCallback != null;
    }

    /**
     * Posts the event to the registered callback on its looper; false when none is registered.
     */
    public synchronized boolean injectInputEvent(final InputEvent event) {
        final VrInputEventCallback callback = mCallback;
        if (callback == null) {
            return false;
        }
        return new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
                callback.onInputEvent(event);
            }
        });
    }
}
