/*
 * Shows a legend dialog whose six labels depend on an hour type set before the view is built.
 * setImage stores the type, and onCreateView reads it once to fill the labels from a fixed table.
 * Cancelling, explicit dismissal and tapping the legend background each reach the stored callback
 * with "s". itemClickUnit(fn) replaces that callback, which does nothing by default.
 */
package com.example.dengxiaoqing.hydrologyweather.Dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.dengxiaoqing.hydrologyweather.R
import android.content.DialogInterface

/**
 * 分布图例显示
 */
class siteLegendDialog: DialogFragment() {
    /**
     * Read only in onCreateView, so setImage must be called before the dialog is shown for the
     * labels to change.
     */
    var hourType = 0
    var dialogLegendLay:RelativeLayout? = null
    var topOneTv: TextView? = null
    var topTwoTv: TextView? = null
    var topThreeTv: TextView? = null
    var topFourTv: TextView? = null
    var topFiveTv: TextView? = null
    var topSexTv: TextView? = null

    /**
     * Cancelling reports "s" to the callback before the default cancel handling runs.
     */
    override fun onCancel(di: DialogInterface?) {
        itemClickUnit.invoke("s")
        super.onCancel(di)
    }


    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // These window changes happen before the view is returned, so the dialog shows no title
        // bar and only the inflated layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_legend, group)

        dialogLegendLay = view.findViewById(R.id.dialogLegendLay) as RelativeLayout?

        dialogLegendLay?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        topOneTv = view.findViewById(R.id.topOneTv) as TextView?
        topTwoTv = view.findViewById(R.id.topTwoTv) as TextView?
        topThreeTv = view.findViewById(R.id.topThreeTv) as TextView?
        topFourTv = view.findViewById(R.id.topFourTv) as TextView?
        topFiveTv = view.findViewById(R.id.topFiveTv) as TextView?
        topSexTv = view.findViewById(R.id.topSexTv) as TextView?
        when(hourType) {
            1 -> {
                topOneTv?.text = "50"
                topTwoTv?.text = "40"
                topThreeTv?.text = "15"
                topFourTv?.text = "7"
                topFiveTv?.text = "1.6"
                topSexTv?.text = "0.1"
            }
            3 -> {
                topOneTv?.text = "70"
                topTwoTv?.text = "50"
                topThreeTv?.text = "20"
                topFourTv?.text = "10"
                topFiveTv?.text = "3"
                topSexTv?.text = "0.1"
            }
            6 -> {
                topOneTv?.text = "120"
                topTwoTv?.text = "60"
                topThreeTv?.text = "20"
                topFourTv?.text = "13"
                topFiveTv?.text = "4"
                topSexTv?.text = "0.1"
            }
            12 -> {
                topOneTv?.text = "250"
                topTwoTv?.text = "100"
                topThreeTv?.text = "50"
                topFourTv?.text = "25"
                topFiveTv?.text = "10"
                topSexTv?.text = "0.1"
            }
            // The 24 case sets the same labels as the 12 case.
            24 -> {
                topOneTv?.text = "250"
                topTwoTv?.text = "100"
                topThreeTv?.text = "50"
                topFourTv?.text = "25"
                topFiveTv?.text = "10"
                topSexTv?.text = "0.1"
            }
        }

        return view
    }

    /**
     * Reports "s" before closing, so callers get the same signal as on cancel.
     */
    override fun dismiss() {
        itemClickUnit.invoke("s")
        super.dismiss()
    }
    /**
     * This only stores the type and loads no image.
     */
    fun setImage(type:Int){
        hourType = type
    }

    var itemClickUnit: (String) -> Unit = {}
    //点击事件
    fun itemClickUnit(itemClickDoing: (String) -> Unit = {}) {
        itemClickUnit = itemClickDoing
    }
}
