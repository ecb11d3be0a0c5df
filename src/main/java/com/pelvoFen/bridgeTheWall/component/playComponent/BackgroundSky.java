/*
 * A ScrollingBackground showing the sky picture; scrolling and drawing are all inherited.
 */
package com.pelvoFen.bridgeTheWall.component.playComponent;

import com.pelvoFen.bridgeTheWall.R;

public class BackgroundSky extends ScrollingBackground {

    public BackgroundSky() {
        super(R.drawable.background_sky);
    }
}
