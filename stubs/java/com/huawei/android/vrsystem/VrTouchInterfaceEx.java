/*
 * Stand-in for the ROM's VrTouchInterfaceEx: the default display power mode and the one input
 * event callback with its looper. The host injects input events, which run on that looper.
 */
package com.huawei.android.vrsystem;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
     * Hands the event to the registered callback on its looper and waits (up to a second) until
     * it is handled; false when no callback is registered.
     */
    public boolean injectInputEvent(final InputEvent event) throws InterruptedException {
        final VrInputEventCallback callback;
        final Looper looper;
        synchronized (this) {
            callback = mCallback;
            looper = mLooper;
        }
        if (callback == null) {
            return false;
        }
        final CountDownLatch handled = new CountDownLatch(1);
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onInputEvent(event);
                handled.countDown();
            }
        });
        return handled.await(1, TimeUnit.SECONDS);
    }
}
