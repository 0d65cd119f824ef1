package com.example.dengxiaoqing.hydrologyweather.Dialog

import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import android.content.Intent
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

import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import com.damai.bixin.interfaces.fx
import com.damai.bixin.interfaces.gp
import com.damai.bixin.interfaces.kb
import com.damai.bixin.interfaces.kz
import com.damai.bixin.interfaces.lh
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Model.SiteListModel
import com.example.dengxiaoqing.hydrologyweather.Model.rain24
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.b
import com.github.mikephil.charting.data.c
import com.google.gson.Gson

import io.reactivex.i

import java.io.IOException
import java.text.SimpleDateFormat

import okhttp3.ab

/**
 * Dialog showing one site's name, address, total rainfall and a bar chart of hourly rainfall.
 * siteInfo must be set before the dialog is shown, because onCreateView reads it once.
 */
class siteRainInfoDialog : DialogFragment() {
    var dialogLegendLay: RelativeLayout? = null
    var siteInfo: SiteListModel.OBean? = null
    var rainNumber = ""
    var usercount: MutableList<Float> = ArrayList()
    /**
     * Neither usercounts nor dates feeds the chart. The chart reads only usercount and date, which
     * the response fills.
     */
    val usercounts = lh.a(*arrayOf("0", "0", "0", "0", "0", "0", "0"))
    var date: MutableList<String> = ArrayList()
    val dates = lh.a(*arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日"))
    var zhuxingtu: BarChart? = null
    /**
     * Tallest hourly value seen so far. The left axis top is set from it, so it must be final
     * before showChart runs.
     */
    var maxRain: Float = 0f
    var tvName: TextView? = null
    var addrTv: TextView? = null
    var rainTv: TextView? = null
    var typeTv: TextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Drops the default title bar and makes the window background transparent, so only the
        // inflated layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        val view = inflater.inflate(R.layout.dialog_infochart, container)
        dialogLegendLay = view.findViewById(R.id.dialogLegendLay)
        zhuxingtu = view.findViewById(R.id.chartRain24)
        tvName = view.findViewById(R.id.tvName)
        addrTv = view.findViewById(R.id.addrTv)
        rainTv = view.findViewById(R.id.rainTv)
        typeTv = view.findViewById(R.id.typeTv)
        addrTv?.text = siteInfo?.addr
        // A serverType of 0 or 1 picks a named suffix. Any other value, including a null siteInfo,
        // falls through to the last label.
        if (siteInfo?.serverType == 0) {
            tvName?.text = siteInfo?.siteName + "(气象站)"
        } else if (siteInfo?.serverType == 1) {
            tvName?.text = siteInfo?.siteName + "(水文站)"
        } else {
            tvName?.text = siteInfo?.siteName + "(排水中心站)"
        }
        if ("" != rainNumber) {
        }
        // The chart and the rainfall total are filled in asynchronously after the view is
        // returned.
        getRainAll()
        return view
    }

    fun getRainAll() {
        val service = RetrofitFactory.build().create(HomeApi::class.java)
        service.getSiteHourRain(siteInfo?.site)
                .b(kz.a())
                .a(kb.a())
                .b(object : com.example.dengxiaoqing.hydrologyweather.Base.a() {
                    override fun onComplete() {

                    }


                    override fun onNext(value: Any?) {
                        // The stream emits the raw response body, so this cast fails on any other
                        // type.
                        _onNext(value as ab)
                    }

                    override fun onSubscribe(d: io.reactivex.disposables.b) {
                        super.onSubscribe(d)

                    }

                    fun _onNext(bordResponseBody: ab?) {
                        // bytes() reads the whole body at once, so it can be read only once per
                        // response.
                        val b = bordResponseBody!!.bytes()
                        val bo = String(b, charset = Charsets.UTF_8)
                        // Because of the "||", this test is true for every string, so empty and
                        // "{}" bodies also go on to parsing.
                        if ("" != bo || "{}" != bo) {
                            if ("ERROR_TOKEN_INVALID" == bo) {
                                //过期 重新登录
                                UserUtils.logout()
                                val intent = Intent(activity, LoginActivity::class.java)
                                startActivity(intent)
                            } else if ("ERROR_TOKEN_REFRESH" == bo) {
                                getToten()
                            } else {
                                try {
                                    val model = Gson().fromJson(bo, rain24::class.java)
                                    if (model != null && model.e >= 1 && model.o != null) {
                                        // The result is used only for its hour, so "mm" standing
                                        // in for the month does not change the value.
                                        val sdf = SimpleDateFormat("yyyy-mm-dd HH:mm:ss")//按给定的字符串格式解析字符串
                                        val sdf1 = SimpleDateFormat("HH")//按给定的字符串格式解析字符串
                                        var d = 0.0
                                        for (userBean in model.o) {
                                            // Shifts each reading to the end of its hour, so an
                                            // hour label marks the hour it closes. For example,
                                            // 23:00 becomes "0" and 08:00 becomes "9".
                                            var hour: String? = sdf1.format(sdf.parse(userBean.timeData))
                                            if (hour!!.toInt()+1==24){
                                                hour = "0"
                                            }else{
                                                hour = (hour.toInt() + 1).toString()
                                            }
                                            // date and usercount are appended in step, so index i
                                            // in one matches index i in the other. Nothing clears
                                            // them, so a second call would append onto the first
                                            // set.
                                            date.add(hour)
                                            usercount.add(userBean.ylHour.toFloat())
                                            if (maxRain < userBean.ylHour.toFloat()) {
                                                maxRain = userBean.ylHour.toFloat()
                                            }
                                            d += userBean.ylHour
                                        }
                                        // The total is the plain sum of every hourly value, shown
                                        // to one decimal place.
                                        rainTv?.text = CommonUtils.keepDecimals(d.toString(), 1).toString() + "mm"

                                        getBarDatayuliang(usercount.size, Color.rgb(243, 88, 87))
                                    } else {
                                        CommonUtils.showToast("暂无数据")
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        CommonUtils.dismissLoading()

                    }
                })
    }

    /**
     * Asks for a new token using the stored one. A non-empty reply replaces the stored token. An
     * empty or "{}" reply clears the user state and sends the user to login.
     */
    fun getToten() {
        val service = RetrofitFactory.build().create(HomeApi::class.java)
        service.refreshToken(SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN"))
                .b(kz.a())
                .a(kb.a())
                .b(object : i<Any> {
                    fun _onNext(token: String) {
                        try {
                            if ("" != token && "{}" != token) {
                                SpUtils.put(MyAppliction.AppContext, "USERTABLE", "TOKEN", token)
                            } else {
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                                UserUtils.logout()
                                val intent = Intent(context, LoginActivity::class.java)
                                startActivity(intent)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }

                    override fun onSubscribe(d: io.reactivex.disposables.b) {
                    }

                    override fun onNext(t: Any) {
                        _onNext(t as String)
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }


    /**
     * Builds one bar per hour, indexed 0..n-1, and lays them out in the order they arrived. The
     * x-axis maps each index back to its hour label.
     */
    private fun getBarDatayuliang(count: Int, color1: Int) {
        // Every bar gets the same colour. count must equal usercount.size, or colors[i] would go
        // past the end of the array.
        val colors = IntArray(count)
        val label = ArrayList<String>()
        val entries = ArrayList<c>()
        for (i in usercount.indices) {
            label.add(date[i])
            entries.add(c(i.toFloat(), usercount[i]))
        }
        for (i in label.indices) {
            colors[i] = color1
        }
        val barDataSet = b(entries, "")
        val aBarData = com.github.mikephil.charting.data.a(barDataSet)
        val firstColor = android.support.v4.content.b.getColor(MyAppliction.AppContext, R.color.wholeColor)
        val endColor = android.support.v4.content.b.getColor(MyAppliction.AppContext, R.color.limegreen)
        val gradientColors = ArrayList<gp>()
        gradientColors.add(gp(firstColor, endColor))
        barDataSet.a(gradientColors)
        val xy = b(entries, "24小时降雨量记录")
        xy.a(true)
        xy.a(object : fx() {
            override fun a(value: Float): String {
                return CommonUtils.keepDecimals(value.toString(), 1).toString()
            }
        })
        aBarData.a(object : fx() {
            override fun a(value: Float): String {
                return try {
                    CommonUtils.keepDecimals(value.toString(), 1).toString()
                } catch (e: Exception) {
                    ""
                }

            }
        })
        zhuxingtu?.xAxis?.a(object : fx() {
            override fun a(value: Float): String {
                return try {
                    // An index outside label returns an empty label instead of throwing, for
                    // example on padding positions at the chart edges.
                    label[value.toInt()]
                } catch (e: Exception) {
                    ""
                }

            }
        })
        val arrayList2 = ArrayList<Any>()
        arrayList2.add(xy)
        showChart(zhuxingtu!!, aBarData)
    }

    private fun showChart(barChart: BarChart, barData: com.github.mikephil.charting.data.a) {
        barChart.axisLeft.c(0f)// 强制设置最小值
        barChart.axisLeft.f = 0f
        // Leaves 5 mm of headroom above the tallest bar. For example, a peak of 12.3 gives an axis
        // from 0 to 17.3.
        barChart.axisLeft.e = maxRain + 5// 强制设置最大值
        barChart.axisLeft.b(maxRain + 5f)
        barChart.setDrawBorders(false) //是否显示图表的边框
        barChart.description.a("")// 不显示描述文字
        barChart.setDrawGridBackground(false)// 是否显示表格颜色
        barChart.setGridBackgroundColor(Color.TRANSPARENT)// 表格的的颜色
        barChart.setTouchEnabled(true)// 设置是否可以触摸
        barChart.setScaleEnabled(true)// 设置是否可以缩放
        barChart.setDragEnabled(true)//是否可以拖拽
        barChart.axisRight.b(false)
        barChart.xAxis.a(XAxis.XAxisPosition.BOTTOM)// 让x轴在下面
        barChart.xAxis.a(9) // 设置显示九个坐标轴
        barChart.axisLeft.a(5)// 设置左边Y轴显示平均线个数
        barChart.axisLeft.c(Color.WHITE)
        barChart.axisLeft.a(object : fx() {
            override fun a(value: Float): String {
                return CommonUtils.keepDecimals(value.toString(), 1).toString()
            }
        })
        barChart.setPinchZoom(false)
        barChart.setBackgroundColor(Color.TRANSPARENT)// 设置背景颜色
        barChart.xAxis.c(Color.WHITE)//设置x轴字体颜色
        barChart.data = barData// 设置数据
        // At most 9 bars are visible at once. Longer series scroll, which is why drag is enabled.
        barChart.setVisibleXRangeMaximum(9f)//设置x轴
        val ll = barChart.legend//比例标识
        ll.b(false)

        // Moves the view to the last entry, so the most recent hours are on screen first.
        barChart.a(date.size.toFloat())
        barChart.a(1000)

    }

}
