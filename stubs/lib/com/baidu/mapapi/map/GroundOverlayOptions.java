/*
 * Stand-in for the Baidu map SDK's GroundOverlayOptions: an image laid on the ground of the map.
 */
package com.baidu.mapapi.map;

public class GroundOverlayOptions extends OverlayOptions {
    BitmapDescriptor image;
    float transparency = 1f;

    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }
    public GroundOverlayOptions transparency(float transparency) { this.transparency = transparency; return this; }

    @Override
    Overlay create(BaiduMap map) {
        return new GroundOverlay(this);
    }
}
