package com.pelvoFen.bridgeTheWall.component.playComponent;

/**
 * The kind of object a Box2D body belongs to (Car gives its body 1).
 */
public class Box2DUserData {

    public int type;

    public Box2DUserData(int type) {
        this.type = type;
    }
}
