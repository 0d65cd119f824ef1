/*
 * Callback the time picker calls at most once per created dialog, passing the dialog and the
 * chosen epoch milliseconds.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.listener;

import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.TimePickerDialog;

/**
 * 时间选择结果：选中时间的毫秒数，没有选（取消）时为 0。
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
