package com.pelvoFen.bridgeTheWall.component.data;

import com.pelvoFen.bridgeTheWall.component.playComponent.Wall;

/**
 * Two neighbouring walls whose facing ends both have joints, waiting for their bridge.
 */
public class BridgeToCreate {

    public Wall leftWall;
    public Wall rightWall;

    public BridgeToCreate(Wall leftWall, Wall rightWall) {
        this.leftWall = leftWall;
        this.rightWall = rightWall;
    }
}
