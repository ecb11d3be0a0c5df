package device;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU's texture upload: keeps a copy of the bitmap in the current FakeGL, since
 * the game recycles it right after.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        FakeGL.current.texImage2D(bitmap);
    }
}
