/*
 * Shows the 甲测资字 page, a fixed layout under a title bar: the back button finishes the activity and
 * the status bar is styled against the top view. initView runs after setContentView because it
 * reads views from that layout.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.os.Bundle
import android.view.View
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.R
import com.gyf.barlibrary.ImmersionBar

class Activity_ZiZi :BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zizi)
        initView()
    }
    fun initView(){
        initTitleView()
        setLeftButton("返回")
        setMyRightClickInter(object : BaseActivity.OnRightClickListener {
            override fun onRightClick(tag: Int) {
                // 左上角返回键，关闭当前页面
                if (BaseActivity.LEFT_BTN_FLAG == tag) {
                    finish()
                }
            }
        })
        // statusBarView gives the R.id.top view the status bar's space; keyboardEnable(true) has
        // the library adjust the layout for the soft keyboard.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.top)
                .init()
        setTitle("甲测资字")
    }
    override fun onClick(v: View?) {
        TODO("not implemented")
    }
}
