/*
 * Installs two fake sports-device apps, each backed by a stub service holding its own devices, and
 * then drives the VrSportsDeviceServices singleton through init, lookups by global index, writes,
 * listener-driven state changes, rebinding after a disconnect, and deinit. setUp fills the stubs
 * before installing them, so the services already hold their devices when init binds them, and
 * tearDown resets the host. The single test runs in a fixed order, because every later check uses
 * the global indices learned after the first idle.
 */
package com.huawei.hwvrexternaldevice.sports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;

import com.huawei.host.VrHost;
import com.huawei.hwvrexternaldevice.Posture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import vrdevice.stub.SportsDeviceService;

/** Sports devices of several apps. */
@RunWith(RobolectricTestRunner.class)
public class SportsDevicesTest {
    private Activity activity;
    private SportsDeviceService bike;
    private SportsDeviceService rower;
    private VrSportsDeviceServices sports;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        bike = new SportsDeviceService();
        // The arguments are local index, state, moving count and battery level, as the later
        // assertions read them back. Device 0 is in state 1 and so is valid, while device 1 is in
        // state 0 and stays out of the valid indices until changeState moves it.
        bike.putDevice(0, 1, 12, 80);
        bike.putDevice(1, 0, 0, 0);
        bike.setButton(0, "brake", 1);
        Posture pose = new Posture();
        pose.quat = new float[] {1, 0, 0, 0};
        pose.move = new float[] {1, 2, 3};
        pose.acc = new float[] {4, 5, 6};
        pose.gyro = new float[] {7, 8, 9};
        bike.setPosture(0, pose);
        rower = new SportsDeviceService();
        rower.putDevice(3, 1, 40, 55);
        VrHost.installDeviceApp("sports", "com.example.bike", bike);
        VrHost.installDeviceApp("sports", "com.example.rower", rower);
        sports = VrSportsDeviceServices.getInstanceObject();
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.tearDown();
    }

    @Test
    public void devicesOfEachServiceAreReachedByTheirGlobalIndex() throws Exception {
        assertTrue(sports.init(activity));
        // init is expected to start one activity per installed service, so two reads of the
        // started-activity queue, with nulls dropped, must give exactly two intents.
        assertEquals(2, Arrays.asList(shadowOf(activity).getNextStartedActivity(),
                shadowOf(activity).getNextStartedActivity()).stream().filter(i -> i != null).count());
        VrHost.idle();
        // Global index = service order x 100 + local index, for devices in state 1.
        int[] indices = sports.getValidIndices();
        Arrays.sort(indices);
        // Service order is not fixed, so the smallest sorted index shows which app was numbered
        // first. If it is 0, the bike came first and the rower's device 3 is 103; otherwise the
        // rower's device is 3 and the bike's device 0 is 100.
        boolean bikeFirst = indices[0] == 0;
        int bike0 = bikeFirst ? 0 : 100;
        int rower3 = bikeFirst ? 103 : 3;
        int[] expected = {bike0, rower3};
        Arrays.sort(expected);
        assertArrayEquals(expected, indices);

        assertEquals(12, sports.getMovingCount(bike0));
        assertEquals(40, sports.getMovingCount(rower3));
        assertEquals(1, sports.getButtonStatus(bike0, "brake"));
        assertEquals(55, sports.getBatteryLevel(rower3));
        // A pose is 14 floats: the global index, the four quat values, then move, acc and gyro of
        // three each (1+4+3+3+3). The rower set no posture, so its pose is all zeros.
        assertArrayEquals(new float[] {bike0, 1, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, sports.getPose(bike0, 0), 0);
        assertArrayEquals(new float[14], sports.getPose(rower3, 0), 0);
        // Index 999 belongs to neither service, so these reads return -1.
        assertEquals(-1, sports.getMovingCount(999));
        assertEquals(-1, sports.getBatteryLevel(999));

        assertEquals(0, sports.startVibrate(rower3, 300L, 20));
        assertArrayEquals(new long[] {3, 300, 20}, rower.getVibrations().get(0));
        // For an unknown index, startVibrate and setValue still return 0; only the reads show the
        // miss, with -1 or null.
        assertEquals(0, sports.startVibrate(999, 300L, 20));
        assertEquals(0, sports.setValue(bike0, "resistance", "5"));
        assertEquals("5", sports.getValue(bike0, "resistance"));
        assertEquals(0, sports.setValue(999, "resistance", "5"));
        assertNull(sports.getValue(999, "resistance"));

        // Listeners: state 1 adds an index, state 0 removes it.
        int bike1 = bike0 + 1;
        bike.changeState(1, 1);
        assertTrue(Arrays.stream(sports.getValidIndices()).anyMatch(i -> i == bike1));
        bike.changeState(1, 0);
        assertTrue(Arrays.stream(sports.getValidIndices()).noneMatch(i -> i == bike1));

        // Services that disconnect are bound again.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(activity.getApplication())
                .getBoundServiceConnections())) {
            // The bound connections are copied into a new list before the loop, since rebinding
            // may change the live collection. Until the host idles, a lost service answers -1;
            // after the rebind, both services return their values again.
            connection.onServiceDisconnected(new ComponentName("com.example", "DeviceService"));
        }
        assertEquals(-1, sports.getMovingCount(bike0));
        VrHost.idle();
        assertEquals(12, sports.getMovingCount(bike0));
        assertEquals(40, sports.getMovingCount(rower3));

        // deinit must remove the listener from every stub and empty the valid indices.
        sports.deinit();
        assertEquals(0, bike.getListenerCount());
        assertEquals(0, rower.getListenerCount());
        assertEquals(0, sports.getValidIndices().length);
    }
}
