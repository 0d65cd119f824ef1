/*
 * Pins CommonUtils: keepDecimals rounds the decimal text half-up, passes NaN through and throws on
 * empty text, while formatDate returns input it cannot parse unchanged.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every rainfall figure on screen goes through keepDecimals; the dialogs' titles through formatDate. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void keepDecimalsRoundsHalfUp() {
        assertEquals("12.4", CommonUtils.keepDecimals("12.35", 1));
        // String.valueOf(2.45f) yields the text "2.45", and that text is what gets rounded.
        assertEquals("2.5", CommonUtils.keepDecimals(String.valueOf(2.45f), 1));
        assertEquals("0.0", CommonUtils.keepDecimals("0", 1));
        assertEquals("13", CommonUtils.keepDecimals("12.5", 0));
        // Half-up works on magnitude, so -1.04 becomes -1.0 and keeps its sign.
        assertEquals("-1.0", CommonUtils.keepDecimals("-1.04", 1));
    }

    @Test
    public void keepDecimalsPassesNaNThroughAndRejectsText() {
        assertEquals("NaN", CommonUtils.keepDecimals(String.valueOf(0.0 / 0.0), 1));
        try {
            CommonUtils.keepDecimals("", 1);
            throw new AssertionError("empty text must not pass");
        } catch (NumberFormatException expected) {
            // SiteCountActivity's label formatter shows "" on this
        }
    }

    @Test
    public void formatDateReformatsOrKeepsTheInput() {
        assertEquals("07月21日 08:00",
                CommonUtils.formatDate("2019-07-21 08:00:00", "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
        // Text that does not parse with the given pattern comes back exactly as given.
        assertEquals("null", CommonUtils.formatDate("null", "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
    }
}
