/*
 * Shows the signed-in user's statistics: each time the screen resumes it fetches them over
 * Retrofit and RxJava, fills four text views with totals and plots seven daily counts as a bar
 * chart. The raw response body is checked for two token strings first. An invalid token logs the
 * user out and opens the login screen. A refresh request runs getToten, which stores the new token
 * and calls onResume to fetch again. A good response fills the shared date, usercount and
 * maxNumber fields, which getBarDatayuliang and showChart then read, so those fields must be set
 * before the chart is built.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.bumptech.glide.Glide
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.model.GradientColor
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import com.example.dengxiaoqing.hydrologyweather.Model.UserStatistic
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.damai.bixin.interfaces.HomeApi
import com.damai.bixin.interfaces.RetrofitFactory
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_usercount.*

import okhttp3.ResponseBody

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date

/** 用户统计  */

class Activity_UserCount : BaseActivity() {
    /**
     * Daily counts as strings, in the order the server's near7DayData lists them; a new list is
     * created on each successful fetch.
     */
    var usercount: MutableList<String> = mutableListOf()
    /**
     * Seven zeros whose size also fixes how many days the fetch loop reads; assigned to usercount
     * when the server reports e other than 1.
     */
    val usercounts = mutableListOf("0", "0", "0", "0", "0", "0", "0")
    var date: MutableList<String> = mutableListOf()
    /**
     * Seven fallback x labels, one per entry of usercounts, assigned to date when the response's e
     * is not 1.
     */
    val dates = mutableListOf("\u5468\u4e00", "\u5468\u4e8c", "\u5468\u4e09", "\u5468\u56db", "\u5468\u4e94", "\u5468\u516d", "\u5468\u65e5")
    /**
     * Largest daily count from the last successful fetch; showChart sets the left axis top to this
     * value plus 5.
     */
    var maxNumber: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usercount)
        initView()

    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads the data whenever the screen returns, and
        // getToten relies on this by calling onResume after saving a new token.
        userStatisticsNet()
    }

    override fun onClick(v: View) {

    }

    fun initView() {
        initTitleView()

        setLeftButton("\u8fd4\u56de")


        setMyRightClickInter(object : BaseActivity.OnRightClickListener {
            override fun onRightClick(flag: Int) {
                // Only the left button's flag closes the screen; any other flag is ignored.
                if (flag == LEFT_BTN_FLAG) {
                    finish()
                }
            }
        })
        ImmersionBar.with(this).keyboardEnable(true).statusBarView(R.id.top).init()
        setTitle("\u7528\u6237\u7edf\u8ba1")
        // A failing image load is caught and printed, so the screen still opens without its
        // background.
        try {
            Glide.with(this).load(R.drawable.img_weather_detail).placeholder(R.drawable.img_weather_detail)
                    .error(R.drawable.img_weather_detail).into(img_countBg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /** 获取用户统计  */
    fun userStatisticsNet() {
        CommonUtils.showLoading(this, "\u6b63\u5728\u67e5\u8be2", fragmentManager)
        RetrofitFactory.build().create(HomeApi::class.java)
                .getUserStatistics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ResponseBody>(){
                    override fun onNext(str: ResponseBody) {
                        super.onNext(str)
                        CommonUtils.dismissLoading()
                        // bytes() reads the whole body at once, and the body cannot be read again
                        // afterwards.
                        val bytes = str.bytes()
                        val string = String(bytes, Charsets.UTF_8)
                        // An empty or "{}" body leaves the screen unchanged; the loading dialog
                        // has already been dismissed above.
                        if ("" != string && "{}" != string) {
                            if ("ERROR_TOKEN_INVALID" == string) {
                                UserUtils.logout()
                                val intent = Intent(this@Activity_UserCount, LoginActivity::class.java)
                                startActivity(intent)
                            } else if ("ERROR_TOKEN_REFRESH" == string) {
                                getToten()
                            } else {
                                // Only bodies that match neither token string are parsed as
                                // UserStatistic JSON.
                                val userStatistic = Gson().fromJson(string, UserStatistic::class.java)
                                if (userStatistic.e == 1) {
                                    leader_list_sumtext.text = userStatistic.o.totalNum.toString()
                                    leader_list_addtext.text = userStatistic.o.addDayNum.toString()
                                    leader_list_sum_mouthtext.text = userStatistic.o.addMonthNum.toString()
                                    tv_huoyue_number.text=userStatistic.o.activityMonthNum.toString()
                                    val startDateFormat = SimpleDateFormat("MM-dd")
                                    val instance = Calendar.getInstance()
                                    instance.time = Date()
                                    // Resetting these on each fetch stops repeated onResume calls
                                    // from stacking entries or keeping an old maximum.
                                    maxNumber = 0
                                    date = ArrayList()
                                    usercount = ArrayList()
                                    for (i in usercounts.indices) {
                                        // The calendar steps back before formatting, so the first
                                        // label is yesterday: on 03-10, i = 0 gives 03-09 and i =
                                        // 6 gives 03-03.
                                        instance.add(Calendar.DAY_OF_MONTH, -1)
                                        val startDateStr = startDateFormat.format(instance.time)

                                        date.add(startDateStr)
                                        // Reads near7DayData by index for as many entries as
                                        // usercounts has, seven.
                                        usercount.add(userStatistic.o.near7DayData.get(i).count.toString())
                                        if (userStatistic.o.near7DayData[i].count > maxNumber) maxNumber = userStatistic.o.near7DayData[i].count
                                    }
                                    // Only date is reversed, so labels run 03-03 to 03-09 while
                                    // usercount keeps the server's order; the chart pairs label i
                                    // with count i.
                                    Collections.reverse(date)

                                    // The chart is built only on this success path, with xvalues
                                    // equal to the seven dates.
                                    getBarDatayuliang(date.size, Color.rgb(243, 88, 87))
                                } else {
                                    // This branch assigns the fallback lists themselves and does
                                    // not call getBarDatayuliang.
                                    date = dates
                                    usercount = usercounts
                                }
                            }
                        }
                    }
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        CommonUtils.dismissLoading()
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                })
    }

    /** 更新token  */
    fun getToten() {
        // The token saved under USERTABLE/TOKEN is sent to refreshToken, and the reply string is
        // taken as the new token.
        RetrofitFactory.build().create(HomeApi::class.java)
                .refreshToken(SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(o: String) {
                        try {
                            if ("" != o && "{}" != o) {

                                SpUtils.put(MyAppliction.AppContext, "USERTABLE",
                                        "TOKEN", o)
                                // Calling onResume directly reruns userStatisticsNet now that the
                                // new token is stored.
                                onResume()


                            } else {
                                // An empty or "{}" refresh reply is treated as an expired login: a
                                // toast, logout and the login screen.
                                CommonUtils.showToast("\u767b\u9646\u4fe1\u606f\u8fc7\u671f,\u8bf7\u91cd\u65b0\u767b\u5f55")

                                UserUtils.logout()
                                val intent = Intent(this@Activity_UserCount, LoginActivity::class.java)
                                startActivity(intent)

                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }

                    // Refresh failures are reported here. The loading dialog was already dismissed
                    // in onNext, so the screen keeps its old data.
                    override fun onError(e: Throwable) {
                        ErrorHandler.handleError(e)

                    }

                    override fun onComplete() {

                    }


                })

    }

    /**
     * 生成柱状图数据并显示
     * @param xvalues 柱子数量
     * @param colorBar 柱子颜色
     */
    private fun getBarDatayuliang(xvalues: Int, colorBar: Int) {
        val colors = IntArray(xvalues)
        val xValues = ArrayList<String>()
        var yValue = ArrayList<BarEntry>()
        // One bar per count, with x as the index 0 to 6 and y as the count string parsed to a
        // float; date must be at least as long as usercount.
        for (i in usercount.indices) {
            xValues.add(date.get(i))
            yValue.add(BarEntry(i.toFloat(), usercount[i].toFloat()))
        }
        //显示的颜色
        for (i in xValues.indices) {
            colors[i] = colorBar
        }

        val barDataSet = BarDataSet(yValue, "\u7528\u6237\u7edf\u8ba1")
        val barData = BarData(barDataSet)

        val startColor = ContextCompat.getColor(this, R.color.wholeColor)
        val endColor = ContextCompat.getColor(this, R.color.limegreen)
        val gradientColors = ArrayList<GradientColor>()
        gradientColors.add(GradientColor(startColor, endColor))
        // The single gradient fills each bar from wholeColor to limegreen.
        barDataSet.setGradientColors(gradientColors)
        val xAxis = zhuxingtu.xAxis
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {

                // The float x value is truncated to an index into the labels, so 2.0 shows the
                // third date.
                return xValues.get(value.toInt())
            }
        })
        barData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {

                // Bar values are formatted with zero decimals through keepDecimals, so a count of
                // 12.0 is labelled 12.
                return CommonUtils.keepDecimals(value.toString(), 0).toString()

            }
        })
        showChart(zhuxingtu, barData)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showChart(barChart: BarChart, barData: BarData) {
        // The minimum and maximum are set both through the setters and the fields; with maxNumber
        // 12 the axis spans 0 to 17, which leaves room above the tallest bar for its value label.
        barChart.axisLeft.setAxisMinimum(0f)
        barChart.axisLeft.mAxisMinimum = 0f
        barChart.axisLeft.mAxisMaximum = maxNumber + 5f
        barChart.axisLeft.setAxisMaximum(maxNumber + 5f)
        barChart.setDrawBorders(false)
        val des = barChart.description
        des.setText("")
        barChart.setDrawGridBackground(false)

        barChart.setGridBackgroundColor(Color.TRANSPARENT)
        //背景颜色
        var rightAxis = barChart.axisRight
        rightAxis.setEnabled(false)
        //不显示右侧坐标轴
        val leftAxis = barChart.axisLeft
        val xAxis = barChart.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        leftAxis.setLabelCount(3)
        //ture则绘制柱状图上的数字
        barChart.setDrawValueAboveBar(true)
        barChart.setDrawGridBackground(false)
        //禁止纵向缩放
        barChart.setScaleYEnabled(false)
        barChart.setDoubleTapToZoomEnabled(false)//禁止双击缩放

        // One x label per bar, so each date label can appear under its bar.
        barChart.xAxis.setLabelCount(usercount.size)

        barChart.axisLeft.setTextColor(Color.WHITE)
        barChart.xAxis.setTextColor(Color.WHITE)
        barChart.setBackgroundColor(Color.TRANSPARENT)
        // The data is set after all styling, and animateY then grows the bars over 1000 ms.
        barChart.setData(barData)
        val xl = barChart.legend//设置标示，就是那个一组y的value的
        xl.setEnabled(false)
        barChart.animateY(1000)
    }
}
