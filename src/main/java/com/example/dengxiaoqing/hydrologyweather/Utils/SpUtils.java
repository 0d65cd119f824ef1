/*
 * Thin wrapper over private SharedPreferences files, one per table name; put uses apply, so get
 * sees the new value at once while the disk write finishes later.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils;

import android.content.Context;

/**
 * 本地存储：按表名和键存取字符串，没有存过的值读作 ""。
 */
public class SpUtils {
    public static String get(Context context, String table, String key) {
        return context.getSharedPreferences(table, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void put(Context context, String table, String key, String value) {
        context.getSharedPreferences(table, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
