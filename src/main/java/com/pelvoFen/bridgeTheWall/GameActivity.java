/*
 * Shows the game full screen on a GLSurfaceView drawn by a GameSurfaceRenderer, which also
 * receives every touch on the view. Pausing tells the renderer before the view, so a running game
 * is paused first, and closing hands the renderer its cleanup.
 */
package com.pelvoFen.bridgeTheWall;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts the game: a full-screen GL surface drawn by the GameSurfaceRenderer.
 */
public class GameActivity extends Activity {

    private GLSurfaceView glSurfaceView;
    private GameSurfaceRenderer renderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderer = new GameSurfaceRenderer(this);
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                renderer.onTouchEvent(event);
                // Returning true consumes the touch, so the view goes on receiving the later
                // events of the same gesture.
                return true;
            }
        });
        setContentView(glSurfaceView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        renderer.onPause();
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }

    @Override
    protected void onDestroy() {
        renderer.destroy();
        super.onDestroy();
    }
}
