/*
 * Draws a 64-pixel square 10 pixels in from the frame's top-left corner and sets isTouched when a
 * touch lands inside it; this class never clears the flag.
 */
package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;
import android.view.MotionEvent;

import com.pelvoFen.bridgeTheWall.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * The pause button in the frame's top-left corner.
 */
public class PauseButton {

    private static final float LEFT = 10;
    private static final float TOP = 10;
    private static final float SIZE = 64;

    public boolean isTouched = false;

    private TexturedQuad quad = new TexturedQuad(0, 0, SIZE, -SIZE);

    public void loadTexture(GL10 gl, Context context) {
        quad.loadTexture(gl, context, R.drawable.game_pause_button);
    }

    public void draw(GL10 gl) {
        // The quad hangs below its anchor, so anchoring at GL y 470 puts its top 10 pixels below
        // the frame's top.
        quad.draw(gl, LEFT, 480f - TOP, 0);
    }

    // the event is in frame pixels, y down
    public void onTouchEvent(MotionEvent event) {
        if(event.getX() >= LEFT && event.getX() < LEFT + SIZE && event.getY() >= TOP && event.getY() < TOP + SIZE){
            isTouched = true;
        }
    }

    public void destroy(GL10 gl) {
        quad.destroy(gl);
    }
}
