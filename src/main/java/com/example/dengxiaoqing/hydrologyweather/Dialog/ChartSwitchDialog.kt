/*
 * A dialog of three switches that turn chart layers on or off and report each toggle to a callback
 * as a fixed code string plus the new checked state. The caller sets the three Boolean fields
 * before the view is created, because initView reads them only once. The two callbacks are read at
 * event time, so they can be installed at any point. Closing through the image, dismiss or cancel
 * passes "!" to the close callback.
 */
package com.example.dengxiaoqing.hydrologyweather.Dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import com.example.dengxiaoqing.hydrologyweather.R
import com.suke.widget.SwitchButton

class ChartSwitchDialog : DialogFragment() {
    var switchWeatherView:SwitchButton?=null
    var switchPaiShuiValue:SwitchButton?=null
    var switchRain:SwitchButton?=null
    var rainCloseImg:ImageView?=null
    /**
     * Codes sent to itemClickUnit: "1" for the weather switch, "2" for rain, "7" for the PaiShui
     * switch.
     */
    val weatherChecked:String="1"
    val rainChecked:String="2"
    val paiShuiChecked:String="7"
    /**
     * Applied once in initView, so a later change does not move a switch already on screen.
     */
    var weatherCheckedB:Boolean=true
    var rainCheckedB:Boolean=true
    var paiShuiCheckedB:Boolean=true
    var itemClickUnit: (String, Boolean) -> Unit ={s,b->}
    var canalClickUnit: (String) -> Unit ={s->}


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is visible.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view =inflater.inflate(R.layout.dialog_chartswitch,container)
       initView(view)
        return view
    }


    fun initView(view: View) {
        switchPaiShuiValue=view!!.findViewById(R.id.switchPaiShuiValue)
        rainCloseImg=view!!.findViewById(R.id.rainCloseImg)
        switchWeatherView=view!!.findViewById(R.id.switchWeatherView)
        switchRain=view!!.findViewById(R.id.switchRain)//降雨图
        // Initial states are set before the listeners are attached below, so restoring them does
        // not fire itemClickUnit.
        switchWeatherView?.let { it.isChecked=weatherCheckedB }
        switchRain?.let { it.isChecked=rainCheckedB }
        switchPaiShuiValue?.let { it.isChecked= paiShuiCheckedB }
        rainCloseImg?.let {
            rainCloseImg?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    this@ChartSwitchDialog.dismiss()
                }
            })
        }
        switchWeatherView?.let {
            switchWeatherView?.setOnCheckedChangeListener { _, isChecked ->
                itemClickUnit(weatherChecked,isChecked)
            }
        }
        switchRain?.let {
            switchRain?.setOnCheckedChangeListener { _, isChecked ->
                itemClickUnit(rainChecked,isChecked)
            }
        }
        switchPaiShuiValue?.let {
            switchPaiShuiValue?.setOnCheckedChangeListener { _, isChecked ->
                itemClickUnit(paiShuiChecked,isChecked)
            }
        }

    }
    /**
     * Replaces the toggle callback; calling it with no argument installs a no-op.
     */
    fun itemClickUnit(itemClickDoing:(String, Boolean) -> Unit  ={ s,b ->}) {
        this.itemClickUnit=itemClickDoing
    }

    fun canalClickUnit(itemClickDoing:(String) -> Unit  ={ s ->}) {
        this.canalClickUnit=itemClickDoing
    }
    override fun dismiss() {
        super.dismiss()

        // Also reached from the rainCloseImg click, so closing by the image reports "!" too.
        canalClickUnit("!")
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)

        // Sends the same "!" when the dialog is cancelled.
        canalClickUnit("!")
    }
}
