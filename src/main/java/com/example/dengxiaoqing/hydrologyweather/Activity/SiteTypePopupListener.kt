/*
 * Handles clicks on the fragment's townSpinner by showing a focusable popup list, half the screen
 * wide, directly below it. The list comes from the fragment's getSpinnerNameList. Picking an entry
 * writes it into townSpinner, closes the popup, and shows xzView and xzLay only when the entry is
 * exactly "乡镇", hiding them otherwise. Any exception thrown while building the popup is swallowed,
 * so a failure leaves the click without further effect.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.example.dengxiaoqing.hydrologyweather.Adapter.SiteFragmentAdapter
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R

//townSpinner 点击弹出选择列表
internal class SiteTypePopupListener(fragment: SiteCountFragment) : View.OnClickListener {

    private var fragment = fragment

    override fun onClick(v: View) {
        try {
            val contentView = fragment.layoutInflater.inflate(R.layout.pop_week, null)
            // For example, a 1080-pixel-wide screen gives a 540-pixel popup. If the fragment has
            // no activity, the !! throws before any popup exists, and the catch below absorbs it.
            val widthPixels = fragment.activity?.resources?.displayMetrics?.widthPixels!! / 2
            //传入参数分别为View contentView, int width, int height ，是contentView ，宽度，高度
            val localPW = PopupWindow(contentView, widthPixels, WRAP_CONTENT, true)
            localPW.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    MyAppliction.AppContext,
                    R.color.downcolor
                )
            )
            localPW.setFocusable(true)
            localPW.showAsDropDown(fragment.townSpinner)

            // The popup is already on screen at this point; its list is filled afterwards.
            val values = fragment.getSpinnerNameList()
            val rec_pop = contentView.findViewById<RecyclerView>(R.id.rv_popList)
            val popsiteRecAdapter = SiteFragmentAdapter.popSiteRecAdapter(values)
            val linearLayoutManager = LinearLayoutManager(fragment.activity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            rec_pop.layoutManager = linearLayoutManager
            rec_pop.adapter = popsiteRecAdapter
            popsiteRecAdapter.itemClickUnit {
                fragment.townSpinner?.text = it
                localPW.dismiss()
                //选中乡镇时显示乡镇选择，反之隐藏
                if (it.equals("乡镇")) {
                    fragment.xzView?.visibility = View.VISIBLE
                    fragment.xzLay?.visibility = View.VISIBLE
                } else {
                    fragment.xzView?.visibility = View.GONE
                    fragment.xzLay?.visibility = View.GONE
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }
}
