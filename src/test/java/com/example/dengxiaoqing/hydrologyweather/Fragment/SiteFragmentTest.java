/*
 * Exercises MainActivity's site tab against the test server. siteTab seeds five stations with
 * readings at whole hours before now, logs in, opens the tab and waits for the first map markers.
 * Helpers list the marker titles, fetch DialogFragment dialogs by tag after pending transactions
 * run, and pick share-sheet items by text. The tests cover which stations the map draws under the
 * switch dialog, the count dialog's figures, the station, 24-hour and rain-strength dialogs, and
 * the warning strip. They also cover replies the dialogs cannot use and the screenshot and QR-code
 * shares, for which MediaStoreProvider supplies file-backed media storage.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import org.robolectric.RuntimeEnvironment;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.example.dengxiaoqing.hydrologyweather.Activity.Activity_warningInfo;
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.github.mikephil.charting.charts.BarChart;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The site map tab, its dialogs, the warning strip and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class SiteFragmentTest extends ServerTestBase {
    /**
     * The controller is kept so tests can drive the lifecycle later: pause and resume to force a
     * reload, or stop and save state.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SiteFragment site;

    @Before
    public void siteTab() {
        // Readings are tied to hours counted back from the current whole hour, so the expected
        // totals hold whenever the test runs.
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        // Of these five stations, the default map draws only three. PS0001 (type 2) appears once
        // the drainage switch is on, and 651250 (last argument "1") shows up in no marker, total
        // or list that the tests check.
        server.addSite("651205", "潞城", "潞城镇", "通州东部", 0, "0");
        server.addSite("TZ1014", "凉水河管理所", "马驹桥镇", "通州南部", 1, "0");
        server.addSite("651240", "宋庄", "宋庄镇", "通州北部", 0, "0");
        server.addSite("PS0001", "北关泵站", "北苑街道", "通州北部", 2, "0");
        server.addSite("651250", "中仓", "中仓街道", "", 0, "1");
        // 651205 gets two readings, 12.0 and 3.0. Their 15.0 sum is what its marker and dialog
        // show, while 12.0 is its largest single hour.
        server.addReading("651205", hour.minusHours(1), 12.0);
        server.addReading("651205", hour.minusHours(2), 3.0);
        server.addReading("TZ1014", hour.minusHours(1), 26.5);
        server.addReading("PS0001", hour.minusHours(1), 60.0);
        server.addReading("651250", hour.minusHours(1), 99.0);
        // The token is stored before the activity is built, so MainActivity's first requests
        // already carry it.
        loggedIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.twoMenuLay).performClick();
        site = main.getSiteF();
        // Markers are drawn only after the server replies, so the tests start once at least one
        // exists.
        waitUntil(() -> !markers().isEmpty());
    }

    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : site.getBaiduMap().getOverlays()) {
            if (overlay instanceof Marker) {
                titles.add(((Marker) overlay).getTitle() + "@" + ((Marker) overlay).getExtraInfo().getString("site"));
            }
        }
        Collections.sort(titles);
        return titles;
    }

    private Dialog dialog(String tag) {
        // Idling first commits pending fragment transactions; without it findFragmentByTag can
        // return null for a dialog just requested.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void mapDrawsStationsAsTheSwitchesSay() {
        // By default only the three type-0 and type-1 stations without the "1" flag are drawn, all
        // without titles.
        assertEquals(List.of("@651205", "@651240", "@TZ1014"), markers());

        site.getSiteSwitchCard().performClick();
        Dialog switches = dialog("switchDilog");
        // The name, value and drainage switches are turned on, then the dialog is closed, which
        // redraws the map with four titled markers.
        switches.findViewById(R.id.switchSiteNameValue).performClick();
        switches.findViewById(R.id.switchValue).performClick();
        switches.findViewById(R.id.switchPaiShuiValue).performClick();
        switches.findViewById(R.id.rainCloseImg).performClick();
        waitUntil(() -> markers().size() == 4);
        // 潞城 shows the 15.0 sum of its two readings, 宋庄 has no reading and shows 0.0mm, and the
        // type-2 station's title carries "(排)".
        assertEquals(List.of("凉水河管理所 26.5mm@TZ1014", "北关泵站(排) 60.0mm@PS0001", "宋庄 0.0mm@651240", "潞城 15.0mm@651205"), markers());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        main.findViewById(R.id.twoMenuLay).getRootView().findViewById(R.id.legendTv).performClick();
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("siteLegendDialog") != null);
        assertEquals("250", text(dialog("siteLegendDialog"), R.id.topOneTv));
        assertEquals("0.1", text(dialog("siteLegendDialog"), R.id.topSexTv));
    }

    @Test
    public void countCardShowsCountsMaximaAndAverages() {
        site.getCardCountView().performClick();
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("siteCountDialog") != null);
        Dialog count = dialog("siteCountDialog");
        // The counts come from the default stations' totals of 15.0, 26.5 and 0.0, and are
        // expected as 2, 2, 1 and 0; the 60.0 and 99.0 readings of PS0001 and 651250 are not
        // counted.
        assertEquals(" 2", text(count, R.id.largeZeroOneCountTV));
        assertEquals(" 2", text(count, R.id.largeTenCountTV));
        assertEquals(" 1", text(count, R.id.largeTwentyFiveCountTV));
        assertEquals(" 0", text(count, R.id.largeFiftyCountTV));
        // (15.0 + 26.5 + 0.0) / 3 = 13.83, shown as 13.8; the core-area figures equal 651205 alone
        // at 15.0.
        assertEquals("全区平均降水:13.8mm", text(count, R.id.FZXRainCountTv));
        assertEquals("副中心核心区平均降水:15.0mm", text(count, R.id.FZXRainAvgTv));
        assertTrue(text(count, R.id.maxRainCountTv).contains("凉水河管理所  马驹桥镇  通州南部  26.5mm"));
        assertTrue(text(count, R.id.FZXRainMaxData).contains("潞城  潞城镇  通州东部  15.0mm"));
        // These fields are filled by a later reply, hence the waits; the core maximum is 651205's
        // 12.0 single hour, not its 15.0 total.
        waitUntil(() -> text(count, R.id.maxRainStrongTv).startsWith("全区小时雨强最大值:凉水河管理所 26.5mm"));
        waitUntil(() -> text(count, R.id.FZXMaxData).startsWith("副中心核心区小时雨强最大值:潞城 12.0mm"));
    }

    @Test
    public void stationAnd24HourAndRainStrongDialogs() {
        // The marker for 651205 is found through the "site" extra, because default markers have no
        // title to match on.
        for (Overlay overlay : site.getBaiduMap().getOverlays()) {
            if (overlay instanceof Marker && "651205".equals(((Marker) overlay).getExtraInfo().getString("site"))) {
                site.getBaiduMap().clickMarker((Marker) overlay);
            }
        }
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("siteRainInfoDialog") != null);
        Dialog info = dialog("siteRainInfoDialog");
        assertEquals("潞城(气象站)", text(info, R.id.tvName));
        // The rain field fills in only after the hourly reply: 12.0 + 3.0 = 15.0mm.
        waitUntil(() -> "15.0mm".equals(text(info, R.id.rainTv)));
        assertEquals(24, ((BarChart) info.findViewById(R.id.chartRain24)).getData().getDataSetByIndex(0).getEntryCount());

        View page = site.getView();
        page.findViewById(R.id.rain24Tv).performClick();
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("site24RainDialog") != null
                && ((BarChart) dialog("site24RainDialog").findViewById(R.id.chartRain24)).getData() != null);
        BarChart chart = dialog("site24RainDialog").findViewById(R.id.chartRain24);
        // Entry 22 must hold 26.5, the value TZ1014 reported for the hour before the current one;
        // its x label ends in whole minutes and seconds.
        assertEquals(26.5f, chart.getData().getDataSetByIndex(0).getEntryForIndex(22).getY(), 0.01);
        assertTrue(chart.getXAxis().getValueFormatter().getFormattedValue(22f).endsWith(":00:00"));
        Object drawn = chart.getData();
        // Pausing and resuming reloads the chart; the wait for a new data object plus the count of
        // 24 show that the reload replaces the entries rather than appending them.
        controller.pause().resume();
        waitUntil(() -> chart.getData() != drawn);
        assertEquals("a reload draws the 24 hours once", 24, chart.getData().getDataSetByIndex(0).getEntryCount());

        page.findViewById(R.id.rainStrongTv).performClick();
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("siteRainStrongDialog") != null);
        // The list runs from 60.0 down to 15.0 and, unlike the default map, includes the drainage
        // station PS0001.
        assertEquals(List.of("北苑街道北关泵站(排)  60.0mm", "马驹桥镇凉水河管理所  26.5mm", "潞城镇潞城  15.0mm"),
                site.rainStrongList());
    }

    @Test
    public void warningStripShowsTheServersWarnings() {
        // The strip stays hidden until the server has a warning to list.
        assertEquals(View.GONE, site.getWarningRv().getVisibility());
        server.addWeatherWarning("暴雨蓝色预警", "yjimgs/blue.png");
        site.getWarning();
        waitUntil(() -> site.getWarningRv().getVisibility() == View.VISIBLE);
        assertEquals(1, site.getWarningRv().getChildCount());
        site.getWarningRv().getChildAt(0).findViewById(R.id.imgSiteWarnning).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_warningInfo.class.getName(), info.getComponent().getClassName());

        // An HTML body in place of the expected reply must hide the strip again. An empty crashes
        // list shows that the failure did not reach RxJava's error handler.
        answer("/warning/weather", 200, "<html>维护中</html>");
        site.getWarning();
        waitUntil(() -> site.getWarningRv().getVisibility() == View.GONE);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void dialogsReportRepliesTheyCannotUseAndIgnoreRepliesAfterClosing() throws Exception {
        // A reply with e of 1 whose only row has a timeData that is not a time must end in the
        // no-data toast.
        answer("/site/hourRain", 200, "{\"e\":1,\"o\":[{\"timeData\":\"昨天\",\"ylHour\":1.0}]}");
        site.getBaiduMap().clickMarker((Marker) site.getBaiduMap().getOverlays().stream().filter(o -> o instanceof Marker).findFirst().get());
        waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

        // A token-refresh reply followed by a refresh that fails with 500 must end in the
        // server-error toast.
        answer("/site/hourRain", 200, "ERROR_TOKEN_REFRESH");
        answer("/user/refreshToken", 500, "");
        site.getView().findViewById(R.id.rain24Tv).performClick();
        waitUntil(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));

        // The 500 ms header delay keeps this reply in flight while the count dialog is dismissed,
        // so it arrives after its dialog is gone.
        answer("/site/rainStrongMax", 200, "ERROR_TOKEN_INVALID").setHeadersDelay(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        int requests = server.getRequestCount();
        site.getCardCountView().performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("siteCountDialog")).dismiss();
        // After the two extra requests, the test sleeps past the delay and runs the looper so late
        // replies are handled before crashes is checked.
        waitUntil(() -> server.getRequestCount() >= requests + 2);
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(List.of(), crashes);
    }

    @Test
    public void switchCardIsPutBackWhenItsDialogCannotOpen() {
        // Once state is saved, the dialog cannot be shown, and the switch card's text must go back
        // to black.
        controller.pause().stop().saveInstanceState(new android.os.Bundle());
        site.getSiteSwitchCard().performClick();
        assertEquals(android.graphics.Color.BLACK, site.getSiteSwitchTv().getCurrentTextColor());
    }

    private void share(String item) {
        // Earlier intents are cleared so getNextStartedActivity returns the one this share starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.shareSiteImg).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        // findViewsWithText takes an ArrayList<View>; found is an ArrayList, so the double cast is
        // safe at run time.
        sheet.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void shareSheetSharesAScreenshotOrTheQrCode() {
        share("截屏分享");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot's file must exist and be non-empty when the chooser starts.
        assertTrue(new File(shot.getPath()).length() > 0);
        assertEquals("the screenshot is a PNG", "image/png", send.getType());

        // The provider is registered under the "media" authority only before the QR share; the
        // screenshot share above runs without it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        share("分享二维码");
        chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    /** The device's media store, which Robolectric lacks: keeps each inserted image in a file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert returns the same "1" id, so every image lands in the same cache file,
            // media-1, and replaces the previous one.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file lives in the application's cache directory and is named by the uri's last
            // segment; parseMode turns mode strings such as "w" or "r" into open flags.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update claims one changed row, delete none, query returns no cursor, and getType
            // reports image/jpeg for every uri.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
