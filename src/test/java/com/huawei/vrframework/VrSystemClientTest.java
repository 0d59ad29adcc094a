/*
 * Tests VrSystemClient: registration with the vr_system service, how listener callbacks become
 * framework events and dialog texts, the SMS and notification texts kept for overlays, and the VR
 * mode, glass and front-buffer queries. Callbacks are fired either directly on the registered
 * IVRListener or by name through VrHost.vrSystem.callback. Results are read from VrHost.lastEvent,
 * the LibUpdateClient event count and the client's public fields. tearDown deinits the client, the
 * framework and the host so that the singleton starts clean. Helpers at the end build the battery,
 * network, notification and SMS inputs.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.vr.IVrServiceManager;
import android.vrsystem.IVRListener;

import com.android.internal.telephony.GsmAlphabet;
import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;

/** The VR system client, and message texts for overlays. */
@RunWith(RobolectricTestRunner.class)
public class VrSystemClientTest {
    private Activity activity;
    private VrSystemClient client;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        client = VrSystemClient.getInstance();
        LibUpdateClient.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        client.deinit();
        VrFramework.deinit();
        VrHost.tearDown();
    }

    @Test
    public void initRegistersOnceAndCallbacksBecomeEvents() throws Exception {
        VrHost.setSystemService(activity, "vr_system", null);
        // Without a vr_system service init fails; a repeated init with the service still returns
        // true but registers only once.
        assertFalse(client.init(activity));
        VrHost.setSystemService(activity, "vr_system", VrHost.vrSystem);
        assertTrue(client.init(activity));
        assertTrue(client.init(activity));
        assertEquals(1, VrHost.vrSystem.getExpandRegistrations());
        IVRListener listener = VrHost.vrSystem.getListeners().get(0);
        VrFramework.init(activity);

        // Mode changes: the listener's own callback is told each time, the named one until VR mode
        // is left.
        listener.onModeChanged(true);
        assertArrayEquals(new long[] {1, 1, 0}, VrHost.lastEvent());
        int count = LibUpdateClient.getEvents().size();
        // The named callback adds one event for true; false gives {1, 0, 0} once, and a repeated
        // false adds nothing.
        VrHost.vrSystem.callback("onModeChanged", true);
        assertEquals(count + 1, LibUpdateClient.getEvents().size());
        VrHost.vrSystem.callback("onModeChanged", false);
        assertArrayEquals(new long[] {1, 0, 0}, VrHost.lastEvent());
        count = LibUpdateClient.getEvents().size();
        VrHost.vrSystem.callback("onModeChanged", false);
        assertEquals(count, LibUpdateClient.getEvents().size());

        // Overlapping calls stay off-hook until each has ended.
        VrHost.vrSystem.callback("onPhoneStateChanged", 0, TelephonyManager.CALL_STATE_OFFHOOK, "1");
        VrHost.vrSystem.callback("onPhoneStateChanged", 1, TelephonyManager.CALL_STATE_OFFHOOK, "2");
        VrHost.vrSystem.callback("onPhoneStateChanged", 0, TelephonyManager.CALL_STATE_IDLE, "1");
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, client.mCallState);
        VrHost.vrSystem.callback("onPhoneStateChanged", 1, TelephonyManager.CALL_STATE_IDLE, "2");
        assertEquals(TelephonyManager.CALL_STATE_IDLE, client.mCallState);

        // Battery: a new level at 10 or below while not charging.
        listener.onBatteryChanged(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
        listener.onBatteryChanged(battery(9, BatteryManager.BATTERY_STATUS_CHARGING));
        listener.onBatteryChanged(battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(count, LibUpdateClient.getEvents().size());
        // 8 while discharging is new and at or below 10, giving LOWPOWER_INFO with 8 and 100.
        listener.onBatteryChanged(battery(8, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_LOWPOWER_INFO, 8, 100}, VrHost.lastEvent());

        // Network: connected and disconnected only.
        VrHost.vrSystem.callback("onNetworkStateChanged", network(NetworkInfo.State.CONNECTED));
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_NETWORK_STATE, 1, 0}, VrHost.lastEvent());
        VrHost.vrSystem.callback("onNetworkStateChanged", network(NetworkInfo.State.DISCONNECTED));
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_NETWORK_STATE, 0, 0}, VrHost.lastEvent());
        count = LibUpdateClient.getEvents().size();
        // CONNECTING is neither connected nor disconnected and adds no event.
        VrHost.vrSystem.callback("onNetworkStateChanged", network(NetworkInfo.State.CONNECTING));
        assertEquals(count, LibUpdateClient.getEvents().size());

        // Low battery: the boolean callback until the first level report, then the levels only.
        VrHost.vrSystem.callback("onPhoneLowBattery", true);
        assertArrayEquals(new long[] {1024, 1025, 1}, VrHost.lastEvent());
        // Each level maps to 1030 minus its place in this list: 1 gives 1030, 5 gives 1029, 10
        // gives 1028, 20 gives 1027 and 30 gives 1026.
        int[] levels = {1, 5, 10, 20, 30};
        for (int i = 0; i < levels.length; i++) {
            VrHost.vrSystem.callback("onPhoneLeftBatteryChanged", levels[i]);
            assertArrayEquals(new long[] {1024, 1030 - i, 0}, VrHost.lastEvent());
        }
        count = LibUpdateClient.getEvents().size();
        // Once levels have been reported, 15, which is not in the list, and the boolean callback
        // both add nothing.
        VrHost.vrSystem.callback("onPhoneLeftBatteryChanged", 15);
        VrHost.vrSystem.callback("onPhoneLowBattery", true);
        assertEquals(count, LibUpdateClient.getEvents().size());
        VrHost.vrSystem.callback("onHelmetLowBattery", true);
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_HELMET_LOWPOWER, 1, 0}, VrHost.lastEvent());

        // Dialogs take their text from the server app's strings.
        VrHost.vrSystem.callback("onDpLinkBad");
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_DP_LINK_BAD, 0, 0}, VrHost.lastEvent());
        assertEquals("Noise on the screen. Reconnect the headset#0#0", client.gDialogContent);
        VrHost.vrSystem.callback("onShowDialog", "text", "1", "2");
        assertEquals("text#1#2", client.gDialogContent);
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_GENERAL_MESSAGE, 0, 0}, VrHost.lastEvent());
        // onShowDialog with only two arguments leaves the stored text unchanged.
        VrHost.vrSystem.callback("onShowDialog", "short", "1");
        assertEquals("text#1#2", client.gDialogContent);
        // Level 2 picks the closing-soon text and level 1 the plain hot text; level 3 still sends
        // its event with 3, and the text then reads as after level 1.
        VrHost.vrSystem.callback("onHelmetHot", 2);
        assertEquals("The headset is too hot. VR closes in 30 seconds#0#0", client.gDialogContent);
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_HELMET_HOT, 2, 0}, VrHost.lastEvent());
        VrHost.vrSystem.callback("onHelmetHot", 1);
        assertEquals("The headset is hot#0#0", client.gDialogContent);
        VrHost.vrSystem.callback("onHelmetHot", 3);
        assertEquals("The headset is hot#0#0", client.gDialogContent);
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_HELMET_HOT, 3, 0}, VrHost.lastEvent());

        // Leaving proximity in the foreground flags the wifi display.
        VrHost.setForeground(activity, true);
        VrFramework.setWifiDisPlayProximityChangedStatus(false);
        VrHost.vrSystem.callback("onProximityChanged", true);
        assertFalse(VrFramework.getWifiDisPlayProximityChangedStatus());
        VrHost.setForeground(activity, false);
        VrHost.vrSystem.callback("onProximityChanged", false);
        assertFalse(VrFramework.getWifiDisPlayProximityChangedStatus());
        VrHost.setForeground(activity, true);
        VrHost.vrSystem.callback("onProximityChanged", false);
        assertTrue(VrFramework.getWifiDisPlayProximityChangedStatus());

        assertTrue(client.deinit());
        // deinit also removes the listener from vr_system.
        assertTrue(VrHost.vrSystem.getListeners().isEmpty());
    }

    @Test
    public void messagesForOverlays() throws Exception {
        client.init(activity);
        VrFramework.init(activity);
        VrHost.vrSystem.addContact("10086", "Alice");
        // The number has a contact name, so the name is shown, and the two SMS parts are joined
        // into one content.
        VrHost.vrSystem.callback("onSMSReceived", sms("10086", "Hello ", "there"));
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_NEW_SMS, 0, 0}, VrHost.lastEvent());
        assertEquals("Alice", VrFramework.Application.getNewSmsContact());
        assertEquals("Hello there", VrFramework.Application.getNewSmsContent());
        VrHost.vrSystem.callback("onSMSReceived", sms("12345", "Hi"));
        // An unknown number leaves the contact name empty, and getNewSmsContact falls back to the
        // number itself.
        assertEquals("", client.gSmsContactName);
        assertEquals("12345", VrFramework.Application.getNewSmsContact());
        assertEquals("Hi", VrFramework.Application.getNewSmsContent());

        // Texts are kept by package: the first package fills one pair of getters, the clock
        // package fills the clock pair and clears the first, and any other package clears both.
        VrHost.vrSystem.callback("onNotificationReceived", notification("com.tencent.mm", "Bob", "Lunch?"));
        assertArrayEquals(new long[] {VrFramework.JAVA_NOTIFY_EVENT_OTHER_NOTIFICATION, 0, 0}, VrHost.lastEvent());
        assertEquals("Bob", VrFramework.Application.getNewWechatTitle());
        assertEquals("Lunch?", VrFramework.Application.getNewWechatContent());
        assertNull(VrFramework.Application.getNewClockTitle());
        VrHost.vrSystem.callback("onNotificationReceived", notification("com.android.deskclock", "Alarm", "7:00"));
        assertEquals("Alarm", VrFramework.Application.getNewClockTitle());
        assertEquals("7:00", VrFramework.Application.getNewClockContent());
        assertNull(VrFramework.Application.getNewWechatContent());
        VrHost.vrSystem.callback("onNotificationReceived", notification("com.example.other", "x", "y"));
        assertNull(VrFramework.Application.getNewClockContent());
        assertNull(VrFramework.Application.getNewWechatTitle());
    }

    @Test
    public void vrModeGlassAndFrontBuffer() {
        // Before init, startFrontBuffer fails while stopFrontBuffer returns true; after init
        // without vr_display, both return false.
        assertFalse(client.startFrontBuffer());
        assertTrue(client.stopFrontBuffer());
        client.init(activity);
        assertFalse(client.startFrontBuffer());
        assertFalse(client.stopFrontBuffer());
        // Here VR mode comes from vr_system, which reports it until setVRMode(false).
        assertTrue(client.isVRMode());
        VrHost.vrSystem.setVRMode(false);
        assertFalse(client.isVRMode());
        assertTrue(client.isVRGlassExist());
        client.deinit();

        IVrServiceManager vrDisplay = new IVrServiceManager(60);
        VrHost.setSystemService(activity, "vr_display", vrDisplay);
        // With vr_display present, both calls succeed and toggle its front-buffer display.
        client.init(activity);
        assertTrue(client.startFrontBuffer());
        assertTrue(vrDisplay.isFrontBufferDisplay());
        assertTrue(client.stopFrontBuffer());
        assertFalse(vrDisplay.isFrontBufferDisplay());
        client.deinit();

        // The virtual screen app asks the glass node instead.
        Activity virtualScreen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        VrHost.setSystemService(virtualScreen, "vr_system", VrHost.vrSystem);
        client.init(virtualScreen);
        assertTrue(client.isVRMode());
        VrHost.setGlass(false);
        assertFalse(client.isVRMode());
    }

    /** An activity of the virtual screen app. */
    public static class VirtualScreenActivity extends Activity {
        /**
         * Only the package name is overridden, so the client sees the virtual screen app's
         * package.
         */
        @Override
        public String getPackageName() {
            return "com.huawei.vrvirtualscreen";
        }
    }

    /**
     * A battery-changed intent carrying only the level and status extras.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static Intent network(NetworkInfo.State state) {
        // A wifi NetworkInfo marked available with the given state, carried in a
        // connectivity-change intent.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    private static StatusBarNotification notification(String pkg, String title, String text) {
        Notification notification = new Notification();
        notification.extras = new Bundle();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        // The package serves as both package and op package, with id 1 and this process's uid and
        // user.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, 0);
    }

    /** An SMS-DELIVER in GSM format, one PDU for each part. */
    private static Intent sms(String number, String... parts) throws Exception {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00);
            pdu.write(0x04);
            // The address length counts digits, not bytes.
            pdu.write(number.length());
            pdu.write(0x81);
            // An odd-length number is padded with F so that its digits pair up.
            String digits = number.length() % 2 == 0 ? number : number + "F";
            for (int d = 0; d < digits.length(); d += 2) {
                // Each pair is written swapped: 12345 becomes 12345F and then the bytes 0x21, 0x43
                // and 0xF5.
                pdu.write(Integer.parseInt("" + digits.charAt(d + 1) + digits.charAt(d), 16));
            }
            pdu.write(0x00);
            pdu.write(0x00);
            pdu.write(new byte[] {0x52, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7);
            // The part's text is packed into the GSM 7-bit alphabet by GsmAlphabet.
            byte[] text = GsmAlphabet.stringToGsm7BitPacked(parts[i]);
            pdu.write(text, 0, text.length);
            pdus[i] = pdu.toByteArray();
        }
        Bundle extras = new Bundle();
        // Each part is its own PDU in the pdus array, so the client has to join them, as with
        // Hello there.
        extras.putSerializable("pdus", pdus);
        return new Intent("android.provider.Telephony.SMS_DELIVER").putExtras(extras);
    }
}
