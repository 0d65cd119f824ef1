/*
 * Shows a borderless dialog for one site: it fills the name and address labels from siteInfo,
 * fetches that site's hourly rain records and draws them as a bar chart. getRainAll decodes the
 * reply as UTF-8 text. Token-error strings lead to logout or a token refresh through getToten. Any
 * other reply is parsed with Gson into rain24, whose records feed the parallel lists date and
 * usercount, the running maximum maxRain and a total shown in rainTv. getBarDatayuliang turns
 * those lists into bar entries and axis labels, and showChart styles the chart using maxRain. The
 * caller must set siteInfo before the view is created, because onCreateView reads it and the
 * request sends siteInfo?.site.
 */
package com.example.dengxiaoqing.hydrologyweather.Dialog

import android.support.v4.content.ContextCompat
import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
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
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.model.GradientColor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Model.SiteListModel
import com.example.dengxiaoqing.hydrologyweather.Model.rain24
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.gson.Gson

import io.reactivex.Observer

import java.io.IOException
import java.text.SimpleDateFormat

import okhttp3.ResponseBody

class siteRainInfoDialog : DialogFragment() {
    var dialogLegendLay: RelativeLayout? = null
    /**
     * Set by the caller before showing: serverType picks the title suffix and site is the key sent
     * with the rain request.
     */
    var siteInfo: SiteListModel.OBean? = null
    var rainNumber = ""
    /**
     * One rain value per record, in reply order; index i matches date[i] and becomes the bar at x
     * = i.
     */
    var usercount: MutableList<Float> = ArrayList()
    val usercounts = mutableListOf(*arrayOf("0", "0", "0", "0", "0", "0", "0"))
    /**
     * Hour labels, kept index-aligned with usercount; read by the x-axis formatter, and its size
     * sets where the chart scrolls to.
     */
    var date: MutableList<String> = ArrayList()
    val dates = mutableListOf(*arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日"))
    var zhuxingtu: BarChart? = null
    /**
     * Largest hourly value seen, starting at 0; showChart puts the y-axis top 5 above it, so with
     * all-zero data the axis spans 0 to 5.
     */
    var maxRain: Float = 0f
    var tvName: TextView? = null
    var addrTv: TextView? = null
    var rainTv: TextView? = null
    var typeTv: TextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removing the title and setting a transparent background lets the layout's own shape show
        // instead of the default dialog frame.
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
        // serverType 0 adds the weather-station suffix and 1 the hydrology-station suffix; any
        // other value, including a null siteInfo, falls to the drainage-centre suffix.
        if (siteInfo?.serverType == 0) {
            tvName?.text = siteInfo?.siteName + "(气象站)"
        } else if (siteInfo?.serverType == 1) {
            tvName?.text = siteInfo?.siteName + "(水文站)"
        } else {
            tvName?.text = siteInfo?.siteName + "(排水中心站)"
        }
        if ("" != rainNumber) {
        }
        // A new request is sent every time the view is created.
        getRainAll()
        return view
    }

    /** The dialog's requests, cancelled when it is destroyed so that no reply reaches it after. */
    private val requests = CompositeDisposable()

    override fun onDestroy() {
        // clear() disposes every subscription added so far but keeps the container usable, so
        // later requests can still be added.
        requests.clear()
        super.onDestroy()
    }

    fun getRainAll() {
        val service = RetrofitFactory.build().create(HomeApi::class.java)
        // Work runs on the io scheduler and results arrive on the main thread, so _onNext can
        // update views directly.
        service.getSiteHourRain(siteInfo?.site)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any?>() {
                    override fun onComplete() {

                    }


                    override fun onNext(value: Any?) {
                        // The reply is cast to ResponseBody, and any other type throws inside
                        // onNext.
                        _onNext(value as ResponseBody)
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Registering the subscription lets onDestroy cancel a reply that is still
                        // pending.
                        requests.add(d)

                    }

                    fun _onNext(responseBody: ResponseBody?) {
                        // bytes() reads the whole body into memory, and the !! throws if the body
                        // is null.
                        val b = responseBody!!.bytes()
                        val bo = String(b, charset = Charsets.UTF_8)
                        if ("" != bo || "{}" != bo) {
                            // The token strings are matched against the entire body text, not
                            // parsed as JSON.
                            if ("ERROR_TOKEN_INVALID" == bo) {
                                //过期 重新登录
                                UserUtils.logout()
                                val intent = Intent(activity, LoginActivity::class.java)
                                startActivity(intent)
                            } else if ("ERROR_TOKEN_REFRESH" == bo) {
                                // Only the token is refreshed here; the rain request is not sent
                                // again afterwards.
                                getToten()
                            } else {
                                try {
                                    val model = Gson().fromJson(bo, rain24::class.java)
                                    // The chart is drawn only when the parsed model is non-null, e
                                    // is at least 1 and o is present; otherwise a "no data" toast
                                    // is shown.
                                    if (model != null && model.e >= 1 && model.o != null) {
                                        val sdf = SimpleDateFormat("yyyy-mm-dd HH:mm:ss")//按给定的字符串格式解析字符串
                                        val sdf1 = SimpleDateFormat("HH")//按给定的字符串格式解析字符串
                                        var d = 0.0
                                        for (userBean in model.o) {
                                            // Each record's hour field is shifted forward by one
                                            // and 24 wraps to 0. For example, a time in hour 8 is
                                            // labelled "9", and one in hour 23 is labelled "0".
                                            var hour: String? = sdf1.format(sdf.parse(userBean.timeData))
                                            if (hour!!.toInt()+1==24){
                                                hour = "0"
                                            }else{
                                                hour = (hour.toInt() + 1).toString()
                                            }
                                            date.add(hour)
                                            usercount.add(userBean.ylHour.toFloat())
                                            if (maxRain < userBean.ylHour.toFloat()) {
                                                maxRain = userBean.ylHour.toFloat()
                                            }
                                            // The total is kept as a Double and shown rounded to
                                            // one decimal with "mm".
                                            d += userBean.ylHour
                                        }
                                        rainTv?.text = CommonUtils.keepDecimals(d.toString(), 1).toString() + "mm"

                                        // count is the number of values collected so far, and it
                                        // sizes the colour array.
                                        getBarDatayuliang(usercount.size, Color.rgb(243, 88, 87))
                                    } else {
                                        CommonUtils.showToast("暂无数据")
                                    }
                                } catch (e: Exception) {
                                    // Parse, date-format and number errors all end in the same "no
                                    // data" toast.
                                    CommonUtils.showToast("暂无数据")
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The loading indicator is dismissed after BaseObserver's own error
                        // handling.
                        CommonUtils.dismissLoading()

                    }
                })
    }

    fun getToten() {
        val service = RetrofitFactory.build().create(HomeApi::class.java)
        // Sends the token stored under "USERTABLE"/"TOKEN" and expects the refreshed token back as
        // plain text.
        service.refreshToken(SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    fun _onNext(token: String) {
                        try {
                            // A non-empty reply that is not "{}" overwrites the stored token;
                            // anything else logs the user out and opens the login screen.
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

                    override fun onSubscribe(d: Disposable) {
                        // A plain Observer has no base handling to call, so the subscription is
                        // only added for cancellation in onDestroy.
                        requests.add(d)
                    }

                    override fun onNext(t: Any) {
                        _onNext(t as String)
                    }

                    override fun onError(e: Throwable) {
                        // Network and conversion errors are passed to ErrorHandler, and the stored
                        // token is left unchanged.
                        ErrorHandler.handleError(e)

                    }

                    override fun onComplete() {

                    }
                })
    }


    private fun getBarDatayuliang(count: Int, color1: Int) {
        val colors = IntArray(count)
        val label = ArrayList<String>()
        val entries = ArrayList<BarEntry>()
        // Bar x is the index i and y is usercount[i]. label[i] copies date[i], which works because
        // both lists grow together.
        for (i in usercount.indices) {
            label.add(date[i])
            entries.add(BarEntry(i.toFloat(), usercount[i]))
        }
        for (i in label.indices) {
            colors[i] = color1
        }
        val barDataSet = BarDataSet(entries, "")
        val aBarData = com.github.mikephil.charting.data.BarData(barDataSet)
        // A gradient from wholeColor to limegreen is applied to the data set that is actually
        // shown.
        val firstColor = ContextCompat.getColor(MyAppliction.AppContext, R.color.wholeColor)
        val endColor = ContextCompat.getColor(MyAppliction.AppContext, R.color.limegreen)
        val gradientColors = ArrayList<GradientColor>()
        gradientColors.add(GradientColor(firstColor, endColor))
        barDataSet.setGradientColors(gradientColors)
        val xy = BarDataSet(entries, "24小时降雨量记录")
        xy.setDrawValues(true)
        xy.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return CommonUtils.keepDecimals(value.toString(), 1).toString()
            }
        })
        // Values drawn above the bars are rounded to one decimal, and a formatting failure shows
        // nothing instead of throwing.
        aBarData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return try {
                    CommonUtils.keepDecimals(value.toString(), 1).toString()
                } catch (e: Exception) {
                    ""
                }

            }
        })
        // Axis positions are entry indices, so toInt maps them back to an hour label; positions
        // outside the list show an empty string.
        zhuxingtu?.xAxis?.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return try {
                    label[value.toInt()]
                } catch (e: Exception) {
                    ""
                }

            }
        })
        val arrayList2 = ArrayList<Any>()
        arrayList2.add(xy)
        // The !! assumes the layout contains chartRain24.
        showChart(zhuxingtu!!, aBarData)
    }

    private fun showChart(barChart: BarChart, barData: com.github.mikephil.charting.data.BarData) {
        // Fixing both ends turns off the library's automatic y-axis range. For example, maxRain
        // 12.3 gives a 0 to 17.3 axis.
        barChart.axisLeft.setAxisMinimum(0f)// 强制设置最小值
        barChart.axisLeft.mAxisMinimum = 0f
        barChart.axisLeft.mAxisMaximum = maxRain + 5// 强制设置最大值
        barChart.axisLeft.setAxisMaximum(maxRain + 5f)
        barChart.setDrawBorders(false) //是否显示图表的边框
        barChart.description.setText("")// 不显示描述文字
        barChart.setDrawGridBackground(false)// 是否显示表格颜色
        barChart.setGridBackgroundColor(Color.TRANSPARENT)// 表格的的颜色
        barChart.setTouchEnabled(true)// 设置是否可以触摸
        barChart.setScaleEnabled(true)// 设置是否可以缩放
        barChart.setDragEnabled(true)//是否可以拖拽
        barChart.axisRight.setEnabled(false)
        barChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)// 让x轴在下面
        // Together with the nine-unit visible range below, this shows at most nine hourly bars at
        // a time.
        barChart.xAxis.setLabelCount(9) // 设置显示九个坐标轴
        barChart.axisLeft.setLabelCount(5)// 设置左边Y轴显示平均线个数
        barChart.axisLeft.setTextColor(Color.WHITE)
        barChart.axisLeft.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return CommonUtils.keepDecimals(value.toString(), 1).toString()
            }
        })
        barChart.setPinchZoom(false)
        barChart.setBackgroundColor(Color.TRANSPARENT)// 设置背景颜色
        barChart.xAxis.setTextColor(Color.WHITE)//设置x轴字体颜色
        barChart.data = barData// 设置数据
        // The library applies the visible range relative to the current data, so this call comes
        // after the data is set.
        barChart.setVisibleXRangeMaximum(9f)//设置x轴
        val ll = barChart.legend//比例标识
        ll.setEnabled(false)

        // Scrolling to date.size brings the last entries into view. For example, with 24 records
        // the final nine hours are shown, and earlier hours are reached by dragging.
        barChart.moveViewToX(date.size.toFloat())
        barChart.animateY(1000)

    }

}
