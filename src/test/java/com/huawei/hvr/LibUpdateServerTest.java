/*
 * Two Robolectric tests drive LibUpdateServer.update with the LibUpdateClient class as the
 * receiver of loads. Given the native dir, the libraries must load as libc++.so then libvrsdk.so,
 * five framework classes must be handed over at fixed indexes, the SDK path must end in a slash,
 * and Application must hold the server context. Given a dir without those files, update must
 * return false and record nothing. setUp clears LibUpdateClient's records first, so each test sees
 * only its own loads.
 */
package com.huawei.hvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.huawei.host.VrHost;
import com.huawei.hwvrexternaldevice.sports.VrSportsDeviceServices;
import com.huawei.vrframework.VrControllerManager;
import com.huawei.vrframework.VrFramework;
import com.huawei.vrframework.VrHelmetExt;
import com.huawei.vrframework.VrSystemClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The server side loads the libs its sdklibs.json names and hands the SDK over. */
@RunWith(RobolectricTestRunner.class)
public class LibUpdateServerTest {
    private Activity activity;
    /**
     * The application context is kept apart from the activity so the test can check which one the
     * framework receives.
     */
    private Context serverCtx;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        serverCtx = RuntimeEnvironment.getApplication();
        LibUpdateClient.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.tearDown();
    }

    @Test
    public void serverLoadsItsLibsAndHandsOverTheClasses() {
        String libDir = VrHost.NATIVE_DIR.getPath();
        assertTrue(new LibUpdateServer(activity, serverCtx, LibUpdateClient.class, libDir).update());
        assertEquals(Arrays.asList(libDir + "/libc++.so", libDir + "/libvrsdk.so"), LibUpdateClient.getLoadedLibs());
        Object[] classes = {VrFramework.class, VrSystemClient.class, VrControllerManager.class, VrHelmetExt.class,
            VrSportsDeviceServices.class};
        // The index of each class in this array is the index LibUpdateClient must report it at.
        for (int i = 0; i < classes.length; i++) {
            assertEquals(classes[i], LibUpdateClient.getLoadedClass(i));
        }
        assertEquals(libDir + "/", VrFramework.gSdkLibpath);
        // assertSame demands the very server context object, not merely an equal one.
        assertSame(serverCtx, VrFramework.Application.getContext());
    }

    @Test
    public void aLibThatFailsToLoadFailsTheUpdate() {
        // The cache dir holds none of the named libraries, so the first load fails.
        String emptyDir = activity.getCacheDir().getPath();
        assertFalse(new LibUpdateServer(activity, serverCtx, LibUpdateClient.class, emptyDir).update());
        assertTrue(LibUpdateClient.getLoadedLibs().isEmpty());
        // A failed update must hand over no classes, so even index 0 is empty.
        assertEquals(null, LibUpdateClient.getLoadedClass(0));
    }
}
