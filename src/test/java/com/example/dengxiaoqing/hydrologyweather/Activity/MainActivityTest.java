/*
 * Robolectric tests of the main screen against the test server the base class provides. Most tests
 * call loggedIn() and build the screen through start(), then check one behaviour: the consent
 * dialog and its links, the upgrade alert once the served version rises, tab switching with its
 * title bar and colours, the map web view being replaced on a rebuilt view, and that a destroyed
 * screen stops refreshing the token.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.Base.InitViewPager;
import com.example.dengxiaoqing.hydrologyweather.R;
import com.example.dengxiaoqing.hydrologyweather.ServerTestBase;
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The main screen after login: privacy consent, version check, tabs, web map. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the server has seen at least four requests, so the checks run after startup
        // has asked for its data.
        waitUntil(() -> server.getRequestCount() >= 4);
        return main;
    }

    private static Dialog privacyDialog(MainActivity main) {
        // Null when no consent dialog was added, which is what a start after consent expects.
        DialogFragment privacy = (DialogFragment) main.getFragmentManager().findFragmentByTag("PrivacyTipsDialog");
        return privacy == null ? null : privacy.getDialog();
    }

    @Test
    public void privacyConsentShowsUntilConfirmed() {
        loggedIn();
        MainActivity main = start();
        Dialog dialog = privacyDialog(main);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.xieyiTv).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the second link
        // sees only that link's intent.
        Intent agreement = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyHtml.class.getName(), agreement.getComponent().getClassName());
        assertEquals("1", agreement.getStringExtra("type"));
        dialog.findViewById(R.id.yinsiTv).performClick();
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("type"));

        dialog.findViewById(R.id.queDingBtn).performClick();
        // The dialog may close after a posted step, so the test waits instead of checking at once.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("1", SpUtils.get(app(), "select_city", "YINSI"));
        assertNull(privacyDialog(start()));
    }

    @Test
    public void newerVersionBringsTheUpgradeDialog() {
        loggedIn();
        start();
        // With the server's default version the first start shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 2.0 is ahead of the installed 1.0 in its first part, so the next start must show the
        // alert.
        server.setVersion("2.0");
        start();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private static int background(View view) {
        // Tabs are expected to carry a plain ColorDrawable; any other background makes this cast
        // fail the test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void tabsSwitchPagesTitleBarAndColours() {
        loggedIn();
        MainActivity main = start();
        InitViewPager pager = main.findViewById(R.id.mainViewPager);
        View titleBar = main.findViewById(R.id.rlmenubar);
        int selected = main.getColor(R.color.colorTop);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, titleBar.getVisibility());

        main.findViewById(R.id.twoMenuLay).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals(main.getString(R.string.appTitleStr), ((TextView) main.findViewById(R.id.baseActivity_Title)).getText().toString());
        assertEquals(selected, background(main.findViewById(R.id.twoMenuLay)));
        assertEquals(main.getColor(R.color.white), ((TextView) main.findViewById(R.id.buttonSiteTV)).getCurrentTextColor());

        main.findViewById(R.id.threeMenuLay).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, titleBar.getVisibility());
        assertEquals(selected, background(main.findViewById(R.id.threeMenuLay)));
        // Entering page 2 also starts SiteCountActivity; after clearing, a second tap on the same
        // tab starts nothing, so the chart opens only on a change of tab.
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertEquals(SiteCountActivity.class.getName(), chart.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.threeMenuLay).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.homeMenuLay).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, background(main.findViewById(R.id.homeMenuLay)));
    }

    @Test
    public void webMapTabLoadsTheServersMapPage() {
        loggedIn();
        MainActivity main = start();
        RelativeLayout firatlay = main.findViewById(R.id.firatlay);
        WebView web = (WebView) firatlay.getChildAt(0);
        // The web view is taken as firatlay's first child, loaded with server_url plus the fixed
        // map path.
        assertEquals(main.getString(R.string.server_url) + "TZSW/AppMapWind/index.jsp", shadowOf(web).getLastLoadedUrl());

        android.app.Fragment map = main.getFragmentList().get(0);
        // Detach then attach rebuilds the fragment's view: the old web view must be destroyed and
        // the one in the new view must not.
        main.getFragmentManager().beginTransaction().detach(map).commitNow();
        main.getFragmentManager().beginTransaction().attach(map).commitNow();
        assertTrue("a view made again replaces its web view", shadowOf(web).wasDestroyCalled());
        assertFalse(shadowOf((WebView) ((RelativeLayout) map.getView().findViewById(R.id.firatlay)).getChildAt(0)).wasDestroyCalled());
    }

    @Test
    public void aDestroyedMainScreenNoLongerRefreshesTheToken() throws Exception {
        loggedIn();
        // Not start(): the screen is built and destroyed at once, without waiting for startup
        // requests.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        answer("/user/refreshToken", 200, "");
        // Advances the main looper clock 31 minutes, past any refresh timed within half an hour,
        // then sleeps and idles again so a late reply would land.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Had a refresh run against the empty reply, the expiry toast or a cleared token would be
        // expected; neither may appear.
        assertNotEquals("登陆信息过期,请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtils.get(app(), "USERTABLE", "TOKEN").isEmpty());
    }
}
