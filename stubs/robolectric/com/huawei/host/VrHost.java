/*
 * Host helper (test scope): installs the stand-ins into Robolectric the way the ROM and the
 * native SDK would, and gives the host an activity of the app.
 */
package com.huawei.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.hivrar.IHivrarService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.vrsystem.IVRSystemServiceManager;

import com.huawei.client.vrservice.VrStateQueryService;
import com.huawei.hvr.LibUpdateClient;
import com.huawei.vrframework.VrControllerManager;
import com.huawei.vrframework.VrFramework;
import com.huawei.vrframework.VrMonitor;
import com.huawei.vrhandle.service.VrHandleService;
import com.huawei.vrinstaller.service.VrParamsProviderService;
import com.huawei.vrlauncherx.host.PhoneControllerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public class VrHost {
    /** The VR glass device node; its stand-in is an empty file. */
    public static final File GLASS = new File("/dev/hwvr1");
    /** Where the pom builds the native stand-ins. */
    public static final File NATIVE_DIR = new File("target/native").getAbsoluteFile();

    public static IVRSystemServiceManager vrSystem;
    public static VrStateQueryService stateQuery;

    /**
     * Starts an activity of the app with the native lib dir at the stand-ins, the glass node
     * present and vr_system in VR mode, so that the VrMonitor that LibUpdate starts stays quiet.
     */
    public static Activity startApp() {
        // Frames come at the display's 60 Hz, so a frame callback that posts itself again waits
        // for the next one.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = NATIVE_DIR.getPath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first frame draws the activity and lifts the traversal barrier from the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        activity.getApplicationInfo().nativeLibraryDir = NATIVE_DIR.getPath();
        setGlass(true);
        vrSystem = new IVRSystemServiceManager(true);
        setSystemService(activity, "vr_system", vrSystem);
        return activity;
    }

    /**
     * Adds a wifi display (Display.TYPE_WIFI, 3) and gives its id.
     */
    public static int addWifiDisplay() {
        return ShadowDisplayManager.addDisplay("w960dp-h540dp", 3);
    }

    /**
     * Serves hisi.vrar through ServiceManager, as the ROM does.
     */
    public static HivrarService addHivrar(boolean initSucceeds) {
        HivrarService service = new HivrarService(90, initSucceeds);
        ShadowServiceManager.addBinderService("hisi.vrar", IHivrarService.class, service);
        return service;
    }

    /**
     * Binds the vrservice parameters provider and the launcher's state query where the framework
     * looks for them.
     */
    public static VrParamsProviderService addVrServices(Context context) {
        VrParamsProviderService provider = new VrParamsProviderService();
        bindComponent(new ComponentName("com.huawei.vrservice", "com.huawei.vrinstaller.service.VrParamsProviderService"),
                provider);
        stateQuery = new VrStateQueryService(context);
        bindComponent(new ComponentName("com.huawei.vrlauncherx", "com.huawei.client.vrservice.VrStateQueryService"),
                stateQuery);
        return provider;
    }

    /**
     * Serves the VR handle app's device service, bound by its action in its package.
     */
    public static VrHandleService addVrHandle(Context context) {
        VrHandleService handle = new VrHandleService(context);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.vrhandle.service.vrdeviceservice").setPackage("com.huawei.vrhandle"),
                new ComponentName("com.huawei.vrhandle", "com.huawei.vrhandle.service.VrHandleService"), handle);
        return handle;
    }

    /**
     * Installs an external device app whose meta-data names its service and activity under the
     * given kind ("interactive" or "sports"), and serves the binder for that service.
     */
    public static void installDeviceApp(String kind, String packageName, IBinder service) {
        String serviceName = packageName + ".DeviceService";
        Bundle metaData = new Bundle();
        metaData.putString("/hvrsdk/externaldevice/" + kind + "/service", serviceName);
        metaData.putString("/hvrsdk/externaldevice/" + kind + "/activity", packageName + ".StartActivity");
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        bindComponent(new ComponentName(packageName, serviceName), service);
    }

    /**
     * Starts the launcher's phone-controller service (which hosts VrTouchService) with vr_system,
     * and serves its binder where PhoneController binds it.
     */
    public static PhoneControllerService addPhoneControllerHost() {
        PhoneControllerService host = Robolectric.buildService(PhoneControllerService.class).create().get();
        setSystemService(host, "vr_system", vrSystem);
        Intent intent = new Intent("com.huawei.vr.action.ACTION_VR_PHONE_CONTROLLER").setPackage("com.huawei.vrlauncherx");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.huawei.vrlauncherx", PhoneControllerService.class.getName()), host.onBind(intent));
        return host;
    }

    /**
     * Serves the binder to bindService calls for the component, as its app would.
     */
    public static void bindComponent(ComponentName component, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }

    /**
     * Sets a system service on the context's ContextImpl and on the application's.
     */
    public static void setSystemService(Context context, String name, Object service) {
        contextImpl(context).setSystemService(name, service);
        contextImpl(context.getApplicationContext()).setSystemService(name, service);
    }

    private static ShadowContextImpl contextImpl(Context context) {
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return Shadow.extract(context);
    }

    /**
     * Runs the main looper for one frame, so that posted work, broadcasts and binder connections
     * are delivered.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Runs the main looper until the condition holds, for at most twenty seconds (real timers run
     * late on a loaded machine), and tells whether it does.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Inits the framework on the activity with its broadcast receivers, as the native SDK does,
     * runs one frame and forgets the events raised so far.
     */
    public static void initFramework(Activity activity) {
        VrFramework.init(activity);
        VrFramework.System.registerReceivers();
        idle();
        LibUpdateClient.clear();
    }

    /**
     * Deinits the controllers, the receivers and the framework, as the native SDK does, and then
     * tears down.
     */
    public static void deinitFramework() throws InterruptedException {
        ((VrControllerManager) VrControllerManager.getInstanceObject()).deinit();
        VrFramework.System.unregisterReceivers();
        VrFramework.deinit();
        tearDown();
    }

    /**
     * How many times the event was raised.
     */
    public static long count(int event) {
        return LibUpdateClient.getEvents().stream().filter(e -> e[0] == event).count();
    }

    /**
     * The last event raised, or null.
     */
    public static long[] lastEvent() {
        List<long[]> events = LibUpdateClient.getEvents();
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * Gives the app the meta-data its manifest would declare.
     */
    public static void setAppMetaData(Context context, Bundle metaData) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /**
     * Puts the app's process in the foreground or the background.
     */
    public static void setForeground(Context context, boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Stops the VR mode monitor, waits (bounded) until its threads have ended, and then removes
     * the glass node, so that no monitor sees VR mode end and exits the test JVM.
     */
    public static void tearDown() throws InterruptedException {
        VrMonitor.getInstance().stop();
        long end = System.currentTimeMillis() + 3000;
        while (monitorRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        setGlass(false);
    }

    private static boolean monitorRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(VrMonitor.class.getName()) && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setGlass(boolean present) {
        try {
            if (present) {
                GLASS.createNewFile();
            } else {
                GLASS.delete();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + GLASS, e);
        }
    }
}
