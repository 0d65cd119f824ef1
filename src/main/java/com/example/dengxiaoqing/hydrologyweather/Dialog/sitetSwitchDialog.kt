/*
 * A dialog shows seven switches and a close image. Going by the Chinese comments, the switches
 * control map layers: real-time weather, cumulative rainfall, site name, site icon, water level
 * and flow value, pump station, and drainage flow. Callers set the Boolean fields before the view
 * is created to choose each switch's starting state. They register handlers through the two setter
 * functions. Each switch change is passed to the item callback with a fixed code from "1" to "7"
 * and the new state, and dismissing or cancelling passes "!" to the close callback.
 */
package com.example.dengxiaoqing.hydrologyweather.Dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.example.dengxiaoqing.hydrologyweather.R
import com.suke.widget.SwitchButton

class sitetSwitchDialog : DialogFragment() {
     var switchPaiShuiValue: SwitchButton?=null
     var rainCloseImg: ImageView?=null
     var switchWeatherView: SwitchButton?=null
     var switchRain: SwitchButton?=null
     var switchSiteNameValue: SwitchButton?=null
     var switchIcon: SwitchButton?=null
     var switchValue: SwitchButton?=null
     var switchSBT: SwitchButton?=null
    /**
     * Only the name and value switches start off. These flags are read only in initView, so
     * changing them after the view exists does not move the switches.
     */
    var nameCheckedB=false
    var valueCheckedB=false
     /**
      * These codes are the first argument given to itemClickUnit, so the receiver can tell which
      * switch changed.
      */
     val weatherChecked="1"//实时天气
     val rainChecked="2"//累计降雨
     val nameChecked="3"
     val iconChecked="4"
     val valueChecked="5"
     val sbtChecked="6"
     val paiShuiChecked="7"
    //实时天气
    var weatherCheckedB=true
    //累计降雨
    var rainCheckedB=true
    var iconCheckedB =true
    var sbtCheckedB=true
    var paiShuiCheckedB=true
    /**
     * The default does nothing, so switch changes made before a handler is registered are dropped.
     */
    var itemClickUnit:(String,Boolean)->Unit = { _, _  -> Unit}
    var canalClickUnit:(String)->Unit = { _ -> Unit}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var view=inflater.inflate(R.layout.dialog_siteswitch,container)
        initView(view)
        return view
    }
    fun initView(view:View){
        //排水流量
        switchPaiShuiValue=view.findViewById<SwitchButton>(R.id.switchPaiShuiValue)
        //关闭图标
        rainCloseImg=view.findViewById<ImageView>(R.id.rainCloseImg)
        //实时天气
        switchWeatherView=view.findViewById<SwitchButton>(R.id.switchWeatherView)
        //累计降雨
        switchRain=view.findViewById<SwitchButton>(R.id.switchRain)
        //站点名称
        switchSiteNameValue=view.findViewById< SwitchButton>(R.id.switchSiteNameValue)
        //站点图标
        switchIcon=view.findViewById< SwitchButton>(R.id.switchIcon)
        //水位流量值
        switchValue=view.findViewById< SwitchButton>(R.id.switchValue)
        //排水泵站点
        switchSBT=view.findViewById< SwitchButton>(R.id.switchSBT)
        //实时天气
        switchWeatherView?.setChecked(weatherCheckedB)
        //累计降雨
        switchRain?.setChecked(rainCheckedB)
        // The initial states are applied before any listener is attached below. This means the
        // starting values are not reported through itemClickUnit.
        switchSiteNameValue?.setChecked(nameCheckedB)
        switchIcon?.setChecked(iconCheckedB)
        switchValue?.setChecked(valueCheckedB)
        switchSBT?.setChecked(sbtCheckedB)
        switchPaiShuiValue?.setChecked(paiShuiCheckedB)
        
        //关闭图标
        rainCloseImg?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // This calls the overridden dismiss below, so tapping the close image also sends
                // "!" to canalClickUnit.
                dismiss()
            }
        })
        //通过开关按钮，控制是否显示实时天气view
        switchWeatherView?.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                itemClickUnit(weatherChecked,isChecked)
            }

        })
        //累计降雨
        switchRain?.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                itemClickUnit(rainChecked,isChecked)
            }
        })
        //站点名称
        switchSiteNameValue?.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                itemClickUnit(nameChecked,isChecked)
            }
        })
        //站点图标
        switchIcon?.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                itemClickUnit(iconChecked,isChecked)
            }
        })
        //水位流量值
        switchValue?.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                itemClickUnit(valueChecked,isChecked)
            }
        })
        //站点泵状态
        switchSBT?.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                itemClickUnit(sbtChecked,isChecked)
            }
        })
        //排水流量
        switchPaiShuiValue?.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                itemClickUnit(paiShuiChecked,isChecked)
            }
        })
    }
//    开关状态变化回调
    fun itemClickUnit(itemClickDoing:(String,Boolean)->Unit =  { _, _ -> Unit}) {
        itemClickUnit=itemClickDoing
    }

    //关闭对话框回调
    fun canalClickUnit(itemClickDoing: (String)->Unit = { _ -> }) {
        this.canalClickUnit=itemClickDoing
    }

    override fun dismiss() {
        // The dialog is closed first, and only then is the handler told with "!".
        super.dismiss()
        canalClickUnit("!")
    }

    override fun onCancel(dialog: DialogInterface?) {
        // Cancelling, for example by tapping outside or pressing back, also reports "!" and writes
        // a log line.
        super.onCancel(dialog)
        canalClickUnit("!")
        Log.e("dxq","cancel")
    }
}
