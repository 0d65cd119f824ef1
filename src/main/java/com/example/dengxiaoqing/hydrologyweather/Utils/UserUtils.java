/*
 * Logout writes empty strings rather than removing the keys, and SpUtils.get reads both the same
 * way.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils;

import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;

/**
 * 登录用户：退出时忘掉本地存储的用户和 token。
 */
public class UserUtils {
    public static void logout() {
        SpUtils.put(MyAppliction.AppContext, "USERTABLE", "USERROLEID", "");
        SpUtils.put(MyAppliction.AppContext, "USERTABLE", "TOKEN", "");
    }
}
