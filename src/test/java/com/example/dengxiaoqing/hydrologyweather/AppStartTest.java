/*
 * Checks three things about the Robolectric application: it is MyAppliction, it is published in
 * the static AppContext, and its manifest launcher is LoginActivity. Once the login screen has
 * made two requests, its visible texts include the four expected labels.
 */
package com.example.dengxiaoqing.hydrologyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity;
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The application starts and its launcher is the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTestBase {

    @Test
    public void appStartsToTheLoginScreen() {
        assertTrue(app() instanceof MyAppliction);
        // assertSame requires AppContext to hold this very instance, not just an equal context.
        assertSame(app(), MyAppliction.AppContext);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The server is the one ServerTestBase starts fresh before each test.
        waitUntil(() -> server.getRequestCount() >= 2);
        assertTrue(texts(login).containsAll(java.util.Arrays.asList("登录", "注册", "账号注册", "隐私政策")));
    }
}
