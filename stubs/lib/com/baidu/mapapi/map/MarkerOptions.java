/*
 * Stand-in for the Baidu map SDK's MarkerOptions.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng position;
    String title = "";
    BitmapDescriptor icon;
    Bundle extraInfo;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    @Override
    Overlay create(BaiduMap map) {
        return new Marker(this);
    }
}
