/*
 * Stand-in for the Baidu map SDK's GroundOverlay.
 */
package com.baidu.mapapi.map;

public class GroundOverlay extends Overlay {
    final BitmapDescriptor image;
    final float transparency;

    GroundOverlay(GroundOverlayOptions options) {
        this.image = options.image;
        this.transparency = options.transparency;
    }
}
