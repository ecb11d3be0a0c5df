/*
 * A ScrollingBackground showing the mountain picture; scrolling and drawing are all inherited.
 */
package com.pelvoFen.bridgeTheWall.component.playComponent;

import com.pelvoFen.bridgeTheWall.R;

public class BackgroundMountain extends ScrollingBackground {

    public BackgroundMountain() {
        super(R.drawable.background_mountain);
    }
}
