/*
 * Starts the host app and the framework before each test and deinitialises the framework
 * afterwards. The tests check VrFramework.Application's navigation helpers against the intents and
 * packages Robolectric records, along with foreground tracking, finishing, the exit callback, the
 * market-page path of finishAllVrActivity, and the Process and Audio helpers. Each assertion reads
 * shadow state right after the call, except where the host must idle to run posted work.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Process;

import com.huawei.host.VrHost;
import com.huawei.hvr.HvrProcessHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Navigation and exit, thread priority, and audio parameters. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        VrHost.initFramework(activity);
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
    }

    @Test
    public void navigationStartsFinishesAndExits() {
        ShadowActivity shadow = shadowOf(activity);
        // sendIntent builds an explicit intent: package and class become the component, the third
        // argument becomes the type extra, the caller's package becomes requestSource, and the
        // last argument becomes the data URI.
        VrFramework.Application.sendIntent("com.huawei.vrlauncherx", "com.huawei.vrlauncherx.Home", "home", "vr://page");
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(new ComponentName("com.huawei.vrlauncherx", "com.huawei.vrlauncherx.Home"), intent.getComponent());
        assertEquals("home", intent.getStringExtra("type"));
        assertEquals(activity.getPackageName(), intent.getStringExtra("requestSource"));
        assertEquals("vr://page", intent.getDataString());
        VrFramework.Application.sendIntent("com.huawei.vrlauncherx", "com.huawei.vrlauncherx.Home", "home", "");
        // An empty URI string leaves the intent with no data.
        assertNull(shadow.getNextStartedActivity().getData());
        VrFramework.Application.sendIntent(null, "x", "home", "");
        // A null package starts no activity at all.
        assertNull(shadow.getNextStartedActivity());

        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.huawei.vrlauncherx";
        ActivityInfo home = new ActivityInfo();
        home.name = "com.huawei.vrlauncherx.Home";
        home.packageName = launcher.packageName;
        launcher.activities = new ActivityInfo[] {home};
        // The installed package holds one activity under its full class name. The lookup matches
        // it, while the short name and an unknown package both fail, so the name must match
        // exactly.
        shadowOf(activity.getPackageManager()).installPackage(launcher);
        assertTrue(VrFramework.Application.isDesActivityInPackage("com.huawei.vrlauncherx", "com.huawei.vrlauncherx.Home"));
        assertFalse(VrFramework.Application.isDesActivityInPackage("com.huawei.vrlauncherx", "Home"));
        assertFalse(VrFramework.Application.isDesActivityInPackage("com.huawei.none", "com.huawei.vrlauncherx.Home"));
        // The current activity name is the class name of the activity that startApp returned.
        assertEquals(activity.getClass().getName(), VrFramework.Application.getCurrentActivityName());

        VrHost.setForeground(activity, true);
        assertFalse(VrFramework.Application.isOnBackground());
        VrHost.setForeground(activity, false);
        assertTrue(VrFramework.Application.isOnBackground());

        // finishCurrentActivity finishes on the UI thread (this test's thread); deinit then need not wait.
        VrFramework.Application.finishCurrentActivity();
        // Idling runs the posted finish before isFinishing is read.
        VrHost.idle();
        assertTrue(activity.isFinishing());

        // The destroy counter may already be raised by earlier work, so the check is relative: one
        // exitCallback adds exactly one.
        int destroyed = HvrProcessHolder.getDestroyCount();
        VrFramework.Application.exitCallback();
        assertEquals(destroyed + 1, HvrProcessHolder.getDestroyCount());
    }

    @Test
    public void finishAllOpensTheMarketPageFirstWhenAsked() {
        // jumpToAppMarketDetail only records the package and the flag; finishAllVrActivity acts on
        // them, starting the market detail page in a new task before it finishes the activity.
        VrFramework.Application.jumpToAppMarketDetail("com.example.game", true);
        VrFramework.Application.finishAllVrActivity();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.appmarket.intent.action.AppDetail", market.getAction());
        assertEquals("com.huawei.appmarket", market.getPackage());
        assertEquals("com.example.game", market.getStringExtra("APP_PACKAGENAME"));
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());

        VrFramework.Application.jumpToAppMarketDetail("com.example.game", false);
        VrFramework.Application.finishAllVrActivity();
        // With the flag false, finishing starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void threadPriorityAndAudioParameters() {
        int tid = Process.myTid();
        // Level 0 maps to URGENT_AUDIO, and both 1 and 2 map to URGENT_DISPLAY; each call returns
        // 0.
        assertEquals(0, VrFramework.Process.setThreadPriority(tid, 0));
        assertEquals(Process.THREAD_PRIORITY_URGENT_AUDIO, Process.getThreadPriority(tid));
        assertEquals(0, VrFramework.Process.setThreadPriority(tid, 1));
        assertEquals(Process.THREAD_PRIORITY_URGENT_DISPLAY, Process.getThreadPriority(tid));
        assertEquals(0, VrFramework.Process.setThreadPriority(tid, 2));
        assertEquals(Process.THREAD_PRIORITY_URGENT_DISPLAY, Process.getThreadPriority(tid));

        // The "key=value;" string is read back by key from the shadow audio manager.
        VrFramework.Audio.setParameter("vr_mode=on;");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("on", shadowOf(audio).getParameter("vr_mode"));

        VrFramework.deinit();
        // After VrFramework.deinit, the call is refused with -1.
        assertEquals(-1, VrFramework.Process.setThreadPriority(tid, 0));
    }
}
