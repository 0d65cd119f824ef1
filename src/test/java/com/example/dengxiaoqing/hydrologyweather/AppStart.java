/*
 * Boots the app the way its launcher would, against a local AppServer filled from
 * server-data.json. It then prints the application class, the launched activity, every visible
 * text on it and the next activity it started. Nothing is asserted, so the output is only for
 * reading.
 */
package com.example.dengxiaoqing.hydrologyweather;

import android.app.Activity;
import android.content.Intent;

import com.example.dengxiaoqing.hydrologyweather.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app as its host does (README: mvn -q test -Dtest=AppStart), with the stand-in server
 * loaded from its data file, and prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        server.load(AppServer.class.getResourceAsStream("/server-data.json"));
        server.start();
        try {
            Intent launch = ServerTestBase.app().getPackageManager().getLaunchIntentForPackage(ServerTestBase.app().getPackageName());
            // The activity class is taken by name from the manifest's launch intent, so whichever
            // activity is the launcher gets built and taken through create, start and resume.
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Printing waits for the first two requests so that the texts include what their
            // replies fill in; waitUntil fails after ten seconds.
            ServerTestBase.waitUntil(() -> server.getRequestCount() >= 2);
            System.out.println("Application: " + ServerTestBase.app().getClass().getName());
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : ServerTestBase.texts(screen)) {
                System.out.println("  " + text);
            }
            System.out.println("Next screen started: " + Shadows.shadowOf(screen).getNextStartedActivity());
        } finally {
            // Stopping in finally frees the server's port even when starting the screen throws.
            server.stop();
        }
    }
}
