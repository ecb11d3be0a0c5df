package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;
import android.graphics.PointF;

import com.pelvoFen.bridgeTheWall.R;
import com.pelvoFen.bridgeTheWall.screen.PlayScreen;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;

public class Wall {

    // deep enough to reach below the frame wherever the camera stands
    private static final float HEIGHT = 480f;
    private static final float JOINT_SIZE = 24f;

    public PointF position; // left end of the top edge, in pixels
    public float width;
    public boolean bridgeLeftJoint = false;
    public boolean bridgeRightJoint = false;

    private Body body;
    private TexturedQuad wallQuad;
    private TexturedQuad jointQuad;

    public Wall(float width, PointF position) {
        this.width = width;
        this.position = position;
        wallQuad = new TexturedQuad(0, 0, width, -HEIGHT);
        jointQuad = new TexturedQuad(-JOINT_SIZE / 2, JOINT_SIZE / 2, JOINT_SIZE / 2, -JOINT_SIZE / 2);
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.STATIC;
        bodyDef.position.set((position.x + width / 2) / PlayScreen.WORLD_SCALE,
                (position.y + HEIGHT / 2) / PlayScreen.WORLD_SCALE);
        body = PlayScreen.box2Dworld.createBody(bodyDef);
        // The body stops 5 pixels short of each drawn end, so a car no longer than the gap (the
        // first is 150, the car's length) drops into it instead of wedging across.
        PolygonShape shape = new PolygonShape();
        shape.setAsBox((width / 2 - 5) / PlayScreen.WORLD_SCALE, HEIGHT / 2 / PlayScreen.WORLD_SCALE);
        body.createFixture(shape, 0);
    }

    // 1 is the left end, 2 the right end
    public void createBridgeJoint(int side) {
        if(side == 1){
            bridgeLeftJoint = true;
        } else if(side == 2){
            bridgeRightJoint = true;
        }
    }

    public void loadTexture(GL10 gl, Context context) {
        wallQuad.loadTexture(gl, context, R.drawable.wall);
        jointQuad.loadTexture(gl, context, R.drawable.bridge_joint);
    }

    public void draw(GL10 gl) {
        float x = PlayScreen.box2DObjectsOrigin.x + position.x;
        float y = 480f - (PlayScreen.box2DObjectsOrigin.y + position.y);
        wallQuad.draw(gl, x, y, 0);
        if(bridgeLeftJoint){
            jointQuad.draw(gl, x, y, 0);
        }
        if(bridgeRightJoint){
            jointQuad.draw(gl, x + width, y, 0);
        }
    }

    public void destroy(GL10 gl) {
        PlayScreen.box2Dworld.destroyBody(body);
        wallQuad.destroy(gl);
        jointQuad.destroy(gl);
    }
}
