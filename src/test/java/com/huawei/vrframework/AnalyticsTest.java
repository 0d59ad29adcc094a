/*
 * Runs a local HTTP collector, points the GRS settings at it, marks network-state permission as
 * granted, and starts a fake vrservice and the framework before checking where each analytics
 * report lands. Each report goes through VrSystemClient.reporterJ between init and deinit.
 * vrService records every one, while the collector receives posts only when analytics is enabled
 * and, for a country other than CN, only when the consent setting is 1. GRS lookups run on a
 * thread named GrsQuery, so the test waits for that thread to end before reporting, and it reads
 * posts from a blocking queue with timeouts.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.huawei.host.VrHost;
import com.huawei.vrinstaller.service.VrParamsProviderService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Analytics reports go to vrservice and, through GRS, to the collector. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The collector's handler thread fills this queue and the test drains it with timed polls, so
     * a missing post shows up as null instead of a hang.
     */
    private final BlockingQueue<String> collected = new LinkedBlockingQueue<>();
    private HttpServer collector;
    private Activity activity;
    private VrParamsProviderService vrService;

    @Before
    public void setUp() throws Exception {
        // A local collector on this machine; GRS points at it.
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/collect", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                collected.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A 200 reply with length -1 sends no body, and closing the exchange completes the
            // sender's request.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        collector.start();
        activity = VrHost.startApp();
        Settings.Global.putString(activity.getContentResolver(), "grs_country", "CN");
        Settings.Global.putString(activity.getContentResolver(), "grs_url",
                "http://127.0.0.1:" + collector.getAddress().getPort() + "/collect");
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Lists ACCESS_NETWORK_STATE as requested, with the granted flag, in the package info
        // Robolectric keeps for this app.
        app.requestedPermissions = new String[] {Manifest.permission.ACCESS_NETWORK_STATE};
        app.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        vrService = VrHost.addVrServices(activity);
        VrHost.initFramework(activity);
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.deinitFramework();
        collector.stop(0);
    }

    /**
     * Checks every 10 ms, for up to three seconds, whether any GrsQuery thread is alive. It
     * returns quietly at the deadline, so if the lookup never ends, the later collector polls are
     * what fail.
     */
    private static void waitForGrs() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (grsRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    private static boolean grsRunning() {
        // getAllStackTraces lists only live threads, so a finished GrsQuery thread no longer
        // matches.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("GrsQuery")) {
                return true;
            }
        }
        return false;
    }

    private void report(String apiName) throws Exception {
        VrSystemClient.getInstance().init(activity);
        // costTime, allCnt and failCnt are numbers here but reach the collector as strings, as the
        // payload checks show.
        JSONObject call = new JSONObject().put("apiName", apiName).put("costTime", 12).put("allCnt", 3)
                .put("failCnt", 1).put("result", 0);
        // The client is initialised before each report and deinitialised after it, and reporterJ
        // must accept type 1.
        assertTrue(VrSystemClient.reporterJ(1, call));
        VrSystemClient.getInstance().deinit();
    }

    @Test
    public void reportsReachVrServiceAndTheCollectorOnlyWithConsent() throws Exception {
        assertEquals(0, VrFramework.Application.enableHiAnalytics(true));
        waitForGrs();
        report("startVsync");
        assertTrue(vrService.getReports().get(0).contains("\"apiName\":\"startVsync\""));
        // Both types are posted, each on a thread of its own.
        JSONObject first = new JSONObject(collected.poll(5, TimeUnit.SECONDS));
        JSONObject second = new JSONObject(collected.poll(5, TimeUnit.SECONDS));
        // The two posts may arrive in either order, so the test checks that their types add up to
        // 1 and then picks the type-1 post as the maintenance one.
        assertEquals(1, first.getInt("type") + second.getInt("type"));
        JSONObject maintenance = first.getInt("type") == 1 ? first : second;
        JSONArray events = maintenance.getJSONArray("events");
        assertEquals(1, events.length());
        JSONObject fields = events.getJSONObject(0).getJSONObject("payload");
        assertEquals("vrservice", fields.getString("service"));
        assertEquals("startVsync", fields.getString("apiName"));
        assertEquals("12", fields.getString("costTime"));
        assertEquals("3", fields.getString("allCnt"));
        assertEquals("1", fields.getString("failCnt"));
        // The call set no ext, so ext arrives as an empty string.
        assertEquals("", fields.getString("ext"));
        assertEquals(activity.getPackageName(), fields.getString("package"));
        assertTrue(fields.has("networkType"));
        assertTrue(fields.has("version"));

        // Outside CN reports need the user's consent.
        Settings.Global.putString(activity.getContentResolver(), "grs_country", "DE");
        VrFramework.Application.enableHiAnalytics(true);
        report("stopVsync");
        // With DE and no consent, nothing is posted within a second, but vrService still records
        // the report toward the final count.
        assertNull(collected.poll(1, TimeUnit.SECONDS));
        Settings.Secure.putInt(activity.getContentResolver(), "hw_app_analytics_state", 1);
        VrFramework.Application.enableHiAnalytics(true);
        waitForGrs();
        report("stopVsync");
        assertTrue(collected.poll(5, TimeUnit.SECONDS).contains("stopVsync"));
        // The second post of this pair is drained here so that a later poll cannot mistake it for
        // a newer report.
        collected.poll(5, TimeUnit.SECONDS);

        // With no active network the report still reaches vrservice.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // No collector post is awaited here; this report is counted only by vrService.
        report("offline");

        VrFramework.Application.enableHiAnalytics(false);
        report("init");
        assertNull(collected.poll(1, TimeUnit.SECONDS));
        // Five reports reach vrService (startVsync, two stopVsync, offline and init), whatever the
        // country, consent, network or enable flag.
        assertEquals(5, vrService.getReports().size());
    }
}
