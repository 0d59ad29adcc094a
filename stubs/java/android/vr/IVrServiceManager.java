/*
 * Stand-in for the ROM's "vr_display" service manager (android.vr, not in the SDK): front-buffer
 * display state and the time of the latest vsync of a display at the given refresh rate.
 */
package android.vr;

public class IVrServiceManager {
    private final long mPeriodNanos;
    private boolean mFrontBuffer = false;

    public IVrServiceManager(float refreshRate) {
        mPeriodNanos = (long) (1000000000 / refreshRate);
    }

    public synchronized boolean startFrontBufferDisplay() {
        if (mFrontBuffer) {
            return false;
        }
        mFrontBuffer = true;
        return true;
    }

    public synchronized boolean stopFrontBufferDisplay() {
        if (!mFrontBuffer) {
            return false;
        }
        mFrontBuffer = false;
        return true;
    }

    public synchronized boolean isFrontBufferDisplay() {
        return mFrontBuffer;
    }

    public long getVsync() {
        long now = System.nanoTime();
        return now - now % mPeriodNanos;
    }
}
