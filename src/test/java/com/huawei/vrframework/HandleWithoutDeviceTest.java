/*
 * Checks that when the handle stub reports no connected device, init falls back to the phone
 * controller without waiting. The native library is loaded and the handle and phone controller
 * host are added before the framework starts, and init plus one idle must end in under two seconds
 * with status 0.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handle's rule: a handle service with no active, connected device hands over at once. */
@RunWith(RobolectricTestRunner.class)
public class HandleWithoutDeviceTest {
    private final VrControllerManager controllers = (VrControllerManager) VrControllerManager.getInstanceObject();

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
    }

    @Test
    public void noDeviceOnTheHandleFallsBackToThePhoneWithoutWaiting() {
        LibUpdateClient.loadSo(VrHost.NATIVE_DIR + "/libvrsdk.so");
        Activity activity = VrHost.startApp();
        VrHost.addVrHandle(activity).setController(1, 0);
        VrHost.addPhoneControllerHost();
        VrHost.initFramework(activity);
        long start = System.currentTimeMillis();
        controllers.init(activity);
        VrHost.idle();
        assertTrue(controllers.isPhoneController());
        assertEquals(0, controllers.getStatus());
        // The two-second bound tells an immediate handover apart from waiting out a connection
        // attempt.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
