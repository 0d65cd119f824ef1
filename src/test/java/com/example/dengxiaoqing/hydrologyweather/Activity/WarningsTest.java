/*
 * Drives the weather warnings list and the live rain warnings list against the test server. It
 * covers paging, read state, detail pages, the alarm switch and failed replies. Paging goes
 * through pull, which sends a made-up touch gesture to the SwipyRefreshLayout. Pulling down from
 * the top reloads the first page, and pulling up from the bottom asks for the next one. Pause and
 * resume on the ActivityController reload a list, and answer and answerNormally override or
 * restore chosen server replies. Rows are counted as child views of each list.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.Model.RainWarningModel;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.suke.widget.SwitchButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The weather warnings list and the live rain warnings. */
@RunWith(RobolectricTestRunner.class)
public class WarningsTest extends ServerTestBase {

    /** A finger pulling the list down (from the top) or up (from the bottom). */
    private static void pull(View swipy, boolean down) {
        // All four events share the down time t, so the layout reads them as one gesture; event
        // times step by 50 ms.
        long t = SystemClock.uptimeMillis();
        // Going from y=100 to y=700 is a 600-pixel drag downward, and the reverse is a drag
        // upward.
        float from = down ? 100 : 700;
        float to = down ? 700 : 100;
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        // The midpoint move gives the layout an intermediate step before the final position, and
        // ACTION_UP then releases it.
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, to, 0));
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, to, 0));
    }

    private static ViewGroup list(android.app.Activity page, int id) {
        return page.findViewById(id);
    }

    /**
     * The title colour shows each row's read state.
     */
    private static int titleColor(ViewGroup list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.yujing_ming)).getCurrentTextColor();
    }

    @Test
    public void weatherWarningsPageReadStateAndOpen() {
        loggedIn();
        // Adds 25 warnings, with number 23 worded as a lifted warning. The first page shows 20
        // rows, newest first, so row 0 is number 25 and row 2 is number 23.
        for (int i = 1; i <= 25; i++) {
            server.addWeatherWarning((i == 23 ? "解除预警" : "预警") + i, "yjimgs/" + i + ".png");
        }
        ActivityController<Activity_warningMian> controller = Robolectric.buildActivity(Activity_warningMian.class).setup();
        Activity_warningMian page = controller.get();
        ViewGroup rows = list(page, R.id.warning_recyclerView);
        waitUntil(() -> rows.getChildCount() == 20);
        assertEquals("预警25", ((TextView) rows.getChildAt(0).findViewById(R.id.yujing_ming)).getText().toString());
        assertEquals(Color.RED, titleColor(rows, 0));

        // Pulling up loads the remaining 5 rows of page 2, and pulling down reloads only the first
        // 20.
        pull(page.findViewById(R.id.warningWwipeRefresh), false);
        waitUntil(() -> rows.getChildCount() == 25);
        pull(page.findViewById(R.id.warningWwipeRefresh), true);
        waitUntil(() -> rows.getChildCount() == 20);

        // Opening row 1 turns its title black, row 0 stays red, and row 2, the lifted warning,
        // shows grey.
        rows.getChildAt(1).findViewById(R.id.yujing_ming).performClick();
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_warningInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(Color.BLACK, titleColor(rows, 1));
        assertEquals(Color.RED, titleColor(rows, 0));
        assertEquals(Color.GRAY, titleColor(rows, 2));
        // The detail page makes exactly one more request before its image is set.
        int requests = server.getRequestCount();
        ImageView sign = Robolectric.buildActivity(Activity_warningInfo.class, info).setup().get().findViewById(R.id.warningInfoImage);
        waitUntil(() -> sign.getDrawable() != null);
        assertEquals(requests + 1, server.getRequestCount());

        // A resume reloads the first page: the new warning 26 comes first, and the adapter still
        // holds 20 items.
        server.addWeatherWarning("预警26", "yjimgs/26.png");
        controller.pause().resume();
        waitUntil(() -> !page.getWarningAdapter().getList().isEmpty()
                && "预警26".equals(page.getWarningAdapter().getList().get(0).getTitle()));
        assertEquals(20, page.getWarningAdapter().getItemCount());

        // Marking all as read turns the first row's title black after the reload.
        page.findViewById(R.id.tv_allRead).performClick();
        waitUntil(() -> rows.getChildCount() == 20 && titleColor(rows, 0) == Color.BLACK);
    }

    @Test
    public void rainWarningsEmptyPagesDetailAndAlarmSwitch() {
        loggedIn();
        ActivityController<liveRainWarningActivity> controller = Robolectric.buildActivity(liveRainWarningActivity.class).setup();
        liveRainWarningActivity page = controller.get();
        // With no rain warnings, the page shows the no-alarm toast and the empty view.
        waitUntil(() -> "暂无告警信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyData).getVisibility());

        // Adds 31 warnings with minutes 11 to 41. The first page holds 30, one pull up adds the
        // last one, and a further pull up reports that there is nothing more.
        for (int i = 1; i <= 31; i++) {
            server.sendRainWarning("站点" + i, "站点" + i + "超出阈值", "2024-07-21 08:" + (10 + i) + ":00");
        }
        controller.pause().resume();
        ViewGroup rows = list(page, R.id.rainWarningRv);
        waitUntil(() -> rows.getChildCount() == 30);
        assertEquals(View.GONE, page.findViewById(R.id.emptyData).getVisibility());
        pull(page.findViewById(R.id.rainWarningSwipy), false);
        waitUntil(() -> rows.getChildCount() == 31);
        pull(page.findViewById(R.id.rainWarningSwipy), false);
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        // Row 0 is the newest, site 31 at minute 41; its detail page shows the title, time and
        // content from the "info" extra.
        rows.getChildAt(0).findViewById(R.id.siteListTv).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        liveRainWarningInfoActivity info = Robolectric.buildActivity(liveRainWarningInfoActivity.class, detail).setup().get();
        assertEquals("站点31", ((TextView) info.findViewById(R.id.warningInfoTitleTv)).getText().toString());
        assertEquals("2024-07-21 08:41:00", ((TextView) info.findViewById(R.id.warningInfoTimeTv)).getText().toString());
        assertEquals("站点31超出阈值", ((TextView) info.findViewById(R.id.warningInfoContentTv)).getText().toString());
        // After a resume, the new site 32 heads the list and the adapter is back to one page of
        // 30.
        server.sendRainWarning("站点32", "站点32超出阈值", "2024-07-21 08:42:00");
        controller.pause().resume();
        waitUntil(() -> !page.getRainWarningAdapter().getMyWarningList().isEmpty()
                && "站点32超出阈值".equals(page.getRainWarningAdapter().getMyWarningList().get(0).getContent()));
        assertEquals(30, page.getRainWarningAdapter().getItemCount());

        // Each click flips RAINVALUE, which is stored as a string. After switching off, the last
        // broadcast carries the stop-voice action with type "1".
        SwitchButton alarm = page.findViewById(R.id.warningSwitch);
        alarm.performClick();
        assertEquals("true", SpUtils.get(app(), "USERTABLE", "RAINVALUE"));
        alarm.performClick();
        assertEquals("false", SpUtils.get(app(), "USERTABLE", "RAINVALUE"));
        List<Intent> sent = shadowOf((android.app.Application) app()).getBroadcastIntents();
        assertEquals("com.example.dengxiaoqing.MyTaskServiceStopVoice", sent.get(sent.size() - 1).getAction());
        assertEquals("1", sent.get(sent.size() - 1).getStringExtra("type"));
        // The detail intent carried the list item itself as a Serializable.
        assertTrue(detail.getSerializableExtra("info") instanceof RainWarningModel.OBean.ListBean);
    }

    @Test
    public void weatherWarningFailuresAreReportedAndThePageIsAskedForAgain() {
        loggedIn();
        for (int i = 1; i <= 25; i++) {
            server.addWeatherWarning("预警" + i, "yjimgs/" + i + ".png");
        }
        Activity_warningMian page = Robolectric.buildActivity(Activity_warningMian.class).setup().get();
        ViewGroup rows = list(page, R.id.warning_recyclerView);
        waitUntil(() -> rows.getChildCount() == 20);
        // A 500 on page 2 is reported with the server-error toast.
        answer("/warning/weather?page=2", 500, "");
        pull(page.findViewById(R.id.warningWwipeRefresh), false);
        waitUntil(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
        int requests = server.getRequestCount();
        // A 200 reply with an HTML body must still be followed by another request. Once normal
        // replies are restored, the next pull loads all 25 rows.
        answer("/warning/weather?page=2", 200, "<html>维护中</html>");
        pull(page.findViewById(R.id.warningWwipeRefresh), false);
        waitUntil(() -> server.getRequestCount() > requests);
        answerNormally();
        pull(page.findViewById(R.id.warningWwipeRefresh), false);
        waitUntil(() -> rows.getChildCount() == 25);

        // Clearing old toasts means the wait below can only match a new server-error toast.
        ShadowToast.reset();
        // The list reply demands a token refresh and the refresh itself fails with 500, which must
        // surface as the server-error toast.
        answer("/warning/weather", 200, "ERROR_TOKEN_REFRESH");
        answer("/user/refreshToken", 500, "");
        pull(page.findViewById(R.id.warningWwipeRefresh), true);
        waitUntil(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rainWarningRepliesWithoutAListStopTheSpinnerAndKeepThePage() {
        loggedIn();
        for (int i = 1; i <= 31; i++) {
            server.sendRainWarning("站点" + i, "站点" + i + "超出阈值", "2024-07-21 08:" + (10 + i) + ":00");
        }
        liveRainWarningActivity page = Robolectric.buildActivity(liveRainWarningActivity.class).setup().get();
        ViewGroup rows = list(page, R.id.rainWarningRv);
        SwipyRefreshLayout swipy = page.findViewById(R.id.rainWarningSwipy);
        waitUntil(() -> rows.getChildCount() == 30);
        pull(swipy, false);
        waitUntil(() -> rows.getChildCount() == 31);
        pull(swipy, false);
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // Sends 30 more warnings, for sites 32 to 61 in the next hour. After the earlier "no
        // more", another pull up adds exactly one row, bringing the count to 32.
        for (int i = 32; i <= 61; i++) {
            server.sendRainWarning("站点" + i, "站点" + i + "超出阈值", "2024-07-21 09:" + (i - 22) + ":00");
        }
        pull(swipy, false);
        waitUntil(() -> rows.getChildCount() == 32);

        // An empty body must still stop the refresh spinner.
        answer("/warning/rain", 200, "");
        pull(swipy, true);
        waitUntil(() -> !swipy.isRefreshing());
        // A refresh demand whose refresh fails must also stop the spinner and show the
        // server-error toast.
        answer("/warning/rain", 200, "ERROR_TOKEN_REFRESH");
        answer("/user/refreshToken", 500, "");
        pull(swipy, true);
        waitUntil(() -> !swipy.isRefreshing() && "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
