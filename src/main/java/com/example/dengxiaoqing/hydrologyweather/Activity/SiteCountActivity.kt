/*
 * Shows one bar per monitoring site for the total rainfall of a chosen time range, with dashed
 * lines for the average over all sites and over four named sites. On resume, getAllSite loads the
 * site list into siteInfoMap and then calls getSiteRain. getSiteRain caches the rows in tableDate
 * and hands them to initRainChart. initRainChart filters and orders them into the parallel lists
 * usercount and tableTime, getBarDatayuliang computes the averages and bar data, and showChart
 * draws it. The time pickers and the chart-switch dialog start the same chain again with new dates
 * or new site-type flags.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.listener.OnDateSetListener
import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.model.GradientColor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.TimePickerDialog
import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.data.Type
import com.example.dengxiaoqing.hydrologyweather.Dialog.ChartSwitchDialog
import com.example.dengxiaoqing.hydrologyweather.Model.SiteListModel
import com.example.dengxiaoqing.hydrologyweather.Model.siteRainModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import android.support.v4.content.ContextCompat

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap


import kotlinx.android.synthetic.main.activity_count.*

import okhttp3.ResponseBody

import org.json.JSONArray

/**
 * Hosts the rainfall bar chart and receives date picks from both time picker dialogs through
 * OnDateSetListener.
 */
class SiteCountActivity : BaseActivity(), OnDateSetListener {

    override fun onClick(v: View) {
    }

    /**
     * Start time last picked in the begin dialog, in epoch milliseconds; it becomes the lower
     * bound of the end dialog.
     */
    var startMin: Long = 0
    /**
     * Handles a confirmed pick from either dialog: the begin dialog sets the start label, and any
     * other dialog sets the end label and reloads the data.
     */
    override fun onDateSet(timePickerView: TimePickerDialog?, millseconds: Long) {
        // A zero value is treated as no selection and ignored.
        if (0L == millseconds) {
            return
        }
        // Compared by reference, so only the dialog instance currently held in mDialogAllBegin
        // counts as the begin picker.
        if (timePickerView == mDialogAllBegin) {
            startMin = millseconds
            cahrTimeTitleTv?.text = Html.fromHtml("<u>${getDateToString(millseconds)}</u>")

            // Set once the change-time link is used, so from then on each start pick chains
            // straight into the end picker.
            if (changeTimeClickFlage) {
                // Rebuilds both dialogs first, so the end builder starts fresh before its minimum
                // is set.
                initTime()
                // Keeps the end picker from offering a time earlier than the chosen start.
                mDialogAllEnd?.setMinMillis(startMin)
                mDialogAllEnd?.build()?.show(supportFragmentManager, "end")
            }

        } else {
            cahrTimeEndTv?.text = Html.fromHtml("<u>${getDateToString(millseconds)}</u>")
            // The labels hold underlined Spanned text, and their string form drops the markup, so
            // the plain date text is what gets sent as the query range.
            getSiteRain("${cahrTimeTitleTv.text}", "${cahrTimeEndTv.text}")
        }
    }

    /**
     * The seconds field is the literal "00", so a pick at 08:15:42 is formatted as "2020-06-01
     * 08:15:00"-style text with seconds zeroed.
     */
    var sf = SimpleDateFormat("yyyy-MM-dd HH:mm:00")
    fun getDateToString(milSecond: Long): String {
        val date = Date(milSecond)
        return sf.format(date)
    }

    /**
     * The switch listener is attached inside initView before the switch is checked here, so
     * checking it does not trigger the finish-on-uncheck handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_count)
        initView()
        columnarSwitch.isChecked = true
        barChartRain.visibility = View.VISIBLE
        unitTv.visibility = View.VISIBLE
    }

    /**
     * Opens the site-type filter dialog with the current three flags, unless it is already added,
     * which prevents it being shown twice.
     */
    fun switchDialogShow() {
        if (!switchDilog.isAdded) {
            switchDilog.isCancelable = false
            switchDilog.rainCheckedB = RainCheckedB
            switchDilog.weatherCheckedB = weatherCheckedB
            switchDilog.paiShuiCheckedB = PaiShuiCheckedB
            // Only this callback redraws the chart from the cached tableDate, so toggled flags
            // take effect when it fires rather than on each toggle.
            switchDilog.canalClickUnit {
                if (tableDate != null) {
                    initRainChart(tableDate)
                }
            }
            // Each toggle writes back into whichever of the three flags the dialog reports,
            // matched by its own name constants.
            switchDilog.itemClickUnit { statusStr: String, statusBoolean: Boolean ->
                when (statusStr) {
                    switchDilog.paiShuiChecked -> {
                        PaiShuiCheckedB = statusBoolean
                    }
                    switchDilog.rainChecked -> {
                        RainCheckedB = statusBoolean
                    }
                    switchDilog.weatherChecked -> {
                        weatherCheckedB = statusBoolean
                    }
                }
            }
            switchDilog.show(supportFragmentManager, "switchDilog")
        }
    }

    /**
     * Wires all click handlers, sets the initial time range from the launching intent, and
     * prepares the pickers.
     */
    fun initView() {
        siteSettingImg.setOnClickListener {
            switchDialogShow()
        }
        siteSwitchTv.setOnClickListener {
            switchDialogShow()
        }
        initTitleView()
        // Places the status-bar spacing on countTopView and lets the layout adjust when the
        // keyboard is shown.
        ImmersionBar.with(this).keyboardEnable(true).statusBarView(R.id.countTopView).init()
        val backBt: TextView = findViewById(R.id.tv_back) as TextView
        backBt.setOnClickListener(View.OnClickListener {
            finish()
            // After finishing, orientation is forced back to portrait if the chart was shown in
            // another orientation.
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//竖屏
            }
        })
        // Unchecking the columnar switch closes this screen.
        columnarSwitch?.setOnCheckedChangeListener { view, isChecked ->
            if (!isChecked) {
                finish()
            }
        }
        initTime()
        // The initial range comes from the "startTime" and "endTime" extras; these label texts are
        // later sent as the query bounds.
        cahrTimeTitleTv.text = Html.fromHtml("<u>${intent.getStringExtra("startTime")}</u>")
        cahrTimeEndTv.text = Html.fromHtml("<u>${intent.getStringExtra("endTime")}</u>")
        cahrChangeTimeTv.text = Html.fromHtml("<u>改变时间</u>")
        cahrTimeTitleTv.setOnClickListener(TimeTitleClick)
        cahrTimeEndTv.setOnClickListener(TimeEndClick)
        // Starts the two-step begin-then-end selection; the flag makes onDateSet open the end
        // picker after the start is chosen.
        cahrChangeTimeTv?.setOnClickListener {
            changeTimeClickFlage = true
            initTime()
            mDialogAllBegin?.show(supportFragmentManager, "begin")
        }
    }

    /**
     * Same close behaviour as the back button: finish, then restore portrait orientation.
     */
    override fun onBackPressed() {
        finish()
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//竖屏
        }
    }

    private object TimeTitleClick : View.OnClickListener {
        override fun onClick(p0: View?) {

        }
    }

    private object TimeEndClick : View.OnClickListener {
        override fun onClick(p0: View?) {

        }
    }

    /**
     * Runs on every return to the screen and after a token refresh, reloading the site list and
     * then the rainfall data.
     */
    override fun onResume() {
        super.onResume()
        columnarSwitch.isChecked = true
        getAllSite()
    }

    /**
     * Sites keyed by site id; only sites in this map are charted, and their serverType decides
     * filtering and the "(排)" suffix.
     */
    var siteInfoMap = HashMap<String, SiteListModel.OBean>()

    /**
     * Fetches all sites, handles the two token error replies, and on success rebuilds siteInfoMap
     * before requesting rainfall.
     */
    fun getAllSite() {
        RetrofitFactory.build().create(HomeApi::class.java).getAllSite()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable?) {
                        // Registered in the shared subscription collection so onDestroy can clear
                        // it.
                        BaseObserver.subscriptions.add(d!!)
                    }

                    override fun onNext(t: ResponseBody?) {
                        try {
                            val bodyString = t!!.bytes().toString(Charsets.UTF_8)
                            if ("" == bodyString && "{}" == bodyString) {
                                return
                            }
                            // An invalid token logs the user out and sends them to the login
                            // screen.
                            if ("ERROR_TOKEN_INVALID" == bodyString) {
                                UserUtils.logout()
                                val intent = Intent(this@SiteCountActivity, LoginActivity::class.java)
                                startActivity(intent)
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                            } else if ("ERROR_TOKEN_REFRESH" == bodyString) {
                                getToten()
                            } else {

                                val siteListModel: SiteListModel? = Gson().fromJson(bodyString, SiteListModel::class.java)

                                // A value of 1 in e is treated as success; any other value leaves
                                // the old map and chart untouched.
                                if (siteListModel != null && siteListModel.e == 1) {
                                    // A fresh map replaces the old one, so sites dropped by the
                                    // server disappear; duplicate site ids keep the last entry.
                                    siteInfoMap = HashMap()
                                    var siteModel: SiteListModel.OBean
                                    for (i in 0 until siteListModel.o.size) {
                                        siteModel = siteListModel.o[i]
                                        // Only sites whose blank field is "0" are kept.
                                        if (siteModel.blank == "0") {
                                            siteInfoMap.put(siteModel.site, siteModel)
                                        }
                                    }
                                    // Rainfall is requested only after the map is filled, because
                                    // initRainChart drops rows whose site is not in it.
                                    getSiteRain("${cahrTimeTitleTv.text}", "${cahrTimeEndTv.text}")
                                }
                            }
                        } catch (e: Exception) {
                            CommonUtils.showToast("获取数据失败")
                        }
                    }

                    override fun onError(e: Throwable?) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Exchanges the stored token for a new one; an empty or "{}" reply logs out, and any other
     * reply is stored as the new token.
     */
    fun getToten() {
        RetrofitFactory.build().create(HomeApi::class.java).refreshToken(SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {
                BaseObserver.subscriptions.add(d)
            }

            override fun onNext(t: String) {
                try {
                    if ("" == t || "{}" == t) {
                        CommonUtils.showToast("登陆信息过期,请重新登录")
                        UserUtils.logout()
                        val intent = Intent(this@SiteCountActivity, LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        SpUtils.put(MyAppliction.AppContext, "USERTABLE", "TOKEN", t)
                        // Calling onResume directly restarts the site and rainfall requests with
                        // the new token.
                        this@SiteCountActivity.onResume()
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
     * Requests per-site rainfall for the range while a loading dialog shows; the dialog is
     * dismissed on the empty, success and error paths.
     */
    fun getSiteRain(stringTime: String, endTime: String) {
        CommonUtils.showLoading(this, "正在查询降雨量数据", fragmentManager)
        RetrofitFactory.build().create(HomeApi::class.java).getSiteRain(stringTime, endTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable?) {
                        BaseObserver.subscriptions.add(d!!)

                    }

                    override fun onNext(t: ResponseBody?) {
                        try {
                            val bodyString = t!!.bytes().toString(Charsets.UTF_8)
                            // An empty or "{}" reply is treated as no data, and the previous chart
                            // stays as it is.
                            if ("" == bodyString || "{}" == bodyString) {
                                CommonUtils.dismissLoading()
                                return
                            }

                            if ("ERROR_TOKEN_INVALID" == bodyString) {
                                UserUtils.logout()
                                val intent = Intent(this@SiteCountActivity, LoginActivity::class.java)
                                startActivity(intent)
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                            } else if ("ERROR_TOKEN_REFRESH" == bodyString) {
                                getToten()
                            } else {
                                // The body must be a JSON array; each element is converted to a
                                // siteRainModel with Gson one by one.
                                val jsonArray = JSONArray(bodyString)
                                val gson = Gson()
                                val models = mutableListOf<siteRainModel>()
                                for (i in 0 until jsonArray.length()) {
                                    val siteCountModel: siteRainModel = gson.fromJson(jsonArray.get(i).toString(), siteRainModel::class.java)
                                    models.add(siteCountModel)
                                }
                                // Cached so the filter dialog can redraw without another request.
                                tableDate = models
                                initRainChart(tableDate)
                                CommonUtils.dismissLoading()
                            }
                        } catch (e: Exception) {
                            // Parse failures take the same path as network errors: a toast and
                            // dismissing the loading dialog.
                            onError(e)

                        }
                    }

                    override fun onError(e: Throwable?) {
                        CommonUtils.showToast("获取站点降雨量数据失败")
                        CommonUtils.dismissLoading()
                    }

                    override fun onComplete() {
                    }

                })

    }

    /**
     * Clears the subscription collection shared through BaseObserver that every request here was
     * added to.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseObserver.subscriptions.clear()
    }

    /**
     * Rainfall values, kept index-aligned with tableTime; each index becomes one bar.
     */
    private var usercount = mutableListOf<Float>()
    /**
     * Site names per bar, despite its name; parallel to usercount.
     */
    private var tableTime = mutableListOf<String>()
    var switchDilog = ChartSwitchDialog()
    /**
     * Filter flags for serverType 1, 0 and 2 respectively; false hides sites of that type.
     */
    var RainCheckedB = true
    var weatherCheckedB = true
    var PaiShuiCheckedB = false
    /**
     * Largest non-empty rainfall among the charted sites; showChart uses it for the y-axis top.
     */
    var maxRain: Float = 0f
    /**
     * Turns rows into the bar lists, skipping sites missing from siteInfoMap or of a disabled
     * type, and then builds the chart.
     */
    fun initRainChart(modelDate: List<siteRainModel>?) {
        try {
            var siteName = ""
            maxRain = 0f

            usercount.clear()
            tableTime.clear()
            // Old average lines are removed before the lists are rebuilt.
            if (lll != null) {
                barChartRain.axisLeft?.removeLimitLine(lll)
            }
            if (fzxAvg != null) {
                barChartRain.axisLeft?.removeLimitLine(fzxAvg)
            }
            if (modelDate != null) {
                for (i in 0 until modelDate.size) {
                    if (siteInfoMap[modelDate[i].site] != null) {
                        if (!PaiShuiCheckedB && siteInfoMap[modelDate[i].site]?.serverType == 2) {
                            continue
                        }

                        if (!RainCheckedB && siteInfoMap[modelDate[i].site]?.serverType == 1) {
                            continue
                        }

                        if (!weatherCheckedB && siteInfoMap[modelDate[i].site]?.serverType == 0) {
                            continue
                        }
                        siteName = siteInfoMap[modelDate[i].site]!!.siteName
                        // Sites of serverType 2 get the "(排)" suffix, which also keeps them from
                        // matching the four names checked below.
                        if (siteInfoMap[modelDate[i].site]!!.serverType == 2) {
                            siteName += "(排)"
                        }
                        var name = ""
                        for (c in siteName) {
                            if (name == "") {
                                name = c.toString()
                            } else
                                name = name + "\n" + c.toString()
                        }
                        // An empty sumYl counts as 0 and does not affect maxRain.
                        var sumYl = if (modelDate[i].sumYl == "") {
                            "0"
                        } else {
                            if (maxRain < modelDate[i].sumYl.toFloat()) {
                                maxRain = modelDate[i].sumYl.toFloat()
                            }
                            modelDate[i].sumYl
                        }
                        // These four sites are inserted at index 0 of both lists to keep them
                        // aligned, so they appear leftmost in reverse arrival order; for example,
                        // arrivals A, 潞城, B, 东果园 give the order 东果园, 潞城, A, B.
                        if (siteName == "副中心办公区" || siteName == "潞城" || siteName == "东果园" || siteName == "梨园公园") {
                            tableTime.add(0, siteName)
                            usercount.add(0, sumYl.toFloat())
                        } else {
                            tableTime.add(siteName)
                            if (modelDate[i].sumYl == "") {
                                usercount.add(0f)
                            } else
                                usercount.add(modelDate[i].sumYl.toFloat())
                        }
                    }
                }
                // One bar per kept site, with the bar count taken from usercount.
                getBarDatayuliang(usercount.size, Color.parseColor("#009CFF"))
            } else CommonUtils.showToast("获取站点降雨量数据失败")
        } catch (e: Exception) {

        }
    }

    /**
     * Mean rainfall over every row in tableDate whose site is mapped and not serverType 2,
     * regardless of the filter flags.
     */
    var allAvgBar: Float = 0f
    /**
     * Count and sum of rainfall over the four named sites among the charted bars, and their mean;
     * -1.0 marks that none are present.
     */
    var fzxSiteCount: Double = 0.0
    var fzxSiteAvgRain: Double = 0.0
    var fzxSiteCountRain: Double = 0.0


    // 计算全部站点与副中心的平均降水，并生成柱状图数据
    private fun getBarDatayuliang(count: Int, color: Int) {
        try {
            var avg_count = 0
            allAvgBar = 0f
            fzxSiteCount = 0.0
            fzxSiteAvgRain = 0.0
            fzxSiteCountRain = 0.0
            if (tableDate == null) CommonUtils.showToast("获取数据失败")
            else {
                // Uses the unfiltered cached rows; for example, mapped values "10", "" and "5"
                // give (10 + 0 + 5) / 3 = 5.
                for (tdm in tableDate!!) {
                    if (siteInfoMap[tdm.site] != null && siteInfoMap[tdm.site]!!.serverType != 2) {
                        allAvgBar += if (tdm.sumYl == "") 0f else tdm.sumYl.toFloat()
                        avg_count += 1
                    }
                }
                allAvgBar /= avg_count.toFloat()

                val colors = IntArray(count)
                val items = ArrayList<String>()
                val rainEntries = ArrayList<BarEntry>()
                // The x position of each bar is its list index, and the name at that index becomes
                // its axis label.
                for (index in usercount.indices) {
                    val siteName = tableTime.get(index)
                    // Totals the four named sites; for example, 潞城 at 12 and 东果园 at 8 give a sum
                    // of 20 over a count of 2, so the mean is 10.
                    when (siteName) {
                        "副中心办公区" -> {
                            fzxSiteCount += 1
                            fzxSiteCountRain += usercount.get(index)
                        }
                        "潞城" -> {
                            fzxSiteCount += 1
                            fzxSiteCountRain += usercount.get(index)
                        }
                        "东果园" -> {
                            fzxSiteCount += 1
                            fzxSiteCountRain += usercount.get(index)
                        }
                        "梨园公园" -> {
                            fzxSiteCount += 1
                            fzxSiteCountRain += usercount.get(index)
                        }
                    }

                    items.add(siteName)
                    rainEntries.add(
                            BarEntry(
                                    index.toFloat(),
                                    usercount[index]
                            )
                    )
                }

                // With a zero count the division yields NaN, so the -1.0 marker replaces it and
                // showChart draws no red line.
                fzxSiteAvgRain = fzxSiteCountRain / fzxSiteCount
                if (fzxSiteCount==0.0) fzxSiteAvgRain = -1.0

                for (i in items.indices) {
                    colors[i] = color
                }
                val barDataSet = BarDataSet(rainEntries, "")
                val data = BarData(barDataSet)
                val color1 = ContextCompat.getColor(this@SiteCountActivity, R.color.wholeColor)
                val color2 = ContextCompat.getColor(this@SiteCountActivity, R.color.limegreen)
                val gradientColors = ArrayList<GradientColor>()
                gradientColors.add(GradientColor(color1, color2))
                // Bars are drawn with a gradient from wholeColor to limegreen.
                barDataSet.setGradientColors(gradientColors)
                // Bar value labels are shown with one decimal place.
                data.setValueFormatter(RainLabelFormatter())
                barChartRain.xAxis.setValueFormatter(SiteNameFormatter(items))
                showChart(barChartRain, data) //设置显示

            }
        } catch (e: Exception) {

        }
    }

    /**
     * Formats each bar's value to one decimal place through CommonUtils.keepDecimals, or shows
     * nothing if that throws.
     */
    private class RainLabelFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return try {
                CommonUtils.keepDecimals(value.toString(), 1).toString()
            } catch (e: Exception) {
                ""
            }
        }
    }

    /**
     * Maps an x-axis position to the site name at that index; the float is truncated, so 2.7 reads
     * index 2, and positions outside the list give an empty label.
     */
    private class SiteNameFormatter(private val xValues: ArrayList<String>) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            try {
                return xValues[value.toInt()]
            } catch (e: Exception) {
                return ""
            }
        }
    }

    /**
     * Begin picker, already built; rebuilt by initTime.
     */
    var mDialogAllBegin: TimePickerDialog? = null
    /**
     * End picker, kept as a builder so onDateSet can set its minimum before building and showing
     * it.
     */
    var mDialogAllEnd: TimePickerDialog.Builder? = null
    /**
     * Stays true once the change-time link is used; nothing shown here resets it.
     */
    var changeTimeClickFlage = false
    /**
     * Last rainfall rows from the server; null until the first successful load.
     */
    var tableDate: List<siteRainModel>? = null
    /**
     * Red line for the average of the four named sites, and blue line for the average of all
     * sites; both are kept so they can be removed before redrawing.
     */
    var fzxAvg: LimitLine? = null
    var lll: LimitLine? = null
    /**
     * Creates both pickers for year-to-minute selection, each capped at and starting from the
     * current time.
     */
    fun initTime() {
        mDialogAllBegin = TimePickerDialog.Builder()
                .setCallback(this)
                .setCancelText("取消")
                .setSureText("确定")
                .setTitle("开始时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMaxMillis(System.currentTimeMillis())
                .setCurrentMillis(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.royalblue))
                .setType(Type.ALL)
                .setNormalTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.timetimepicker_default_text_color))
                .setSelectedTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.mediumblue))
                .setTextSize(12)
                .build()

        mDialogAllEnd = TimePickerDialog.Builder()
                .setCallback(this)
                .setCancelText("取消")
                .setSureText("确定")
                .setTitle("结束时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMaxMillis(System.currentTimeMillis())
                .setCurrentMillis(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.royalblue))
                .setType(Type.ALL)
                .setNormalTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.timetimepicker_default_text_color))
                .setSelectedTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.mediumblue))
                .setTextSize(12)
    }

    /**
     * Sets up axes, interaction, limit lines and labels, then assigns the data and animates it in;
     * any exception leaves the chart as it was.
     */
    private fun showChart(barChart: BarChart, barData: BarData) {
        try {
            barChart.axisLeft?.setAxisMinimum(0f)
            barChart.axisLeft.mAxisMinimum = 0f
            // The y-axis runs from 0 to 5 above the highest value; for example, a maximum of 23.4
            // gives a top of 28.4.
            barChart.axisLeft.mAxisMaximum = maxRain + 5

            barChart.axisLeft?.setAxisMaximum(maxRain + 5)

            barChart.setDrawBorders(false)
            val description = barChart.description
            description.setText("")
            barChart.setDrawGridBackground(false) //是否显示表格颜色
            barChart.setGridBackgroundColor(Color.TRANSPARENT) // 表格的的颜色，在这里是是给颜色设置一个透明度 //触摸
            barChart.setTouchEnabled(true) // 设置是否可以触摸
            barChart.setDoubleTapToZoomEnabled(true)
            barChart.axisRight?.setEnabled(false) //去除右侧y轴及刻度

            barChart.xAxis?.setPosition(XAxis.XAxisPosition.BOTTOM)
            barChart.setDrawValueAboveBar(true)
            barChart.setDrawGridBackground(false)
            barChart.setScaleYEnabled(false)
            // Turned off here and on again further down, so double-tap zoom ends up enabled.
            barChart.setDoubleTapToZoomEnabled(false)
            // Removed again before the new lines are created, so each redraw shows one line of
            // each kind.
            if (lll != null)
                barChart.axisLeft.removeLimitLine(lll)
            if (fzxAvg != null)
                barChart.axisLeft.removeLimitLine(fzxAvg)
            // Both the line position and its label use the mean rounded to one decimal place.
            lll = LimitLine(CommonUtils.keepDecimals(allAvgBar.toString(), 1).toFloat(), "全部站点平均降水" + CommonUtils.keepDecimals(allAvgBar.toString(), 1))
            lll?.setLineColor(Color.BLUE)//设置线的颜色
            lll?.setLineWidth(2f)//线的宽度
            lll?.setTextColor(Color.BLUE)//字的颜色
            lll?.setTextSize(10f)//字体大小
            lll?.enableDashedLine(10f, 5f, 0F)
            barChart.axisLeft?.addLimitLine(lll)
            // Skipped when no named site is charted, which is marked by -1.0.
            if (fzxSiteAvgRain != -1.0) {
                fzxAvg = LimitLine(CommonUtils.keepDecimals(fzxSiteAvgRain.toString(), 1).toFloat(), "副中心平均降水" + CommonUtils.keepDecimals(fzxSiteAvgRain.toString(), 1)+"                         ")
                fzxAvg?.setLineColor(Color.RED)//设置线的颜色
                fzxAvg?.setLineWidth(2f)//线的宽度
                fzxAvg?.setTextColor(Color.RED)//字的颜色
                fzxAvg?.setTextSize(10f)//字体大小
                fzxAvg?.enableDashedLine(10f, 5f, 0F)
                barChart.axisLeft?.addLimitLine(fzxAvg)
            }
            barChart.xAxis?.setDrawGridLines(false)
            barChart.axisLeft?.setTextColor(Color.WHITE)
            barChart.xAxis?.setTextColor(Color.WHITE)
            // One label per bar with a step of 1, so each integer position shows its site name;
            // rotated 90 degrees so the labels fit.
            barChart.xAxis?.setLabelCount(usercount.size)
            barChart.xAxis?.setGranularity(1f)
            barChart.setDoubleTapToZoomEnabled(true)
            barChart.xAxis?.setLabelRotationAngle(90f)
            barChart.setPinchZoom(true)
            barChart.setBackgroundColor(Color.TRANSPARENT) // 透明
            // These override the white text colours set above, so the axis text ends up black.
            barChart.axisLeft.setTextColor(ContextCompat.getColor(this, R.color.black))
            barChart.xAxis.setTextColor(ContextCompat.getColor(this, R.color.black))

            barChart.data = barData
            val legend = barChart.legend
            legend.setEnabled(false)
            // Bars grow upward over 1000 ms.
            barChart.animateY(1000)
            barChart.invalidate()
        } catch (e: Exception) {

        }
    }

}
