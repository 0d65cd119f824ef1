/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker or ground overlay.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
