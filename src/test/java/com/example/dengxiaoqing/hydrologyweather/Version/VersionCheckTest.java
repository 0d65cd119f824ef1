/*
 * Checks VersionUtils. compareVersion, run on a plain activity with a server version of 1.1, must
 * return true and leave a showing dialog that cannot be cancelled. isNewer compares dotted parts
 * numerically, accepts a leading v and answers false for null.
 */
package com.example.dengxiaoqing.hydrologyweather.Version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version rules: parts compare as numbers, and a newer version asks to upgrade without a way out. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * Builds a fully set-up activity so VersionUtils has a window to show its dialog in.
     */
    private boolean check(String serverVersion) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new VersionUtils(activity).compareVersion(serverVersion, "true");
    }

    @Test
    public void newerVersionShowsAForcedUpgradeDialog() {
        assertTrue(check("1.1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
    }

    @Test
    public void partsCompareAsNumbers() {
        // "1.10" beats "1.9" because 10 > 9 as numbers, though as strings "1.10" sorts first.
        assertTrue(VersionUtils.isNewer("1.10", "1.9"));
        assertFalse(VersionUtils.isNewer("1.9", "1.10"));
        assertTrue(VersionUtils.isNewer("v2.0", "1.9.9"));
        assertEquals(false, VersionUtils.isNewer(null, "1.0"));
    }
}
