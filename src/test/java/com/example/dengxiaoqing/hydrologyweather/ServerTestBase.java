package com.example.dengxiaoqing.hydrologyweather;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;
import com.example.dengxiaoqing.hydrologyweather.server.AppServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in server for each test and lets the main looper run until replies arrive. */
public abstract class ServerTestBase {
    protected AppServer server;
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /** What a device would crash on: errors thrown out of the app's reply handlers. */
    protected final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = new AppServer() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // When two keys both match a path, which one answers is not fixed, because the map
                // keeps no order.
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    String key = answer.getKey();
                    // The key must end the path or be followed by '?' or '&': "/site/rain?id=1"
                    // matches "/site/rain", "/site/rainStrongMax" does not. charAt is reached only
                    // when the path is longer than the key.
                    if (path.startsWith(key) && (path.length() == key.length() || "?&".indexOf(path.charAt(key.length())) >= 0)) {
                        return answer.getValue();
                    }
                }
                // No key matches, so the server gives its own answer.
                return super.dispatch(request);
            }
        };
        server.start();
        // Errors RxJava cannot hand to a subscriber land in crashes instead of going to the
        // thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    /**
     * From now on the server answers with this status and body the requests to path, or to path
     * followed by more of its query ("/site/rain" is not "/site/rainStrongMax").
     */
    protected MockResponse answer(String path, int status, String body) {
        MockResponse response = new MockResponse().setResponseCode(status).setBody(body);
        answers.put(path, response);
        return response;
    }

    /** The server gives its own answers again. */
    protected void answerNormally() {
        answers.clear();
    }

    /**
     * The pause lets requests still in flight from this test fail against the closed port, rather
     * than be retried against the next test's server with this test's token.
     */
    @After
    public void stopServer() throws Exception {
        // The handler is global. Without the reset, a later test's errors would fill this test's
        // list.
        RxJavaPlugins.reset();
        server.stop();
        Thread.sleep(500);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device id that login and registration send. */
    protected static void setDeviceId(String id) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** A user registered on the server with a token, stored as login stores them; returns its id. */
    protected String loggedIn() {
        server.addInvitationCode("TZ-LOGIN");
        server.registerByCode("TZ-LOGIN", "device-login");
        String o = (String) server.login("device-login").get("o");
        // The reply is read by stripping braces and quotes, then splitting at commas and then at
        // colons. "{'a':'7','b':'x1'}" gives id "7" and token "x1". A value holding a comma or
        // colon would be cut.
        String[] parts = o.replace("{", "").replace("}", "").replace("'", "").split(",");
        SpUtils.put(app(), "USERTABLE", "USERROLEID", parts[0].split(":")[1]);
        SpUtils.put(app(), "USERTABLE", "TOKEN", parts[1].split(":")[1]);
        return parts[0].split(":")[1];
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling lets posted work run. The sleep gives the server and network threads time to
            // post more.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last pass runs what was posted as the condition came true. waitUntil(() -> true) does
        // only this.
        ShadowLooper.idleMainLooper();
    }

    /** Every text on the activity's screen, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views hide their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
