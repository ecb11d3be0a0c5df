/*
 * A static plank joining two wall ends, held twice: as a Box2D body the car rests on and as a
 * textured quad drawn at the same spot. Both use position, the pixel midpoint in y-down world
 * space, and the same angle.
 */
package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;
import android.graphics.PointF;

import com.pelvoFen.bridgeTheWall.R;
import com.pelvoFen.bridgeTheWall.screen.PlayScreen;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;

public class Bridge {

    private static final float THICKNESS = 10f;

    public PointF position; // midpoint between the two wall ends, in pixels
    public float width;
    public boolean isTextureLoaded = false;

    private float angle; // radians, y down
    private Body body;
    private TexturedQuad quad;

    public Bridge(float width, PointF position, float angle) {
        this.width = width;
        this.position = position;
        this.angle = angle;
        // the top edge runs through both wall ends and the plank hangs below it
        quad = new TexturedQuad(-width / 2, 0, width / 2, -THICKNESS);
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.STATIC;
        bodyDef.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
        bodyDef.angle = angle;
        body = PlayScreen.box2Dworld.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        float halfThickness = THICKNESS / 2 / PlayScreen.WORLD_SCALE;
        // The box is moved half its thickness down in y-down world, so its top edge runs through
        // position, matching the quad that hangs below its top edge.
        shape.setAsBox(width / 2 / PlayScreen.WORLD_SCALE, halfThickness, new Vec2(0, halfThickness), 0);
        body.createFixture(shape, 0);
    }

    public void loadTexture(GL10 gl, Context context) {
        quad.loadTexture(gl, context, R.drawable.bridge);
        isTextureLoaded = true;
    }

    public void draw(GL10 gl) {
        // Flips world y to GL's y-up 480 - (origin y + y) and turns clockwise radians into
        // counter-clockwise degrees, so 0.1 rad becomes 360 - 5.73 = 354.27.
        quad.draw(gl, PlayScreen.box2DObjectsOrigin.x + position.x,
                480f - (PlayScreen.box2DObjectsOrigin.y + position.y), 360 - (float) Math.toDegrees(angle));
    }

    public void destroy(GL10 gl) {
        PlayScreen.box2Dworld.destroyBody(body);
        quad.destroy(gl);
    }
}
