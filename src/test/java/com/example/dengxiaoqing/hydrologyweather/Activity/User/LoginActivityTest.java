/*
 * Drives the login screen in Robolectric against the test server from ServerTestBase. Each test
 * launches LoginActivity and acts on its views. It then waits for the asynchronous reply and
 * checks the latest toast, the USERTABLE preferences and the next started activity. Users are
 * registered on the server side, with an invitation code and then registerByCode for a device id,
 * before that device id is set. This lets the login request match a user. The privacy test hands
 * the intent started by the login screen to a real PrivacyHtml, and the version test uses the
 * server's request count and version setting.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity;
import com.example.dengxiaoqing.hydrologyweather.Activity.PrivacyHtml;
import com.example.dengxiaoqing.hydrologyweather.CustomView.ProgressButton;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, the privacy pages and the version check, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

    /**
     * setup() takes the activity through create, start and resume, so anything started in onResume
     * has already begun when this returns.
     */
    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Peeks instead of taking, so the intent stays queued and each repeated check inside waitUntil
     * still sees it.
     */
    private static boolean started(LoginActivity login, Class<?> cls) {
        Intent next = shadowOf(login).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(cls.getName());
    }

    private static String stored(String key) {
        return SpUtils.get(app(), "USERTABLE", key);
    }

    @Test
    public void registeredDeviceIsLoggedInOnResume() {
        // The device is registered before launch because this login happens on resume, with no
        // click at all.
        server.addInvitationCode("TZ-1");
        server.registerByCode("TZ-1", "device-1");
        setDeviceId("device-1");
        LoginActivity login = launch();
        waitUntil(() -> started(login, MainActivity.class));
        // The first registered user gets role id "1", and the stored token must equal the one the
        // server issued for that id.
        assertEquals("1", stored("USERROLEID"));
        assertEquals(server.tokenOf("1"), stored("TOKEN"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginButtonAsksToRegisterThenLogsIn() {
        // device-2 is not registered yet, so the first click must end in the register-first toast,
        // with no navigation and the button enabled and idle again.
        setDeviceId("device-2");
        LoginActivity login = launch();
        ProgressButton button = login.findViewById(R.id.sign_in_button);
        button.performClick();
        // The in-progress state is set synchronously on click, before any reply arrives.
        assertTrue(button.isInProgress());
        waitUntil(() -> "请先注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(login, MainActivity.class));
        assertTrue(button.isEnabled() && !button.isInProgress());

        // Once the device is registered on the server, the same button works without relaunching;
        // this is the only user, so its id is "1".
        server.addInvitationCode("TZ-2");
        server.registerByCode("TZ-2", "device-2");
        button.performClick();
        waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(started(login, MainActivity.class));
        assertEquals(server.tokenOf("1"), stored("TOKEN"));
    }

    @Test
    public void unreachableServerEndsInFailureAndStopsTheProgress() throws Exception {
        LoginActivity login = launch();
        // The server stops after launch, so the screen comes up normally and only the click meets
        // a dead connection.
        server.stop();
        ProgressButton button = login.findViewById(R.id.sign_in_button);
        button.performClick();
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button.isInProgress());
        // When progress ends, the label returns to the plain login text.
        assertEquals("登录", button.getText().toString());
    }

    @Test
    public void privacyAndAgreementPages() {
        LoginActivity login = launch();
        login.findViewById(R.id.yinsiTv).performClick();
        // Takes the intent off the queue so it can be passed to a real PrivacyHtml.
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(PrivacyHtml.class.getName(), privacy.getComponent().getClassName());
        PrivacyHtml page = Robolectric.buildActivity(PrivacyHtml.class, privacy).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.infoTitle)).getText().toString());
        String privacyUrl = shadowOf((WebView) page.findViewById(R.id.privacyWebview)).getLastLoadedUrl();

        // Without a "type" extra the page shows the privacy title; with type "1" it shows the
        // agreement title, and the two pages must load different URLs.
        PrivacyHtml agreement = Robolectric.buildActivity(PrivacyHtml.class,
                new Intent(app(), PrivacyHtml.class).putExtra("type", "1")).setup().get();
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.infoTitle)).getText().toString());
        String agreementUrl = shadowOf((WebView) agreement.findViewById(R.id.privacyWebview)).getLastLoadedUrl();
        assertFalse(privacyUrl.equals(agreementUrl));
    }

    @Test
    public void newerServerVersionBringsTheUpgradeDialog() {
        launch();
        // Two or more requests means the launch-time calls have reached the server; with the
        // default version no dialog appears.
        waitUntil(() -> server.getRequestCount() >= 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the server version to "1.1" and launching a second screen makes the check show
        // the upgrade dialog.
        server.setVersion("1.1");
        launch();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
