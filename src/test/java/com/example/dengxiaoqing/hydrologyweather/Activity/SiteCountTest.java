/*
 * Robolectric tests of the statistics tab, SiteCountFragment inside MainActivity, and of the chart
 * page SiteCountActivity. stations() seeds six sites with one rain reading each and logs in before
 * every test. Helpers read the result table back as text, click drop-down entries by finding the
 * newest window, and set the date pickers' number wheels. The tests cover the default 24-hour
 * window, rows, averages and threshold counts, type and town filters, header sorting, picked
 * ranges, chart bars, limit lines and toggles, and that odd data, failed replies and closed
 * screens end without a crash or late work.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.suke.widget.SwitchButton;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The statistics tab and the chart page. */
@RunWith(RobolectricTestRunner.class)
public class SiteCountTest extends ServerTestBase {
    /**
     * Seconds are fixed at 00, matching the minute precision the time fields show.
     */
    private final SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

    @Before
    public void stations() {
        // Readings are set relative to the current hour so they fall inside the default 24-hour
        // window.
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        // Arguments line up with SiteListModel: site, siteName, addr, direction, serverType and
        // blank; the rows expected below join addr and siteName and take the position from
        // direction.
        server.addSite("651205", "潞城", "潞城镇", "通州东部", 0, "0");
        server.addSite("651213", "东果园", "梨园镇", "通州西部", 0, "0");
        server.addSite("TZ1014", "凉水河管理所", "马驹桥镇", "通州南部", 1, "0");
        server.addSite("PS0001", "北关泵站", "北苑街道", "通州北部", 2, "0");
        // An empty direction leaves the position cell blank and puts this station in the 中部
        // average row.
        server.addSite("651260", "中心站", "潞城镇", "", 0, "0");
        // blank "1" keeps 中仓 out of the statistics, so its 99.0 appears in no row or summary.
        server.addSite("651250", "中仓", "中仓街道", "通州东部", 0, "1");
        server.addReading("651205", hour.minusHours(3), 15.0);
        // Twenty hours back is inside the default window but outside the 10-hour range picked
        // later, where 东果园 falls to 0.0.
        server.addReading("651213", hour.minusHours(20), 5.0);
        server.addReading("TZ1014", hour.minusHours(3), 26.5);
        server.addReading("PS0001", hour.minusHours(3), 60.0);
        server.addReading("651260", hour.minusHours(3), 2.0);
        server.addReading("651250", hour.minusHours(3), 99.0);
        loggedIn();
    }

    private SiteCountFragment countTab(MainActivity main) {
        main.findViewById(R.id.threeMenuLay).performClick();
        SiteCountFragment count = (SiteCountFragment) main.getFragmentList().get(2);
        // Waiting for rows and for "mm" in fzxStrengTv means both the table and the intensity
        // summary have arrived.
        waitUntil(() -> rows(count).size() > 0 && text(count, R.id.fzxStrengTv).contains("mm"));
        return count;
    }

    private static String text(SiteCountFragment count, int id) {
        return ((TextView) count.getView().findViewById(id)).getText().toString();
    }

    /** Each table row as "position|name|rain". */
    private static List<String> rows(SiteCountFragment count) {
        List<String> rows = new ArrayList<>();
        ViewGroup table = count.getView().findViewById(R.id.rainDataView);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_positionTv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.item_nameTv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.item_rainNumberTv)).getText());
        }
        return rows;
    }

    /**
     * Drops the average rows, leaving one row per station.
     */
    private static List<String> stationRows(SiteCountFragment count) {
        List<String> out = new ArrayList<>();
        for (String row : rows(count)) {
            if (!row.contains("平均值")) {
                out.add(row);
            }
        }
        return out;
    }

    /** Clicks an item of the drop-down list, the newest window on screen. */
    private static void pick(String item) {
        // WindowManagerGlobal is hidden API, so it is reached by reflection; the last root view
        // name is taken as the newest window, the open drop-down.
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                SiteCountTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        String[] names = ReflectionHelpers.callInstanceMethod(windows, "getViewRootNames");
        View popup = ReflectionHelpers.callInstanceMethod(windows, "getRootView",
                ReflectionHelpers.ClassParameter.from(String.class, names[names.length - 1]));
        ArrayList<View> found = new ArrayList<>();
        popup.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view carries the text; otherwise the first match is clicked.
        found.get(0).performClick();
    }

    @Test
    public void queryFillsTableAveragesAndSummaries() {
        SiteCountFragment count = countTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        Date now = new Date();
        assertEquals(minute.format(now), text(count, R.id.countTvEndTime));
        // The default range ends now and starts 24 hours earlier, both at minute precision.
        assertEquals(minute.format(new Date(now.getTime() - 24 * 3600 * 1000L)), text(count, R.id.countTvStartTime));

        List<String> rows = rows(count);
        // Eleven rows: the five stations with blank "0" and six averages, one per position group
        // plus the total.
        assertEquals(11, rows.size());
        // The total averages all five stations, drainage included: (15.0+5.0+26.5+60.0+2.0)/5 =
        // 21.7; the drainage name gets the (排) suffix.
        assertTrue(rows.containsAll(List.of("东部|潞城镇潞城|15.0", "西部|梨园镇东果园|5.0", "南部|马驹桥镇凉水河管理所|26.5",
                "北部|北苑街道北关泵站(排)|60.0", "|潞城镇中心站|2.0", "东部|平均值|15.0", "北部|平均值|60.0", "中部|平均值|2.0", "总|平均值|21.7")));
        // These counts leave the drainage station out: of 15.0, 5.0, 26.5 and 2.0, four pass 0.1,
        // two pass 10 and one passes 25, while 60.0 would have made the 50 count 1.
        assertEquals("降雨量超过0.1mm站数:4(个)\n超过10mm站数:2(个)\n超过25mm站数:1(个)\n超过50mm站数:0(个)\n超过100mm站数:0(个)\n超过250mm站数:0(个)",
                text(count, R.id.allCountMaxTv));
        // All-area mean without the drainage station: (15.0+5.0+26.5+2.0)/4 = 12.125, shown as
        // 12.1; the core-area 10.0 equals the mean of 潞城 and 东果园 alone, (15.0+5.0)/2.
        assertEquals("全区平均降水量:12.1毫米", text(count, R.id.allSiteAvgTv));
        assertEquals("副中心核心区平均降水量:10.0毫米", text(count, R.id.fzxSiteAvgTv));
        // The largest all-area total is the hydrology station's 26.5, since the drainage station's
        // 60.0 is left out here too.
        assertEquals("全区累计降水最大值:凉水河管理所  马驹桥镇  通州南部  26.5mm", text(count, R.id.maxRainTv));
        assertEquals("副中心核心区累计降水最大值:潞城  潞城镇  通州东部  15.0mm", text(count, R.id.fzxMaxRainTv));
        assertTrue(text(count, R.id.fzxAvgTv).contains("凉水河管理所 26.5mm"));
        assertTrue(text(count, R.id.fzxStrengTv).contains("潞城 15.0mm"));
    }

    @Test
    public void typeAndTownFiltersKeepTheirStations() {
        SiteCountFragment count = countTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // 水文站 keeps serverType 1 only, so a new query leaves the single hydrology station.
        count.getTownSpinner().performClick();
        pick("水文站");
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> stationRows(count).size() == 1);
        assertEquals(List.of("南部|马驹桥镇凉水河管理所|26.5"), stationRows(count));

        count.getTownSpinner().performClick();
        // 乡镇 shows the town picker; 潞城镇 keeps both stations whose address is that town.
        pick("乡镇");
        assertEquals(View.VISIBLE, count.getXzLay().getVisibility());
        count.getXzSpinner().performClick();
        pick("潞城镇");
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> stationRows(count).size() == 2);
        assertTrue(stationRows(count).containsAll(List.of("东部|潞城镇潞城|15.0", "|潞城镇中心站|2.0")));
    }

    /** The order a header sorts by: rain for the rain column, town groups for the site column, direction groups for the position column (drainage stations go last there). */
    private static List<String> order(SiteCountFragment count, int header) {
        List<String> keys = new ArrayList<>();
        for (String row : stationRows(count)) {
            String[] cells = row.split("\\|");
            // Site keys keep the address up to the first 镇, 街道 or 乡; text with no such suffix is
            // left whole, and drainage rows get no position key.
            String key = header == R.id.topRainLay ? cells[2]
                    : header == R.id.topSiteLay ? cells[1].replaceAll("^(.*?(镇|街道|乡)).*$", "$1")
                    : cells[1].contains("(排)") ? null : cells[0];
            // Consecutive equal keys collapse, so the list records group order rather than rows,
            // which a second tap must reverse exactly.
            if (key != null && (keys.isEmpty() || !keys.get(keys.size() - 1).equals(key))) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Test
    public void eachHeaderSortsAndASecondTapReverses() {
        SiteCountFragment count = countTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        for (int header : new int[]{R.id.topRainLay, R.id.topSiteLay, R.id.topPositionLay}) {
            count.getView().findViewById(header).performClick();
            List<String> first = order(count, header);
            count.getView().findViewById(header).performClick();
            List<String> second = order(count, header);
            Collections.reverse(second);
            assertEquals(first, second);
        }
        // Rain and site columns must also be truly sorted, either way round: rain by number, towns
        // by Chinese collation.
        for (int header : new int[]{R.id.topRainLay, R.id.topSiteLay}) {
            count.getView().findViewById(header).performClick();
            List<String> keys = order(count, header);
            List<String> sorted = new ArrayList<>(keys);
            sorted.sort(header == R.id.topRainLay ? (a, b) -> Float.compare(Float.parseFloat(a), Float.parseFloat(b))
                    : Collator.getInstance(Locale.CHINA)::compare);
            assertTrue(sorted.equals(keys) || reversed(sorted).equals(keys));
        }
    }

    private static List<String> reversed(List<String> list) {
        List<String> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private static void chooseOnPicker(Dialog picker, Calendar at) {
        List<NumberPicker> wheels = new ArrayList<>();
        ArrayList<View> all = new ArrayList<>();
        // The first view labelled 确定 is taken as the confirm button.
        picker.getWindow().getDecorView().findViewsWithText(all, "确定", View.FIND_VIEWS_WITH_TEXT);
        collectWheels(picker.getWindow().getDecorView(), wheels);
        // Wheels are assumed to be year, month, day, hour and minute in layout order; Calendar
        // months start at 0, hence the +1.
        int[] values = {at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
        for (int i = 0; i < 5; i++) {
            wheels.get(i).setValue(values[i]);
        }
        all.get(0).performClick();
    }

    /**
     * Depth-first walk, so wheels are listed in layout order.
     */
    private static void collectWheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Dialog shown(android.app.Activity activity, String tag) {
        // Idling the main looper first lets a just-shown DialogFragment attach so its tag can be
        // found.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void pickedRangeIsQueried() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SiteCountFragment count = countTab(main);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -10);
        count.getView().findViewById(R.id.countTvStartTime).performClick();
        chooseOnPicker(shown(main, "begin"), start);
        assertEquals(minute.format(start.getTime()), text(count, R.id.countTvStartTime));

        Calendar beforeStart = Calendar.getInstance();
        beforeStart.add(Calendar.HOUR_OF_DAY, -12);
        count.getView().findViewById(R.id.countTvEndTime).performClick();
        // An end before the start is not taken as chosen: the end field shows the start time
        // instead.
        chooseOnPicker(shown(main, "end"), beforeStart);
        assertEquals(minute.format(start.getTime()), text(count, R.id.countTvEndTime));

        count.getView().findViewById(R.id.countTvEndTime).performClick();
        // With the end back at now the range spans 10 hours, so 东果园's reading from 20 hours ago
        // drops to 0.0 while 潞城's, 3 hours ago, stays 15.0.
        chooseOnPicker(shown(main, "end"), Calendar.getInstance());
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> rows(count).contains("西部|梨园镇东果园|0.0"));
        assertTrue(rows(count).contains("东部|潞城镇潞城|15.0"));
    }

    private static List<String> bars(BarChart chart) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            // Bar names come back through the x-axis formatter, with any line breaks removed.
            names.add(chart.getXAxis().getValueFormatter().getFormattedValue(i).replace("\n", ""));
        }
        return names;
    }

    @Test
    public void chartPageDrawsBarsAverageLinesAndToggles() {
        Date now = new Date();
        // The chart page reads its range and area from the startTime, endTime and siteStr extras.
        Intent intent = new Intent(app(), SiteCountActivity.class)
                .putExtra("startTime", minute.format(new Date(now.getTime() - 24 * 3600 * 1000L)))
                .putExtra("endTime", minute.format(now)).putExtra("siteStr", "全区");
        SiteCountActivity page = Robolectric.buildActivity(SiteCountActivity.class, intent).setup().get();
        BarChart chart = page.findViewById(R.id.barChartRain);
        waitUntil(() -> chart.getData() != null);
        List<String> bars = bars(chart);
        // Four bars: the weather and hydrology stations; the drainage station is not drawn until
        // its toggle is switched.
        assertEquals(4, bars.size());
        // The first two bars must be 潞城 and 东果园 in either order; sorting them first makes the
        // check order-free.
        assertEquals(List.of("潞城", "东果园"), new ArrayList<>(bars.subList(0, 2)).stream().sorted((a, b) -> -a.compareTo(b)).toList());
        assertTrue(bars.containsAll(List.of("凉水河管理所", "中心站")));
        List<LimitLine> lines = chart.getAxisLeft().getLimitLines();
        assertEquals(2, lines.size());
        // Same four-station mean as the tab, 12.1, with the core-area 10.0 as the second line.
        assertEquals("全部站点平均降水12.1", lines.get(0).getLabel());
        assertTrue(lines.get(1).getLabel().startsWith("副中心平均降水10.0"));

        page.findViewById(R.id.siteSettingImg).performClick();
        Dialog toggles = shown(page, "switchDilog");
        ((SwitchButton) toggles.findViewById(R.id.switchRain)).performClick();
        ((SwitchButton) toggles.findViewById(R.id.switchPaiShuiValue)).performClick();
        // After both switches 北关泵站(排) joins and 凉水河管理所 leaves, so four bars remain.
        toggles.findViewById(R.id.rainCloseImg).performClick();
        waitUntil(() -> bars(chart).size() == 4 && bars(chart).contains("北关泵站(排)"));
        assertFalse(bars(chart).contains("凉水河管理所"));

        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -10);
        page.findViewById(R.id.cahrChangeTimeTv).performClick();
        chooseOnPicker(shown(page, "begin"), start);
        // The time change opens the begin picker and then the end picker; with a 10-hour range
        // 东果园's bar drops to 0.
        chooseOnPicker(shown(page, "end"), Calendar.getInstance());
        waitUntil(() -> chart.getData().getDataSetByIndex(0).getEntryForIndex(bars(chart).indexOf("东果园")).getY() == 0f);
        assertEquals(minute.format(start.getTime()), ((TextView) page.findViewById(R.id.cahrTimeTitleTv)).getText().toString());

        ((SwitchButton) page.findViewById(R.id.columnarSwitch)).setChecked(false);
        // Turning columnarSwitch off closes the chart page.
        assertTrue(page.isFinishing());
    }

    private static boolean loading(android.app.Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("loading") != null;
    }

    @Test
    public void statisticsSurviveEmptyReadingsOddAddressesAndFailedReplies() throws Exception {
        // A station with a null address must not break building or sorting the table.
        server.addSite("651299", "无址站", null, "通州东部", 0, "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SiteCountFragment count = countTab(main);
        count.getView().findViewById(R.id.topSiteLay).performClick();
        List<String> towns = new ArrayList<>();
        for (String row : stationRows(count)) {
            String town = row.split("\\|")[1].replaceAll("^(.*?(镇|街道|乡)).*$", "$1").trim();
            // Only rows whose town ends in 镇 or 街道 enter the sort check, so the null-address row
            // stays out.
            if (town.endsWith("镇") || town.endsWith("街道")) {
                towns.add(town);
            }
        }
        List<String> sorted = new ArrayList<>(towns);
        sorted.sort(Collator.getInstance(Locale.CHINA)::compare);
        assertTrue(towns.toString(), sorted.equals(towns) || reversed(sorted).equals(towns));

        count.getView().findViewById(R.id.topRainLay).performClick();
        List<String> shown = order(count, R.id.topRainLay);
        int requests = server.getRequestCount();
        count.getView().findViewById(R.id.countSelectCard).performClick();
        // At least four requests and no loading dialog mark the query as done; the rain order
        // chosen before must survive it.
        waitUntil(() -> server.getRequestCount() >= requests + 4 && !loading(main));
        assertEquals("a new query keeps the order last chosen", shown, order(count, R.id.topRainLay));

        // An address padded with spaces still matches the 潞城镇 filter, and its row keeps the
        // spaces; with no reading it shows 0.0.
        server.addSite("651298", "空格站", " 潞城镇 ", "通州东部", 0, "0");
        count.getTownSpinner().performClick();
        pick("乡镇");
        count.getXzSpinner().performClick();
        pick("潞城镇");
        // Reopening the town list must not reset the chosen town.
        count.getXzSpinner().performClick();
        assertEquals("reopening keeps the town picked", "潞城镇", count.getXzSpinner().getText().toString());
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> stationRows(count).size() == 3);
        assertTrue(stationRows(count).toString(), stationRows(count).contains("东部| 潞城镇 空格站|0.0"));

        count.getTownSpinner().performClick();
        pick("全区");
        // Only two sites in the rain reply, one with empty sumYl: that row shows 0.0 and the mean
        // becomes (15.0+0.0)/2 = 7.5, so sites absent from the reply are left out of it.
        answer("/site/rain", 200, "[{\"site\":\"651205\",\"sumYl\":\"15.0\"},{\"site\":\"651213\",\"sumYl\":\"\"}]");
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> rows(count).contains("西部|梨园镇东果园|0.0"));
        assertEquals("全区平均降水量:7.5毫米", text(count, R.id.allSiteAvgTv));

        // This body must lead to at least two more requests, after which the loading dialog must
        // close.
        answer("/site/rain", 200, "ERROR_TOKEN_REFRESH");
        int refreshing = server.getRequestCount();
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> server.getRequestCount() >= refreshing + 2);
        waitUntil(() -> !loading(main));

        // A 500 on the site list must end in the 获取数据失败 toast.
        answer("/site/all", 500, "");
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));

        answerNormally();
        // The intensity reply is held one second; the fragment is detached while it waits, and the
        // late reply must add nothing to crashes.
        answer("/site/rainStrongMax", 500, "").setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS);
        int asked = server.getRequestCount();
        count.getView().findViewById(R.id.countSelectCard).performClick();
        waitUntil(() -> server.getRequestCount() >= asked + 4);
        main.getFragmentManager().beginTransaction().detach(count).commitNow();
        Thread.sleep(1500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(List.of(), crashes);
    }

    @Test
    public void chartPageDrawsEmptyTotalsAndEndsEveryQuery() throws Exception {
        Date now = new Date();
        Intent intent = new Intent(app(), SiteCountActivity.class)
                .putExtra("startTime", minute.format(new Date(now.getTime() - 24 * 3600 * 1000L)))
                .putExtra("endTime", minute.format(now)).putExtra("siteStr", "全区");
        // The chart sees only the two sites in the rain reply, and its mean treats the empty total
        // as 0: 7.5.
        answer("/site/rain", 200, "[{\"site\":\"651205\",\"sumYl\":\"15.0\"},{\"site\":\"651213\",\"sumYl\":\"\"}]");
        ActivityController<SiteCountActivity> controller = Robolectric.buildActivity(SiteCountActivity.class, intent).setup();
        SiteCountActivity page = controller.get();
        BarChart chart = page.findViewById(R.id.barChartRain);
        waitUntil(() -> chart.getData() != null);
        assertEquals(2, bars(chart).size());
        assertEquals("全部站点平均降水7.5", chart.getAxisLeft().getLimitLines().get(0).getLabel());

        ShadowToast.reset();
        // Each pause and resume reruns the query: an empty body shows no toast, a cut-off JSON
        // shows the rain-data failure toast.
        for (String body : new String[]{"", "[{\"site\""}) {
            answer("/site/rain", 200, body);
            int asked = server.getRequestCount();
            controller.pause().resume();
            waitUntil(() -> server.getRequestCount() >= asked + 2 && !loading(page));
            assertEquals(body.isEmpty() ? null : "获取站点降雨量数据失败", ShadowToast.getTextOfLatestToast());
        }
        // An HTML body on the site list counts as a failed reply.
        answer("/site/all", 200, "<html>维护中</html>");
        controller.pause().resume();
        waitUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));

        // The site list is held half a second and the page is destroyed meanwhile; the late reply
        // must trigger no rain request and no toast.
        answer("/site/all", 200, "{\"e\":1,\"o\":[{\"site\":\"651205\",\"siteName\":\"潞城\",\"blank\":\"0\"}]}")
                .setHeadersDelay(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowToast.reset();
        int requests = server.getRequestCount();
        Robolectric.buildActivity(SiteCountActivity.class, intent).setup().destroy();
        waitUntil(() -> server.getRequestCount() >= requests + 1);
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("a closed page asks for no rain", requests + 1, server.getRequestCount());
        assertNull("and shows nothing", ShadowToast.getTextOfLatestToast());
    }
}
