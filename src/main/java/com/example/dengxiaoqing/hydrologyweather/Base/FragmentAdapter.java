/*
 * Pager adapter that serves fragments straight from the given list: the page index equals the list
 * index, and the page count is the list's size.
 */
package com.example.dengxiaoqing.hydrologyweather.Base;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页的分页适配器：按列表顺序给出各页。
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
