package device;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the GL thread: keeps the renderer the view is given and starts no thread. Device
 * calls the renderer as the GL thread would.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewWithoutThread extends ShadowGLSurfaceView {

    GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }
}
