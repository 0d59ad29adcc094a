/*
 * Robolectric tests checking that system broadcasts become events for the host, recorded as long
 * arrays of event kind and two values, and that the volume stream type and bluetooth state are
 * read correctly. setUp initialises the framework and the system client, grants the VR permission
 * and clears events, so the first event recorded comes from registerReceivers. send broadcasts
 * from the application and then idles the host, so each check sees the event that broadcast
 * produced. The first test shows which broadcasts are turned into events, which are dropped, and
 * that nothing arrives after unregistering.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** System broadcasts reach the host as events; volume type and bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    private Activity activity;
    private AudioManager audio;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        VrFramework.init(activity);
        VrSystemClient.getInstance().init(activity);
        // Grants the VR permission the app needs for the broadcasts sent below.
        shadowOf(activity.getApplication()).grantPermissions("com.huawei.android.permission.VR");
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Clears earlier events, so index 0 below is the one raised by registerReceivers.
        LibUpdateClient.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        VrSystemClient.getInstance().deinit();
        VrFramework.deinit();
        VrHost.tearDown();
    }

    /** Sent as the system would, holding the VR permission; frames run so the looper is not held. */
    private static void send(Intent intent) {
        // Idling after the broadcast lets the receivers run before the next assertion reads the
        // events.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        VrHost.idle();
    }

    @Test
    public void broadcastsBecomeEventsUntilUnregistered() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Registering sends the current volume at once: value 7 on the music stream.
        VrFramework.System.registerReceivers();
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_VOLUME_INFO, 7, AudioManager.STREAM_MUSIC},
                LibUpdateClient.getEvents().get(0));

        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -100));
        // For RSSI the first value is 0 and the second is the 5-level signal bucket for -100.
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_WIFI_INFO, 0, WifiManager.calculateSignalLevel(-100, 5)},
                VrHost.lastEvent());
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // For a state change the first value is 1 and the second is the new wifi state.
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_WIFI_INFO, 1, WifiManager.WIFI_STATE_ENABLED}, VrHost.lastEvent());

        send(new Intent("com.android.system.activity").putExtra("intent_content", "{\"command\":\"yaw\"}"));
        // The yaw command gives values 1 and 0.
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_SYSTEM_ACTIVITY_INFO, 1, 0}, VrHost.lastEvent());
        int count = LibUpdateClient.getEvents().size();
        send(new Intent("com.android.system.activity").putExtra("intent_content", "{\"command\":\"pitch\"}"));
        // The pitch command raises no event, so the event count is unchanged.
        assertEquals(count, LibUpdateClient.getEvents().size());

        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_LANGUAGE_CHANGED, 0, 0}, VrHost.lastEvent());
        send(new Intent("com.android.vrservice.glass.charge").putExtra("charging", false));
        // Charging false gives 0.
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_CHARGE_STATE, 0, 0}, VrHost.lastEvent());

        // During an off-hook call a music-volume change is told on the call's stream, in music steps.
        VrHost.vrSystem.callback("onPhoneStateChanged", 0, TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        // The call state arrives through the system client's callback and the audio mode is set to
        // in-call, so a music change is reported on the voice-call stream.
        audio.setMode(AudioManager.MODE_IN_CALL);
        int musicMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int callMax = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Guarantees the scaling below changes the value, so a plain pass-through would fail.
        assertTrue(musicMax > callMax);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        send(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        // The call volume in music steps is found by integer division: with a music max of 15 and
        // a call max of 5, 3 becomes 3 * 15 / 5 = 9.
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_VOLUME_INFO, 3 * musicMax / callMax,
            AudioManager.STREAM_VOICE_CALL},
                VrHost.lastEvent());
        // Without the call the ring stream goes as it is; other streams are dropped.
        VrHost.vrSystem.callback("onPhoneStateChanged", 0, TelephonyManager.CALL_STATE_IDLE, "10086");
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        send(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING));
        // Back to idle, the ring stream's own volume 2 is sent unchanged.
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_VOLUME_INFO, 2, AudioManager.STREAM_RING}, VrHost.lastEvent());
        count = LibUpdateClient.getEvents().size();
        send(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_ALARM));
        // An alarm stream change raises no event.
        assertEquals(count, LibUpdateClient.getEvents().size());

        VrFramework.System.unregisterReceivers();
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -30));
        // After unregistering, neither locale nor RSSI broadcasts add events.
        assertEquals(count, LibUpdateClient.getEvents().size());
    }

    @Test
    public void volumeTypeFollowsTheCallAndBluetoothIsAsked() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Music with no call in progress.
        assertEquals(AudioManager.STREAM_MUSIC, VrFramework.System.getVolumeType());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        audio.setMode(AudioManager.MODE_IN_CALL);
        // Off-hook and in-call mode gives the voice-call stream.
        assertEquals(AudioManager.STREAM_VOICE_CALL, VrFramework.System.getVolumeType());
        audio.setMode(AudioManager.MODE_NORMAL);
        // Off-hook with normal mode gives the ring stream.
        assertEquals(AudioManager.STREAM_RING, VrFramework.System.getVolumeType());
        audio.setBluetoothScoOn(true);
        // With bluetooth SCO on, the type becomes 6.
        assertEquals(6, VrFramework.System.getVolumeType());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // isBluetoothEnabled follows the default adapter's enabled state both ways.
        assertTrue(VrFramework.System.isBluetoothEnabled());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(VrFramework.System.isBluetoothEnabled());
    }
}
