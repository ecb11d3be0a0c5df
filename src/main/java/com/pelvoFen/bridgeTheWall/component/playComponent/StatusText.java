/*
 * Draws its string with an Android Canvas into a 512x32 bitmap and uploads that as the texture of
 * a quad whose top-right corner is the anchor. setText only marks a change, and the next draw
 * redraws and re-uploads the bitmap, so unchanged text costs no upload. loadTexture creates the
 * texture that later draws update in place.
 */
package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line of text, right-aligned with its top-right corner at position (frame pixels, y down).
 */
public class StatusText {

    private static final int WIDTH = 512;
    private static final int HEIGHT = 32;

    private PointF position;
    private String text = "";
    private boolean isTextChanged = false;
    private Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private Paint paint = new Paint();
    private TexturedQuad quad = new TexturedQuad(-WIDTH, 0, 0, -HEIGHT);

    public StatusText(PointF position) {
        this.position = position;
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(20, 20, 80));
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setText(String text) {
        if(!text.equals(this.text)){
            this.text = text;
            isTextChanged = true;
        }
    }

    private void drawBitmap() {
        bitmap.eraseColor(Color.TRANSPARENT);
        // Right-aligned at x 512, the bitmap's right edge, with the baseline at y 24, 8 pixels
        // above the bottom; text wider than 512 loses its left part.
        new Canvas(bitmap).drawText(text, WIDTH, HEIGHT - 8, paint);
    }

    public void loadTexture(GL10 gl, Context context) {
        drawBitmap();
        quad.loadTexture(gl, bitmap);
        isTextChanged = false;
    }

    public void draw(GL10 gl) {
        if(isTextChanged){
            drawBitmap();
            quad.updateTexture(gl, bitmap);
            isTextChanged = false;
        }
        quad.draw(gl, position.x, 480f - position.y, 0);
    }

    public void destroy(GL10 gl) {
        quad.destroy(gl);
        bitmap.recycle();
    }
}
