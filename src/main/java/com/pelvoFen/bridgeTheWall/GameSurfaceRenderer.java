/*
 * Runs the game on the GL thread inside a fixed 800x480 frame, whatever the surface size. The
 * PlayScreen is created on the first surface and kept across later ones. Each frame draws it, and
 * adds the sound button whenever play is stopped. Touches come in on the UI thread in screen
 * pixels and are scaled to frame pixels. They go to the play screen while it runs; otherwise a tap
 * off the sound button resumes a paused game or flags a new one, which the next frame starts.
 */
package com.pelvoFen.bridgeTheWall;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.pelvoFen.bridgeTheWall.component.playComponent.SoundButton;
import com.pelvoFen.bridgeTheWall.screen.PlayScreen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the 800x480 game frame on the GL thread and turns the player's touches into frame
 * pixels for the play screen.
 */
public class GameSurfaceRenderer implements GLSurfaceView.Renderer {

    // surface width over the frame's 800
    public static float screenScale = 1f;

    public Context context;
    public SoundButton soundButton = new SoundButton();

    private PlayScreen playScreen;
    private GL10 gl;
    private float screenHeight = 480;
    private boolean isNewGameRequested = false;
    private SoundPool soundPool;
    private int buttonSoundID;

    public GameSurfaceRenderer(Context context) {
        this.context = context;
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        buttonSoundID = soundPool.load(context, R.raw.button_sound, 1);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glClearColor(0f, 0f, 0f, 1f);
        soundButton.loadTexture(gl, context);
        // Later surfaces keep the same play screen, so the game carries on after the app comes
        // back.
        if(playScreen == null){
            playScreen = new PlayScreen(this, gl);
            playScreen.running = true;
        } else {
            // the textures went with the old surface
            playScreen.loadTexture(gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 800, 0, 480, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // x is scaled by the width only and y by the height over 480, matching the frame stretched
        // over the whole viewport; a 1600x960 surface gives 2 for both.
        screenScale = width / 800f;
        screenHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(isNewGameRequested){
            isNewGameRequested = false;
            playScreen.reset(gl);
            playScreen.isGameOver = false;
            playScreen.running = true;
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        playScreen.onDrawFrame(gl);
        if(!playScreen.running){
            soundButton.draw(gl);
        }
    }

    // called on the UI thread with screen pixels
    public void onTouchEvent(MotionEvent event) {
        if(playScreen == null){
            return;
        }
        // On a 1600x960 surface a touch at (1140, 570) becomes (570, 285) in frame pixels, with y
        // still pointing down.
        event.setLocation(event.getX() / screenScale, event.getY() * 480f / screenHeight);
        if(playScreen.running){
            playScreen.onTouchEvent(event);
        } else if(event.getAction() == MotionEvent.ACTION_DOWN && !soundButton.onTouchEvent(event)){
            if(playScreen.isGameOver){
                // reset needs the GL thread, so it waits for the next frame
                isNewGameRequested = true;
            } else if(playScreen.isGamePaused){
                playScreen.isGamePaused = false;
                playScreen.running = true;
            }
        }
    }

    public void playButtonSound() {
        if(soundButton.isOn){
            soundPool.play(buttonSoundID, 1, 1, 0, 0, 1.0f);
        }
    }

    // the app is left
    public void onPause() {
        if(playScreen != null && playScreen.running){
            playScreen.pauseGame();
        }
    }

    // the app is closed
    public void destroy() {
        if(playScreen != null){
            playScreen.destroy(gl);
        }
        soundPool.release();
    }
}
