/*
 * Robolectric tests of LibUpdate and LibInfo. One test loads the SDK into the activity itself. The
 * others use a wrapper app that cannot see the SDK classes and so must take the libraries from a
 * server APK that the test writes and registers as the server package's sourceDir. Each
 * installServerApk call rewrites that APK with a given sdklibs.json and one library entry, and the
 * asserts then check whether sdklibs.json and the library were copied into the app's SdkLibs dir
 * and which paths were loaded. libInfoReadsVersionLibsAndDex checks the JSON rules on their own.
 */
package com.huawei.hvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.huawei.host.VrHost;
import com.huawei.hwvrexternaldevice.sports.VrSportsDeviceServices;
import com.huawei.vrframework.VrControllerManager;
import com.huawei.vrframework.VrFramework;
import com.huawei.vrframework.VrHelmetExt;
import com.huawei.vrframework.VrMonitor;
import com.huawei.vrframework.VrSystemClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Loading the SDK in a full app and hot update from the server app. */
@RunWith(RobolectricTestRunner.class)
public class LibUpdateTest {
    private Activity activity;
    private Context commonApp;
    private File sdkLibs;

    @Before
    public void setUp() throws Exception {
        activity = VrHost.startApp();
        LibUpdateClient.clear();
        // An app whose class loader cannot see the SDK classes.
        final ClassLoader bare = new ClassLoader(null) { };
        commonApp = new ContextWrapper(activity) {
            @Override
            public ClassLoader getClassLoader() {
                return bare;
            }
        };
        // ContextWrapper delegates getDir to the activity, so this is the same directory LibUpdate
        // writes to when given commonApp.
        sdkLibs = activity.getDir("SdkLibs", Context.MODE_PRIVATE);
        // The wrapper is no activity, so the monitor that LibUpdate starts keeps watching this one.
        VrMonitor.getInstance().setAppActivty(activity);
    }

    @After
    public void tearDown() throws InterruptedException {
        VrHost.tearDown();
    }

    @Test
    public void fullAppLoadsTheBundledLibsAndHandsOverTheClasses() {
        // With the activity's own loader, the test expects nine bundled libraries from the native
        // dir, loaded in exactly this order.
        assertTrue(new LibUpdate(activity).updateAndLoad());
        List<String> libs = new ArrayList<>();
        for (String name : new String[] {"ipcclient", "gnustl_shared", "vrsdk", "vrunityplugin", "WalleDev",
            "MobileSensor", "WalleAlg", "ipcserver", "HVRSDKServerApp"}) {
            libs.add(VrHost.NATIVE_DIR.getPath() + "/lib" + name + ".so");
        }
        assertEquals(libs, LibUpdateClient.getLoadedLibs());
        Object[] classes = {VrFramework.class, VrSystemClient.class, VrControllerManager.class, VrHelmetExt.class,
            VrSportsDeviceServices.class};
        for (int i = 0; i < classes.length; i++) {
            assertEquals(classes[i], LibUpdateClient.getLoadedClass(i));
        }
        assertEquals(VrHost.NATIVE_DIR.getPath() + "/", VrFramework.gSdkLibpath);
    }

    @Test
    public void hotUpdateFollowsVersionAndCompleteness() throws Exception {
        // Version 2 is the starting point that the later installs compare against.
        installServerApk(json(2, "libvrsdk.so"), abiDir() + "libvrsdk.so");
        // No old json: the server's libs are copied and loaded.
        assertTrue(new LibUpdate(commonApp).updateAndLoad());
        assertTrue(new File(sdkLibs, "sdklibs.json").exists());
        File lib = new File(sdkLibs, "libvrsdk.so");
        assertArrayEquals(Files.readAllBytes(new File(VrHost.NATIVE_DIR, "libvrsdk.so").toPath()),
                Files.readAllBytes(lib.toPath()));
        assertEquals(Arrays.asList(lib.getPath()), LibUpdateClient.getLoadedLibs());
        // Same version and complete: kept as it is.
        replace(lib, "old");
        new LibUpdate(commonApp).updateAndLoad();
        assertEquals("old", new String(Files.readAllBytes(lib.toPath()), StandardCharsets.UTF_8));
        // Newer version on the server: copied again.
        installServerApk(json(3, "libvrsdk.so"), abiDir() + "libvrsdk.so");
        assertTrue(new LibUpdate(commonApp).updateAndLoad());
        // The replacement text is 3 bytes, so any greater length means the server's library was
        // copied over it.
        assertTrue(lib.length() > 3);
        // A missing file: copied again though the version is the same.
        assertTrue(lib.delete());
        assertTrue(new LibUpdate(commonApp).updateAndLoad());
        assertTrue(lib.exists());
        // Version 0 forces the copy.
        replace(lib, "old");
        installServerApk(json(0, "libvrsdk.so"), abiDir() + "libvrsdk.so");
        assertTrue(new LibUpdate(commonApp).updateAndLoad());
        assertTrue(lib.length() > 3);
    }

    @Test
    public void unzipTakesLibsFromTheAbiDirAndTheRestFromAssets() throws Exception {
        // Picks whichever ABI is not the running one, so its entry must be ignored.
        String otherAbi = abiDir().contains("arm64") ? "lib/armeabi-v7a/" : "lib/arm64-v8a/";
        File apk = new File(activity.getCacheDir(), "server.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The two entries outside assets/ carry higher versions. The expected version 1 shows
            // that only the exact assets/sdklibs.json path is read.
            put(zip, "../assets/sdklibs.json", json(9, "libc++.so"));
            put(zip, "sdklibs.json", json(8, "libc++.so"));
            put(zip, "assets/sdklibs.json", json(1, "libvrsdk.so"));
            // This entry is only 9 bytes, so the later length check shows that the copy came from
            // the running ABI's directory.
            put(zip, otherAbi + "libvrsdk.so", "wrong abi".getBytes(StandardCharsets.UTF_8));
            put(zip, abiDir() + "libvrsdk.so", Files.readAllBytes(new File(VrHost.NATIVE_DIR, "libvrsdk.so").toPath()));
        }
        setServerSourceDir(apk);
        assertTrue(new LibUpdate(commonApp).updateAndLoad());
        LibInfo info = new LibInfo();
        assertTrue(info.loadJson(new File(sdkLibs, "sdklibs.json").getPath()));
        assertEquals(1, info.getVersion());
        assertTrue(new File(sdkLibs, "libvrsdk.so").length() > 100);
    }

    @Test
    public void libInfoReadsVersionLibsAndDex() throws Exception {
        File file = new File(activity.getCacheDir(), "info.json");
        LibInfo info = new LibInfo();
        // The file does not exist yet, so loading fails.
        assertFalse(info.loadJson(file.getPath()));

        Files.write(file.toPath(), "{\"version\":4,\"libs\":[\"a.so\",\"b.so\"]}".getBytes(StandardCharsets.UTF_8));
        // Without a dex key the JSON is rejected, even with a valid version and libs.
        assertFalse(info.loadJson(file.getPath()));

        // An empty dex string is accepted, but it leaves haveDex false and no class list.
        Files.write(file.toPath(), "{\"version\":4,\"libs\":[\"a.so\",\"b.so\"],\"dex\":\"\"}".getBytes(StandardCharsets.UTF_8));
        info = new LibInfo();
        assertTrue(info.loadJson(file.getPath()));
        assertArrayEquals(new String[] {"a.so", "b.so"}, info.getLibs());
        assertFalse(info.haveDex());
        assertNull(info.getClasses());

        Files.write(file.toPath(), ("{\"version\":4,\"libs\":[],\n\"dex\":\"x.dex\",\"class\":[\"p.A\"]}")
                .getBytes(StandardCharsets.UTF_8));
        info = new LibInfo();
        assertTrue(info.loadJson(file.getPath()));
        assertTrue(info.haveDex());
        assertArrayEquals(new String[] {"p.A"}, info.getClasses());
    }

    /** A loaded library is mapped: it is replaced by a new file, never rewritten in place. */
    private static void replace(File file, String text) throws IOException {
        assertTrue(file.delete());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] json(int version, String lib) {
        return ("{\"version\":" + version + ",\"libs\":[\"" + lib + "\"],\"dex\":\"\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static String abiDir() throws Exception {
        Class<?> vm = Class.forName("dalvik.system.VMRuntime");
        // VMRuntime is not part of the public SDK, so its runtime instance and is64Bit are reached
        // by reflection.
        boolean is64 = (Boolean) vm.getDeclaredMethod("is64Bit").invoke(vm.getDeclaredMethod("getRuntime").invoke(null));
        return is64 ? "lib/arm64-v8a/" : "lib/armeabi-v7a/";
    }

    private void installServerApk(byte[] json, String libEntry) throws IOException {
        // Every call writes the same path, so each install replaces the previous APK.
        File apk = new File(activity.getCacheDir(), "server.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            put(zip, "assets/sdklibs.json", json);
            put(zip, libEntry, Files.readAllBytes(new File(VrHost.NATIVE_DIR, "libvrsdk.so").toPath()));
        }
        setServerSourceDir(apk);
    }

    private void setServerSourceDir(File apk) {
        // The shadow package manager's sourceDir is where LibUpdate finds the server package's
        // APK.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.huawei.hvrsdkserverapp")
                .applicationInfo.sourceDir = apk.getPath();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
