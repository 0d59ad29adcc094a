/*
 * Checks VrMonitor. When mobile mode is set by the hvr.imm.mobile property or by the app's
 * sensor-mode meta-data, start runs no monitor. Otherwise one failing check is tolerated, and a
 * second ends VR mode with a single GLASS_STATE event, after which the monitor stops. The system
 * client is inited before the monitor gets the activity, and tearDown deinits it.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The VR mode monitor. */
@RunWith(RobolectricTestRunner.class)
public class VrMonitorTest {
    @After
    public void tearDown() throws InterruptedException {
        VrSystemClient.getInstance().deinit();
        VrHost.tearDown();
    }

    @Test
    public void monitorEndsVrModeWhenTwoChecksFailAndSkipsMobileMode() throws Exception {
        Activity activity = VrHost.startApp();
        VrSystemClient.getInstance().init(activity);
        VrMonitor monitor = VrMonitor.getInstance();
        monitor.setAppActivty(activity);

        // Mobile mode, set for the system or for the app, starts no monitor.
        ShadowSystemProperties.override("hvr.imm.mobile", "enable");
        monitor.start();
        VrHost.setGlass(false);
        assertNull(LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_GLASS_STATE, 1500));
        // Clearing the property leaves the meta-data as the only source of mobile mode.
        ShadowSystemProperties.override("hvr.imm.mobile", "");
        Bundle metaData = new Bundle();
        metaData.putString("com.huawei.android.vr.sensor.mode", "mobile");
        VrHost.setAppMetaData(activity, metaData);
        monitor.start();
        VrHost.setGlass(false);
        assertNull(LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_GLASS_STATE, 1500));

        // One failing check (a single display) is tolerated.
        metaData.putString("com.huawei.android.vr.sensor.mode", "desktop");
        VrHost.setGlass(true);
        monitor.start();
        assertNull(LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_GLASS_STATE, 1500));

        // With the glass gone too, VR mode has ended: the SDK is told and the monitor ends.
        VrHost.setGlass(false);
        long[] event = LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_GLASS_STATE, 3000);
        assertNotNull(event);
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_GLASS_STATE, 0, 0}, event);
        // Events were never cleared, so a count of 1 after another 1.5 s shows that earlier phases
        // sent nothing and the stopped monitor sends nothing more.
        Thread.sleep(1500);
        assertEquals(1, LibUpdateClient.getEvents().size());
    }
}
