/*
 * Checks the rule for 3dof apps, whose setUp sets no freeDegree meta-data: of two 6dof externals
 * (2 and 4), only the first is exposed, as inner 0 with type 0. The first test goes through the
 * controller manager singleton. The second drives a new ThirdPartyController across two init and
 * deinit sessions to see which inner index is pinned.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.host.VrHost;
import com.huawei.hwvrexternaldevice.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vrdevice.stub.InteractiveDeviceService;

/** The rule for 3dof apps: only the first controller, and 6dof controllers as 3dof. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDofAppTest {
    /**
     * Taken when the test instance is built, before setUp inits the framework.
     */
    private final VrControllerManager controllers = (VrControllerManager) VrControllerManager.getInstanceObject();
    private Activity activity;
    private InteractiveDeviceService devices;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        devices = new InteractiveDeviceService();
        devices.putDevice(2, 1, 1, 6);
        devices.putDevice(4, 1, 1, 6);
        VrHost.installDeviceApp("interactive", "com.example.nolo", devices);
        VrHost.addVrServices(activity);
        VrHost.initFramework(activity);
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
    }

    @Test
    public void aThreeDofAppSeesItsFirstControllerAsThreeDof() throws Exception {
        controllers.init(activity);
        // The controller reports connected while the device manager's pass is still locking the
        // service, so its list is awaited too.
        assertTrue(VrHost.await(() -> controllers.getStatus() == 0 && controllers.getValidIndices().length > 0));
        assertArrayEquals(new int[] {0}, controllers.getValidIndices());
        assertEquals(0, controllers.getType(0));
        // The second controller leaving changes nothing for this app; the first one leaving is told.
        devices.changeState(4, 0);
        // No await here: the state change is expected to reach the index list before changeState
        // returns.
        assertArrayEquals(new int[] {0}, controllers.getValidIndices());
        devices.changeState(2, 0);
        assertEquals(0, controllers.getValidIndices().length);

        // After deinit, the app's "active_6dof_ctrl" value starts the third-party controller again.
        controllers.deinit();
        devices.changeState(2, 1);
        // setValue still returns 0 after deinit, and the await then shows it brought one
        // controller back.
        assertEquals(0, controllers.setValue("active_6dof_ctrl_on", "1"));
        assertTrue(VrHost.await(() -> controllers.getValidIndices().length == 1));
    }

    @Test
    public void aReinitPinsTheFirstControllerOfTheNewSession() throws Exception {
        ThirdPartyController controller = new ThirdPartyController();
        // A controller told before any callback is added takes inner index 0 unpinned, so
        // external 2 becomes inner 1 and is pinned.
        DeviceInfo early = new DeviceInfo();
        // External 9 is never installed, so this device exists only through the direct callback
        // below.
        early.setDeviceIndex(9);
        early.setDeviceType(1);
        early.setDeviceState(1);
        // The inner callback class is built against the controller and told directly, before
        // addCallback and init.
        controller.new ThirdPartyCtrlCallback(controller).onStateChanged(early);
        controller.addCallback((sender, status, index) -> { });
        assertTrue(controller.init(activity));
        assertTrue(VrHost.await(() -> controller.getValidIndices().length == 1));
        assertArrayEquals(new int[] {1}, controller.getValidIndices());
        controller.deinit();

        // After a new init external 2 is inner 0 again, and it is the one pinned.
        controller.addCallback((sender, status, index) -> { });
        assertTrue(controller.init(activity));
        assertTrue(VrHost.await(() -> controller.getValidIndices().length == 1));
        assertArrayEquals(new int[] {0}, controller.getValidIndices());
        controller.deinit();
    }
}
