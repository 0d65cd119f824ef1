/*
 * Shows a site's hourly rainfall as a bar chart inside a dialog. Each time the dialog resumes it
 * requests readings for siteId. The reply text either ends the load, sends the user to login, or
 * starts a token refresh that reloads on success; otherwise it is parsed into the shared lists
 * date and usercount plus maxRain. getBarDatayuliang turns those lists into bars and x-axis labels
 * by index, and showChart sets up the axes and hands the data to the chart found in onCreateView.
 * Every subscription goes into one CompositeDisposable that is cleared in onDestroy.
 */
package com.example.dengxiaoqing.hydrologyweather.Dialog

import android.support.v4.content.ContextCompat
import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.model.GradientColor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Model.rain24
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.Observer

import java.io.IOException
import java.text.SimpleDateFormat


import okhttp3.ResponseBody

/**
 * The chart state lives in fields rather than locals because onNext fills them and the chart
 * methods read them later; date[i] labels the bar whose height is usercount[i].
 */
class site24RainDialog: DialogFragment() {
    var usercount : MutableList<Float> = mutableListOf()
    val usercounts = mutableListOf("0", "0", "0", "0", "0", "0", "0")
    val dates = mutableListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    var dialogLegendLay: RelativeLayout?=null
    var date: MutableList<String> = mutableListOf()
    /**
     * Largest reading of the current load, reset to 0 before each parse and read by showChart to
     * size the left axis.
     */
    var maxRain = 0F
    /**
     * Sent as-is to getSiteHourRain from onResume, so it needs its value before the dialog is
     * shown; an empty or null value is sent too.
     */
    var siteId: String? = ""
    var zhuxingtu: BarChart? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs before the layout is inflated, so the window drops its title bar and draws no
        // background of its own around the layout.
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_rainchart, container, false)
        dialogLegendLay = view.findViewById(R.id.dialogLegendLay)
        // The chart methods read this field with !!, so they must only run after this view has
        // been created.
        zhuxingtu=view.findViewById(R.id.chartRain24)
        return view
    }
    override fun onResume() {
        super.onResume()
        // Loading on every resume refetches the chart each time the dialog returns to the
        // foreground, and getToten re-enters here to retry after a refresh.
        getRainAll()
    }
    /** The dialog's requests, cancelled when it is destroyed so that no reply reaches it after. */
    private val requests = CompositeDisposable()

    override fun onDestroy() {
        // Disposing here also stops a pending token refresh from calling onResume on a destroyed
        // fragment.
        requests.clear()
        super.onDestroy()
    }

    /**
     * Sends the request on the io scheduler and handles the reply on the main thread, because
     * onNext writes the shared lists and draws the chart.
     */
    fun getRainAll(){
        RetrofitFactory.build().create(HomeApi::class.java)
                .getSiteHourRain(siteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ResponseBody?>() {
                    override fun onSubscribe(d: Disposable?) {
                        super.onSubscribe(d)
                        // Registering the disposable is what lets onDestroy cancel this request.
                        requests.add(d!!)
                    }
                    override fun onNext(response: ResponseBody?) {
                        // The whole body is read into bytes and decoded as UTF-8, so the special
                        // replies below match only a body consisting of exactly that text.
                        val jsonstr = response!!.bytes()
                        val json = String(jsonstr, Charsets.UTF_8)
                        // An empty or "{}" reply leaves the previous chart untouched, because the
                        // lists are only cleared further down.
                        if ( "" == json||"{}" == json ){
                            return
                        }
                        if (  "ERROR_TOKEN_INVALID" == json ){
                            //登陆信息过期，重新登陆
                            UserUtils.logout()
                            val intent = Intent(activity, LoginActivity::class.java)
                            startActivity(intent)
                            return
                        }
                        // getToten saves the new token and calls onResume, which sends this
                        // request again.
                        if (  "ERROR_TOKEN_REFRESH" == json ){
                            getToten()
                            return
                        }
                        // A reload draws the readings anew, not after the last ones.
                        date.clear()
                        usercount.clear()
                        maxRain = 0F
                        // Gson returns null when the text is JSON null, which sends the load to
                        // the cached copy below.
                        val rain = Gson().fromJson(json, rain24::class.java)


                        // A null result, a count below 1 or a null list falls back to the copy
                        // saved under the "rain24" key; both branches draw the chart.
                        if ( rain ==null||  rain.e < 1  || rain.o  == null ){
                            // 无有效数据时使用本地缓存的降雨数据
                            var json = SpUtils.get(activity, "USERTABLE", "rain24")
                            if ("" != json) {
                                val fore=  Gson().fromJson(json, rain24::class.java)
                                // Cached times are parsed with the first pattern and rewritten as
                                // the hour alone, so a label reads like "14"; text that does not
                                // parse throws ParseException.
                                val timef = SimpleDateFormat("yyyy-mm-dd HH:mm:ss")
                                val datef = SimpleDateFormat("HH")
                                for (user:rain24.OBean in fore.o) {
                                    date.add(datef.format(timef.parse(user.timeData)))
                                    // The bar height goes through CommonUtils.keepDecimals with 1
                                    // and back to Float, while maxRain below compares the
                                    // unprocessed value.
                                    usercount.add(CommonUtils.keepDecimals(user.ylHour.toString(),1).toString().toFloat())
                                    if (maxRain < user.ylHour.toFloat()) {
                                        maxRain = user.ylHour.toFloat()
                                    }
                                }
                                // Only reached when the cache holds text; an empty cache leaves
                                // the lists cleared and the chart showing what it last drew.
                                getBarDatayuliang(usercount.size, Color.rgb(243, 88, 87))
                            }
                        }else {
                            //降雨量
                            for (  rainbean in rain.o ){
                                // Live readings keep their timeData text unchanged as the label,
                                // unlike cached ones, which are cut to the hour.
                                date.add(rainbean.timeData)
                                if (rainbean.ylHour.toDouble().equals("") ){
                                    usercount.add(0f)
                                }else {
                                    usercount.add(rainbean.ylHour.toFloat() )
                                }
                                // maxRain ends at the highest reading of the reply: readings 1.2,
                                // 5.0 and 3.4 leave it at 5.0.
                                if (maxRain < rainbean.ylHour.toFloat()) {
                                    maxRain = rainbean.ylHour.toFloat()
                                }
                            }
                            // The bar count is usercount.size, which equals date.size because the
                            // loop adds to each list once per reading.
                            getBarDatayuliang(usercount.size, Color.rgb(243, 88, 87))
                        }
                    }
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // A failed request only dismisses the loading indicator; the chart keeps
                        // what it last drew.
                        CommonUtils.dismissLoading()
                    }
                    override fun onComplete() {

                    }
                })
    }

    /**
     * Maps each x position back to a label by index, so the bar at x = 3 shows xValues[3]; an x
     * that truncates to an index outside 0 until xValues.size throws IndexOutOfBoundsException.
     */
    class XLabelFormatter // 格式化 x 轴 带入集合
    (private val xValues: ArrayList<String>) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return xValues[value.toInt()]
        }
    }

    /**
     * Exchanges the stored TOKEN for a new one; the reply text itself is saved as the new token.
     */
    fun getToten()  {
        RetrofitFactory.build().create(HomeApi::class.java)
                .refreshToken(SpUtils.get(MyAppliction.AppContext,"USERTABLE","TOKEN"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        requests.add(d)
                    }
                    override fun onNext(json: String) {
                        try {
                            if ( "" != json&&"{}" != json ){
                                SpUtils.put(MyAppliction.AppContext,"USERTABLE","TOKEN",json)
                                // Calling onResume directly runs super.onResume and getRainAll
                                // again, retrying the load with the new token.
                                onResume()
                            }else {
                                // An empty or "{}" reply means no token came back, so the user is
                                // logged out and sent to login.
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                                UserUtils.logout()
                                val intent = Intent(context, LoginActivity::class.java)
                                startActivity(intent)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    override fun onError(e: Throwable) {
                        ErrorHandler.handleError(e)
                    }
                    override fun onComplete() {
                    }
                })
    }
    /**
     * 定义柱状图的数据
     * @param dotsCount 点的个数
     * @param fillColor 填充色
     */

    private fun getBarDatayuliang(dotsCount: Int, fillColor: Int) {
        val colors = IntArray(dotsCount)
        val xValues = ArrayList<String>()//xVals 为x轴的值
        val entries = ArrayList<com.github.mikephil.charting.data.BarEntry>()
        // Places one BarEntry per reading at x = index with height usercount[index], and builds
        // the labels in the same order; date must hold at least as many items as usercount.
        for (i in usercount.indices) {

            xValues.add(date[i])

            entries.add(com.github.mikephil.charting.data.BarEntry(i.toFloat(), usercount[i]))
        }
        for (i in xValues.indices) {
            colors[i] = fillColor
        }

        val barDataSet = com.github.mikephil.charting.data.BarDataSet(entries, "24小时降雨量记录")
        barDataSet.setDrawValues(true)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(barDataSet)
        // This second set shares the same entries but has no legend label and a gradient from
        // wholeColor to cornflowerblue; it is the set passed to BarData.
        val barDataSet2 = com.github.mikephil.charting.data.BarDataSet(entries, "")
        val color1= ContextCompat.getColor(MyAppliction.AppContext, R.color.wholeColor)
        val color2= ContextCompat.getColor(MyAppliction.AppContext, R.color.cornflowerblue)
        val gradientColors=java.util.ArrayList<GradientColor>()
        gradientColors.add(GradientColor(color1,color2))
        barDataSet2.setGradientColors(gradientColors)
        var barChart:BarChart= zhuxingtu!!
        var xAxis:XAxis= barChart.getXAxis()
        // The formatter gets this call's label list, so each reload replaces the labels along with
        // the bars.
        xAxis.setValueFormatter(XLabelFormatter(xValues))//自定义格式
        val barData = com.github.mikephil.charting.data.BarData(barDataSet2)
        showChart(zhuxingtu!!, barData)
    }

    /**
     * 显示柱状图
     * @param barChart   chart 控件
     * @param barData   chart 数据
     */
    private fun showChart(barChart: BarChart, barData: com.github.mikephil.charting.data.BarData) {
        val leftAxis = barChart.getAxisLeft()//获取左边坐标轴
        leftAxis.setAxisMinimum(0f)
        // The axis starts at zero, and its maximum field is written 10 above the largest reading:
        // a maxRain of 12.5 writes 22.5.
        leftAxis.mAxisMaximum =   maxRain+10f

        // 隐藏外边框
        barChart.setDrawBorders(false)
        barChart.setDrawGridBackground(false)

        barChart.setGridBackgroundColor(Color.TRANSPARENT)// 透明化
        barChart.setTouchEnabled(true)   // 设置是否可以触摸
        barChart.setScaleEnabled(true)   // 是否可以缩放
        barChart.setDragEnabled(true)// 是否可以拖拽

        //右侧Y轴
        val  rightAxis = barChart.getAxisRight()
        //是否绘制Y轴的轴线,默认允许绘制true的
        rightAxis.setEnabled(false)
        //底部X轴
        val bottomAxis = barChart.getXAxis()
        bottomAxis.setPosition( XAxis.XAxisPosition.BOTTOM )   //x轴位于底部
        //左侧Y轴
        // 显示坐标轴颜色及其他设置
        val axisLeft = barChart.getAxisLeft()
        axisLeft.setLabelCount(5)
        axisLeft.setTextColor(Color.WHITE)
        axisLeft.setDrawGridLines(false)

        barChart.setPinchZoom(false)//设置X轴和Y轴能否同时缩放,默认是false
        barChart.setBackgroundColor(Color.TRANSPARENT)  //设置背景色为透明
        // 显示横轴颜色及其他设置
        val axis = barChart.getXAxis()
        axis.setTextColor(Color.WHITE)

        barChart.setData(barData)
        // Set after setData because the range is measured against the loaded data; with 24
        // readings, zooming in stops at 9 bars and zooming out stops at 24.
        barChart.setVisibleXRange(9f, usercount.size.toFloat())


        val mLegend = barChart.getLegend() // 设置比例图标示

        mLegend.setEnabled( false )   //是否绘制图例标签,默认为true
        // 动画显示
        barChart.animateY(1000);


    }

}
