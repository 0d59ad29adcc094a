/*
 * Robolectric test checking that text and images from the server app reach the framework: a
 * dialogue string filled with a number, a drawable decoded to a bitmap, raw asset bytes, and the
 * context in use. Unlike the other tests it calls VrFramework.init and deinit itself and then
 * tears the host down.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.huawei.host.VrHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server app's strings and drawables reach dialogs and textures. */
@RunWith(RobolectricTestRunner.class)
public class ServerResourcesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = VrHost.startApp();
        // init reports success with true; the checks below rely on it.
        assertTrue(VrFramework.init(activity));
    }

    @After
    public void tearDown() throws InterruptedException {
        // The framework is deinitialised before the host is torn down.
        VrFramework.deinit();
        VrHost.tearDown();
    }

    @Test
    public void dialogueContentAndDrawablesComeFromTheServerApp() {
        // The number 30 is placed into the looked-up text.
        assertEquals("The headset is too hot. VR closes in 30 seconds",
                VrFramework.Application.getDialogueContent("Hvr_helmet_hot_two", 30));
        // An unknown text key returns null rather than an empty string.
        assertNull(VrFramework.Application.getDialogueContent("Hvr_no_such_text", 0));
        Bitmap volume = VrFramework.Application.getDrawableRawData("volume");
        assertNotNull(volume);
        assertEquals(538, volume.getWidth());
        // The decoded drawable has a height of 16 times 117.
        assertEquals(117 * 16, volume.getHeight());
        assertTrue(VrFramework.Application.getAssetsRawData("background").length > 0);
        // The context returned belongs to the same package as the started activity.
        assertEquals(activity.getPackageName(), VrFramework.Application.getContext().getPackageName());
    }
}
