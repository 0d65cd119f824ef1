/*
 * Stand-in for the Baidu map SDK's Overlay: something drawn on a map until it is removed.
 */
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.remove(this);
            map = null;
        }
    }
}
