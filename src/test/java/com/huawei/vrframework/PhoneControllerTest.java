/*
 * Robolectric tests for using the phone as a controller, where touches and key events injected
 * through VrTouchInterfaceEx become controller data read from VrControllerManager. setUp loads the
 * native library, overrides the screen size properties to 1000 x 2000, marks the app as a game,
 * adds the launcher's PhoneControllerService host and only then initialises the framework. The
 * main test walks one controller session in order: takeover after no handle answers, presses, edge
 * swipes, landscape rotation, the power key, a folded screen and finally leaving VR mode. Other
 * tests drive the touch service directly through its binder interface with a recording listener,
 * bind and unbind it twice, and check that the service needs the glass.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.hardware.display.DisplayManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.PowerManagerEx;
import com.huawei.android.vrsystem.VrTouchInterfaceEx;
import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;
import com.huawei.vrhandle.vrtouch.IInputEventListener;
import com.huawei.vrhandle.vrtouch.IVrTouchManager;
import com.huawei.vrlauncherx.host.PhoneControllerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/** The phone as controller, with VrTouchService hosted by the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PhoneControllerTest {
    private Activity activity;
    private PhoneControllerService launcher;
    private VrControllerManager controllers;
    /**
     * A single instance shared with the framework; events injected here reach whatever callback
     * the framework registered on it.
     */
    private final VrTouchInterfaceEx touch = VrTouchInterfaceEx.getInstance();

    @Before
    public void setUp() {
        // Loaded before the app starts and the framework is initialised.
        LibUpdateClient.loadSo(VrHost.NATIVE_DIR + "/libvrsdk.so");
        // Touch coordinates in the tests are in this 1000 x 2000 space: 500 is mid-width, 980 is
        // near the right edge and 1950 is near the bottom.
        ShadowSystemProperties.override("persist.sys.rog.width", "1000");
        ShadowSystemProperties.override("persist.sys.rog.height", "2000");
        activity = VrHost.startApp();
        Bundle metaData = new Bundle();
        // The game type matters for the takeover notification that the main test waits for.
        metaData.putString("com.huawei.android.vr.application.type", "game");
        VrHost.setAppMetaData(activity, metaData);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // The launcher host must exist before initFramework so that the framework can bind to its
        // touch service.
        launcher = VrHost.addPhoneControllerHost();
        VrHost.initFramework(activity);
        // The framework's controller manager instance; the tests read controller data from it.
        controllers = (VrControllerManager) VrControllerManager.getInstanceObject();
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
    }

    /**
     * Builds a one-finger touchscreen event whose down time and event time are both now, injects
     * it, and returns whether the injection was accepted.
     */
    private boolean touch(int action, float x, float y) throws InterruptedException {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        long now = SystemClock.uptimeMillis();
        // After the single pointer come metaState 0, buttonState 0, x and y precision 1, deviceId
        // 3, edgeFlags 0, the touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 3, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        return touch.injectInputEvent(event);
    }

    private float[] data() {
        // Data for controller index 0; the tests read slots 2 and 3 (back and home), 6 and 7
        // (press), 9 and 10 (touchpad position) and 11 to 14 (rotation).
        return controllers.getData(0, 0);
    }

    @Test
    public void phoneTouchesBecomeControllerData() throws Exception {
        HwFoldScreenManagerEx.setFoldable(true);
        HwFoldScreenManagerEx.setDisplayMode(0);
        // The fold state is set before init so the controller reads it at start.
        controllers.init(activity);
        // No handle answers within 2 s: the phone controller takes over, and tells a game app
        // last, once its mode is on.
        assertTrue(VrHost.await(() -> VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_MISS_INTERACTIVE_FUN) > 0));
        // Power mode 2 here is the same value seen again after the power key turns the screen back
        // on.
        assertEquals(0, controllers.getStatus());
        assertTrue(controllers.isPhoneController());
        assertEquals(2, touch.getDefaultDisplayPowerMode());
        // Only the phone controller, index 0, is valid.
        assertArrayEquals(new int[] {0}, controllers.getValidIndices());

        // A still press in the middle held 50 ms is confirm, at the touchpad position (the
        // touchpad starts 50 px from the left edge).
        assertTrue(touch(MotionEvent.ACTION_DOWN, 500, 900));
        // Holding 60 ms passes the 50 ms threshold for confirm.
        SystemClock.sleep(60);
        // A one-pixel move still counts as a still press.
        touch(MotionEvent.ACTION_MOVE, 501, 901);
        float[] data = data();
        assertEquals(1, data[6], 0);
        assertEquals(1, data[7], 0);
        // The x position is (501 - 50) / 900; the y position is 901 / 1800.
        assertEquals(451 / 900f, data[9], 1e-5);
        assertEquals(901 / 1800f, data[10], 1e-5);
        // The rotation is the native pose: identity while started.
        assertArrayEquals(new float[] {1, 0, 0, 0}, new float[] {data[11], data[12], data[13], data[14]}, 0);
        touch(MotionEvent.ACTION_UP, 501, 901);
        // Releasing the finger clears both press slots.
        assertEquals(0, data()[6], 0);
        assertEquals(0, data()[7], 0);

        // A swipe inward from the right edge is back; up from the bottom is home.
        touch(MotionEvent.ACTION_DOWN, 980, 500);
        touch(MotionEvent.ACTION_MOVE, 930, 505);
        assertEquals(1, data()[2], 0);
        touch(MotionEvent.ACTION_CANCEL, 930, 505);
        assertEquals(0, data()[2], 0);
        // Starting at y 1950 and moving up by 50 px is read as home (slot 3).
        touch(MotionEvent.ACTION_DOWN, 500, 1950);
        touch(MotionEvent.ACTION_MOVE, 505, 1900);
        assertEquals(1, data()[3], 0);
        touch(MotionEvent.ACTION_UP, 505, 1900);
        assertEquals(0, data()[3], 0);
        // Sideways from the middle is neither.
        touch(MotionEvent.ACTION_DOWN, 980, 500);
        // Moving outward from the right edge, 980 to 990, is not inward, so back stays 0.
        touch(MotionEvent.ACTION_MOVE, 990, 500);
        assertEquals(0, data()[2], 0);
        touch(MotionEvent.ACTION_UP, 990, 500);

        // In landscape the touch is turned back to the natural orientation: a swipe along the
        // bottom of the natural screen is home.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w900dp-h400dp");
        Display display = activity.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        shadowOf(display).setRotation(Surface.ROTATION_90);
        touch(MotionEvent.ACTION_DOWN, 1950, 500);
        touch(MotionEvent.ACTION_MOVE, 1900, 505);
        assertEquals(1, data()[3], 0);
        assertEquals(0, data()[2], 0);
        touch(MotionEvent.ACTION_UP, 1900, 505);
        // Rotation is restored so the checks below run in the natural orientation.
        shadowOf(display).setRotation(Surface.ROTATION_0);

        // The power key turns the screen off and on; touches reach the phone only while it is on.
        LibUpdateClient.clear();
        touch.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER));
        assertEquals(0, touch.getDefaultDisplayPowerMode());
        assertTrue(VrHost.count(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_STATUS) > 0);
        assertEquals(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_OFF, LibUpdateClient.getEvents().get(0)[1]);
        // The same swipe that gave back earlier gives nothing while the screen is off.
        touch(MotionEvent.ACTION_DOWN, 980, 500);
        touch(MotionEvent.ACTION_MOVE, 930, 505);
        assertEquals(0, data()[2], 0);
        touch(MotionEvent.ACTION_UP, 930, 505);
        touch.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER));
        assertEquals(2, touch.getDefaultDisplayPowerMode());
        assertEquals(VrFramework.JAVA_NOTIFY_EVENT_SCREEN_POWER_ON, LibUpdateClient.getEvents().get(1)[1]);

        // A foldable phone folded to its main screen: the regions follow the main screen's size
        // (fields 2 and 3 of the fold property, scaled by the full width over field 4).
        ShadowSystemProperties.override("ro.config.hw_fold_disp", "0,0,500,500,1000,0");
        // Display mode 2 with the fold property set; home now registers from a start at y 950, far
        // above the 1950 needed at full size.
        HwFoldScreenManagerEx.setDisplayMode(2);
        touch(MotionEvent.ACTION_DOWN, 500, 950);
        touch(MotionEvent.ACTION_MOVE, 505, 900);
        assertEquals(1, data()[3], 0);
        touch(MotionEvent.ACTION_UP, 505, 900);

        // Leaving VR mode tears the service down once, restoring the screen and its brightness.
        VrHost.vrSystem.changeMode(false);
        assertFalse(touch.hasInputEventCallback());
        assertEquals(2, touch.getDefaultDisplayPowerMode());
        assertTrue(PowerManagerEx.getSettings().containsAll(List.of("manual:2", "manual:-1")));
        // Destroying the launcher afterwards adds no settings, so the teardown does not run a
        // second time.
        int settings = PowerManagerEx.getSettings().size();
        launcher.onDestroy();
        assertEquals(settings, PowerManagerEx.getSettings().size());
    }

    /** A client of the touch service that records what it is told. */
    private static class Listener extends IInputEventListener.Stub {
        final List<Boolean> screenModes = new ArrayList<>();
        final List<Integer> foldModes = new ArrayList<>();

        @Override
        public void onPointerEvent(MotionEvent event) {
        }

        @Override
        public void onKeyEvent(KeyEvent event) {
        }

        @Override
        public void onScreenMode(boolean isOpen) {
            screenModes.add(isOpen);
        }

        @Override
        public void onFoldDisplayMode(int displayMode) {
            foldModes.add(displayMode);
        }
    }

    @Test
    public void touchServiceCountsListenersOnceFollowsTheFoldAndRecoversAutoBrightness() throws Exception {
        HwFoldScreenManagerEx.setFoldable(true);
        HwFoldScreenManagerEx.setDisplayMode(2);
        // A brightness of 100 is stored before the host starts; it comes back in the recovery
        // check below.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        PhoneControllerService host = VrHost.addPhoneControllerHost();
        IVrTouchManager manager = IVrTouchManager.Stub.asInterface(
                host.onBind(new Intent("com.huawei.vr.action.ACTION_VR_PHONE_CONTROLLER")));
        Listener listener = new Listener();
        // Registering the same listener twice still yields one fold notification, the current mode
        // 2 sent on register.
        manager.registerPhoneEventListener(listener);
        manager.registerPhoneEventListener(listener);
        assertEquals(List.of(2), listener.foldModes);

        // Entering controller mode sets display power mode 0 on the touch interface.
        manager.setPhoneControllerMode(true);
        assertEquals(0, touch.getDefaultDisplayPowerMode());
        // The listener hears of the screen turning on.
        manager.setDisplayPowerStatus(true);
        assertEquals(List.of(true), listener.screenModes);
        // A later fold change is pushed to the listener as it happens.
        HwFoldScreenManagerEx.setDisplayMode(1);
        assertEquals(List.of(2, 1), listener.foldModes);

        // Auto brightness comes back one above the larger of current and saved, modulo 255.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        manager.recoverBrightness();
        List<String> settings = PowerManagerEx.getSettings();
        assertEquals("auto:101", settings.get(settings.size() - 1));
        // Leaving the mode with the display on switches it off and tells the listener.
        manager.setPhoneControllerMode(false);
        assertFalse(manager.getDisplayPowerStatus());
        assertEquals(List.of(true, false), listener.screenModes);
        assertFalse(touch.hasInputEventCallback());
        manager.unregisterPhoneEventListener(listener);
    }

    @Test
    public void theTouchServiceIsBoundAgainAfterAnUnbind() throws Exception {
        // Uses the framework's static phone controller directly, bypassing the manager.
        PhoneController phone = (PhoneController) VrControllerManager.mPhoneCtrl;
        // The second pass shows the service can be bound, initialised and brought to status 5
        // again after an unbind.
        for (int i = 0; i < 2; i++) {
            assertTrue(phone.bindVrTouchService(activity));
            assertTrue(phone.init(activity));
            assertTrue(VrHost.await(() -> phone.getStatus() == 5));
            phone.deinit();
            phone.unbindVrTouchService();
        }
    }

    @Test
    public void theLauncherServiceNeedsTheGlass() {
        // Without the glass the launcher refuses the bind with null; with it a binder is returned.
        VrHost.setGlass(false);
        assertNull(launcher.onBind(new Intent("com.huawei.vr.action.ACTION_VR_PHONE_CONTROLLER")));
        VrHost.setGlass(true);
        assertNotNull(launcher.onBind(new Intent("com.huawei.vr.action.ACTION_VR_PHONE_CONTROLLER")));
    }
}
