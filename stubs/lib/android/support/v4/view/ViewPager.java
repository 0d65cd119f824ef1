/*
 * Stand-in for the Android support library's ViewPager: shows the adapter's page at currentItem,
 * keeps the pages within offscreenPageLimit of it, and tells its page listeners of a new page.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final SparseArray<Object> pages = new SparseArray<>();
    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pages.clear();
        currentItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed) {
            // Only onPageSelected is ever called; with no scrolling, onPageScrolled and
            // onPageScrollStateChanged never fire, unlike the real pager.
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int from = Math.max(0, currentItem - offscreenPageLimit);
        int to = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        // Pages that fall outside the limit are kept, not destroyed as the real pager does.
        for (int i = from; i <= to; i++) {
            if (pages.get(i) == null) {
                pages.put(i, adapter.instantiateItem(this, i));
            }
        }
        Object current = pages.get(currentItem);
        if (current != null) {
            adapter.setPrimaryItem(this, currentItem, current);
        }
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            // Hides all but the current page instead of laying pages side by side.
            child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        Object current = pages.get(currentItem);
        if (adapter != null) {
            child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }
}
