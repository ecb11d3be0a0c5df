/*
 * Builds a two-wheeled car in the shared PlayScreen.box2Dworld as three dynamic bodies: a box
 * chassis and two circular wheels. Each wheel is pinned to the chassis by a motorized revolute
 * joint, and each body is drawn as a textured OpenGL ES quad. The constructor creates the vertex
 * buffers and the physics objects, so box2Dworld must already exist. loadTexture must run on the
 * GL thread before draw, and draw reads every body's current pose each frame. incrementSpeed
 * drives both joint motors together, and destroy releases the joints, bodies and textures.
 */
package com.pelvoFen.bridgeTheWall.component.playComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLUtils;

import com.pelvoFen.bridgeTheWall.R;
import com.pelvoFen.bridgeTheWall.screen.PlayScreen;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

public class Car {

    /**
     * Upper cap enforced by incrementSpeed. There is no lower bound, so a negative increment can
     * drive the speed below zero.
     */
    public static final float SPEED_LIMIT = 20f;

    private Body body;
    private Body frontWheel;
    private Body rearWheel;

    private RevoluteJoint frontWheelJoint;
    private RevoluteJoint rearWheelJoint;

    private FloatBuffer bodyVertexBuffer;
    private FloatBuffer wheelVertexBuffer;
    private FloatBuffer textureBuffer;

    /**
     * Both entries stay 0 until loadTexture fills them with names generated by glGenTextures.
     */
    private int[] textureIDs = new int[2]; // the first one is for body, the second one is for wheel

    /**
     * Target motor speed given to both wheel joints, starting at 7.
     */
    private float speed;

    /**
     * speed is assigned before createBox2DObjects because the joint definitions read it as their
     * initial motorSpeed.
     */
    public Car() {
        speed = 7f;
        createBuffer();
        createBox2DObjects();
    }

    private void createBuffer() {
        // the origin of the car is at its position
        float[] bodyVertexCoordinates = new float[]{
                -128, -32, 0, // first triangle
                -128, 32, 0,
                128, -32, 0,
                128, 32, 0 // second triangle
        };
        // Each quad is listed in triangle-strip order: left-bottom, left-top, right-bottom,
        // right-top. The body quad spans 256 by 64 units and the wheel quad spans 64 by 64, both
        // centred on the origin. The texture coordinates give t=1 to the y=-32 vertices, so the
        // bitmap's top row lands on the upper edge.
        float[] wheelVertexCoordinates = new float[]{
                -32, -32, 0, // first triangle
                -32, 32, 0,
                32, -32, 0,
                32, 32, 0 // second triangle
        };

        // texture
        float[] textureVertexCoordinates = new float[]{
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f
        };

        // vertex buffer
        ByteBuffer vbb;
        // Each float takes 4 bytes. The direct buffer with native order is what GL reads from, and
        // position(0) rewinds the buffer so drawing starts at the first vertex.
        vbb = ByteBuffer.allocateDirect(bodyVertexCoordinates.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        bodyVertexBuffer = vbb.asFloatBuffer();
        bodyVertexBuffer.put(bodyVertexCoordinates);
        bodyVertexBuffer.position(0);
        vbb = ByteBuffer.allocateDirect(wheelVertexCoordinates.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        wheelVertexBuffer = vbb.asFloatBuffer();
        wheelVertexBuffer.put(wheelVertexCoordinates);
        wheelVertexBuffer.position(0);
        vbb = ByteBuffer.allocateDirect(textureVertexCoordinates.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        textureBuffer = vbb.asFloatBuffer();
        textureBuffer.put(textureVertexCoordinates);
        textureBuffer.position(0);
    }

    private void createBox2DObjects() {
        // global coordinate system is used
        // body
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(0, 0); // car centered
        bodyDef.type = BodyType.DYNAMIC;
        body = PlayScreen.box2Dworld.createBody(bodyDef);
        PolygonShape bodyShape = new PolygonShape();
        // The half-extents 2.5 by 0.5 give a 5 by 1 world-unit box. Only the chassis gets user
        // data, and the wheels carry none.
        bodyShape.setAsBox(2.5f, 0.5f); // coordinates are centered
        FixtureDef bodyFixtureDef = new FixtureDef();
        bodyFixtureDef.shape = bodyShape;
        bodyFixtureDef.density = 0.1f;
        bodyFixtureDef.friction = 1f;
        body.createFixture(bodyFixtureDef);
        body.setUserData(new Box2DUserData(1));
        // front wheel
        BodyDef frontWheelDef = new BodyDef();
        // The wheel centres sit 0.5 units above the chassis centre, 1.733 units ahead of it for
        // the front wheel and 1.4 units behind it for the rear wheel. Each wheel has a radius of
        // about 0.833.
        frontWheelDef.position.set(1.7333333f, 0.5f); // car centered
        frontWheelDef.type = BodyType.DYNAMIC;
        frontWheel = PlayScreen.box2Dworld.createBody(frontWheelDef);
        CircleShape wheelShape = new CircleShape();
        wheelShape.m_radius = 0.8333333f;
        FixtureDef wheelFixtureDef = new FixtureDef();
        wheelFixtureDef.density = 0.1f;
        wheelFixtureDef.shape = wheelShape;
        frontWheel.createFixture(wheelFixtureDef);
        // rear wheel
        BodyDef rearWheelDef = new BodyDef();
        rearWheelDef.position.set(-1.4f, 0.5f);
        rearWheelDef.type = BodyType.DYNAMIC;
        rearWheel = PlayScreen.box2Dworld.createBody(rearWheelDef);
        wheelShape = new CircleShape();
        wheelShape.m_radius = 0.8333333f;
        wheelFixtureDef = new FixtureDef();
        wheelFixtureDef.density = 0.1f;
        wheelFixtureDef.shape = wheelShape;
        rearWheel.createFixture(wheelFixtureDef);
        // joint
        RevoluteJointDef revJointDef = new RevoluteJointDef(); // revolute joint is a kind of joint
        // Anchoring the joint at the wheel's own world centre makes the wheel spin in place
        // relative to the chassis. maxMotorTorque caps the torque the motor may apply to reach
        // motorSpeed.
        revJointDef.initialize(body, frontWheel, frontWheel.getWorldCenter());
        revJointDef.motorSpeed = speed;
        revJointDef.maxMotorTorque = 10000; // wheel's motor
        revJointDef.enableMotor = true; // motor enable
        // createJoint returns the general Joint type, so the cast is needed to call setMotorSpeed
        // later.
        frontWheelJoint = (RevoluteJoint) PlayScreen.box2Dworld.createJoint(revJointDef);
        revJointDef = new RevoluteJointDef();
        revJointDef.initialize(body, rearWheel, rearWheel.getWorldCenter());
        revJointDef.motorSpeed = speed;
        revJointDef.maxMotorTorque = 10000;
        revJointDef.enableMotor = true;
        rearWheelJoint = (RevoluteJoint) PlayScreen.box2Dworld.createJoint(revJointDef);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Example: a speed of 18 incremented by 5 becomes 23 and is clamped to 20. Both joints then
     * get the same value, so the wheels stay in step.
     */
    public void incrementSpeed(float speed) {
        this.speed += speed;
        if(this.speed > SPEED_LIMIT)
            this.speed = SPEED_LIMIT;
        frontWheelJoint.setMotorSpeed(this.speed);
        rearWheelJoint.setMotorSpeed(this.speed);
    }

    public PointF getPosition() {
        // convert the box2D position to pixels
        Vec2 pVec = body.getPosition();
        // Only the chassis position is returned, scaled by WORLD_SCALE. Unlike draw, it adds no
        // box2DObjectsOrigin offset and does not flip y.
        return new PointF(pVec.x * PlayScreen.WORLD_SCALE, pVec.y * PlayScreen.WORLD_SCALE);
    }

    public void setPosition(PointF p) {
        // the input is in pixels
        // store original relative position
        Vec2 bodyPos = body.getPosition();
        Vec2 fPos = frontWheel.getPosition();
        Vec2 rPos = rearWheel.getPosition();
        // The wheel offsets are captured before the chassis moves, so the car keeps its shape.
        // Example: chassis at (0,0) and rear wheel at (-1.4,0.5) give rOffset (1.4,-0.5). Moving
        // the chassis to (10,0) then puts the rear wheel at (8.6,0.5).
        Vec2 fOffset = new Vec2(fPos.x - bodyPos.x, fPos.y - bodyPos.y);
        Vec2 rOffset = new Vec2(bodyPos.x - rPos.x, bodyPos.y - rPos.y);
        // set new positions of car body
        body.setTransform(new Vec2(p.x / PlayScreen.WORLD_SCALE, p.y / PlayScreen.WORLD_SCALE), body.getAngle());
        // update positions according to the original offset
        bodyPos = body.getPosition();
        frontWheel.setTransform(new Vec2(bodyPos.x + fOffset.x, bodyPos.y + fOffset.y), frontWheel.getAngle());
        rearWheel.setTransform(new Vec2(bodyPos.x - rOffset.x, bodyPos.y - rOffset.y), rearWheel.getAngle());
    }

    // load images
    public void loadTexture(GL10 gl, Context context) {
        // This needs a current GL context. Each bitmap is recycled right after GLUtils.texImage2D
        // has uploaded its pixels into the bound texture.
        gl.glGenTextures(2, textureIDs, 0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
        // NEAREST is used for minification and LINEAR for magnification, and the same filters are
        // set on both textures.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        Bitmap carBodyBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_body);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, carBodyBit, 0);
        carBodyBit.recycle();

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        Bitmap carWheelBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_wheel);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, carWheelBit, 0);
        carWheelBit.recycle();
    }

    public void draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // blend
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // draw the body
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glLoadIdentity();
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bodyVertexBuffer);
        Vec2 bodyPosition = body.getPosition();
        // Box2D y grows upward, so y is flipped against 480. Example: with origin (0,0) and a
        // chassis at y=1, the translation is 480 minus WORLD_SCALE. x is the origin plus the
        // scaled position.
        gl.glTranslatef(PlayScreen.box2DObjectsOrigin.x + bodyPosition.x * PlayScreen.WORLD_SCALE, 480f - (PlayScreen.box2DObjectsOrigin.y + bodyPosition.y * PlayScreen.WORLD_SCALE), 0);
        // convert angle (in radians) to degrees, there may be a minus sign
        gl.glRotatef(360 - (float) Math.toDegrees(body.getAngle()), 0, 0, 1);
        // a little adjustment needed
        gl.glTranslatef(0, 12, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // draw the front wheel
        gl.glLoadIdentity();
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, wheelVertexBuffer);
        Vec2 frontWheelPosition = frontWheel.getPosition();
        gl.glTranslatef(PlayScreen.box2DObjectsOrigin.x + frontWheelPosition.x * PlayScreen.WORLD_SCALE, 480f - (PlayScreen.box2DObjectsOrigin.y + frontWheelPosition.y * PlayScreen.WORLD_SCALE), 0);
        gl.glRotatef(360 - (float) Math.toDegrees(frontWheel.getAngle()), 0, 0, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // draw the rear wheel
        gl.glLoadIdentity();
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, wheelVertexBuffer);
        Vec2 rearWheelPosition = rearWheel.getPosition();
        gl.glTranslatef(PlayScreen.box2DObjectsOrigin.x + rearWheelPosition.x * PlayScreen.WORLD_SCALE, 480f - (PlayScreen.box2DObjectsOrigin.y + rearWheelPosition.y * PlayScreen.WORLD_SCALE), 0);
        gl.glRotatef(360 - (float) Math.toDegrees(rearWheel.getAngle()), 0, 0, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // Blending and the client arrays are switched off so later drawing starts without them.
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    // destroy used box2d objects
    public void destroy(GL10 gl) {
        // The joints are removed before the bodies they connect. The textures are then deleted
        // through the same GL context.
        PlayScreen.box2Dworld.destroyJoint(frontWheelJoint);
        PlayScreen.box2Dworld.destroyJoint(rearWheelJoint);
        PlayScreen.box2Dworld.destroyBody(body);
        PlayScreen.box2Dworld.destroyBody(frontWheel);
        PlayScreen.box2Dworld.destroyBody(rearWheel);
        gl.glDeleteTextures(2, textureIDs, 0);
    }
}
