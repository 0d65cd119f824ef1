/*
 * Shows a borderless dialog with a vertical RecyclerView that lists the strings in date through
 * SiteFragmentAdapter.liveSiteRecAdapter. The caller must set date before the view is created; if
 * it is null, no adapter is attached and the list stays empty.
 */
package com.example.dengxiaoqing.hydrologyweather.Dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.example.dengxiaoqing.hydrologyweather.Adapter.SiteFragmentAdapter
import com.example.dengxiaoqing.hydrologyweather.R

class siteRainStrongDialog : DialogFragment() {
    /**
     * Given by the caller and passed to the adapter as it is, one entry per row.
     */
    var date: List<String>? = null
    var rainStrongRv: RecyclerView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        val view = inflater.inflate(R.layout.dialog_rainstrong, container)
        rainStrongRv = view.findViewById(R.id.rainStrongRv)
        initRv()
        return view
    }

    fun initRv() {
        // let skips all setup when date is null, leaving the RecyclerView without a layout manager
        // or adapter.
        date?.let {
            val data = it
            val adapter = SiteFragmentAdapter.liveSiteRecAdapter(data)
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            rainStrongRv?.layoutManager = layoutManager
            rainStrongRv?.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

}
