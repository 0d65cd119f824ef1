/*
 * Stand-in for SwipyRefreshLayout: a layout around a list that calls its listener with TOP when
 * pulled down, or BOTTOM when pulled up, past its trigger distance, as its direction allows.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipyRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private OnRefreshListener listener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private int distanceToTriggerSync = 120;
    private boolean refreshing;
    private float downY;

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setDistanceToTriggerSync(int distance) {
        this.distanceToTriggerSync = distance;
    }

    public void setColorSchemeColors(int... colors) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        // Takes every vertical move past the touch slop, even when the list could still scroll.
        // The library intercepts only at the list's end.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - downY;
                if (pulled >= distanceToTriggerSync && direction != SwipyRefreshLayoutDirection.BOTTOM) {
                    refresh(SwipyRefreshLayoutDirection.TOP);
                } else if (-pulled >= distanceToTriggerSync && direction != SwipyRefreshLayoutDirection.TOP) {
                    refresh(SwipyRefreshLayoutDirection.BOTTOM);
                }
                return true;
            default:
                return true;
        }
    }

    private void refresh(SwipyRefreshLayoutDirection from) {
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(from);
        }
    }
}
