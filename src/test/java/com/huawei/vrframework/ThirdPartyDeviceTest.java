/*
 * Drives third-party controllers and the external helmet through an interactive device service
 * that is installed as a device app. setUp gives the service three externals (2, 4 and 7), one
 * shared pose, buttons for 2 and 4 and a battery level for 2 only, and marks the app 6dof. It then
 * installs the service, adds the VR services and inits the framework, in that order. Each test
 * inits one component and polls with VrHost.await or waits on LibUpdateClient events, whose long
 * arrays start with the event code. tearDown deinits the framework.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;
import com.huawei.hwvrexternaldevice.Posture;
import com.huawei.hwvrexternaldevice.interactive.VrInteractiveDeviceManager;
import com.huawei.hwvrexternaldevice.interactive.controller.ControllerData;
import com.huawei.vrhandle.service.VrHandleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import vrdevice.stub.InteractiveDeviceService;

/** Third-party controllers, and the external helmet pose and brightness. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyDeviceTest {
    /**
     * Package the device service is installed under; the disconnect test also builds its
     * ComponentName from it.
     */
    private static final String APP = "com.example.nolo";
    private Activity activity;
    private InteractiveDeviceService devices;
    private VrControllerManager controllers;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        Bundle metaData = new Bundle();
        // With this 6dof meta-data, external 2 (put with 6) is later expected as type 1 and
        // external 4 (put with 3) as type 0.
        metaData.putString("com.huawei.vr.application.freeDegree", "6dof");
        VrHost.setAppMetaData(activity, metaData);
        devices = new InteractiveDeviceService();
        devices.putDevice(2, 1, 1, 6);
        devices.putDevice(4, 1, 1, 3);
        // External 7 differs from the others in its second argument, and it is never among the
        // valid indices, which are expected to hold exactly two.
        devices.putDevice(7, 2, 1, 6);
        // One Posture serves all three devices; controller data reads it as quat, acc, gyro, then
        // move, while helmet data is quat then move.
        Posture pose = new Posture();
        pose.quat = new float[] {0.9f, 0.1f, 0.2f, 0.3f};
        pose.move = new float[] {1, 2, 3};
        pose.acc = new float[] {4, 5, 6};
        pose.gyro = new float[] {7, 8, 9};
        devices.setPosture(2, pose);
        devices.setPosture(7, pose);
        devices.setPosture(4, pose);
        // Only external 2 gets non-default buttons; trigger 0.5 and touchX 0.25 reappear at
        // positions 8 and 9 of the array expected from getData(0, 0).
        ControllerData buttons = new ControllerData();
        buttons.homeBtn = 1;
        buttons.touch = 1;
        buttons.trigger = 0.5f;
        buttons.touchX = 0.25f;
        devices.setControllerData(2, buttons);
        devices.setControllerData(4, new ControllerData());
        // This level lands at position 1 of external 2's data; external 4 has none and yields an
        // empty array.
        devices.setBatteryLevel(2, 70);
        VrHost.installDeviceApp("interactive", APP, devices);
        VrHost.addVrServices(activity);
        VrHost.initFramework(activity);
        controllers = (VrControllerManager) VrControllerManager.getInstanceObject();
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
    }

    @Test
    public void thirdPartyControllersReplaceTheHandleAndMapTheirIndices() throws Exception {
        assertTrue(VrFramework.isNoloAvailable());
        VrHandleService handle = VrHost.addVrHandle(activity);
        handle.setController(1, 2);
        controllers.init(activity);
        // The handle connects first; the third-party controller then takes over.
        assertTrue(VrHost.await(() -> VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_USE_DEFAULT_CTRL_RESET_CENTER) > 0));
        assertTrue(VrHost.await(() -> controllers.getValidIndices().length == 2));
        assertNotNull(LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_THIRD_PARTY_CTRL_CONNECTED, 100));
        // The screen-power event carries the switch: its second slot holds
        // JAVA_NOTIFY_EVENT_SWITCH_TO_CONTROLLER.
        long[] switched = LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS, 100);
        assertEquals(VrFramework.JAVA_NOTIFY_EVENT_SWITCH_TO_CONTROLLER, switched[1]);
        assertEquals("ThirdPartyController", handle.getValues().get("UsingCtrl"));

        // External 2 and 4 are inner 0 and 1; a 6dof app sees 6dof as 6dof.
        assertArrayEquals(new int[] {0, 1}, controllers.getValidIndices());
        assertEquals(1, controllers.getType(0));
        assertEquals(0, controllers.getType(1));
        float[] data = controllers.getData(0, 0);
        assertArrayEquals(new float[] {0, 70, 0, 1, 0, 0, 0, 1, 0.5f, 0.25f, 0, 0.9f, 0.1f, 0.2f, 0.3f, 4, 5, 6, 7, 8,
            9, 1, 2, 3}, data, 1e-6f);
        // No battery reading gives no data.
        assertEquals(0, controllers.getData(1, 0).length);

        // A vibration record holds the external index and then the two numbers in reverse order,
        // so (0, 30, 200) is stored as {2, 200, 30}; the one-argument form falls back to 500 and
        // 50.
        assertEquals(0, controllers.startVibrate(0, 30, 200));
        assertEquals(0, controllers.startVibrate(1));
        assertArrayEquals(new long[] {2, 200, 30}, devices.getVibrations().get(0));
        assertArrayEquals(new long[] {4, 500, 50}, devices.getVibrations().get(1));
        assertEquals(0, controllers.setValue("light", "on"));
        assertEquals("on", controllers.getValue("light"));

        // The service dies: its devices are told as disconnected, and it is bound again.
        devices.setAlive(false);
        // Finds the manager's connection among those bound on the application by class name; if
        // none matches, connection stays null and the call below throws.
        ServiceConnection connection = null;
        for (ServiceConnection bound : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
            if (bound.getClass().getName().contains("VrInteractiveDeviceManager")) {
                connection = bound;
            }
        }
        // Clears earlier events so that the disconnect wait cannot match an event from the first
        // connection.
        LibUpdateClient.clear();
        connection.onServiceDisconnected(new ComponentName(APP, APP + ".DeviceService"));
        assertNotNull(LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_CONTROLLER_DISCONNECTED, 100));
        // Reviving the service lets the rebind succeed: the test waits for a connect event and for
        // both indices to return.
        devices.setAlive(true);
        assertTrue(VrHost.await(() -> VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_CONTROLLER_CONNECTED) > 0));
        assertTrue(VrHost.await(() -> controllers.getValidIndices().length == 2));
    }

    @Test
    public void helmetPoseAndBrightnessFromTheExternalHelmet() throws Exception {
        VrHelmetExt helmet = (VrHelmetExt) VrHelmetExt.getInstanceObject();
        helmet.init(activity);
        // The helmet is told before the service is locked, so the first pose is awaited too.
        assertTrue(VrHost.await(() -> helmet.isEnable() && helmet.getData(0).length > 0));
        // Seven floats: the pose quaternion followed by its move vector, without acc or gyro.
        assertArrayEquals(new float[] {0.9f, 0.1f, 0.2f, 0.3f, 1, 2, 3}, helmet.getData(0), 1e-6f);
        assertTrue(helmet.useDefaultResetYaw());
        // The helmet reads this setting from index -1 on each call, so the change shows without
        // another init.
        devices.setValue(-1, "use_default_resetCenter", "false");
        assertFalse(helmet.useDefaultResetYaw());

        // A failed read gives nothing and one false isEnable.
        devices.setAlive(false);
        assertEquals(0, helmet.getData(0).length);
        devices.setAlive(true);
        // The failed read is remembered once: the first isEnable after revival reports false, and
        // the next reports true.
        assertFalse(helmet.isEnable());
        assertTrue(helmet.isEnable());

        // Brightness 9 is accepted; 10 and -1 return -1 and leave the stored 9 in place.
        assertEquals(0, helmet.setBrightness(9));
        assertEquals(9, helmet.getBrightness());
        assertEquals(-1, helmet.setBrightness(10));
        assertEquals(-1, helmet.setBrightness(-1));
        assertEquals(9, helmet.getBrightness());
        assertTrue(helmet.deinit());
    }

    /**
     * Snapshots the live threads whose name starts with the given text or whose class name equals
     * it; tests diff a snapshot from before init against one from after.
     */
    private static Set<Thread> threads(String classOrNamePrefix) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(classOrNamePrefix)
                || t.getClass().getName().equals(classOrNamePrefix)).collect(Collectors.toSet());
    }

    @Test
    public void aControllerThatConnectsBeforeTheStatusCheckIsNoTimeout() throws Exception {
        ThirdPartyController controller = new ThirdPartyController();
        // Copy-on-write, so callbacks can add to the list while await iterates it.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        controller.addCallback((sender, status, index) -> statuses.add(status));
        // java.util.Timer names its threads Timer-N by default, so this captures the timers that
        // existed before init.
        Set<Thread> timers = threads("Timer-");
        assertTrue(controller.init(activity));
        Set<Thread> check = threads("Timer-");
        check.removeAll(timers);
        assertFalse(check.isEmpty());
        assertTrue(VrHost.await(() -> statuses.contains(5)));
        // The check runs 2 s after init, and its timer ends with it.
        for (Thread timer : check) {
            // Each new timer thread must end within 20 s, so the timer does not outlive its single
            // check.
            timer.join(20000);
            assertFalse(timer.isAlive());
        }
        // Status -3 must not appear, because the controller connected before the check ran.
        assertFalse(statuses.contains(-3));
        assertTrue(controller.deinit());
    }

    @Test
    public void deinitUnbindsEveryDeviceServiceAndEndsTheMonitor() throws Exception {
        // A second device app, so the manager has more than one service to bind and later unbind.
        VrHost.installDeviceApp("interactive", "com.example.other", new InteractiveDeviceService());
        VrInteractiveDeviceManager manager = VrInteractiveDeviceManager.getInstance();
        assertTrue(manager.init(activity));
        assertTrue(VrHost.await(() -> manager.getCurrentDeviceList().size() > 0));
        Set<Thread> monitors = threads(VrInteractiveDeviceManager.class.getName() + "$MonitorThread");
        assertFalse(monitors.isEmpty());
        assertTrue(manager.deinit());
        for (Thread monitor : monitors) {
            monitor.join(5000);
            assertFalse(monitor.isAlive());
        }
        // After deinit, no connection bound on the application may belong to the manager.
        for (ServiceConnection bound : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
            assertFalse(bound.getClass().getName().contains("VrInteractiveDeviceManager"));
        }
    }
}
