/*
 * Holds one GL ES 1.0 texture and a fixed rectangle, kept in native-order float buffers, and draws
 * it as a triangle strip. loadTexture creates the texture, updateTexture replaces its pixels, and
 * draw places the rectangle at any point and angle.
 */
package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One textured rectangle, drawn the way Car draws its parts. The play components share it.
 */
public class TexturedQuad {

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    private int[] textureIDs = new int[1];

    // The corners are in GL units (y up) around the point the quad is drawn at.
    public TexturedQuad(float left, float top, float right, float bottom) {
        // triangle-strip order: bottom-left, top-left, bottom-right, top-right
        vertexBuffer = createBuffer(new float[]{
                left, bottom, 0,
                left, top, 0,
                right, bottom, 0,
                right, top, 0
        });
        // Bitmap rows run top to bottom, so the top corners take v 0 and the picture shows upright
        // in y-up GL.
        textureBuffer = createBuffer(new float[]{
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f
        });
    }

    private static FloatBuffer createBuffer(float[] coordinates) {
        // A float takes four bytes. GL reads arrays from direct buffers in native byte order, and
        // position 0 starts it at the first value.
        ByteBuffer vbb = ByteBuffer.allocateDirect(coordinates.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = vbb.asFloatBuffer();
        buffer.put(coordinates);
        buffer.position(0);
        return buffer;
    }

    public void loadTexture(GL10 gl, Context context, int drawableID) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableID);
        loadTexture(gl, bitmap);
        // The bitmap can go once texImage2D has copied its pixels into GL.
        bitmap.recycle();
    }

    public void loadTexture(GL10 gl, Bitmap bitmap) {
        gl.glGenTextures(1, textureIDs, 0);
        updateTexture(gl, bitmap);
    }

    // replaces the pixels of the texture already loaded
    public void updateTexture(GL10 gl, Bitmap bitmap) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
        // Only level 0 is uploaded, so the minifying filter must be one that uses no mipmaps, or
        // the texture would not draw.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    // x and y are GL units (y up), angle is in degrees counter-clockwise
    public void draw(GL10 gl, float x, float y, float angle) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        // Starting from the identity each time makes x, y and angle absolute rather than added to
        // the previous quad's transform.
        gl.glLoadIdentity();
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // Translating before rotating turns the quad about its anchor (x, y) instead of the
        // frame's origin.
        gl.glTranslatef(x, y, 0);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    public void destroy(GL10 gl) {
        gl.glDeleteTextures(1, textureIDs, 0);
    }
}
