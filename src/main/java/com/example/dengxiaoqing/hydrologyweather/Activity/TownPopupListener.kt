/*
 * Handles clicks on the fragment's xzSpinner by showing a focusable popup, half the screen wide,
 * below it, listing the fragment's getTown entries. Picking an entry writes it into xzSpinner and
 * closes the popup, with no other view changes. Exceptions during setup are caught and ignored, so
 * the click then has no further effect.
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

//乡镇下拉选择
internal class TownPopupListener(fragment: SiteCountFragment) : View.OnClickListener {

    var fragment = fragment
    override fun onClick(v: View) {
        try {
            val contentView = fragment.layoutInflater.inflate(R.layout.pop_week, null)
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
            localPW.showAsDropDown(fragment.xzSpinner)


            //设置默认选择第一个
            if (fragment.xzSpinner?.text.isNullOrEmpty()) fragment.xzSpinner?.text = fragment.getTown()?.get(0)


            val rec_pop = contentView.findViewById<RecyclerView>(R.id.rv_popList)
            // getTown is read again here and must be non-null, or the !! throws into the catch
            // below.
            val popsiteRecAdapter = SiteFragmentAdapter.popSiteRecAdapter(fragment.getTown()!!)
            val linearLayoutManager = LinearLayoutManager(fragment.activity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            rec_pop.layoutManager = linearLayoutManager
            rec_pop.adapter = popsiteRecAdapter
            popsiteRecAdapter.itemClickUnit {
                fragment.xzSpinner?.text = it
                localPW.dismiss()
            }
        } catch (e: java.lang.Exception) {
        }
    }
}
