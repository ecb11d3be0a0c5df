package com.pelvoFen.bridgeTheWall.screen;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * A screen the renderer draws each frame and hands touches to.
 */
public interface GameScreen {

    void onDrawFrame(GL10 gl);

    void onTouchEvent(MotionEvent event);
}
