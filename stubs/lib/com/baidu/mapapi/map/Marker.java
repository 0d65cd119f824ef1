/*
 * Stand-in for the Baidu map SDK's Marker: a point with a title, an icon and extra data.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final LatLng position;
    final String title;
    final BitmapDescriptor icon;
    final Bundle extraInfo;

    Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.extraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
