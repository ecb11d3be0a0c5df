package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * A picture that covers the 800x480 frame and scrolls left, wrapping round. Two copies side by
 * side keep the frame covered.
 */
public class ScrollingBackground {

    private TexturedQuad quad = new TexturedQuad(0, 480, 800, 0);
    private int drawableID;
    private float offset = 0;

    protected ScrollingBackground(int drawableID) {
        this.drawableID = drawableID;
    }

    public void loadTexture(GL10 gl, Context context) {
        quad.loadTexture(gl, context, drawableID);
    }

    // scrolls left by distance pixels
    public void move(float distance) {
        offset = (offset + distance) % 800;
        if(offset < 0){
            offset += 800;
        }
    }

    public void draw(GL10 gl) {
        quad.draw(gl, -offset, 0, 0);
        quad.draw(gl, 800 - offset, 0, 0);
    }

    public void destroy(GL10 gl) {
        quad.destroy(gl);
    }
}
