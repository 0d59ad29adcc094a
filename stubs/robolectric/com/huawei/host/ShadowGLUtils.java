/*
 * Renderer stand-in (test scope): GLES20 and GLUtils have no GL context under Robolectric, so this
 * shadow keeps the texture bound last and a copy of the last bitmap uploaded to each texture.
 */
package com.huawei.host;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(GLUtils.class)
public class ShadowGLUtils {
    private static final Map<Integer, Bitmap> sTextures = new HashMap<>();

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        synchronized (sTextures) {
            // Unlike GLUtils, this ignores target, level and border, and files a copy under
            // whichever id glBindTexture set last.
            sTextures.put(ShadowGLES20.boundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /** The last bitmap uploaded to the texture, or null. */
    public static Bitmap getTexture(int texture) {
        synchronized (sTextures) {
            return sTextures.get(texture);
        }
    }

    @Implements(GLES20.class)
    public static class ShadowGLES20 {
        static volatile int boundTexture = 0;

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            boundTexture = texture;
        }
    }
}
