/*
 * Checks the user statistics page and how the app renews or drops its token against the test
 * server. loggedIn from the base class leaves a user and a token in the USERTABLE preferences.
 * Each test then expires that token on the server, or replaces it locally, and opens screens that
 * make authenticated calls. An expired token must lead to a refresh and a repeated request. An
 * unknown token clears the stored token and role and opens LoginActivity. MainActivity also
 * refreshes on a 30-minute timer, which is driven here by idling the main looper.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.Activity.Activity_warningMian;
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;
import com.example.dengxiaoqing.hydrologyweather.server.AppServer;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** User statistics, and token refresh and expiry. */
@RunWith(RobolectricTestRunner.class)
public class UserCountAndTokenTest extends ServerTestBase {

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String token() {
        return SpUtils.get(app(), "USERTABLE", "TOKEN");
    }

    /**
     * The null-component check skips implicit intents that other screen parts may have queued.
     */
    private static boolean loginOpened(android.app.Activity page) {
        Intent next = shadowOf(page).peekNextStartedActivity();
        return next != null && next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void userStatisticsTotalsAndSevenDaysOldestFirst() {
        loggedIn();
        // Registers four more users and rewrites their registration dates to 7, 3, 3 and 40 days
        // ago; with the logged-in user this makes a total of 5.
        for (int daysAgo : new int[]{7, 3, 3, 40}) {
            server.addInvitationCode("C");
            server.registerByCode("C", "d" + daysAgo);
            List<AppServer.User> users = server.getUsers();
            // Edits the last user in the server list, the one just added.
            users.get(users.size() - 1).registered = LocalDate.now().minusDays(daysAgo);
        }
        Activity_UserCount page = Robolectric.buildActivity(Activity_UserCount.class).setup().get();
        BarChart chart = page.findViewById(R.id.zhuxingtu);
        waitUntil(() -> chart.getData() != null);
        // The total is 5, while the new and active counts each come to 1 here.
        assertEquals("5", text(page, R.id.leader_list_sumtext));
        assertEquals("1", text(page, R.id.leader_list_addtext));
        assertEquals("1", text(page, R.id.tv_huoyue_number));
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        List<String> days = new ArrayList<>();
        List<Float> counts = new ArrayList<>();
        // Pairs each bar's x label, taken from the axis value formatter by index, with the bar's
        // height.
        for (int i = 0; i < bars.getEntryCount(); i++) {
            days.add(chart.getXAxis().getValueFormatter().getFormattedValue(i));
            counts.add(bars.getEntryForIndex(i).getY());
        }
        DateTimeFormatter mmdd = DateTimeFormatter.ofPattern("MM-dd");
        // Seven bars run from 7 days ago to yesterday, oldest first. The user from 7 days ago
        // lands in bar 0 and the two from 3 days ago in bar 4; today's and the 40-day-old
        // registrations fall outside.
        assertEquals(LocalDate.now().minusDays(7).format(mmdd), days.get(0));
        assertEquals(LocalDate.now().minusDays(1).format(mmdd), days.get(6));
        assertEquals(List.of(1f, 0f, 0f, 0f, 2f, 0f, 0f), counts);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRepeated() {
        String user = loggedIn();
        String old = token();
        // The server treats the old token as expired, so the first statistics request must trigger
        // a refresh and be repeated with the new token before the total shows.
        server.expire(old);
        Activity_UserCount page = Robolectric.buildActivity(Activity_UserCount.class).setup().get();
        waitUntil(() -> "1".equals(text(page, R.id.leader_list_sumtext)));
        assertNotEquals(old, token());
        assertEquals(server.tokenOf(user), token());

        server.addWeatherWarning("暴雨预警", "yjimgs/a.png");
        // Runs the same check on the warnings list: its single row appears only after the repeated
        // request succeeds.
        server.expire(token());
        Activity_warningMian warnings = Robolectric.buildActivity(Activity_warningMian.class).setup().get();
        waitUntil(() -> ((ViewGroup) warnings.findViewById(R.id.warning_recyclerView)).getChildCount() == 1);
        assertEquals(server.tokenOf(user), token());
    }

    @Test
    public void expiredTokenRefreshedByEveryMainScreenPartAtOnceKeepsTheUserIn() {
        loggedIn();
        String old = token();
        server.expire(old);
        // MainActivity starts several parts, and each calls the server with the expired token at
        // about the same time.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !old.equals(token()));
        // After the token changes, waits two more seconds so late replies from the other parts
        // have come in.
        long settled = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // Drains every queued start; none may be the login screen, and the expiry toast must never
        // have shown.
        while (shadowOf(main).peekNextStartedActivity() != null) {
            assertFalse(loginOpened(main));
            shadowOf(main).getNextStartedActivity();
        }
        assertFalse(ShadowToast.showedToast("登陆信息过期,请重新登录"));
        assertNotEquals("", token());
    }

    @Test
    public void unknownTokenLogsOutToTheLoginScreen() {
        loggedIn();
        // "unknown" is a token the server has never issued, unlike one it marked expired.
        SpUtils.put(app(), "USERTABLE", "TOKEN", "unknown");
        Activity_UserCount page = Robolectric.buildActivity(Activity_UserCount.class).setup().get();
        waitUntil(() -> loginOpened(page));
        assertEquals("", token());
        assertEquals("", SpUtils.get(app(), "USERTABLE", "USERROLEID"));
    }

    @Test
    public void mainScreenRefreshesEveryThirtyMinutesAndLogsOutOnAnEmptyReply() {
        String user = loggedIn();
        String old = token();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At 29 minutes no refresh has happened yet; the 30th minute fires the timer, and the
        // token becomes the server's current one for the user.
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        assertEquals(old, token());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        waitUntil(() -> !old.equals(token()));
        assertEquals(server.tokenOf(user), token());

        // With an unknown token, the next 30-minute tick ends in the expiry toast, a cleared token
        // and the login screen.
        SpUtils.put(app(), "USERTABLE", "TOKEN", "unknown");
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        waitUntil(() -> loginOpened(main));
        assertEquals("登陆信息过期,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", token());
    }
}
