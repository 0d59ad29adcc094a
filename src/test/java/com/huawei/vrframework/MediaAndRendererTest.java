/*
 * Robolectric tests, run with native graphics, for two framework paths: saving a screenshot
 * through MediaStore and drawing overlay textures that are then uploaded. Each test starts the app
 * and initialises the framework before it runs and deinitialises the framework afterwards. The
 * screenshot test captures the JPEG bytes through the shadow content resolver and decodes them to
 * check the picture is flipped. The texture test reads each uploaded bitmap back from
 * ShadowGLUtils by texture id. The helpers colourCount and near let assertions tolerate drawn
 * content whose exact pixels are not pinned down.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.host.ShadowGLUtils;
import com.huawei.host.VrHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;

/** Screenshots to Pictures/Screenshots, and overlay textures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAndRendererTest {
    /**
     * Expected fill of the message box body; the notice and auto-disappear textures are both
     * checked against it.
     */
    private static final int BACKGROUND = Color.rgb(32, 40, 48);
    private Activity activity;

    @Before
    public void setUp() {
        // The framework is initialised against the started activity, so the app must be up first.
        activity = VrHost.startApp();
        VrHost.initFramework(activity);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Pairs with initFramework in setUp, so every test begins and ends with the same framework
        // lifecycle.
        VrHost.deinitFramework();
    }

    @Test
    public void screenshotIsSavedFlippedAsAJpegUnderScreenshots() {
        // An 8 x 8 picture whose rows 0 to 3 are red and rows 4 to 7 are blue, so a vertical flip
        // is visible as a colour swap.
        Bitmap shot = VrFramework.Media.createBitmap(8, 8);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                shot.setPixel(x, y, y < 4 ? Color.RED : Color.BLUE);
            }
        }
        // Without the storage permission the save is refused with -1 before anything is inserted.
        assertEquals(-1, VrFramework.Media.saveBitmap(shot, "/sdcard/Pictures/shot.jpg"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Even with the permission, a null bitmap or a null path still returns -1.
        assertEquals(-1, VrFramework.Media.saveBitmap(null, "shot.jpg"));
        assertEquals(-1, VrFramework.Media.saveBitmap(shot, null));

        // The shadow resolver records every insert and update, which the checks below read back.
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The resolver gives the first entry it inserts id 1.
        Uri entry = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Bytes written to entry id 1 land in this buffer; without it the JPEG could not be
        // decoded below.
        resolver.registerOutputStream(entry, jpeg);
        // 0 means success; the display name asserted next is only the file name, and the folder
        // comes from RELATIVE_PATH rather than the given path.
        assertEquals(0, VrFramework.Media.saveBitmap(shot, "/sdcard/Pictures/shot.jpg"));

        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("shot.jpg", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/jpeg", inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/Screenshots", inserted.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The entry is inserted as pending (1) and then updated on the same URI to 0, a two-step
        // publish.
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertEquals(entry, resolver.getUpdateStatements().get(0).getUri());
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues()
                .getAsInteger(MediaStore.Images.Media.IS_PENDING));
        // Decodes the captured bytes; a null result would mean no valid JPEG was written.
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertNotNull(saved);
        // Flipped top to bottom: blue now on top.
        assertEquals(Color.BLUE, near(saved.getPixel(4, 1)));
        // A flip maps row y to 7 - y: row 1 takes source row 6 (blue) and row 6 takes source row 1
        // (red).
        assertEquals(Color.RED, near(saved.getPixel(4, 6)));
    }

    @Test
    public void overlayTexturesAreDrawnFlippedAndUploaded() {
        // Each level's row of volume.png is its own shade of grey: 15 + 15 * level.
        assertEquals(0, VrFramework.LocalRenderer.drawVolumeTexture(11, 3));
        // Texture 11 is read back after upload; level 3 gives 15 + 15 * 3 = 60, hence grey 60 at
        // the centre.
        Bitmap volume = ShadowGLUtils.getTexture(11);
        assertEquals(800, volume.getWidth());
        assertEquals(Color.rgb(60, 60, 60), volume.getPixel(400, 400));
        // These two points lie outside the drawn strip and stay transparent (0), which bounds it
        // left and above.
        assertEquals(0, volume.getPixel(300, 400));
        assertEquals(0, volume.getPixel(400, 370));
        // Level 7 gives 15 + 15 * 7 = 120.
        assertEquals(0, VrFramework.LocalRenderer.drawVolumeTexture(17, 7));
        assertEquals(Color.rgb(120, 120, 120), ShadowGLUtils.getTexture(17).getPixel(400, 400));

        // The notice box of 790 x 240 at (117, 432), flipped to rows 352 to 591.
        assertEquals(0, VrFramework.LocalRenderer.drawMsgBoxTouchDisappear(12, "Screenshot saved", "Screenshot"));
        // With a flip mapping y to 1023 - y, source rows 432 to 671 become 591 down to 352, the
        // range named above.
        Bitmap notice = ShadowGLUtils.getTexture(12);
        assertEquals(1024, notice.getWidth());
        // Row 355 lies just inside the flipped box.
        assertEquals(BACKGROUND, notice.getPixel(120, 355));
        // Row 600 is below the flipped box, so it is empty.
        assertEquals(0, notice.getPixel(120, 600));
        // Row 670 would be inside the unflipped box; it is empty only because the texture was
        // flipped.
        assertEquals(0, notice.getPixel(120, 670));

        assertEquals(0, VrFramework.LocalRenderer.drawMsgBoxStatus(13, "controller_connected", "Controller connected"));
        assertEquals(0, VrFramework.LocalRenderer.drawMsgBoxAutoAdaptor(14, "wechat", "WeChat", "New message"));
        assertEquals(0, VrFramework.LocalRenderer.drawMsgBoxAutoDisappear(15, "Volume"));
        // colourCount returns the colour itself on a match, so each check compares that colour
        // with itself and fails showing 0 when no block of it was drawn.
        assertEquals(Color.rgb(39, 174, 96), colourCount(ShadowGLUtils.getTexture(13), Color.rgb(39, 174, 96)));
        assertEquals(Color.rgb(88, 214, 141), colourCount(ShadowGLUtils.getTexture(14), Color.rgb(88, 214, 141)));
        assertEquals(BACKGROUND, colourCount(ShadowGLUtils.getTexture(15), BACKGROUND));

        // A missing icon uploads nothing.
        assertEquals(-1, VrFramework.LocalRenderer.drawMsgBoxStatus(16, "no_such_icon", "x"));
        assertEquals(-1, VrFramework.LocalRenderer.drawMsgBoxAutoAdaptor(16, "no_such_icon", "x", "y"));
        // Neither failed call left a texture under id 16.
        assertNull(ShadowGLUtils.getTexture(16));
    }

    /** The colour when the bitmap holds a block of it (at least 24 x 24 pixels), else 0. */
    private static int colourCount(Bitmap bitmap, int colour) {
        // Samples every second pixel in both directions, one sample per 2 x 2 cell.
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == colour) {
                    count++;
                }
            }
        }
        // 144 hits is 12 x 12 samples, about 24 x 24 pixels' worth; the hits are counted anywhere
        // in the bitmap and need not be contiguous.
        return count >= 144 ? colour : 0;
    }

    /** JPEG colours are approximate: snaps to pure red or blue. */
    private static int near(int pixel) {
        // Red above 200 with blue below 60 counts as red, and the mirror case as blue; any other
        // pixel comes back unchanged, so a failing assertion shows the real value.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
                : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
    }
}
