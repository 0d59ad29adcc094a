/*
 * Robolectric tests for thermal control. Thermal warning broadcasts become framework events, shown
 * as "kind:value", and lock or unlock commands are sent to the VR service. setUp marks the app as
 * a 6dof game, adds the VR services, stores a thermal parameter set keyed by helmet, phone and app
 * type, and then initialises the framework. The first test moves through levels in order, since
 * each step depends on the levels raised before it: the initial query, the new level scheme, the
 * old scheme with raw extras, the five-minute rule and a background app. The second test covers
 * foveated-mode locking, which sends commands only once the app type is video.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdateClient;
import com.huawei.vrinstaller.service.VrParamsProviderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Thermal control through vrservice and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ThermalTest {
    private static final int THERMAL = VrFramework.JAVA_NOTIFY_EVENT_THERMAL_WARNING;
    private Activity activity;
    private Bundle metaData;
    /**
     * Records the commands sent to it; lastCommand and the command counts read them.
     */
    private VrParamsProviderService vrService;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        shadowOf(activity.getApplication()).grantPermissions("com.huawei.android.permission.VR");
        metaData = new Bundle();
        metaData.putString("com.huawei.android.vr.application.type", "game");
        metaData.putString("com.huawei.vr.application.freeDegree", "6dof");
        VrHost.setAppMetaData(activity, metaData);
        vrService = VrHost.addVrServices(activity);
        // Base frame rate 60 and width 1600, with per-level frame rate, width and pop values for
        // levels 1 and 2.
        Map<String, Integer> params = new HashMap<>();
        params.put("frame1", 60);
        params.put("w1", 1600);
        params.put("thermal1_frame1", 50);
        params.put("thermal1_w1", 4096);
        params.put("thermal1_pop", 1);
        params.put("thermal2_frame1", 40);
        params.put("thermal2_w1", 1200);
        params.put("thermal2_pop", 1);
        vrService.putThermalParams("helmetA", "phoneB", "game", params);
        VrHost.initFramework(activity);
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
    }

    /**
     * Extras are name-value pairs, so an odd count would read past the end of the array; the
     * broadcast carries the VR permission and the host is idled so the receiver runs.
     */
    private void thermal(String level, String... extras) {
        Intent intent = new Intent("huawei.intent.action.VR_THERMAL_WARNING").putExtra("vr_warning_level", level);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity.sendBroadcast(intent, "com.huawei.android.permission.VR");
        VrHost.idle();
    }

    /** The thermal events raised since the last call, as "kind:value". */
    private static List<String> thermalEvents() {
        List<String> events = new ArrayList<>();
        for (long[] e : LibUpdateClient.getEvents()) {
            if (e[0] == THERMAL) {
                events.add(e[1] + ":" + e[2]);
            }
        }
        LibUpdateClient.clear();
        return events;
    }

    private Map<String, String> lastCommand() {
        List<Map<String, String>> commands = vrService.getCommands();
        // Fails with an index error if no command has been sent yet.
        return commands.get(commands.size() - 1);
    }

    @Test
    public void thermalWarningsLockFrequencyAndTellTheApp() {
        // Selects the helmetA and phoneB parameter set stored in setUp.
        VrFramework.TemperatureReceiver.setThermalInParams("helmetA", "phoneB");
        // The initial query: base width, and a 6dof app's own frame rate (30 without the property).
        assertTrue(VrFramework.TemperatureReceiver.notifyThermalEvent("0", true));
        assertEquals(List.of("2:1600", "1:30"), thermalEvents());

        thermal("12");
        // Broadcast level "12" is sent as thermal level "2" in a lockFrequency command for the
        // game app.
        Map<String, String> command = lastCommand();
        assertEquals("lockFrequency", command.get("cmdType"));
        assertEquals("game", command.get("appType"));
        assertEquals("2", command.get("thermalLevel"));
        assertEquals(activity.getPackageName(), command.get("appName"));
        // The events come in the order level 2, then the level-2 width 1200, then the level-2
        // frame rate 40.
        assertEquals(List.of("0:2", "2:1200", "1:40"), thermalEvents());

        // Level 1 after 2 has dropped: no level event; its width is out of range: nothing sent.
        thermal("11");
        assertEquals(List.of(), thermalEvents());
        thermal("13");
        // Level "13" becomes 3; no level-3 parameters were stored, so only the level event
        // follows.
        assertEquals("3", lastCommand().get("thermalLevel"));
        assertEquals(List.of("0:3"), thermalEvents());
        // The old scheme: the raw level and the extras.
        thermal("5", "vr_fps", "45", "vr_ratio_width", "1000");
        // In the old scheme the order is level, then frame rate, then width, the reverse of the
        // new scheme's width-before-frame order.
        assertEquals(List.of("0:5", "1:45", "2:1000"), thermalEvents());

        // Level 1 is told only within five minutes of VR start.
        thermal("10");
        // Raising 10 and then 0 resets the level, and the events are discarded so the level-1
        // check starts clean.
        thermal("0");
        thermalEvents();
        thermal("11");
        assertEquals(List.of("0:1"), thermalEvents());
        // Moves the VR start time ten minutes back, outside the five-minute window; the query that
        // follows resets the level again.
        VrHost.stateQuery.setVrStartTime(new Date(System.currentTimeMillis() - 10 * 60000));
        VrFramework.TemperatureReceiver.notifyThermalEvent("0", true);
        thermalEvents();
        thermal("11");
        assertEquals(List.of(), thermalEvents());

        // An app in the background sends no lock command.
        int sent = vrService.getCommands().size();
        // With the app in the background a warning sends no command.
        VrHost.setForeground(activity, false);
        thermal("12");
        assertEquals(sent, vrService.getCommands().size());
    }

    @Test
    public void foveatedModeLocksOnlyForVideoAndLauncherApps() {
        // For the game type, neither lock nor unlock sends a command.
        VrFramework.TemperatureReceiver.lockFrequencyFoveatedMode("12");
        VrFramework.TemperatureReceiver.unlockFrequencyFoveatedMode("12");
        assertEquals(0, vrService.getCommands().size());

        // This is the same Bundle given to setAppMetaData, and the later getMetaData check reads
        // "video", so the change takes effect without setting it again.
        metaData.putString("com.huawei.android.vr.application.type", "video");
        VrFramework.TemperatureReceiver.lockFrequencyFoveatedMode("12");
        assertEquals("lockFrequency", lastCommand().get("cmdType"));
        // A lock with "12" sends level "2".
        assertEquals("2", lastCommand().get("thermalLevel"));
        VrFramework.TemperatureReceiver.unlockFrequencyFoveatedMode("3");
        assertEquals("unLockFrequency", lastCommand().get("cmdType"));
        // An unlock with "3" keeps level "3".
        assertEquals("3", lastCommand().get("thermalLevel"));

        VrFramework.TemperatureReceiver.setFoveatedRenderOn(1);
        // With foveated rendering on, processLockFrequency unlocks; with it off, the same call
        // locks.
        VrFramework.TemperatureReceiver.processLockFrequency("12");
        assertEquals("unLockFrequency", lastCommand().get("cmdType"));
        VrFramework.TemperatureReceiver.setFoveatedRenderOn(0);
        VrFramework.TemperatureReceiver.processLockFrequency("12");
        assertEquals("lockFrequency", lastCommand().get("cmdType"));

        assertEquals("video", VrFramework.TemperatureReceiver.getMetaData("com.huawei.android.vr.application.type"));
        // A missing key returns an empty string rather than null.
        assertEquals("", VrFramework.TemperatureReceiver.getMetaData("no.such.key"));
    }
}
