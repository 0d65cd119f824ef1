/*
 * Robolectric tests of the settings page and the qualification page against the shared test
 * server: the version label and the three outcomes of a manual update check, sign-out clearing the
 * stored user, stopping the push service and opening login, each row opening its page, and the
 * back button closing the qualification page.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.Activity.User.Activity_UserCount;
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.example.dengxiaoqing.hydrologyweather.Socekt.SoceketService;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;
import com.example.dengxiaoqing.hydrologyweather.server.AppServer;

import java.net.InetAddress;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page, its rows, and the qualification page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {

    private Activity_Setting open() {
        // setup() runs create, start and resume, so views exist and click listeners are set before
        // any test taps them.
        return Robolectric.buildActivity(Activity_Setting.class).setup().get();
    }

    @Test
    public void versionLabelAndCheckForUpdates() throws Exception {
        Activity_Setting page = open();
        // The label shows the installed versionName, 1.0 under test.
        assertEquals("当前版本： v1.0", ((TextView) page.findViewById(R.id.check_update_setting_sum)).getText().toString());
        page.findViewById(R.id.check_update_setting_layout).performClick();
        // Same version on both sides: a toast and no alert.
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 1.2 beats 1.0 in its second part, so the next tap must show the alert.
        server.setVersion("1.2");
        page.findViewById(R.id.check_update_setting_layout).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The shared server is stopped and a bare MockWebServer takes its loopback address and
        // AppServer.PORT, so the next check gets a 404 and must end in the 网络错误 toast.
        server.stop();
        try (MockWebServer missing = new MockWebServer()) {
            missing.enqueue(new MockResponse().setResponseCode(404));
            missing.start(InetAddress.getByName("127.0.0.1"), AppServer.PORT);
            page.findViewById(R.id.check_update_setting_layout).performClick();
            waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void signOutClearsTheUserStopsThePushAndOpensLogin() {
        loggedIn();
        Activity_Setting page = open();
        page.findViewById(R.id.img_singnOut).performClick();
        assertEquals("", SpUtils.get(app(), "USERTABLE", "USERROLEID"));
        assertEquals("", SpUtils.get(app(), "USERTABLE", "TOKEN"));
        List<Intent> broadcasts = shadowOf((android.app.Application) app()).getBroadcastIntents();
        // Only the latest broadcast is checked; it must be the stop action with type "2".
        Intent stop = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.example.dengxiaoqing.MyTaskServiceStopVoice", stop.getAction());
        assertEquals("2", stop.getStringExtra("type"));
        assertEquals(SoceketService.class.getName(), shadowOf(page).getNextStoppedService().getComponent().getClassName());
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK plus CLEAR_TASK starts login on a fresh task with nothing behind it; masking
        // checks both bits whatever other flags are set.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals("the signed-out screens leave the back stack", newTask, login.getFlags() & newTask);
    }

    @Test
    public void rowsOpenTheirPages() {
        Activity_Setting page = open();
        int[] rows = {R.id.warning_setting_layout, R.id.rain_warning_setting_layout, R.id.user_count_setting_layout, R.id.zizi_setting_layout};
        // rows and pages are parallel arrays: the row at index i must open the page at index i,
        // and each getNextStartedActivity call takes one intent.
        Class<?>[] pages = {Activity_warningMian.class, liveRainWarningActivity.class, Activity_UserCount.class, Activity_ZiZi.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void qualificationPageShowsItsTitleAndClosesFromTheLeftButton() {
        Activity_ZiZi page = Robolectric.buildActivity(Activity_ZiZi.class).setup().get();
        // The qualification page shows a fixed title and finishes from tv_back.
        assertEquals("甲测资字", ((TextView) page.findViewById(R.id.baseActivity_Title)).getText().toString());
        page.findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());
    }
}
