/*
 * Runs one play session of a side-scrolling game in which a car drives across walls joined by
 * bridges that the player creates. The constructor builds the Box2D world, textures and sounds.
 * Each onDrawFrame steps the world while running, moves the shared static origin so the car stays
 * at CAR_START_POS, then draws, creates and drops walls and bridges. onTouchEvent marks wall ends
 * as joints and queues bridge pairs, which the next frame builds. reset rebuilds the car and
 * walls; destroy also releases the sound pool, so only reset can follow a reset, never destroy.
 */
package com.pelvoFen.bridgeTheWall.screen;

import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.pelvoFen.bridgeTheWall.GameSurfaceRenderer;
import com.pelvoFen.bridgeTheWall.R;
import com.pelvoFen.bridgeTheWall.component.data.BridgeToCreate;
import com.pelvoFen.bridgeTheWall.component.playComponent.BackgroundMountain;
import com.pelvoFen.bridgeTheWall.component.playComponent.BackgroundSky;
import com.pelvoFen.bridgeTheWall.component.playComponent.Box2dBodyContactListener;
import com.pelvoFen.bridgeTheWall.component.playComponent.Bridge;
import com.pelvoFen.bridgeTheWall.component.playComponent.Car;
import com.pelvoFen.bridgeTheWall.component.playComponent.PauseButton;
import com.pelvoFen.bridgeTheWall.component.playComponent.StatusText;
import com.pelvoFen.bridgeTheWall.component.playComponent.Wall;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;

public class PlayScreen implements GameScreen {

    /**
     * Fixed screen point for the car: the origin is this minus the car's position, so a car at
     * x=260 gives origin.x=-60 and everything else shifts 60 left.
     */
    private static final PointF CAR_START_POS = new PointF(200, 240);
    private BackgroundSky backgroundSky;
    private BackgroundMountain backgroundMountain;
    private Car car;
	private StatusText statusText;
    private PauseButton pauseButton;
	private ArrayList<Wall> walls = new ArrayList<>();
    private ArrayList<BridgeToCreate> bridgesToCreate = new ArrayList<>();
    private ArrayList<Bridge> bridges = new ArrayList<>();
	private PointF nextWallPosition = new PointF();
    private float nextWallWidth;
	public int distanceCovered = 0;
	/**
	 * Distance threshold for the next speed increase; it rises by 10 each time distanceCovered
	 * passes it.
	 */
	private int distanceForSpeedInc = 10;
    private GameSurfaceRenderer renderer;
	private SoundPool soundPool;
    private int carRunningSoundID;
    private int bridgeCreatedSoundID;
    private int bridgeJointAddedSoundID;

    /**
     * Tracks whether the engine loop is audible so play, resume and pause run only on a change of
     * state, not every frame.
     */
    private boolean isCarRunningSoundPlaying = false;

	public boolean isGameOver = false;
    public boolean running = false;
    public boolean isGamePaused = false;
	/**
	 * Static and public so other code can reach the world and origin; destroy sets both to null.
	 */
	public static World box2Dworld;
	public final static int WORLD_SCALE = 30;
    public static PointF box2DObjectsOrigin;
    public final static int VEL_ITERATION = 6;
    public final static int POS_ITERATION = 2;
    /**
     * One step per drawn frame, so simulated time follows the frame rate rather than wall-clock
     * time.
     */
    public final static float TIME_STEP = 1.0f / 60.0f;
    /**
     * Stays 0 until the loop is first played; after that the same stream is resumed instead of
     * played again.
     */
    private int carRunningSoundPlayID;

    public PlayScreen(GameSurfaceRenderer renderer, GL10 gl){
        this.renderer = renderer;
        init(gl);
		// Allows up to five sounds at once on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		carRunningSoundID = soundPool.load(renderer.context, R.raw.car_running, 1);
		bridgeCreatedSoundID = soundPool.load(renderer.context, R.raw.bridge_created_sound, 1);
        bridgeJointAddedSoundID = soundPool.load(renderer.context, R.raw.bridge_joint_added, 1);
    }
	
	/**
	 * The origin is created before anything is drawn, and the world is created before the car and
	 * walls.
	 */
	private void init(GL10 gl){
        box2DObjectsOrigin = new PointF();
		backgroundSky = new BackgroundSky();
		backgroundSky.loadTexture(gl, renderer.context);
		backgroundMountain = new BackgroundMountain();
		backgroundMountain.loadTexture(gl, renderer.context);
        createBox2DWorld();
        createCarAndWalls(gl);
        statusText = new StatusText(new PointF(780,20));
        statusText.loadTexture(gl, renderer.context);
        pauseButton = new PauseButton();
        pauseButton.loadTexture(gl, renderer.context);
	}

    /**
     * Reloads the textures of every current object; the car is skipped when null, as it is after
     * game over.
     */
    public void loadTexture(GL10 gl){

		backgroundSky.loadTexture(gl, renderer.context);
		backgroundMountain.loadTexture(gl, renderer.context);
        statusText.loadTexture(gl, renderer.context);
        pauseButton.loadTexture(gl, renderer.context);
        if(car != null){
            car.loadTexture(gl, renderer.context);
        }
        for(int i=0; i < walls.size(); i++){
            Wall wall = walls.get(i);
            wall.loadTexture(gl, renderer.context);
        }
        for(int i=0; i < bridges.size(); i++){
            Bridge bridge = bridges.get(i);
            bridge.loadTexture(gl, renderer.context);
        }
	}

    private void createCarAndWalls(GL10 gl){

        car = new Car();
        car.setPosition(CAR_START_POS);
        car.loadTexture(gl, renderer.context);
        // Two fixed starting walls: x 0–550 at y 285, then x 700–1100 at y 325, leaving a first
        // gap of 150.
        Wall wall = new Wall(550f, new PointF(0,285));
        wall.loadTexture(gl, renderer.context);
        walls.add(wall);
        wall = new Wall(400f, new PointF(700,325));
        wall.loadTexture(gl, renderer.context);
        walls.add(wall);
        // Must run after the walls are added because it reads the last wall in the list.
        calculateNextWallPosition();
    }

    private void createBox2DWorld(){
        //setup Box2D world
        Vec2 gravity = new Vec2(0.0f, 10.0f);
        // Gravity is positive y because screen y grows downward, matching the fall test at y >
        // 700.
        box2Dworld = new World(gravity, true);
        box2Dworld.setContactListener(new Box2dBodyContactListener());
    }

	@Override
	public void onDrawFrame(GL10 gl) {
		if(running){
			// Sampled before the step so the difference gives this frame's horizontal travel for
			// the parallax scroll.
			PointF pos = car.getPosition();
		    box2Dworld.step(TIME_STEP, VEL_ITERATION, POS_ITERATION);
            box2Dworld.clearForces();
            PointF newPos = car.getPosition();
            box2DObjectsOrigin.x = CAR_START_POS.x - newPos.x;
            // The view follows the car vertically only while it is at or above y 350; below that
            // the car drops out of view until it passes 700.
            if(newPos.y <= 350){
                box2DObjectsOrigin.y = CAR_START_POS.y - newPos.y;
            }
            float distanceMoved = newPos.x - pos.x;
            //scroll backgrounds
            backgroundSky.move(distanceMoved * 0.2f);
            // Parallax: the sky moves at a fifth and the mountains at half of the car's travel.
            backgroundMountain.move(distanceMoved * 0.5f);
            if(renderer.soundButton.isOn){
                if(!isCarRunningSoundPlaying){
                    isCarRunningSoundPlaying = true;
                    // Volume is the speed as a fraction of Car.SPEED_LIMIT.
                    float vol = car.getSpeed() / Car.SPEED_LIMIT;
                    if(carRunningSoundPlayID == 0){
                        carRunningSoundPlayID = soundPool.play(carRunningSoundID, vol, vol, 0, -1, 1.0f);
                    } else {
                        soundPool.resume(carRunningSoundPlayID);
                        soundPool.setVolume(carRunningSoundPlayID, vol, vol);
                    }
                }
            } else {
                if(isCarRunningSoundPlaying){
                    isCarRunningSoundPlaying = false;
                    soundPool.pause(carRunningSoundPlayID);
                }
            }
		} else {
            if(isCarRunningSoundPlaying){
                isCarRunningSoundPlaying = false;
                soundPool.pause(carRunningSoundPlayID);
            }
        }
        // Draw background
		backgroundSky.draw(gl);
		backgroundMountain.draw(gl);
        Wall wall;
        //update and draw walls
        for(int i=0; i < walls.size(); i++){
            wall = walls.get(i);
            // origin.x is negative once the car has moved right, so this removes a wall whose
            // right end has scrolled past the left screen edge; i-- keeps the loop on the element
            // that slid into slot i.
            if((wall.position.x + wall.width) < Math.abs(box2DObjectsOrigin.x)){
                wall.destroy(gl);
                walls.remove(i);
                i--;
                continue;
            }
            wall.draw(gl);
        }
		//draw car
		if(!isGameOver){
		    // distanceCovered here comes from the previous frame; at 11 > 10 the threshold becomes
		    // 20 and speed rises by 0.3, with the engine volume rescaled to match.
		    if(distanceCovered > distanceForSpeedInc){
			    distanceForSpeedInc += 10;
			    car.incrementSpeed(0.3f);
                float vol = car.getSpeed() / Car.SPEED_LIMIT;
                soundPool.setVolume(carRunningSoundPlayID, vol, vol);
		    }
		    car.draw(gl);
            // game over if car falls
		    if(car.getPosition().y > 700){
			    running = false;
			    isGameOver = true;
			    car.destroy(gl);
			    car = null;
		    }
		}
        Bridge bridge;
        BridgeToCreate bridgeToCreate;
        // Bridges queued by touches are built here, in the draw pass where gl is available, and
        // their textures load in the loop below on first draw.
        while(bridgesToCreate.size() > 0){
            bridgeToCreate = bridgesToCreate.get(0);
            createBridgeBetweenWalls(bridgeToCreate.leftWall, bridgeToCreate.rightWall);
            bridgesToCreate.remove(0);
        }
        //update and draw bridge
        for(int i=0; i < bridges.size(); i++){
            bridge = bridges.get(i);
            if(!bridge.isTextureLoaded){
                bridge.loadTexture(gl, renderer.context);
            }
            // A bridge's position is its midpoint, so half its width gives its right end.
            if((bridge.position.x + bridge.width/2) < Math.abs(box2DObjectsOrigin.x)){
                bridge.destroy(gl);
                bridges.remove(i);
                i--;
                continue;
            }
            bridge.draw(gl);
        }

		// At most one wall is added per frame, once the pending wall's screen x falls below 800.
		if(nextWallPosition.x + box2DObjectsOrigin.x < 800){
            wall = new Wall(nextWallWidth, new PointF(nextWallPosition.x, nextWallPosition.y));
            wall.loadTexture(gl, renderer.context);
            walls.add(wall);
			calculateNextWallPosition();
		}
		// 40 pixels per metre: origin.x of -450 gives 11.
		distanceCovered = Math.abs((int)(box2DObjectsOrigin.x / 40));
        //update status text and draw it
        statusText.setText(renderer.context.getString(R.string.distance) + ": "
                + distanceCovered + " " + renderer.context.getString(R.string.meter));
		statusText.draw(gl);
        if(running){
            //draw pause button when running
            pauseButton.draw(gl);
        }
        // The touch only sets a flag, so the pause itself happens here during a frame.
        if(pauseButton.isTouched){
            pauseButton.isTouched = false;
            pauseGame();
            renderer.playButtonSound();
        }
	}

    public void pauseGame(){
        running = false;
        isGamePaused = true;
        isCarRunningSoundPlaying = false;
        soundPool.pause(carRunningSoundPlayID);
    }

	private void calculateNextWallPosition(){

		// Requires a non-empty wall list.
		Wall lastWall = walls.get(walls.size() - 1);
        //end X of the last wall
        float lastWallEndX = lastWall.position.x + lastWall.width;

        //next wall X position, Y position and width get harder with distance
        if(distanceCovered <= 100){
            nextWallPosition.x = lastWallEndX + 150 + (float)Math.random() * 50;
            nextWallPosition.y = calculateNextWallYPos(lastWall.position.y, 0, 50);
            nextWallWidth = 300 + ((float)Math.random() * 200);
        } else if(distanceCovered > 100 && distanceCovered <= 200){
            nextWallPosition.x = lastWallEndX + 200 + (float)Math.random() * 100;
            nextWallPosition.y = calculateNextWallYPos(lastWall.position.y, 30, 50);
            nextWallWidth = 200 + ((float)Math.random() * 200);
        } else if(distanceCovered > 200 && distanceCovered <= 300){
            nextWallPosition.x = lastWallEndX + 300 + (float)Math.random() * 100;
            nextWallPosition.y = calculateNextWallYPos(lastWall.position.y, 60, 50);
            nextWallWidth = 200 + ((float)Math.random() * 100);
        } else {
            nextWallPosition.x = lastWallEndX + 400 + (float)Math.random() * 100;
            nextWallPosition.y = calculateNextWallYPos(lastWall.position.y, 80, 50);
            nextWallWidth = 300 + ((float)Math.random() * 150);
        }
	}

    /**
     * Picks up or down at random; up only if the result stays above 150, otherwise down if under
     * 400, else up anyway. Example: last 285, diff 40 gives 245 or 325; last 380, diff 40 going
     * down would give 420, so 340 is used.
     */
    private float calculateNextWallYPos(float lastWallY, float diffStart, float diffRange){

        float nextWallY;
        float diffVal = diffStart + (float)Math.random() * diffRange;
        int randVal = (int)Math.floor(Math.random() * 2);
        if(randVal == 0 && (lastWallY - diffVal) > 150){
            //top
            nextWallY = lastWallY - diffVal;
        } else{ //bottom
            if((lastWallY + diffVal) < 400){
                nextWallY = lastWallY + diffVal;
            } else {
                nextWallY = lastWallY - diffVal;
            }
        }
        return nextWallY;
    }
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
            pauseButton.onTouchEvent(event);
            // Converts the touch from screen to world pixels by removing the scroll origin.
            PointF mousePosBox2D = new PointF(event.getX() - PlayScreen.box2DObjectsOrigin.x, event.getY() - PlayScreen.box2DObjectsOrigin.y);
            Wall wall;
			for(int i=0; i < walls.size(); i++){
				wall = walls.get(i);
				// The left joint sits at position.x and the right at position.x + width; a touch
				// within 30/screenScale of either marks it.
				if(!wall.bridgeLeftJoint){
				    float distance = (float)Math.sqrt(Math.pow(mousePosBox2D.x - wall.position.x, 2) + 
						    Math.pow(mousePosBox2D.y - wall.position.y, 2));
				    if(distance < (30/GameSurfaceRenderer.screenScale)){
                        wall.createBridgeJoint(1);
						if(renderer.soundButton.isOn){
                            soundPool.play(bridgeJointAddedSoundID, 0.7f, 0.7f, 0, 0, 1.0f);
                        }
                        // List order follows x order because walls are appended left to right, so
                        // i-1 is the wall to the left; a bridge is queued only once both facing
                        // ends are marked, whichever is tapped first.
                        if(i > 0){
                            Wall prevWall = walls.get(i-1);
                            if(prevWall.bridgeRightJoint){
                                bridgesToCreate.add(new BridgeToCreate(prevWall, wall));
                            }
                        }
						// Only one joint is marked per touch.
						break;
				    }
				}
				if(!wall.bridgeRightJoint){
				    float distance = (float)Math.sqrt(Math.pow(mousePosBox2D.x - (wall.position.x
                            + wall.width), 2) + 
						    Math.pow(mousePosBox2D.y - wall.position.y, 2));
				    if(distance < (30/GameSurfaceRenderer.screenScale)){
                        wall.createBridgeJoint(2);
                        if(renderer.soundButton.isOn){
                            soundPool.play(bridgeJointAddedSoundID, 0.7f, 0.7f, 0, 0, 1.0f);
                        }
                        if(i < (walls.size() - 1)){
                            Wall nextWall = walls.get(i+1);
                            if(nextWall.bridgeLeftJoint){
                                bridgesToCreate.add(new BridgeToCreate(wall, nextWall));
                            }
                        }
						break;
				    }
				}
			}
		}
		
	}

	/**
	 * Spans from A's right end to B's left end. Example: (550,285) to (700,325) gives length
	 * √24100 ≈ 155.2, angle atan2(40,150) ≈ 0.26 rad and centre (625,305).
	 */
	private void createBridgeBetweenWalls(Wall wallA, Wall wallB) {

		PointF endA = new PointF(wallA.position.x + wallA.width, wallA.position.y);
		PointF endB = new PointF(wallB.position.x, wallB.position.y);
		//calculate bridge width and angle
		float width = (float)Math.sqrt(Math.pow((endB.x - endA.x), 2) + Math.pow((endB.y - endA.y), 2));
		float angle = (float)Math.atan2(endB.y - endA.y, endB.x - endA.x);
		//calculate bridge position
		Bridge bridge = new Bridge(width, new PointF((endA.x + endB.x)/2, (endA.y + endB.y)/2), angle);
        bridges.add(bridge);
		if(renderer.soundButton.isOn){
			soundPool.play(bridgeCreatedSoundID, 1, 1, 0, 0, 1.0f);
		}
	}

	/**
	 * Releases GL objects, nulls the shared statics and releases the sound pool.
	 */
	public void destroy(GL10 gl) {
        destroyCarAndWall(gl);
        if(statusText != null){
            statusText.destroy(gl);
            statusText = null;
        }
		if(backgroundSky != null){
			backgroundSky.destroy(gl);
            backgroundSky = null;
		}
		if(backgroundMountain != null){
            backgroundMountain.destroy(gl);
            backgroundMountain = null;
		}
        if(pauseButton != null){
            pauseButton.destroy(gl);
            pauseButton = null;
        }
		
		box2DObjectsOrigin = null;
        box2Dworld = null;
		soundPool.stop(carRunningSoundPlayID);
        soundPool.unload(carRunningSoundID);
		soundPool.unload(bridgeCreatedSoundID);
        soundPool.unload(bridgeJointAddedSoundID);
        soundPool.release();
	}

    /**
     * Empties the lists from the front, destroying each object before removing it.
     */
    private void destroyCarAndWall(GL10 gl){
        if(car != null){
            car.destroy(gl);
            car = null;
        }
        Bridge bridge;
        while(bridges.size() > 0){
            bridge = bridges.get(0);
            bridge.destroy(gl);
            bridges.remove(0);
        }
        Wall wall;
        while(walls.size() > 0){
            wall = walls.get(0);
            wall.destroy(gl);
            walls.remove(0);
        }
    }

	/**
	 * Distance is zeroed before createCarAndWalls so the first generated wall uses the easiest
	 * band.
	 */
	public void reset(GL10 gl){

        isGamePaused = false;
		destroyCarAndWall(gl);
		distanceForSpeedInc = 10;
		distanceCovered = 0;
		box2DObjectsOrigin = new PointF();
		createCarAndWalls(gl);

	}

}
