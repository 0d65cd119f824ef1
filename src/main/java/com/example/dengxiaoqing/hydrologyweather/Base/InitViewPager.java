/*
 * A ViewPager with no added behaviour; the two-argument constructor lets it be inflated from XML
 * layouts.
 */
package com.example.dengxiaoqing.hydrologyweather.Base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页的 ViewPager，只由底部的三个标签切换页面。
 */
public class InitViewPager extends ViewPager {
    public InitViewPager(Context context) {
        super(context);
    }

    public InitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
