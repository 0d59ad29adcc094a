/*
 * Tests VrFramework's display side: init with and without a wifi display, the presentation shown
 * on that display and rebuilt by startVsync, the choice of vsync source, and screen metrics. Each
 * test starts an app and clears recorded events. tearDown stops vsync before deinit and host
 * teardown, so no frame callback or vsync thread outlives a test. Events are read with
 * VrHost.count and LibUpdateClient.waitForEvent.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.vr.IVrServiceManager;

import com.huawei.host.HivrarService;
import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Init and the wifi-display presentation, vsync, and display metrics. */
@RunWith(RobolectricTestRunner.class)
public class VrDisplayTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        LibUpdateClient.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        VrFramework.VrDisplay.stopVsync();
        VrFramework.deinit();
        VrHost.tearDown();
    }

    @Test
    public void initShowsThePresentationOnTheWifiDisplayAndStartVsyncHandlesIt() {
        // A null activity makes init fail; the wifi display is added before the next init so that
        // this init shows the presentation on it.
        assertFalse(VrFramework.init(null));
        VrHost.addWifiDisplay();
        assertTrue(VrFramework.init(activity));
        // No surface yet; one comes only with the surfaceCreated callbacks below.
        assertNull(VrFramework.getVirtualDisplaySurface());
        // The presentation is showing only after the main looper has run.
        VrHost.idle();
        VrFramework.DifferentDisplay presentation = (VrFramework.DifferentDisplay) ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        // Type 3 is Display.TYPE_WIFI.
        assertEquals(3, presentation.getDisplay().getType());

        // The system creates the surface: its holder's callbacks are told.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(presentation.surfaceView))
                .getFakeSurfaceHolder();
        // Every registered callback is told, which is expected to send exactly one display-thread
        // signal.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(1, VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD));

        // First call after init: the presentation stays.
        VrFramework.VrDisplay.startVsync();
        VrFramework.VrDisplay.stopVsync();
        assertSame(presentation, ShadowDialog.getLatestDialog());
        // Later calls rebuild it.
        VrFramework.VrDisplay.startVsync();
        VrFramework.VrDisplay.stopVsync();
        // The old presentation is dismissed and the rebuilt one shown only after the looper runs.
        VrHost.idle();
        assertFalse(presentation.isShowing());
        presentation = (VrFramework.DifferentDisplay) ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        // After a proximity change it is kept and the display thread is signalled.
        VrFramework.setWifiDisPlayProximityChangedStatus(true);
        VrFramework.VrDisplay.startVsync();
        VrHost.idle();
        assertSame(presentation, ShadowDialog.getLatestDialog());
        // The signal count goes from 1 to 2, and startVsync resets the proximity flag.
        assertEquals(2, VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_SIGNAL_VIRTUAL_DISPLAY_THREAD));
        assertFalse(VrFramework.getWifiDisPlayProximityChangedStatus());
    }

    @Test
    public void vsyncComesFromHisiliconOrElseFromChoreographer() throws Exception {
        VrFramework.init(activity);
        // No hisi.vrar: Choreographer frames, with the frame time less the app vsync offset.
        assertTrue(VrFramework.VrDisplay.startVsync());
        VrHost.idle();
        assertTrue(VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_SET_VSYNC) > 0);
        assertTrue(VrFramework.VrDisplay.stopVsync());
        // The looper is drained, events are cleared and the looper runs again; no new SET_VSYNC
        // may appear, so stop removed the frame callback.
        VrHost.idle();
        LibUpdateClient.clear();
        VrHost.idle();
        assertEquals(0, VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_SET_VSYNC));

        // hisi.vrar whose vrInit fails: Choreographer again, with vr_display's vsync time.
        HivrarService hivrar = VrHost.addHivrar(false);
        IVrServiceManager vrDisplay = new IVrServiceManager(60);
        VrHost.setSystemService(activity, "vr_display", vrDisplay);
        // 1e9 / 60f rounds to the float 16666667, so one period is 16666667 ns.
        long period = (long) (1000000000 / 60f);
        long before = SystemClock.uptimeMillis() * 1000000L;
        VrFramework.VrDisplay.startVsync();
        VrHost.idle();
        long[] frame = LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_SET_VSYNC, 1000);
        // The frame time in slot 1 must fall within one period before start and be an exact
        // multiple of the period, so it follows vr_display's vsync time.
        assertTrue(frame[1] > before - period);
        assertEquals(0, frame[1] % period);
        // A failed vrInit leaves the mode at 0.
        assertEquals(0, hivrar.getMode());
        VrFramework.VrDisplay.stopVsync();
        VrHost.idle();
        LibUpdateClient.clear();

        // A working hisi.vrar: its own thread, at 90 Hz since ro.vr.mode is not set.
        hivrar.setInitSucceeds(true);
        VrFramework.VrDisplay.startVsync();
        // The mode is 1 while the vsync thread runs; slot 2 carries the period, 1e9 / 90 =
        // 11111111 ns.
        assertEquals(1, hivrar.getMode());
        long[] vsync = LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_SET_VSYNC, 2000);
        assertEquals(1000000000L / 90, vsync[2]);
        assertTrue(VrFramework.VrDisplay.stopVsync());
        assertEquals(0, hivrar.getMode());
        // A second stop also returns true.
        assertTrue(VrFramework.VrDisplay.stopVsync());
        LibUpdateClient.clear();
        // 30 ms is nearly three 90 Hz periods, so a thread still running would have sent an event.
        Thread.sleep(30);
        assertEquals(0, VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_SET_VSYNC));
    }

    @Test
    public void displayMetrics() {
        VrFramework.init(activity);
        assertFalse(VrFramework.VrDisplay.isVrDisplay());
        float widthPx = VrFramework.VrDisplay.getScreenWidth(1);
        float heightPx = VrFramework.VrDisplay.getScreenHeight(1);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        assertEquals(dm.widthPixels, widthPx, 0);
        assertEquals(dm.heightPixels, heightPx, 0);
        // Argument 0 gives metres: 0.0254 times pixels over dpi, so 1080 px at 480 dpi is 2.25 in,
        // or 0.05715 m.
        assertEquals(0.0254f * dm.widthPixels / dm.xdpi, VrFramework.VrDisplay.getScreenWidth(0), 1e-6);
        assertEquals(0.0254f * dm.heightPixels / dm.ydpi, VrFramework.VrDisplay.getScreenHeight(0), 1e-6);
        // Read live: adding a wifi display turns this true without another init.
        VrHost.addWifiDisplay();
        assertTrue(VrFramework.VrDisplay.isVrDisplay());
    }
}
