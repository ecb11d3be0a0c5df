package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;
import android.view.MotionEvent;

import com.pelvoFen.bridgeTheWall.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * Switches every sound on and off. It sits in the top-right corner, below the status text.
 */
public class SoundButton {

    private static final float LEFT = 662;
    private static final float TOP = 60;
    private static final float WIDTH = 128;
    private static final float HEIGHT = 64;

    public boolean isOn = true;

    private TexturedQuad onQuad = new TexturedQuad(0, 0, WIDTH, -HEIGHT);
    private TexturedQuad offQuad = new TexturedQuad(0, 0, WIDTH, -HEIGHT);

    public void loadTexture(GL10 gl, Context context) {
        onQuad.loadTexture(gl, context, R.drawable.sound_button_on);
        offQuad.loadTexture(gl, context, R.drawable.sound_button_off);
    }

    public void draw(GL10 gl) {
        (isOn ? onQuad : offQuad).draw(gl, LEFT, 480f - TOP, 0);
    }

    // flips isOn when the event (frame pixels, y down) falls on the button, and tells whether it did
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getX() >= LEFT && event.getX() < LEFT + WIDTH && event.getY() >= TOP && event.getY() < TOP + HEIGHT){
            isOn = !isOn;
            return true;
        }
        return false;
    }
}
