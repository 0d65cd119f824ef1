/*
 * Stand-in for com.gyf.barlibrary.ImmersionBar: gives the activity's status-bar view the height of
 * the system status bar, so the content below it starts under the bar.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ImmersionBar {
    private final Activity activity;
    private int statusBarViewId;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        return this;
    }

    public ImmersionBar statusBarView(int viewId) {
        this.statusBarViewId = viewId;
        return this;
    }

    /**
     * Only sizes the status-bar view, while the library also makes the system bar transparent.
     */
    public void init() {
        View view = activity.findViewById(statusBarViewId);
        if (view == null) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
        view.setLayoutParams(params);
    }
}
