package device;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pelvoFen.bridgeTheWall.GameActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device under Robolectric: starts the game's Activity, plays the GL thread
 * (surface created and changed to 800x480, one onDrawFrame a frame of 1/60 s), the screen's
 * touches, leaving and coming back (the surface lost and created anew) and closing. Run under
 * @Config(shadows = {ShadowGLSurfaceViewWithoutThread.class, ShadowGLUtils.class}).
 */
public class Device {

    public final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    public final GLSurfaceView view = (GLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    public final GLSurfaceView.Renderer renderer = ((ShadowGLSurfaceViewWithoutThread) Shadow.extract(view)).renderer;
    public FakeGL gpu;
    public int frame = 0;

    public Device() {
        createSurface();
    }

    private void createSurface() {
        gpu = new FakeGL();
        renderer.onSurfaceCreated(gpu.gl, null);
        renderer.onSurfaceChanged(gpu.gl, 800, 480);
    }

    public void runFrames(int count) {
        for(int i = 0; i < count; i++){
            renderer.onDrawFrame(gpu.gl);
            frame++;
        }
    }

    // a finger put down and lifted at screen pixels x, y
    public void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        for(int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}){
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public void leaveAndComeBack() {
        controller.pause().stop();
        controller.restart().resume();
        createSurface();
    }

    public void close() {
        controller.pause().stop().destroy();
    }

    public void savePicture(String file) throws IOException {
        try(OutputStream out = new FileOutputStream(file)){
            gpu.picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // how often the game played a raw resource, in the renderer's and the play screen's pools
    public int timesPlayed(int rawID) {
        Object playScreen = ReflectionHelpers.getField(renderer, "playScreen");
        int times = 0;
        for(Object owner : new Object[]{renderer, playScreen}){
            SoundPool pool = ReflectionHelpers.getField(owner, "soundPool");
            times += ((ShadowSoundPool) shadowOf(pool)).getResourcePlaybacks(rawID).size();
        }
        return times;
    }
}
