/*
 * Plays the whole game through the Device helper: each test starts a fresh GameActivity, drives
 * its renderer frame by frame and taps its view. It then checks private fields read by reflection,
 * the pixels of the rendered picture and Robolectric's record of SoundPool playbacks. Touch
 * positions are screen pixels, which equal frame pixels on the default 800x480 surface.
 */
package com.pelvoFen.bridgeTheWall;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;

import com.pelvoFen.bridgeTheWall.component.playComponent.Car;
import com.pelvoFen.bridgeTheWall.component.playComponent.Wall;
import com.pelvoFen.bridgeTheWall.screen.PlayScreen;

import java.util.List;

import device.Device;
import device.ShadowGLSurfaceViewWithoutThread;
import device.ShadowGLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the game does, played as the player plays it: the Activity started under Robolectric,
 * its renderer driven frame by frame on the Device stand-in, touches given to its view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGLSurfaceViewWithoutThread.class, ShadowGLUtils.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    // the placeholder art's colours
    private static final int SKY = 0xFF87CEEB, MOUNTAIN = 0xFF4F7942, WALL = 0xFF6E6E6E, BRIDGE = 0xFFB5651D,
            JOINT = 0xFFD02020, CAR = 0xFFE8B010, WHEEL = 0xFF202020, PAUSE = 0xFF3050C0, SOUND_ON = 0xFF2E8B57;

    private final Device device = new Device();
    private final GameSurfaceRenderer renderer = (GameSurfaceRenderer) device.renderer;
    // Field initialisers run in order, and building the Device already created the first surface,
    // so the renderer holds its play screen when it is read here.
    private final PlayScreen screen = ReflectionHelpers.getField(renderer, "playScreen");

    private <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    private List<Wall> walls() {
        return field(screen, "walls");
    }

    // Looks for an exact match of all 32 bits, alpha included, so a blended or smoothed pixel of
    // another shade does not count.
    private boolean shows(int color) {
        Bitmap picture = device.gpu.picture;
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        for(int pixel : pixels){
            if(pixel == color){
                return true;
            }
        }
        return false;
    }

    private float engineVolume() {
        ShadowSoundPool pool = shadowOf((SoundPool) field(screen, "soundPool"));
        return pool.getResourcePlaybacks(R.raw.car_running).get(0).leftVolume;
    }

    // touches the facing ends of the first two walls, as the car starts on the first
    private void bridgeFirstGap() {
        device.touch(550, 285);
        device.touch(700, 325);
        // This frame redraws the picture and gives the pair of joined ends its bridge, which the
        // tests using this helper check.
        device.runFrames(1);
    }

    private void runUntilGameOver() {
        for(int i = 0; i < 600 && !screen.isGameOver; i++){
            device.runFrames(1);
        }
        assertTrue(screen.isGameOver);
    }

    @Test
    public void startAndDrive() {
        device.runFrames(1);
        assertTrue(screen.running);
        for(int color : new int[]{SKY, MOUNTAIN, WALL, CAR, WHEEL, PAUSE}){
            assertTrue(Integer.toHexString(color), shows(color));
        }
        bridgeFirstGap();
        for(int i = 0; i < 1000 && screen.distanceCovered <= 20; i++){
            device.runFrames(1);
        }
        // the camera holds the car at screen x 200 and follows it up and down
        assertEquals(CAR, device.gpu.picture.getPixel(200, 228));
        Car car = field(screen, "car");
        // Checked on the first frame past 20 metres: the speed is 7.3 there, and one more frame
        // adds 0.3.
        assertEquals(7.3f, car.getSpeed(), 0.001f);
        device.runFrames(1);
        assertEquals(7.6f, car.getSpeed(), 0.001f);
        assertEquals("Distance: " + screen.distanceCovered + " meter", field(field(screen, "statusText"), "text"));
        // The origin's negated x is taken as the distance scrolled. The sky's offset must be 0.2
        // of it and the mountains' 0.5, within a pixel, so 1000 gives 200 and 500.
        float carMoved = -PlayScreen.box2DObjectsOrigin.x;
        assertEquals(carMoved * 0.2f, (float) field(field(screen, "backgroundSky"), "offset"), 1);
        assertEquals(carMoved * 0.5f, (float) field(field(screen, "backgroundMountain"), "offset"), 1);
        // the first wall and the bridge have scrolled off and are gone, new walls stand ahead
        assertEquals(0, ((List<?>) field(screen, "bridges")).size());
        // Wall positions are world pixels and do not scroll, so the former second wall still reads
        // 700 now that it is first.
        assertEquals(700f, walls().get(0).position.x, 0);
        // New walls stand beyond x 1100, where the second wall ends.
        assertTrue(walls().get(walls().size() - 1).position.x > 1100);
    }

    @Test
    public void touchingFacingEndsBuildsABridgeTheCarCrosses() {
        bridgeFirstGap();
        assertTrue(walls().get(0).bridgeRightJoint);
        assertTrue(walls().get(1).bridgeLeftJoint);
        assertEquals(2, device.timesPlayed(R.raw.bridge_joint_added));
        assertEquals(1, device.timesPlayed(R.raw.bridge_created_sound));
        assertTrue(shows(BRIDGE) && shows(JOINT));
        device.runFrames(300);
        assertFalse(screen.isGameOver);
        // The car stays at screen x 200, so an origin below 200 - 750 puts it past world x 750,
        // beyond the gap from 550 to 700.
        assertTrue(PlayScreen.box2DObjectsOrigin.x < 200 - 750);
    }

    @Test
    public void jointsNeedReachAndBridgesNeedBothFacingEnds() {
        // on a surface twice the frame's size the reach is 30 screen pixels, 15 frame pixels
        renderer.onSurfaceChanged(device.gpu.gl, 1600, 960);
        // 1140 becomes frame x 570, 20 past the first wall's right end at 550 and out of reach;
        // 1120 becomes 560, 10 past and within it.
        device.touch(1100 + 40, 570);
        assertFalse(walls().get(0).bridgeRightJoint);
        device.touch(1100 + 20, 570);
        assertTrue(walls().get(0).bridgeRightJoint);
        // the far end of the next wall does not face the first one
        device.touch(2 * 1100, 650);
        device.runFrames(1);
        assertTrue(walls().get(1).bridgeRightJoint);
        // Both joints are right ends, so no pair faces each other and no bridge is waiting.
        assertEquals(0, ((List<?>) field(screen, "bridges")).size());
    }

    @Test
    public void fallingIntoAGapEndsTheGameAndATouchStartsANewOne() {
        runUntilGameOver();
        assertFalse(screen.running);
        assertNull(field(screen, "car"));
        int distance = screen.distanceCovered;
        device.runFrames(10);
        assertEquals(distance, screen.distanceCovered);
        device.touch(400, 240);
        device.runFrames(1);
        assertTrue(screen.running);
        assertFalse(screen.isGameOver);
        assertEquals(0, screen.distanceCovered);
        assertNotNull(field(screen, "car"));
        assertEquals(2, walls().size());
    }

    @Test
    public void pauseButtonStopsTheGameAndATouchResumesIt() {
        device.runFrames(30);
        // (42, 42) falls in the pause button, which spans 10 to 74 on both axes.
        device.touch(42, 42);
        // The pause takes effect in this frame, which also stops the engine sound and plays the
        // click once.
        device.runFrames(1);
        assertTrue(screen.isGamePaused);
        assertFalse((boolean) field(screen, "isCarRunningSoundPlaying"));
        assertEquals(1, device.timesPlayed(R.raw.button_sound));
        float origin = PlayScreen.box2DObjectsOrigin.x;
        device.runFrames(30);
        assertEquals(origin, PlayScreen.box2DObjectsOrigin.x, 0);
        assertTrue(shows(SOUND_ON));
        device.touch(400, 240);
        device.runFrames(30);
        assertTrue(screen.running);
        assertTrue(PlayScreen.box2DObjectsOrigin.x < origin);
        // Leaving calls onPause, which pauses the running game before the surface is lost.
        device.leaveAndComeBack();
        assertTrue(screen.isGamePaused);
    }

    @Test
    public void soundButtonSwitchesEverySound() {
        device.runFrames(1);
        assertEquals(0.35f, engineVolume(), 0.001f);
        device.touch(42, 42);
        device.runFrames(1);
        // (726, 92) falls in the sound button, 662 to 790 across and 60 to 124 down, which is
        // drawn while paused.
        device.touch(726, 92);
        assertFalse(renderer.soundButton.isOn);
        device.touch(400, 240);
        bridgeFirstGap();
        assertFalse((boolean) field(screen, "isCarRunningSoundPlaying"));
        device.touch(42, 42);
        device.runFrames(1);
        // car_running was started once, at the beginning with sound on, and not again while sound
        // was off.
        assertEquals(1, device.timesPlayed(R.raw.car_running));
        assertEquals(0, device.timesPlayed(R.raw.bridge_joint_added) + device.timesPlayed(R.raw.bridge_created_sound));
        assertEquals(1, device.timesPlayed(R.raw.button_sound));
        device.touch(726, 92);
        device.touch(400, 240);
        device.runFrames(1);
        assertTrue((boolean) field(screen, "isCarRunningSoundPlaying"));
    }

    @Test
    public void comingBackReloadsEveryTextureAndClosingDestroysThePlayScreen() {
        bridgeFirstGap();
        device.runFrames(60);
        int texturesInUse = device.gpu.textures.size();
        device.leaveAndComeBack();
        // The new surface comes with a fresh set of textures, so an equal count means every
        // texture, bridge included, was loaded again.
        assertEquals(texturesInUse, device.gpu.textures.size());
        device.runFrames(1);
        assertTrue(shows(WALL) && shows(BRIDGE) && shows(CAR));
        SoundPool sounds = field(screen, "soundPool");
        device.close();
        assertNull(PlayScreen.box2Dworld);
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) field(sounds, "mState"));
        // only the renderer's own sound button keeps its textures
        assertEquals(2, device.gpu.textures.size());
    }

    @Test
    public void carSpeedStopsAtTheLimit() {
        Car car = field(screen, "car");
        // An increment of 100 overshoots the limit, so the speed must be clamped to SPEED_LIMIT
        // exactly.
        car.incrementSpeed(100);
        assertEquals(Car.SPEED_LIMIT, car.getSpeed(), 0);
    }

    @Test
    public void newWallsGetFartherAndSteeperWithDistance() {
        // distance, least gap, gap range, least rise (the rise range is 50), least width, width range
        float[][] bands = {{50, 150, 50, 0, 300, 200}, {150, 200, 100, 30, 200, 200}, {250, 300, 100, 60, 200, 100},
                {350, 400, 100, 80, 300, 150}};
        // Every candidate is measured from the second wall: the gap from its right end and the
        // rise from its top.
        Wall last = walls().get(1);
        for(float[] band : bands){
            // The distance picks the band; at 150 the gap must be 200 to 300, the rise 30 to 80
            // and the width 200 to 400.
            screen.distanceCovered = (int) band[0];
            for(int i = 0; i < 20; i++){
                ReflectionHelpers.callInstanceMethod(screen, "calculateNextWallPosition");
                PointF next = field(screen, "nextWallPosition");
                float gap = next.x - (last.position.x + last.width);
                assertTrue(gap >= band[1] && gap <= band[1] + band[2]);
                float rise = Math.abs(next.y - last.position.y);
                assertTrue(rise >= band[3] && rise <= band[3] + 50);
                float width = field(screen, "nextWallWidth");
                assertTrue(width >= band[4] && width <= band[4] + band[5]);
            }
        }
    }
}
