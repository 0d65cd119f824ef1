/*
 * Drives TimePickerDialog inside a bare Robolectric activity. show() builds a dialog whose
 * callback appends each reported time to reported, and commits it. The dialog's view tree is
 * flattened to find its NumberPicker wheels and to click buttons by their label. The tests expect
 * the confirm button to report the current time clamped into the builder's range, and cancel to
 * report a single zero.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.TimePickerDialog;
import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.data.Type;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The statistics pickers: the chosen time stays between the builder's min and max; cancel reports 0. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {
    /**
     * JUnit makes a new instance for each test method, so this starts empty; several dialogs shown
     * in one test append in order, at indexes 0, 1 and 2.
     */
    private final List<Long> reported = new ArrayList<>();

    /**
     * Months are 1-based here and shifted for Calendar; clear() zeroes seconds and milliseconds,
     * so at(2024, 5, 15, 12, 0) is exactly 15 May 2024 12:00:00.000 local time.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    private Dialog show(long min, long max, long current) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePickerDialog picker = new TimePickerDialog.Builder()
                .setCallback((view, millis) -> reported.add(millis))
                .setTitle("结束时间").setCyclic(false).setMinMillis(min).setMaxMillis(max)
                .setCurrentMillis(current).setType(Type.ALL).build();
        picker.show(activity.getFragmentManager(), "end");
        // The fragment transaction from show() runs only when the main looper is idled, and until
        // then getDialog() has no dialog to return.
        ShadowLooper.idleMainLooper();
        return picker.getDialog();
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<View> views(Dialog dialog) {
        List<View> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Clicks the first TextView, in depth-first order, whose text equals the label, and fails when
     * none matches.
     */
    private static void click(Dialog dialog, String text) {
        for (View v : views(dialog)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void sureReportsTheWheelsClampedIntoTheRange() {
        long min = at(2024, 5, 10, 8, 0);
        long max = at(2024, 5, 20, 18, 30);
        Dialog dialog = show(min, max, at(2024, 5, 15, 12, 0));
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : views(dialog)) {
            if (v instanceof NumberPicker) {
                wheels.add((NumberPicker) v);
            }
        }
        // Type.ALL gives five wheels; the third holds the day of the current time, 15.
        assertEquals(5, wheels.size());
        assertEquals(15, wheels.get(2).getValue());
        click(dialog, "确定");
        assertEquals(at(2024, 5, 15, 12, 0), (long) reported.get(0));

        // The current time of 25 May lies past max, so the reported value must equal max exactly,
        // 20 May 18:30.
        dialog = show(min, max, at(2024, 5, 25, 0, 0));
        click(dialog, "确定");
        assertEquals(max, (long) reported.get(1));

        // The current time of 1 April lies before min, so the report is min, 10 May 08:00.
        dialog = show(min, max, at(2024, 4, 1, 0, 0));
        click(dialog, "确定");
        assertEquals(min, (long) reported.get(2));
    }

    @Test
    public void cancelReportsZeroOnce() {
        Dialog dialog = show(0, at(2024, 5, 20, 18, 30), at(2024, 5, 15, 12, 0));
        click(dialog, "取消");
        // A size of 1 shows that cancel reports nothing besides its zero.
        assertEquals(1, reported.size());
        assertEquals(0L, (long) reported.get(0));
    }
}
