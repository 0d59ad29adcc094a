/*
 * A single Robolectric test runs the whole stack as a host app would: the host pieces are
 * installed, the server service is created, the SDK is loaded, and the framework parts are
 * initialised in a fixed order. It then queries a controller, injects two system callbacks and
 * reads a dialogue string. After deinit in reverse order, it prints every event LibUpdateClient
 * recorded. Nothing is asserted, so the run only fails if a call throws.
 */
package com.huawei.example;

import android.app.Activity;

import com.huawei.host.VrHost;
import com.huawei.hvr.LibUpdate;
import com.huawei.hvr.LibUpdateClient;
import com.huawei.hvrsdkserverapp.MyService;
import com.huawei.vrframework.VrControllerManager;
import com.huawei.vrframework.VrFramework;
import com.huawei.vrframework.VrSystemClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The host example: does the native SDK's part. It installs the stand-ins, starts the server
 * app's service, loads the SDK, calls the framework in the order the native SDK does, delivers a
 * few stand-in events, prints every event it received and shuts down in reverse order.
 * Run it with: mvn -q test -Dtest=VrAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class VrAppExample {
    @Test
    public void run() throws Exception {
        Activity activity = VrHost.startApp();
        VrHost.addVrServices(activity);
        VrHost.addVrHandle(activity).setController(1, 2);
        // create() runs the service's onCreate without binding to it, so the service exists before
        // the SDK is loaded.
        Robolectric.buildService(MyService.class).create();
        // The load result is printed, not asserted, so a failed load does not stop the run here.
        System.out.println("SDK loaded: " + new LibUpdate(activity).updateAndLoad());

        VrFramework.init(activity);
        VrSystemClient.getInstance().init(activity);
        VrFramework.System.registerReceivers();
        VrFramework.VrDisplay.startVsync();
        // getInstanceObject returns a plain Object, hence the cast.
        VrControllerManager controllers = (VrControllerManager) VrControllerManager.getInstanceObject();
        controllers.init(activity);
        VrHost.idle();
        System.out.println("controller status " + controllers.getStatus() + ", data "
                + Arrays.toString(controllers.getData(0, System.nanoTime())));

        // A few events the ROM would send: one frame, a battery level and a hot helmet.
        VrHost.idle();
        VrHost.vrSystem.callback("onPhoneLeftBatteryChanged", 20);
        VrHost.vrSystem.callback("onHelmetHot", 2);
        System.out.println("dialog: " + VrFramework.Application.getDialogueContent("Hvr_general_message", 0));

        // Each subsystem is shut down in the reverse of its init order, and the host is torn down
        // last.
        controllers.deinit();
        VrFramework.VrDisplay.stopVsync();
        VrFramework.System.unregisterReceivers();
        VrSystemClient.getInstance().deinit();
        VrFramework.deinit();
        VrHost.tearDown();

        // Each event is read at indexes 0 to 2, so every recorded event must hold at least three
        // values.
        for (long[] event : LibUpdateClient.getEvents()) {
            System.out.println("NotifyEvent(" + event[0] + ", " + event[1] + ", " + event[2] + ")");
        }
    }
}
