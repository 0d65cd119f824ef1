/*
 * Stand-in for the Baidu map SDK's initializer. The map is a renderer that cannot be had here, and
 * its stand-in needs no set-up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context applicationContext) {
    }
}
