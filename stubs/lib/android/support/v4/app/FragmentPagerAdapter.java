/*
 * Stand-in for the Android support library's FragmentPagerAdapter: each page is a fragment added
 * to the pager once and kept; the primary page gets the user-visible hint.
 */
package android.support.v4.app;

import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private android.app.Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            fragment.setUserVisibleHint(false);
            // Commits each page at once, whereas the support adapter batches pages into one
            // transaction committed in finishUpdate.
            fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        android.app.Fragment fragment = (android.app.Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
