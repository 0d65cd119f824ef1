/*
 * Date-and-time picker built in code from five NumberPicker wheels for year, month, day, hour and
 * minute. The shared calendar holds the time on display. Every wheel change rebuilds a time from
 * the wheels, clamps it into the min/max window and redraws all wheels from it, so the day range
 * follows the chosen month. Confirm, cancel and dismissal by back press or outside touch all go
 * through report, which calls the listener at most once per created dialog. Settings come from the
 * nested Builder and are read when the dialog is created.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.data.Type;
import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * 时间选择对话框：年、月、日、时、分五个滚轮，选择范围限制在最小和最大时间之间，
 * 打开时停在当前时间；确定时把选中的毫秒数交给 OnDateSetListener，取消时交 0。
 */
public class TimePickerDialog extends DialogFragment {
    private OnDateSetListener callback;
    private String cancelText = "取消";
    private String sureText = "确定";
    private String title = "";
    private final String[] unitTexts = {"年", "月", "日", "时", "分"};
    private boolean cyclic = true;
    /**
     * Lower bound in epoch milliseconds; left at 0, it allows any time from the epoch on.
     */
    private long minMillis;
    /**
     * A value of zero or less means no upper limit, both in clamp and on the year wheel.
     */
    private long maxMillis;
    /**
     * Start time shown when the dialog opens, clamped first; it defaults to the moment the dialog
     * object is constructed.
     */
    private long currentMillis = System.currentTimeMillis();
    private int themeColor = Color.BLUE;
    private int normalTextColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int textSize = 12;

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[5];
    /**
     * Set on the first report and reset in onCreateDialog, so each showing delivers one result.
     */
    private boolean reported;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        reported = false;
        // Clamped so the wheels open on a time inside the window.
        calendar.setTimeInMillis(clamp(currentMillis));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = text(context, title, Color.WHITE);
        titleView.setBackgroundColor(themeColor);
        root.addView(titleView);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setWrapSelectorWheel(cyclic);
            wheel.setTextColor(selectedTextColor);
            // NumberPicker.setValue does not fire this listener, so redrawing the wheels here does
            // not recurse.
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                // Example: with 31 March shown, turning the month to 2 gives 28 or 29 February
                // through wheelMillis, and showOnWheels then narrows the day wheel to match.
                calendar.setTimeInMillis(clamp(wheelMillis()));
                showOnWheels();
            });
            wheels[i] = wheel;
            row.addView(wheel);
            row.addView(text(context, unitTexts[i], normalTextColor));
        }
        showOnWheels();
        root.addView(row);

        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = text(context, cancelText, themeColor);
        // Reports 0 before dismissing, and the reported flag stops onCancel from reporting a
        // second time.
        cancel.setOnClickListener(v -> {
            report(0);
            dismiss();
        });
        TextView sure = text(context, sureText, themeColor);
        sure.setOnClickListener(v -> {
            // Reports the clamped wheel time, so the result is bounded the same way as the time on
            // display.
            report(clamp(wheelMillis()));
            dismiss();
        });
        // Zero width, weight 1 and a height of -2 (WRAP_CONTENT) split the row into two equal
        // halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(buttons);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * A back press or a touch outside cancels the dialog and reports 0, unless a button has
     * already reported.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        report(0);
    }

    private TextView text(Context context, String value, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    private void report(long millis) {
        if (!reported && callback != null) {
            reported = true;
            callback.onDateSet(this, millis);
        }
    }

    private long clamp(long millis) {
        // Example: with min 1000 and max 0 (no cap), 500 becomes 1000 and 5000 stays 5000; with
        // max 3000, 5000 becomes 3000.
        long max = maxMillis > 0 ? maxMillis : Long.MAX_VALUE;
        return Math.max(minMillis, Math.min(max, millis));
    }

    /** 滚轮上的年月日时分，日超出当月天数时取当月最后一天 */
    private long wheelMillis() {
        // A fresh calendar is cleared so that seconds and milliseconds are zero in the result.
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        // The day is set to 1 first so getActualMaximum measures the chosen month, not a
        // rolled-over one; the month wheel counts from 1, while Calendar months count from 0.
        chosen.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1, wheels[3].getValue(), wheels[4].getValue());
        // Example: year 2023, month 2 and day wheel 31 give day 28; in 2024 the same wheels give
        // 29.
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return chosen.getTimeInMillis();
    }

    private void showOnWheels() {
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(minMillis);
        Calendar max = Calendar.getInstance();
        // Without an upper bound, the year wheel runs to 50 years after currentMillis.
        max.setTimeInMillis(maxMillis > 0 ? maxMillis : currentMillis);
        if (maxMillis <= 0) {
            max.add(Calendar.YEAR, 50);
        }
        range(wheels[0], min.get(Calendar.YEAR), max.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        range(wheels[1], 1, 12, calendar.get(Calendar.MONTH) + 1);
        // The day range follows the month held in calendar, for example 1 to 30 for April.
        range(wheels[2], 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        range(wheels[3], 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        range(wheels[4], 0, 59, calendar.get(Calendar.MINUTE));
    }

    private static void range(NumberPicker wheel, int from, int to, int value) {
        wheel.setMinValue(from);
        wheel.setMaxValue(to);
        wheel.setValue(value);
    }

    /** 依次设置各项后 build() 得到对话框 */
    public static class Builder {
        /**
         * Each setter writes into this one dialog and build() returns that same instance, so
         * setter calls made after build() still change the returned dialog.
         */
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallback(OnDateSetListener callback) { dialog.callback = callback; return this; }
        public Builder setCancelText(String text) { dialog.cancelText = text; return this; }
        public Builder setSureText(String text) { dialog.sureText = text; return this; }
        public Builder setTitle(String text) { dialog.title = text; return this; }
        public Builder setYearText(String text) { dialog.unitTexts[0] = text; return this; }
        public Builder setMonthText(String text) { dialog.unitTexts[1] = text; return this; }
        public Builder setDayText(String text) { dialog.unitTexts[2] = text; return this; }
        public Builder setHourText(String text) { dialog.unitTexts[3] = text; return this; }
        public Builder setMinuteText(String text) { dialog.unitTexts[4] = text; return this; }
        public Builder setCyclic(boolean cyclic) { dialog.cyclic = cyclic; return this; }
        public Builder setMinMillis(long millis) { dialog.minMillis = millis; return this; }
        public Builder setMaxMillis(long millis) { dialog.maxMillis = millis; return this; }
        public Builder setCurrentMillis(long millis) { dialog.currentMillis = millis; return this; }
        public Builder setThemeColor(int color) { dialog.themeColor = color; return this; }
        public Builder setType(Type type) { return this; }
        public Builder setNormalTextColor(int color) { dialog.normalTextColor = color; return this; }
        public Builder setSelectedTextColor(int color) { dialog.selectedTextColor = color; return this; }
        public Builder setTextSize(int size) { dialog.textSize = size; return this; }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
