/*
 * Adds a fake vrservice and a fake VR handle, starts the framework, and takes the
 * VrControllerManager singleton. One test runs the manager through binding, controller locking,
 * packet decoding, yaw and helmet-pose keys, volume, VR mode changes and a disconnect; the other
 * round-trips VRDeviceCommand through a Parcel. The handle stub holds the controller list, the
 * packet returned for data reads and the key map the manager writes into, so each step sets the
 * stub before it reads the manager. Native events are checked through
 * LibUpdateClient.waitForEvent.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Parcel;

import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;
import com.huawei.vrhandle.datatype.VRDeviceCommand;
import com.huawei.vrhandle.service.VrHandleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Controllers with the VR handle. */
@RunWith(RobolectricTestRunner.class)
public class ControllerManagerTest {
    private Activity activity;
    private VrHandleService handle;
    private VrControllerManager controllers;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        VrHost.addVrServices(activity);
        handle = VrHost.addVrHandle(activity);
        VrHost.initFramework(activity);
        controllers = (VrControllerManager) VrControllerManager.getInstanceObject();
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
    }

    @Test
    public void theHandleIsBoundLockedAndDecoded() throws Exception {
        handle.setController(1, 2);
        byte[] packet = new byte[20];
        packet[0] = 0x20 | 0x02 | 0x01;
        packet[1] = 0x40;
        packet[3] = 0x40;
        packet[5] = 0x20;
        packet[7] = (byte) 0xC0;
        packet[9] = 127;
        packet[12] = -127;
        packet[15] = (byte) 0xFF;
        packet[17] = 80;
        // Data reads decode whatever packet the stub holds at that moment, so replacing it changes
        // the next getData result.
        handle.setPacket(packet);
        // Before any controller is chosen, a key for it is refused.
        assertEquals(-1, controllers.setValue("light", "on"));

        controllers.init(activity);
        // Connecting until the handle answers; then connected and locked.
        assertEquals(-1, controllers.getStatus());
        VrHost.idle();
        // After idle, status 0 marks the connected state: the only valid index is 0, and the
        // locked controller's name is written to UsingCtrl.
        assertEquals(0, controllers.getStatus());
        assertArrayEquals(new int[] {0}, controllers.getValidIndices());
        assertEquals(0, controllers.getType(0));
        assertEquals("DefaultController", handle.getValues().get("UsingCtrl"));

        float[] data = controllers.getData(0, 0);
        // A full packet decodes to 24 floats. Slots 11 to 14 are values divided by 32767, so
        // -0x2000 gives about -0.25 and 0x4000 about 0.5.
        assertEquals(24, data.length);
        assertEquals(80, data[1], 0);
        assertArrayEquals(new float[] {1, 0, 0, 0, 1, 1, 1}, new float[] {data[2], data[3], data[4], data[5], data[6],
            data[7], data[8]}, 0);
        assertEquals(1, data[9], 0);
        assertEquals(0, data[10], 0);
        assertEquals(-0x2000 / 32767f, data[11], 1e-6);
        assertEquals(0x4000 / 32767f, data[12], 1e-6);
        assertEquals(-0x4000 / 32767f, data[13], 1e-6);
        assertEquals(-0x4000 / 32767f, data[14], 1e-6);
        assertEquals(16f, data[15], 1e-5);
        assertEquals(-2000f, data[18], 1e-3);
        handle.setPacket(new byte[19]);
        // A packet one byte shorter than the 20 used above decodes to an empty array.
        assertEquals(0, controllers.getData(0, 0).length);
        assertEquals(-1, controllers.startVibrate(0));
        assertEquals(-1, controllers.startVibrate(0, 100, 50));
        assertEquals(-1, controllers.stopVibrate(0));

        // Yaw keys live in the handle; the helmet pose offset joins the pose and the saved one.
        assertEquals(0, controllers.setValue("CtrlYawValue_1", "0.5"));
        assertEquals("0.5", controllers.getValue("CtrlYawValue_1"));
        handle.setVRSDKValue(0, "helmetPose", "0,0,0,1");
        // With no saved offset, the result is the handle's helmetPose followed by a bracketed
        // list.
        assertEquals("0,0,0,1[0, 0, 0, 1]", controllers.getHelmetPoseOffset());
        handle.setVRSDKValue(0, "helmetPose", "0.1,0,0,0.9");
        controllers.setValue("CtrlYawOffset_1", "10");
        handle.setVRSDKValue(0, "helmetPose", "0,0,0,1");
        // Setting CtrlYawOffset_1 while the pose was 0.1,0,0,0.9 saves that pose. The result is
        // the current pose 0,0,0,1 with the saved one appended directly, giving 0,0,0,1 then
        // 0.1,0,0,0.9 in one string.
        assertEquals("0,0,0,10.1,0,0,0.9", controllers.getHelmetPoseOffset());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(0, controllers.adjustSystemVolume(AudioManager.ADJUST_RAISE));
        // ADJUST_RAISE must raise the music stream by exactly one step.
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), before + 1);

        // Leaving VR mode clears the keys and the saved pose, and keys are ignored outside it.
        VrControllerManager.onModeChanged(false);
        assertEquals("", handle.getValues().get("CtrlYawValue_1"));
        assertEquals("", handle.getValues().get("CtrlYawOffset_1"));
        assertNull(handle.getValues().get("helmetServerPose"));
        assertEquals("", handle.getValues().get("UsingCtrl"));
        // With the saved pose cleared, the offset is only the current pose.
        assertEquals("0,0,0,1", controllers.getHelmetPoseOffset());
        // Outside VR mode, setValue still returns 0 but writes nothing to the handle.
        assertEquals(0, controllers.setValue("CtrlYawValue_2", "1"));
        assertNull(handle.getValues().get("CtrlYawValue_2"));
        // VR mode is turned back on so the disconnect checks below run with the mode active.
        controllers.onVrModeChanged(true);

        // A disconnect of the locked controller and its return.
        handle.changeConnection(3);
        // A non-null result means the event arrived within the wait. Disconnecting the locked
        // controller gives status -3, and its return restores 0.
        assertNotNull(LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_CONTROLLER_DISCONNECTED, 100));
        assertEquals(-3, controllers.getStatus());
        handle.changeConnection(2);
        assertNotNull(LibUpdateClient.waitForEvent(VrFramework.JAVA_NOTIFY_EVENT_CONTROLLER_CONNECTED, 100));
        assertEquals(0, controllers.getStatus());
    }

    @Test
    public void aCommandParcelCarriesItsPayloadWhateverLengthWasSet() {
        // The length comes from the content actually set, so three bytes read back as length 3.
        // With only setDataLen(4) and no content, the copy's content is null.
        VRDeviceCommand command = new VRDeviceCommand();
        command.setDataContent(new byte[] {1, 2, 3});
        command.setCommandID(7);
        VRDeviceCommand copy = parcelled(command);
        assertArrayEquals(new byte[] {1, 2, 3}, copy.getDataContent());
        assertEquals(3, copy.getDataLen());
        assertEquals(7, copy.getCommandID());

        command = new VRDeviceCommand();
        command.setDataLen(4);
        command.setCommandID(8);
        copy = parcelled(command);
        assertNull(copy.getDataContent());
        assertEquals(8, copy.getCommandID());
    }

    private static VRDeviceCommand parcelled(VRDeviceCommand command) {
        Parcel parcel = Parcel.obtain();
        command.writeToParcel(parcel, 0);
        // The read position must go back to 0 before CREATOR reads, because writing left it at the
        // end of the data.
        parcel.setDataPosition(0);
        VRDeviceCommand copy = VRDeviceCommand.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
