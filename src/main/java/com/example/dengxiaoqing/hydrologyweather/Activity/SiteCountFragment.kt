/*
 * Shows rainfall statistics for a set of stations over a chosen time window. getAllSite loads the
 * station list into two maps and a quoted site list, then chains into getSiteRain, which loads
 * per-site rain sums, computes district counts, averages and maxima, and narrows the rows by the
 * station-type selector into tableDate. The table is rebuilt by posotionClick, siteClick or
 * rainClick. Each groups rows by the direction field and appends one average row per non-empty
 * group, plus an overall average row. Two getRainStrongMax requests fill the hourly intensity
 * labels, and a token-refresh reply from any request calls getToten. Most state sits in mutable
 * fields that these network callbacks and click handlers share, and all of them run on the main
 * thread.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.listener.OnDateSetListener
import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Adapter.SiteFragmentAdapter
import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.TimePickerDialog
import com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.data.Type
import com.example.dengxiaoqing.hydrologyweather.Model.RainStrongMaxModel
import com.example.dengxiaoqing.hydrologyweather.Model.SiteListModel
import com.example.dengxiaoqing.hydrologyweather.Model.siteRainModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.Gson
import com.suke.widget.SwitchButton

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.text.Collator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TreeMap

import okhttp3.ResponseBody

import org.json.JSONArray

/**
 * Serves as the OnDateSetListener for both time pickers, so onDateSet has to tell the two dialogs
 * apart by comparing the dialog reference with mDialogAllBegin.
 */
class SiteCountFragment : Fragment(), OnDateSetListener {
    /**
     * Epoch milliseconds of the last picked start time. It stays 0 until the user picks a start,
     * and it is passed to the end picker as its minimum each time that picker is built.
     */
    var startMin: Long = 0
    var mDialogAllBegin: TimePickerDialog? = null
    var mDialogAllEnd: TimePickerDialog.Builder? = null
    /**
     * Chart inputs filled only by initRainChart, which appends one name and one sum per row and
     * raises maxRain whenever a larger sum appears.
     */
    var maxRain = 0f
    var usercount: MutableList<Float> = ArrayList()
    var tableTime: MutableList<String> = ArrayList()
    /**
     * Shared by getDateToString. The seconds field is the literal 00, so a pick at 08:05:47 is
     * shown as 08:05:00 on that day. These strings are later sent unchanged as the query window.
     */
    var sf = SimpleDateFormat("yyyy-MM-dd HH:mm:00")
    var baseActivity_Title: TextView? = null
    var tv_back: TextView? = null
    /**
     * Holds the rows of the last getSiteRain response that passed the blank check, before the
     * station-type filter narrows them into tableDate.
     */
    var allSiteDate: List<siteRainModel>? = null
    /**
     * Mirrors the last user-visible hint. While it is false, loading dialogs and failure toasts
     * are skipped, so queries started in the background run without any on-screen feedback.
     */
    var isVisibleTr = false
    /**
     * Holds the stations that pass the current type or town filter, keyed by site code, plus
     * pseudo entries for the average rows. The table adapter receives this map, and rows whose
     * site is absent from it are dropped before display.
     */
    var siteInfoMap: HashMap<String, SiteListModel.OBean> = HashMap()
    /**
     * Holds every station from getAllSite, unfiltered and keyed by site code. All lookups of
     * direction, address, name, blank and server type go through this map, so a row whose site is
     * missing from it cannot be grouped or counted.
     */
    var allSiteInfoMap: HashMap<String, SiteListModel.OBean> = HashMap()

    /**
     * A zero time is ignored. initTime rebuilds mDialogAllBegin before each show, so the dialog on
     * screen is always the current reference, and any other dialog is treated as the end picker.
     * Only a start pick updates startMin. Picking times never queries by itself; the search card
     * does.
     */
    override fun onDateSet(dialog: TimePickerDialog?, startMin: Long) {
        if (0L != startMin) {
            if (dialog == mDialogAllBegin) {
                this.startMin = startMin
                countTvStartTime?.text = getDateToString(startMin)
            } else {
                countTvEndTime?.text = getDateToString(startMin)
            }
        }
    }

    /**
     * Formats with the shared sf, so the result always ends in :00 seconds and uses the device's
     * default time zone.
     */
    fun getDateToString(time: Long): String {
        val d = Date(time)
        val t = sf.format(d)
        return t
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The order of these calls matters. Views are bound first, then the pickers are built,
        // then the listeners are wired and the default 24-hour window is written into the time
        // fields. Only then does getAllSite run, because the getSiteRain it chains into reads its
        // window from those text fields.
        val view = inflater.inflate(R.layout.fragment_count, container, false)
        initView(view)
        initTime()
        initView()
        getAllSite()
        return view
    }

    var fzxAvgTv: TextView? = null
    var countSelectCard: CardView? = null
    var countTvStartTime: TextView? = null
    var countTvEndTime: TextView? = null
    var countTopLay: RelativeLayout? = null
    /**
     * Binds every view field from the inflated layout. It must run before any other method,
     * because the rest of the class reaches views only through these nullable fields, and a ?.
     * call on a still-null field is simply skipped.
     */
    fun initView(v: View) {
        fzxAvgTv = v.findViewById(R.id.fzxAvgTv)
        baseActivity_Title = v.findViewById(R.id.baseActivity_Title)
        tv_back = v.findViewById(R.id.tv_back)
        countSelectCard = v.findViewById(R.id.countSelectCard) as CardView?
        countTvStartTime = v.findViewById(R.id.countTvStartTime)
        countTvEndTime = v.findViewById(R.id.countTvEndTime)
        countTopLay = v.findViewById(R.id.countTopLay)
        cahrTimeTitleTv = v.findViewById(R.id.cahrTimeTitleTv)
        columnarSwitch = v.findViewById(R.id.columnarSwitch)
        rainDataLay = v.findViewById(R.id.rainDataLay)
        chartMain = v.findViewById(R.id.chartMain)
        barChartRain = v.findViewById(R.id.barChartRain)
        timeendLay = v.findViewById(R.id.timeendLay)
        unitTv = v.findViewById(R.id.unitTv)
        topPositionLay = v.findViewById(R.id.topPositionLay)
        topPositionTv = v.findViewById(R.id.topPositionTv)
        topSiteLay = v.findViewById(R.id.topSiteLay)
        topSiteTv = v.findViewById(R.id.topSiteTv)
        topRainLay = v.findViewById(R.id.topRainLay)
        topRainTv = v.findViewById(R.id.topRainTv)
        posotionSortImg = v.findViewById(R.id.posotionSortImg)
        siteSortImg = v.findViewById(R.id.siteSortImg)
        rainSortImg = v.findViewById(R.id.rainSortImg)
        rainDataView = v.findViewById(R.id.rainDataView)
        townSpinner = v.findViewById(R.id.townSpinner)
        allCountTv = v.findViewById(R.id.allCountTv)
        allCountMaxTv = v.findViewById(R.id.allCountMaxTv)
        countFragmentScroll = v.findViewById<NestedScrollView>(R.id.countFragmentScroll)
        countFragmentScroll?.setBackgroundColor(
            ContextCompat.getColor(
                MyAppliction.AppContext, R.color.white
            )
        )
        allSiteAvgTv = v.findViewById(R.id.allSiteAvgTv)
        xzView = v.findViewById<View>(R.id.xzView)
        xzLay = v.findViewById<LinearLayout>(R.id.xzLay)
        xzSpinner = v.findViewById<TextView>(R.id.xzSpinner)
        fzxSiteAvgTv = v.findViewById<TextView>(R.id.fzxSiteAvgTv)
        // The notice matches the rule in getSiteRain, where stations of server type 2 (the type
        // the 排水中心站 filter selects) are skipped in every count, maximum and district average.
        buttonMessageTv = v.findViewById<TextView>(R.id.buttonMessageTv)
        buttonMessageTv?.text =
            "排水中心站点降水数据未经过质量控制，\n数据仅供参考，不计入统计。"
    }

    /**
     * Builds a ready begin dialog and an end builder with the same styling. Both cap selection at
     * the moment of the call through setMaxMillis, so a picker cannot go past the time it was
     * built.
     */
    fun initTime() {
        // Both pickers are rebuilt on each click, so their current and minimum time start at the
        // moment of the click. The end builder is kept unbuilt so that a minimum can be set before
        // calling build().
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
            .setThemeColor(
                ContextCompat.getColor(
                    MyAppliction.AppContext, R.color.royalblue
                )
            )
            .setType(Type.ALL)
            .setNormalTextColor(
                ContextCompat.getColor(
                    MyAppliction.AppContext,
                    R.color.timetimepicker_default_text_color
                )
            )
            .setSelectedTextColor(
                ContextCompat.getColor(
                    MyAppliction.AppContext, R.color.mediumblue
                )
            )
            .setTextSize(12)
            .build()
        // The end builder is left unbuilt so the end-field handler can set its minimum to startMin
        // first. While startMin is still 0 the lower bound is the epoch, so any earlier time can
        // be picked.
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
            .setThemeColor(
                ContextCompat.getColor(
                    MyAppliction.AppContext, R.color.royalblue
                )
            )
            .setType(Type.ALL)
            .setNormalTextColor(
                ContextCompat.getColor(
                    MyAppliction.AppContext,
                    R.color.timetimepicker_default_text_color
                )
            )
            .setSelectedTextColor(
                ContextCompat.getColor(
                    MyAppliction.AppContext, R.color.mediumblue
                )
            )
            .setTextSize(12)
    }

    /**
     * Runs after initView(v) and initTime and before the first getAllSite. It wires the header,
     * selector, card, time-field and switch listeners, then writes the default window that the
     * first query reads.
     */
    fun initView() {
        try {
            tv_back?.visibility = View.GONE
            rainDataView?.isNestedScrollingEnabled = false
            townSpinner?.setOnClickListener(SiteTypePopupListener(this))
            xzSpinner?.setOnClickListener(TownPopupListener(this))
            countSelectCard?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The query runs only when neither time field still shows its label text. It
                    // restarts from getAllSite rather than getSiteRain, so the station maps,
                    // siteStr and the type or town filter are rebuilt from a fresh list before
                    // rain is fetched.
                    if (countTvStartTime?.text?.equals("开始时间")!!) {
                        CommonUtils.showToast("请选择开始时间")
                    } else if (countTvEndTime?.text?.equals("结束时间")!!) {
                        CommonUtils.showToast("请选择结束时间")
                    } else {
                        getAllSite()
                    }
                }
            })
            countTvStartTime?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // initTime runs on every tap, so the begin picker's maximum and current time
                    // are the moment of the tap rather than the moment the screen was created.
                    initTime()
                    mDialogAllBegin?.show(fragmentManager, "begin")
                }
            })
            countTvEndTime?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    initTime()
                    // Keeps the end pick from going earlier than the picked start. Until a start
                    // is chosen startMin is 0, so the default 24-hour window puts no lower bound
                    // on the end picker.
                    mDialogAllEnd?.setMinMillis(startMin)
                    mDialogAllEnd?.build()?.show(
                        fragmentManager,
                        "end"
                    )
                }
            })
            // The default window is the last 24 hours with seconds zeroed. At 14:37:52 the end
            // field shows today at 14:37:00 and the start field shows yesterday at 14:37:00. Every
            // request sends these strings, not picker milliseconds.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:00")
            val curDate = Date()
            countTvEndTime?.text = format.format(curDate)
            val c = Calendar.getInstance()
            c.time = curDate
            c.add(Calendar.HOUR_OF_DAY, -24)
            countTvStartTime?.text = format.format(c.time).toString()
            // Sets the chart title from the same two fields. getSiteRain rewrites it whenever a
            // query starts.
            cahrTimeTitleTv?.text = countTvStartTime?.text.toString() + " 至 " + countTvEndTime?.text.toString()
            columnarSwitch?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    view: SwitchButton?,
                    isChecked: Boolean
                ) {
                    // Only the on state acts. It opens SiteCountActivity with the current window
                    // and station-type label. onResume and setUserVisibleHint turn the switch back
                    // off, which calls this listener with false and so does nothing.
                    if (isChecked) {
                        val intent = Intent(
                            activity,
                            SiteCountActivity::class.java
                        )
                        intent.putExtra("startTime", countTvStartTime?.text.toString())
                        intent.putExtra("endTime", countTvEndTime?.text.toString())
                        intent.putExtra("siteStr", townSpinner?.text)
                        startActivity(intent)
                    }
                }
            })
            // All three headers share one sortType toggle. A click rebuilds with the current
            // value, records it in shownSortType for netSort, then flips it. Clicking a different
            // header therefore uses the direction the last header left: a position click with 1
            // followed by a site click gives siteClick(2), the reversed town order.
            topPositionLay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    orderClick = 1
                    setLayBgColor(orderClick)
                    posotionClick(sortType)
                    shownSortType = sortType
                    // The icon set after the flip is sort_dowm when the new value is 2 and sort_up
                    // when it is 1. netSort reproduces the same pairing from shownSortType.
                    if (sortType == 1) {
                        sortType = 2
                        posotionSortImg?.setImageResource(R.drawable.sort_dowm)
                    } else {
                        sortType = 1
                        posotionSortImg?.setImageResource(R.drawable.sort_up)
                    }
                }
            })
            topSiteLay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    orderClick = 2
                    setLayBgColor(orderClick)
                    siteClick(sortType)
                    shownSortType = sortType
                    if (sortType == 1) {
                        sortType = 2
                        siteSortImg?.setImageResource(R.drawable.sort_dowm)
                    } else {
                        sortType = 1
                        siteSortImg?.setImageResource(R.drawable.sort_up)
                    }
                }
            })
            topRainLay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    orderClick = 3
                    setLayBgColor(orderClick)
                    rainClick(sortType)
                    shownSortType = sortType
                    if (sortType == 1) {
                        sortType = 2
                        rainSortImg?.setImageResource(R.drawable.sort_dowm)
                    } else {
                        sortType = 1
                        rainSortImg?.setImageResource(R.drawable.sort_up)
                    }
                }
            })
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Rebuilds the table sorted by rain sum. Rows from tableDate are split by direction to get
     * group sums and then joined. The list is sorted ascending when i is 1 and descending for any
     * other value. The average rows are appended after sorting, so they always stay at the bottom
     * in the fixed order east, south, west, north, other, total.
     */
    fun rainClick(i: Int) {
        try {
            if (tableDate == null) {
                CommonUtils.showToast("获取数据失败")
            } else {
                //东部
                var eastlist: MutableList<siteRainModel> = java.util.ArrayList()
                var eastFloat = 0f
                //南部
                var southlist: MutableList<siteRainModel> = java.util.ArrayList()
                var southFloat = 0f
                //西部
                var westlist: MutableList<siteRainModel> = java.util.ArrayList()
                var westFloat = 0f
                //北部
                var northlist: MutableList<siteRainModel> = java.util.ArrayList()
                var northFloat = 0f
                //中部
                var otherlist: MutableList<siteRainModel> = java.util.ArrayList()
                var otherFloat = 0f
                var allFloat = 0f
                // The direction test is a substring match, tried east, west, south, north in that
                // order. A direction containing none of these labels falls into the other group,
                // whose average row is labelled 通州中部. A site missing from allSiteInfoMap, or one
                // without a direction, throws on the !! and the catch leaves the previous table on
                // screen.
                for (`object` in tableDate!!) {
                    // getSumYl is parsed with toFloat. A non-numeric sum throws and abandons the
                    // whole rebuild. Rows from getSiteRain never carry an empty sum, because empty
                    // sums are replaced with 0 there.
                    allFloat += `object`.getSumYl().toFloat()
                    if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州东部")
                    ) {
                        eastFloat = eastFloat + `object`.getSumYl().toFloat()
                        eastlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州西部")
                    ) {
                        westFloat = westFloat + `object`.getSumYl().toFloat()
                        westlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州南部")
                    ) {
                        southFloat = southFloat + `object`.getSumYl().toFloat()
                        southlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州北部")
                    ) {
                        northFloat = northFloat + `object`.getSumYl().toFloat()
                        northlist.add(`object`)
                    } else {
                        otherFloat = otherFloat + `object`.getSumYl().toFloat()
                        otherlist.add(`object`)
                    }
                }
                var shownList: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                shownList.addAll(otherlist)
                shownList.addAll(northlist)
                shownList.addAll(westlist)
                shownList.addAll(southlist)
                shownList.addAll(eastlist)
                if (i == 1) {
                    // Collections.sort is stable, so rows with equal sums keep the group order
                    // built above: other, north, west, south, east.
                    Collections.sort(shownList, SumRainAscendingComparator())
                } else {
                    Collections.sort(shownList, SumRainDescendingComparator())
                }
                // For an empty group, 0f divided by an Int size of 0 gives NaN rather than
                // throwing, and the isNaN checks below use that to skip that group's average row.
                // With east sums 4.0 and 6.0, eastFloatAvg is 5.0 and its row shows 5.0.
                var eastFloatAvg = eastFloat / eastlist.size
                var southFloatAvg = southFloat / southlist.size
                var westFloatAvg = westFloat / westlist.size
                var northFloatAvg = northFloat / northlist.size
                var otherFloatAvg = otherFloat / otherlist.size
                var allfloatavg = allFloat / tableDate!!.size
                if (!eastFloatAvg.isNaN()) {
                    // Each average row is a synthetic siteRainModel under a fixed pseudo site
                    // code, paired with a synthetic OBean in siteInfoMap named 平均值 that carries
                    // the group direction, so the adapter can label it like a station row. The
                    // value comes from Float.toString, so 10 divided by 3 is stored as 3.3333333.
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(eastFloatAvg.toString())
                    siteRainModel.setSite("tzdb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setSiteName("平均值")
                    allSiteAllModel.setDirection("通州东部")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!southFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(southFloatAvg.toString())
                    siteRainModel.setSite("tznb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州南部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!westFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(westFloatAvg.toString())
                    siteRainModel.setSite("tzxb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州西部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!northFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(northFloatAvg.toString())
                    siteRainModel.setSite("tzbb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州北部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!otherFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(otherFloatAvg.toString())
                    siteRainModel.setSite("tzzb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州中部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!allfloatavg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(allfloatavg.toString())
                    siteRainModel.setSite("zong")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("总")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                // Drops every row whose site is not in siteInfoMap, which is how the type or town
                // filter from getAllSite reaches the table. The average rows always pass because
                // their keys were just put. The remove in the null branch only deletes a key that
                // maps to null.
                var shownListTRue: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                for (`object` in shownList) {
                    if (siteInfoMap.get(`object`.getSite()) == null) {
                        siteInfoMap.remove(`object`.getSite())
                    } else {
                        shownListTRue.add(`object`)
                    }
                }
                // A new adapter and layout manager are created on each rebuild. The adapter
                // receives shownListTRue and the live siteInfoMap reference, not a copy.
                var rainAdapter: SiteFragmentAdapter.siteCountRainRecAdapter =
                    SiteFragmentAdapter.siteCountRainRecAdapter(
                        shownListTRue,
                        siteInfoMap
                    )
                var mLayoutManager: LinearLayoutManager = LinearLayoutManager(
                    activity
                )
                mLayoutManager.orientation = LinearLayoutManager.VERTICAL
                rainDataView?.layoutManager = mLayoutManager
                rainDataView?.adapter = rainAdapter
                rainAdapter.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * Rebuilds the table grouped by town address. When i is 1 the towns are listed in Chinese
     * collation order; for any other value they are listed in reverse. The direction split here
     * serves only the group averages, which are appended after the town groups in the same fixed
     * order as in rainClick.
     */
    fun siteClick(i: Int) {
        try {
            if (tableDate == null) {
                CommonUtils.showToast("获取数据失败")
            } else {
                //东部
                var eastlist: MutableList<siteRainModel> = java.util.ArrayList()
                var eastFloat = 0f
                //南部
                var southlist: MutableList<siteRainModel> = java.util.ArrayList()
                var southFloat = 0f
                //西部
                var westlist: MutableList<siteRainModel> = java.util.ArrayList()
                var westFloat = 0f
                //北部
                var northlist: MutableList<siteRainModel> = java.util.ArrayList()
                var northFloat = 0f
                //中部
                var otherlist: MutableList<siteRainModel> = java.util.ArrayList()
                var otherFloat = 0f
                var allFloat = 0f
                //按乡镇分组
                var map: MutableMap<String, MutableList<siteRainModel>> =
                    TreeMap(compareBy<String?, String>(Collator.getInstance(Locale.CHINA)) { it ?: "" })
                for (`object` in tableDate!!) {
                    allFloat += `object`.getSumYl().toFloat()
                    if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州东部")
                    ) {
                        eastFloat = eastFloat + `object`.getSumYl().toFloat()
                        eastlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州西部")
                    ) {
                        westFloat = westFloat + `object`.getSumYl().toFloat()
                        westlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州南部")
                    ) {
                        southFloat = southFloat + `object`.getSumYl().toFloat()
                        southlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州北部")
                    ) {
                        northFloat = northFloat + `object`.getSumYl().toFloat()
                        northlist.add(`object`)
                    } else {
                        otherFloat = otherFloat + `object`.getSumYl().toFloat()
                        otherlist.add(`object`)
                    }
                    // Rows are grouped by town address; a site without one goes in the group with
                    // an empty name. The map keeps the towns in Chinese collation order.
                    if (map.get(
                            allSiteInfoMap.get(`object`.getSite())?.getAddr()
                        ) != null
                    ) {
                        map.get(allSiteInfoMap.get(`object`.getSite())?.getAddr())
                            ?.add(`object`)
                    } else {
                        var sitelist: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                        sitelist.add(`object`)
                        map.put(allSiteInfoMap.get(`object`.getSite())?.getAddr() ?: "", sitelist)
                    }
                }
                var shownList: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                if (i == 1) {
                    //按乡镇排序
                    for (`object` in map.keys) {
                        // Rows inside a town keep their tableDate order. No sort by rain value is
                        // done here.
                        shownList.addAll(map.get(`object`) as MutableList<siteRainModel>)
                    }
                } else {
                    //按乡镇逆序
                    var nameList: MutableList<String> = ArrayList<String>()
                    for (string in map.keys) {
                        nameList.add(string)
                    }
                    // "Descending" reverses the town order; the rows within a town keep theirs.
                    Collections.reverse(nameList)
                    for (string in nameList) {
                        shownList.addAll(map.get(string) as MutableList<siteRainModel>)
                    }
                }
                var eastFloatAvg = eastFloat / eastlist.size
                var southFloatAvg = southFloat / southlist.size
                var westFloatAvg = westFloat / westlist.size
                var northFloatAvg = northFloat / northlist.size
                var otherFloatAvg = otherFloat / otherlist.size
                var allfloatavg = allFloat / tableDate!!.size
                if (!eastFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(eastFloatAvg.toString())
                    siteRainModel.setSite("tzdb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setSiteName("平均值")
                    allSiteAllModel.setDirection("通州东部")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!southFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(southFloatAvg.toString())
                    siteRainModel.setSite("tznb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州南部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!westFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(westFloatAvg.toString())
                    siteRainModel.setSite("tzxb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州西部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!northFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(northFloatAvg.toString())
                    siteRainModel.setSite("tzbb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州北部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!otherFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(otherFloatAvg.toString())
                    siteRainModel.setSite("tzzb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州中部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!allfloatavg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(allfloatavg.toString())
                    siteRainModel.setSite("zong")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("总")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                var shownListTRue: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                for (`object` in shownList) {
                    if (siteInfoMap.get(`object`.getSite()) == null) {
                        siteInfoMap.remove(`object`.getSite())
                    } else {
                        shownListTRue.add(`object`)
                    }
                }
                var rainAdapter: SiteFragmentAdapter.siteCountRainRecAdapter =
                    SiteFragmentAdapter.siteCountRainRecAdapter(
                        shownListTRue,
                        siteInfoMap
                    )
                var mLayoutManager: LinearLayoutManager = LinearLayoutManager(
                    activity
                )
                mLayoutManager.orientation = LinearLayoutManager.VERTICAL
                rainDataView?.layoutManager = mLayoutManager
                rainDataView?.adapter = rainAdapter
                rainAdapter.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * Rebuilds the table grouped by direction. When i is 1 the groups are listed other, north,
     * west, south, east; for any other value they are listed east, south, west, north, other. Rows
     * inside a group keep their tableDate order, and nothing is sorted by value.
     */
    fun posotionClick(i: Int) {
        try {
            if (tableDate == null) {
                CommonUtils.showToast("获取数据失败")
            } else {
                //按区域排序
                //东部
                var eastlist: MutableList<siteRainModel> = java.util.ArrayList()
                var eastFloat = 0f
                //南部
                var southlist: MutableList<siteRainModel> = java.util.ArrayList()
                var southFloat = 0f
                //西部
                var westlist: MutableList<siteRainModel> = java.util.ArrayList()
                var westFloat = 0f
                //北部
                var northlist: MutableList<siteRainModel> = java.util.ArrayList()
                var northFloat = 0f
                //中部
                var otherlist: MutableList<siteRainModel> = java.util.ArrayList()
                var otherFloat = 0f
                var allFloat = 0f
                for (`object` in tableDate!!) {
                    allFloat += `object`.getSumYl().toFloat()
                    if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州东部")
                    ) {
                        eastFloat = eastFloat + `object`.getSumYl().toFloat()
                        eastlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州西部")
                    ) {
                        westFloat = westFloat + `object`.getSumYl().toFloat()
                        westlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州南部")
                    ) {
                        southFloat = southFloat + `object`.getSumYl().toFloat()
                        southlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州北部")
                    ) {
                        northFloat = northFloat + `object`.getSumYl().toFloat()
                        northlist.add(`object`)
                    } else {
                        otherFloat = otherFloat + `object`.getSumYl().toFloat()
                        otherlist.add(`object`)
                    }
                }
                var shownList: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                if (i == 1) {
                    shownList.addAll(otherlist)
                    shownList.addAll(northlist)
                    shownList.addAll(westlist)
                    shownList.addAll(southlist)
                    shownList.addAll(eastlist)
                } else {
                    shownList.addAll(eastlist)
                    shownList.addAll(southlist)
                    shownList.addAll(westlist)
                    shownList.addAll(northlist)
                    shownList.addAll(otherlist)
                }
                var eastFloatAvg = eastFloat / eastlist.size
                var southFloatAvg = southFloat / southlist.size
                var westFloatAvg = westFloat / westlist.size
                var northFloatAvg = northFloat / northlist.size
                var otherFloatAvg = otherFloat / otherlist.size
                var allfloatavg = allFloat / tableDate!!.size
                //排水中心站移到列表末尾
                var inlist1: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                // Collects the server-type-2 rows in their current order so they can be moved
                // behind all other stations but ahead of the average rows.
                for (i in shownList) {
                    if (allSiteInfoMap.get(i.getSite())?.getServerType() == 2) {
                        inlist1.add(i)
                    }
                }
                // The removal walks from the last index down, so each removeAt only shifts entries
                // that were already visited. The inner break stops at the first matching site
                // code. A row is removed whenever its code appears in inlist1.
                for (i in shownList.size - 1 downTo 0) {
                    for (j in inlist1) {
                        if (shownList.get(i).getSite().equals(j.getSite())) {
                            shownList.removeAt(i)
                            break
                        }
                    }
                }
                shownList.addAll(inlist1)

                if (!eastFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(eastFloatAvg.toString())
                    siteRainModel.setSite("tzdb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setSiteName("平均值")
                    allSiteAllModel.setDirection("通州东部")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!southFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(southFloatAvg.toString())
                    siteRainModel.setSite("tznb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州南部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!westFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(westFloatAvg.toString())
                    siteRainModel.setSite("tzxb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州西部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!northFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(northFloatAvg.toString())
                    siteRainModel.setSite("tzbb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州北部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!otherFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(otherFloatAvg.toString())
                    siteRainModel.setSite("tzzb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州中部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!allfloatavg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(allfloatavg.toString())
                    siteRainModel.setSite("zong")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("总")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                var shownListTRue: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                for (`object` in shownList) {
                    if (siteInfoMap.get(`object`.getSite()) == null) {
                        siteInfoMap.remove(`object`.getSite())
                    } else {
                        shownListTRue.add(`object`)
                    }
                }
                var rainAdapter: SiteFragmentAdapter.siteCountRainRecAdapter =
                    SiteFragmentAdapter.siteCountRainRecAdapter(
                        shownListTRue,
                        siteInfoMap
                    )
                var mLayoutManager: LinearLayoutManager = LinearLayoutManager(
                    activity
                )
                mLayoutManager.orientation = LinearLayoutManager.VERTICAL
                rainDataView?.layoutManager = mLayoutManager
                rainDataView?.adapter = rainAdapter
                rainAdapter.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
        }
    }

    var topPositionLay: RelativeLayout? = null
    var topPositionTv: TextView? = null
    var topSiteLay: RelativeLayout? = null
    var topSiteTv: TextView? = null
    var topRainLay: RelativeLayout? = null
    var topRainTv: TextView? = null
    var posotionSortImg: ImageView? = null
    var siteSortImg: ImageView? = null
    var rainSortImg: ImageView? = null
    /**
     * Resets all three headers to white with the neutral icon, then tints only the chosen one: 1
     * for position, 2 for site, 3 for rain. Any other value leaves all three neutral. Callers set
     * the direction icon afterwards, because calling this after them would overwrite that icon.
     */
    fun setLayBgColor(type: Int) {
        topPositionLay?.setBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.white))
        topPositionTv?.setTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.black))
        topSiteLay?.setBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.white))
        topSiteTv?.setTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.black))
        topRainLay?.setBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.white))
        topRainTv?.setTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.black))
        posotionSortImg?.setImageResource(R.drawable.sort_none)
        siteSortImg?.setImageResource(R.drawable.sort_none)
        rainSortImg?.setImageResource(R.drawable.sort_none)
        when (type) {
            1 -> {
                topPositionLay?.setBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.topHourBg))
                posotionSortImg?.visibility = View.VISIBLE
            }
            2 -> {
                topSiteLay?.setBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.topHourBg))
                siteSortImg?.visibility = View.VISIBLE
            }
            3 -> {
                topRainLay?.setBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.topHourBg))
                rainSortImg?.visibility = View.VISIBLE
            }
        }
    }

    var townSpinner: TextView? = null
    /**
     * These labels are matched against the townSpinner text twice. getAllSite uses contains
     * (except for 全区), and getSiteRain uses equals, so any relabel has to keep both matches
     * working.
     */
    fun getSpinnerNameList(): List<String> {
        var spinnerList: MutableList<String> = ArrayList<String>()
        spinnerList.add("全区")
        spinnerList.add("乡镇")
        spinnerList.add("气象站")
        spinnerList.add("水文站")
        spinnerList.add("排水中心站")
        return spinnerList
    }

    /**
     * A station is kept under the town filter only when its trimmed address equals one of these
     * names exactly. The list order only sets the order shown in the picker.
     */
    fun getTown(): List<String> {
        var townList: MutableList<String> = ArrayList<String>()
        townList.add("马驹桥镇")
        townList.add("中仓街道")
        townList.add("梨园镇")
        townList.add("漷县镇")
        townList.add("于家务乡")
        townList.add("宋庄镇")
        townList.add("张家湾镇")
        townList.add("北苑街道")
        townList.add("永乐店镇")
        townList.add("永顺镇")
        townList.add("台湖镇")
        townList.add("西集镇")
        townList.add("潞城镇")
        return townList
    }

    var allCountTv: TextView? = null
    var allCountMaxTv: TextView? = null

    /**
     * 获取所有站点
     */
    fun getAllSite() {
        // Fetches the full station list. On success it rebuilds siteInfoMap, allSiteInfoMap and
        // siteStr, then chains into getSiteRain. A reply whose e is not 1, or one that Gson parses
        // to null, ends here with no query and no message.
        RetrofitFactory.build().create(HomeApi::class.java)
            .getAllSite().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {
                override fun onNext(str: ResponseBody?) {
                    try {
                        // Kotlin's String(ByteArray) decodes the body as UTF-8. The token checks
                        // below compare the whole body text.
                        val responseString: String = String(str!!.bytes())
                        //获取所有站点列表
                        if ("" != responseString || "{}" != responseString) {
                            // An invalid token clears login state through UserUtils.logout() and opens
                            // the login screen. A refresh response only fetches a new token and
                            // does not retry this request, so the screen stays stale until the
                            // next query.
                            if ("ERROR_TOKEN_INVALID".equals(responseString)) {
                                UserUtils.logout()
                                val intent = Intent(
                                    activity, LoginActivity::class.java
                                )
                                startActivity(intent)
                            } else {
                                if ("ERROR_TOKEN_REFRESH".equals(responseString)) {
                                    getToten()
                                } else {
                                    val gson = Gson()
                                    val fromJson = gson.fromJson(responseString, SiteListModel::class.java)
                                    if (fromJson != null) {
                                        if (fromJson.getE() == 1) {
                                            // Both maps and siteStr are replaced, not cleared. An
                                            // adapter still holding the previous siteInfoMap keeps
                                            // that map until the next rebuild gives it the new
                                            // one.
                                            siteInfoMap = HashMap()
                                            allSiteInfoMap = HashMap()
                                            siteStr = ""
                                            for (`object` in fromJson.getO()) {
                                                // siteStr lists the codes of stations whose blank is
                                                // exactly 0 and whose server type is not 2, each
                                                // wrapped in single quotes and joined by commas, so
                                                // sites A and B give 'A','B'. getRainStrength sends
                                                // this string as its site list.
                                                if (`object`.getBlank().equals("0") && `object`.getServerType() != 2) {
                                                    if (siteStr.equals("")) {
                                                        siteStr = "'" + `object`.getSite() + "'"
                                                    } else {
                                                        siteStr =
                                                            siteStr + ",'" + `object`.getSite() + "'"
                                                    }
                                                }
                                            }
                                            for (`object` in fromJson.getO()) {
                                                allSiteInfoMap.put(`object`.getSite(), `object`)
                                            }
                                            //站点筛选
                                            //全区
                                            if (townSpinner!!.text!!.equals("全区")) {
                                                for (`object` in fromJson.getO()) {
                                                    siteInfoMap.put(`object`.getSite(), `object`)
                                                }
                                            } else if (townSpinner!!.text!!.toString().contains("气象站")) {
                                                for (`object` in fromJson.getO()) {
                                                    if (`object`.getServerType() == 0) {
                                                        siteInfoMap.put(`object`.getSite(), `object`)
                                                    }
                                                }
                                            } else if (townSpinner!!.text!!.toString().contains("水文站")) {
                                                for (`object` in fromJson.getO()) {
                                                    if (`object`.getServerType() == 1) {
                                                        siteInfoMap.put(`object`.getSite(), `object`)
                                                    }
                                                }
                                            } else if (townSpinner!!.text!!.toString().contains("排水中心站")) {
                                                for (`object` in fromJson.getO()) {
                                                    if (`object`.getServerType() == 2) {
                                                        siteInfoMap.put(`object`.getSite(), `object`)
                                                    }
                                                }
                                            } else if (townSpinner!!.text!!.toString().contains("乡镇")) {
                                                for (`object` in fromJson.getO()) {
                                                    // Town matching trims both sides here. The later
                                                    // filter in getSiteRain trims the address too.
                                                    if ((`object`.getAddr() ?: "").trim()
                                                            .toString().equals(xzSpinner?.text?.trim())
                                                    ) {
                                                        siteInfoMap.put(`object`.getSite(), `object`)
                                                    }
                                                }
                                            }
                                            getSiteRain(
                                                countTvStartTime?.text.toString(),
                                                countTvEndTime?.text.toString()
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // A parse or lookup failure is routed to onError, which shows a toast only
                        // while the fragment is visible.
                        onError(e)
                    }
                }

                override fun onSubscribe(d: Disposable?) {}
                override fun onError(e: Throwable?) {
                    if (isVisibleTr) CommonUtils.showToast("获取数据失败")
                }
                override fun onComplete() {}
            })
    }

    /**
     * Sends the stored token to refreshToken and saves the reply under the same preference key. An
     * empty or {} reply logs out and opens the login screen. A network failure goes to
     * ErrorHandler.handleError instead of showing a toast.
     */
    fun getToten() {
        RetrofitFactory.build().create(HomeApi::class.java)
            .refreshToken(
                SpUtils.get(
                    MyAppliction.AppContext,
                    "USERTABLE", "TOKEN"
                )
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(str: String) {
                    try {
                        if ("" == str || "{}" == str) {
                            CommonUtils.showToast("登陆信息过期,请重新登录")
                            UserUtils.logout()
                            val intent = Intent(context, LoginActivity::class.java)
                            startActivity(intent)
                        } else {
                            SpUtils.put(
                                MyAppliction.AppContext,
                                "USERTABLE", "TOKEN", str
                            )
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorHandler.handleError(e)
                }
                override fun onComplete() {}
            })
    }

    /**
     * Fetches rain sums for the window given by the two strings and drives every figure on the
     * screen from the result. The core-area accumulators are reset before the request, and the
     * other counters are reset inside the callback, so most labels change only when a parsable
     * array arrives.
     */
    fun getSiteRain(sTime: String, eTime: String) {
        //请求站点雨量
        if (isVisibleTr) {
            // The loading dialog is shown only while visible. Every exit path of onNext and
            // onError dismisses it under the same condition.
            CommonUtils.showLoading(activity, "正在查询降雨量数据", fragmentManager)
        }
        fzxSiteCount = 0.0
        fzxSiteCountRain = 0.0
        cahrTimeTitleTv?.text = countTvStartTime?.text.toString() + " 至 " + countTvEndTime?.text.toString()
        RetrofitFactory.build()
            .create(HomeApi::class.java)
            .getSiteRain(sTime, eTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onNext(str: ResponseBody?) {
                    try {
                        val jsonData: String = String(str!!.bytes())
                        if ("" != jsonData && "{}" != jsonData) {
                            if ("ERROR_TOKEN_INVALID".equals(jsonData)) {
                                UserUtils.logout()
                                val intent = Intent(
                                    activity, LoginActivity::class.java
                                )
                                startActivity(intent)
                            } else {
                                if ("ERROR_TOKEN_REFRESH".equals(jsonData)) {
                                    getToten()
                                } else {
                                    var jsonArray: JSONArray = JSONArray(jsonData)
                                    val gson = Gson()
                                    var listSite: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                                    for (i in 0 until jsonArray.length()) {
                                        var `object`: siteRainModel =
                                            gson.fromJson(jsonArray.get(i).toString(), siteRainModel::class.java)
                                        if (allSiteInfoMap.get(`object`.getSite()) != null) {
                                            if (allSiteInfoMap.get(`object`.getSite())!!.getBlank()!!.contains("0")) {
                                                `object` =
                                                    gson.fromJson(jsonArray.get(i).toString(), siteRainModel::class.java)
                                                if (`object`.getSumYl() == "") `object`.setSumYl("0")
                                                listSite.add(`object`)
                                            }
                                        }
                                    }
                                    // Starts as a row with sum 0.0, so a station replaces it only
                                    // with a strictly larger sum. With all sums at zero it stays a
                                    // row with no site.
                                    var maxSiteRain = siteRainModel()
                                    maxSiteRain.setSumYl("0.0")
                                    var allcount = 0
                                    var fzxSiteAllRain = 0.0

                                    fzxMaxRainNumber = 0.0
                                    fzxMaxRainSite = ""

                                    MaxRainNumber = 0.0
                                    MaxRainSite = ""

                                    //大于特定降雨数
                                    largeZeroOneCount = 0
                                    largeTenCount = 0
                                    largeTwentyFiveCount = 0
                                    largeFiftyCount = 0
                                    largeHundredCount = 0
                                    largeLiveCount = 0

                                    // Counts only known stations whose server type is not 2.
                                    // allcount is the divisor for the district average.
                                    for (`object` in listSite) {
                                        if (allSiteInfoMap.get(`object`.getSite()) != null) {
                                            //排水中心站的数据不参与计算
                                            if (allSiteInfoMap.get(`object`.getSite())?.getServerType() == 2) {
                                                continue
                                            } else {
                                                allcount++
                                            }
                                        } else {
                                            continue
                                        }
                                        //筛选最大值
                                        if (`object`.getSumYl().toDouble() > maxSiteRain.getSumYl().toDouble()) {
                                            maxSiteRain = `object`
                                        }
                                        //筛选副中心
                                        val siteName = allSiteInfoMap.get(`object`.getSite())?.getSiteName()
                                        // Only stations whose name contains one of these four
                                        // fragments count toward the core-area figures; the match
                                        // is by substring, so any other station whose name
                                        // contains one of them is counted too. siteName is
                                        // non-null-asserted, so a site missing a name throws and
                                        // the surrounding catch reports the whole update as failed.
                                        if (siteName!!.contains("副中心办公区") ||
                                            siteName.contains("潞城") ||
                                            siteName.contains("东果园") ||
                                            siteName.contains("梨园公园")
                                        ) {
                                            // Counts toward the core-area average and maximum.
                                            fzxSiteCount++
                                            fzxSiteCountRain += `object`.getSumYl().toDouble()
                                            // A running maximum of 0.0 is treated as unset, so a
                                            // zero sum is replaced by the next core-area site even
                                            // when that one is also zero. Sums 0, 0, 3.2 leave the
                                            // third site, and sums 0, 0 leave the second. A site
                                            // is reported whenever at least one core-area station
                                            // was counted.
                                            if (fzxMaxRainNumber == 0.0) {
                                                fzxMaxRainNumber = `object`.getSumYl().toDouble()
                                                fzxMaxRainSite = `object`.getSite()
                                            } else {
                                                if (`object`.getSumYl().toDouble() > fzxMaxRainNumber) {
                                                    fzxMaxRainNumber = `object`.getSumYl().toDouble()
                                                    fzxMaxRainSite = `object`.getSite()
                                                }
                                            }
                                        }
                                        // The same rule applies to the district maximum.
                                        // MaxRainSite stays empty only when no station was
                                        // counted, which is the case where the label shows 无.
                                        if (MaxRainNumber == 0.0) {
                                            MaxRainNumber = `object`.getSumYl().toDouble()
                                            MaxRainSite = `object`.getSite()
                                        } else {
                                            if (`object`.getSumYl().toDouble() > MaxRainNumber) {
                                                MaxRainNumber = `object`.getSumYl().toDouble()
                                                MaxRainSite = `object`.getSite()
                                            }
                                        }
                                        // Accumulates the sum of every counted station. This
                                        // district total feeds allF.
                                        fzxSiteAllRain = fzxSiteAllRain + `object`.getSumYl().toDouble()
                                        // Each threshold is a strict greater-than and is counted
                                        // on its own, so one station can appear on several lines.
                                        // A sum of 25.5 counts for 0.1, 10 and 25 but not 50,
                                        // while exactly 10.0 counts only for 0.1.
                                        if (`object`.getSumYl().toDouble() > 0.1) largeZeroOneCount++
                                        if (`object`.getSumYl().toDouble() > 10) largeTenCount++
                                        if (`object`.getSumYl().toDouble() > 25) largeTwentyFiveCount++
                                        if (`object`.getSumYl().toDouble() > 50) largeFiftyCount++
                                        if (`object`.getSumYl().toDouble() > 100) largeHundredCount++
                                        if (`object`.getSumYl().toDouble() > 250) largeLiveCount++
                                    }
                                    // The district total goes through keepDecimals with one
                                    // decimal before it is divided by allcount, so 12 counted
                                    // stations totalling 30.0 give 2.5. When no station was
                                    // counted, the Double division by zero yields NaN rather than
                                    // an exception.
                                    var allF = (CommonUtils.keepDecimals(
                                        fzxSiteAllRain.toString(), 1
                                    )?.toDouble() ?: 0.0) / allcount
                                    if (siteInfoMap.get(maxSiteRain.getSite()) != null) {
                                        //全区最大值
                                        var string = siteInfoMap.get(maxSiteRain.getSite())!!.getAddr()
                                            .toString() + siteInfoMap.get(maxSiteRain.getSite())!!.getSiteName() + ":"
                                    }
                                    allCountMaxTv?.text =
                                        "降雨量超过0.1mm站数:" + largeZeroOneCount + "(个)\n" +
                                                "超过10mm站数:" + largeTenCount + "(个)\n" +
                                                "超过25mm站数:" + largeTwentyFiveCount + "(个)\n" +
                                                "超过50mm站数:" + largeFiftyCount + "(个)\n" +
                                                "超过100mm站数:" + largeHundredCount + "(个)\n" +
                                                "超过250mm站数:" + largeLiveCount + "(个)"

                                    //核心区均值
                                    var sAll = CommonUtils.keepDecimals(
                                        fzxSiteCountRain.toString(), 2
                                    ).toDouble()
                                    // The core-area total went through keepDecimals with two
                                    // decimals before this division. fzxSiteCount is a Double, so
                                    // zero core-area stations give NaN here instead of throwing.
                                    sAll = sAll / fzxSiteCount

                                    allSiteAvgTv?.text = "全区平均降水量:" + CommonUtils.keepDecimals(allF.toString(), 1) + "毫米"
                                    fzxSiteAvgTv?.text = "副中心核心区平均降水量:" + CommonUtils.keepDecimals(sAll.toString(), 1) + "毫米"

                                    // Clears the district intensity label, then starts both
                                    // intensity requests. Each request writes only its own label,
                                    // so they can finish in either order.
                                    fzxAvgTv?.text = ""
                                    getRainStrengthFzx()
                                    getRainStrength()

                                    // When the core-area maximum site is not in allSiteInfoMap,
                                    // only its value is shown. The name, address and direction
                                    // appear only when the site is found.
                                    if (fzxMaxRainSite != "") {
                                        var fzxSiteModel = allSiteInfoMap.get(fzxMaxRainSite)
                                        if (fzxSiteModel != null) {
                                            (view!!.findViewById(R.id.fzxMaxRainTv) as TextView).text =
                                                "副中心核心区累计降水最大值:" + fzxSiteModel.getSiteName() + "  " +
                                                        fzxSiteModel.getAddr() + "  " + fzxSiteModel.getDirection() + "  " + CommonUtils.keepDecimals(
                                                    fzxMaxRainNumber.toString(),
                                                    1
                                                ) + "mm"
                                        } else {
                                            (view!!.findViewById(R.id.fzxMaxRainTv) as TextView).text =
                                                "副中心核心区累计降水最大值:" + CommonUtils.keepDecimals(
                                                    fzxMaxRainNumber.toString(),
                                                    1
                                                ) + "mm"
                                        }
                                    } else {
                                        (view!!.findViewById(R.id.fzxMaxRainTv) as TextView).text =
                                            "副中心核心区累计降水最大值:无"
                                    }
                                    if (MaxRainSite != "") {
                                        var siteModel = allSiteInfoMap.get(MaxRainSite)
                                        (view!!.findViewById(R.id.maxRainTv) as TextView).text =
                                            "全区累计降水最大值:" + siteModel?.getSiteName() + "  " +
                                                    siteModel?.getAddr() + "  " + siteModel?.getDirection() + "  " + CommonUtils.keepDecimals(
                                                MaxRainNumber.toString(),
                                                1
                                            ) + "mm"
                                    } else {
                                        (view!!.findViewById(R.id.maxRainTv) as TextView).text =
                                            "全区累计降水最大值:无"
                                    }

                                    // tableDate is narrowed by an exact label match, and every
                                    // branch except 全区 also requires a non-null address. Unlike
                                    // the counts above, server-type-2 rows stay in the table for
                                    // 全区 and 排水中心站. A label matching no branch leaves tableDate
                                    // with its previous list.
                                    allSiteDate = listSite
                                    if (townSpinner!!.text!!.equals("全区")) {
                                        tableDate =
                                            listSite
                                    } else if (townSpinner!!.text!!.equals("气象站")) {
                                        var siterain: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                                        for (`object` in listSite) {
                                            if (allSiteInfoMap.get(`object`.getSite())?.getAddr() != null) {
                                                if (allSiteInfoMap.get(`object`.getSite())?.getServerType() == 0) {
                                                    siterain.add(`object`)
                                                }
                                            }
                                        }
                                        tableDate = siterain
                                    } else if (townSpinner!!.text!!.equals("水文站")) {
                                        var siterain: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                                        for (`object` in listSite) {
                                            if (allSiteInfoMap.get(`object`.getSite())?.getAddr() != null) {
                                                if (allSiteInfoMap.get(`object`.getSite())?.getServerType() == 1) {
                                                    siterain.add(`object`)
                                                }
                                            }
                                        }
                                        tableDate = siterain
                                    } else if (townSpinner!!.text!!.equals("排水中心站")) {
                                        var siterain: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                                        for (`object` in listSite) {
                                            if (allSiteInfoMap.get(`object`.getSite())?.getAddr() != null) {
                                                if (allSiteInfoMap.get(`object`.getSite())?.getServerType() == 2) {
                                                    siterain.add(`object`)
                                                }
                                            }
                                        }
                                        tableDate = siterain
                                    } else if (townSpinner!!.text!!.equals("乡镇")) {
                                        var siterain: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                                        for (`object` in listSite) {
                                            if (allSiteInfoMap.get(`object`.getSite())?.getAddr() != null) {
                                                // Only the address is trimmed here; the town text
                                                // from xzSpinner is compared as it stands.
                                                if (allSiteInfoMap.get(`object`.getSite())?.getAddr()?.trim()
                                                        ?.equals(xzSpinner?.text)!!
                                                ) {
                                                    siterain.add(`object`)
                                                }
                                            }
                                        }
                                        tableDate = siterain
                                    }
                                    // Chart mode only fills the chart lists, while list mode
                                    // builds the table in the fixed direction order. netSort then
                                    // rebuilds the table from tableDate in the order last chosen
                                    // by a header click, so that order replaces the one from
                                    // initRainRV.
                                    if (columnarSwitch!!.isChecked) {
                                        if (chartMain != null) {
                                            chartMain!!.setBackgroundResource(R.drawable.countchartbg)
                                        }
                                        initRainChart(tableDate)
                                    } else {
                                        if (chartMain != null) {
                                            chartMain!!.setBackgroundResource(R.drawable.countmainbg)
                                        }
                                        initRainRV(tableDate)
                                    }
                                    netSort()
                                    if (isVisibleTr) {
                                        CommonUtils.dismissLoading()
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        onError(e)
                    }
                    // A token reply or an empty body also ends the query.
                    if (isVisibleTr) CommonUtils.dismissLoading()
                }

                override fun onSubscribe(d: Disposable?) {}

                // Network failures show a toast and close the loading dialog only while visible.
                // The labels keep their previous values.
                override fun onError(e: Throwable?) {
                    if (isVisibleTr) {
                        CommonUtils.showToast("获取站点降雨量数据失败")
                        CommonUtils.dismissLoading()
                    }
                }

                override fun onComplete() {}
            })
    }

    /**
     * Results of the last parsed getSiteRain response. They are kept as fields because the label
     * code after the loop reads them, and they are reset at the start of each parsed response.
     */
    var MaxRainSite = ""
    var MaxRainNumber = 0.0

    var fzxMaxRainSite = ""
    var fzxMaxRainNumber = 0.0
    var fzxSiteCountRain = 0.0
    /**
     * A Double, so the core-area average divides in floating point.
     */
    var fzxSiteCount = 0.0
    /**
     * Station counts above 0.1, 10, 25, 50, 100 and 250 mm, rebuilt on each parsed response and
     * shown together in allCountMaxTv.
     */
    var largeZeroOneCount = 0
    var largeTenCount = 0
    var largeTwentyFiveCount = 0
    var largeFiftyCount = 0
    var largeHundredCount = 0
    var largeLiveCount = 0

    /**
     * Quoted, comma-joined site codes built by getAllSite and sent by getRainStrength. It stays
     * empty until the station list has loaded.
     */
    var siteStr = ""

    /**
     * Asks getRainStrongMax for the current window and siteStr, then shows only the first element
     * of the reply as the district hourly maximum. The site name falls back to an empty string
     * when its code is not in allSiteInfoMap. An exception inside onNext is caught with no
     * handling, which leaves the in-progress text on screen.
     */
    fun getRainStrength() {
        //全区小时强降水最大值
        fzxAvgTv?.text = "全区小时雨强最大值:正在查询"
        RetrofitFactory.build().create(HomeApi::class.java)
            .getRainStrongMax(
                countTvStartTime?.text.toString(),
                countTvEndTime?.text.toString(),
                siteStr
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onNext(str: ResponseBody?) {
                    try {
                        val responseString: String = String(str!!.bytes())
                        if ("" != responseString || "{}" != responseString) {
                            if ("ERROR_TOKEN_INVALID".equals(responseString)) {
                                UserUtils.logout()
                                val intent = Intent(
                                    activity, LoginActivity::class.java
                                )
                                startActivity(intent)
                            } else {
                                if ("ERROR_TOKEN_REFRESH".equals(responseString)) {
                                    getToten()
                                } else {
                                    val gson = Gson()

                                    val fromJson = gson.fromJson(responseString, RainStrongMaxModel::class.java)
                                    if (fromJson != null) {
                                        if (fromJson.getE() == 1) {
                                            // A null or empty O list is shown as no rain in the
                                            // window. An e other than 1, or a null parse, is shown
                                            // as a failed query.
                                            if (fromJson.getO() != null && fromJson.getO().size >= 1) {
                                                var siteName = allSiteInfoMap.get(fromJson.getO().get(0).getSite())
                                                    ?.getSiteName()
                                                if (siteName == null) {
                                                    siteName = ""
                                                }
                                                // The value goes through keepDecimals with one
                                                // decimal and is followed by the month, day and hour
                                                // fields of the same element, giving the form name
                                                // value mm, month 月, day 日, hour 时.
                                                var fzxSiteAll =
                                                    CommonUtils.keepDecimals(fromJson.getO().get(0).getYmMax().toString(), 1)
                                                        .toString() + "mm"
                                                fzxAvgTv?.text =
                                                    "全区小时雨强最大值:" + siteName + " " + fzxSiteAll + " " + fromJson.getO()
                                                        .get(
                                                            0
                                                        ).getMouth() + "月" +
                                                            fromJson.getO().get(0).getDay() + "日" + fromJson.getO()
                                                        .get(
                                                            0
                                                        ).getHour() + "时"
                                            } else {
                                                fzxAvgTv?.text =
                                                    "全区小时雨强最大值:无降水"
                                            }
                                        } else {
                                            fzxAvgTv?.text =
                                                "全区小时雨强最大值:查询失败"
                                        }
                                    } else {
                                        fzxAvgTv?.text = "全区小时雨强最大值:查询失败"
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }

                override fun onSubscribe(d: Disposable?) {}

                override fun onError(e: Throwable?) {
                    fzxAvgTv?.text = "全区小时雨强最大值:查询失败"
                }

                override fun onComplete() {}
            })
    }


    /**
     * Makes the same request and handles the reply the same way as getRainStrength, but sends a
     * fixed list of four quoted site codes instead of siteStr. It writes to fzxStrengTv, which it
     * finds through the fragment's root view on each update.
     */
    fun getRainStrengthFzx() {
        //副中心核心区小时强降水最大值
        view!!.findViewById<TextView>(R.id.fzxStrengTv)?.text = "副中心核心区小时雨强最大值:正在查询"
        RetrofitFactory.build().create(HomeApi::class.java)
            .getRainStrongMax(
                countTvStartTime?.text.toString(),
                countTvEndTime?.text.toString(),
                "'651219','651205','651213','651227'"
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onNext(str: ResponseBody?) {
                    try {
                        val responseString: String = String(str!!.bytes())
                        if ("" != responseString || "{}" != responseString) {
                            if ("ERROR_TOKEN_INVALID".equals(responseString)) {
                                UserUtils.logout()
                                val intent = Intent(
                                    activity, LoginActivity::class.java
                                )
                                startActivity(intent)
                            } else {
                                if ("ERROR_TOKEN_REFRESH".equals(responseString)) {
                                    getToten()
                                } else {
                                    val gson = Gson()

                                    val fromJson = gson.fromJson(responseString, RainStrongMaxModel::class.java)
                                    if (fromJson != null) {
                                        if (fromJson.getE() == 1) {
                                            if (fromJson.getO() != null && fromJson.getO().size >= 1) {
                                                var siteName = allSiteInfoMap.get(fromJson.getO().get(0).getSite())
                                                    ?.getSiteName()
                                                if (siteName == null) {
                                                    siteName = ""
                                                }
                                                var fzxSiteAll =
                                                    CommonUtils.keepDecimals(fromJson.getO().get(0).getYmMax().toString(), 1)
                                                        .toString() + "mm"
                                                view!!.findViewById<TextView>(R.id.fzxStrengTv)?.text =
                                                    "副中心核心区小时雨强最大值:" + siteName + " " + fzxSiteAll + " " + fromJson.getO()
                                                        .get(
                                                            0
                                                        ).getMouth() + "月" +
                                                            fromJson.getO().get(0).getDay() + "日" + fromJson.getO()
                                                        .get(
                                                            0
                                                        ).getHour() + "时"
                                            } else {
                                                view!!.findViewById<TextView>(R.id.fzxStrengTv)?.text =
                                                    "副中心核心区小时雨强最大值:无降水"
                                            }
                                        } else {
                                            view!!.findViewById<TextView>(R.id.fzxStrengTv)?.text =
                                                "副中心核心区小时雨强最大值:查询失败"
                                        }
                                    } else {
                                        view!!.findViewById<TextView>(R.id.fzxStrengTv)?.text =
                                            "副中心核心区小时雨强最大值:查询失败"
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }

                override fun onSubscribe(d: Disposable?) {}

                override fun onError(e: Throwable?) {
                    view?.findViewById<TextView>(R.id.fzxStrengTv)?.text =
                        "副中心核心区小时雨强最大值:查询失败"
                }

                override fun onComplete() {}
            })
    }

    var chartMain: RelativeLayout? = null
    var barChartRain: BarChart? = null
    var cahrTimeTitleTv: TextView? = null
    var columnarSwitch: SwitchButton? = null
    var rainDataLay: LinearLayout? = null
    var timeendLay: LinearLayout? = null
    var unitTv: TextView? = null

    /**
     * Rows of the last getSiteRain after the station-type filter. Every table rebuild reads them,
     * and while the value is null the header clicks show a failure toast instead.
     */
    var tableDate: List<siteRainModel>? = null
    /**
     * Which header was last clicked: 1 for position, 2 for site, 3 for rain. It starts at 1, so
     * the first netSort groups by direction.
     */
    var orderClick = 1
    /**
     * The direction the next header click will use. A value of 1 selects the first order listed in
     * each rebuild method.
     */
    var sortType = 1
    // The order the table was last sorted in by a header click; netSort applies it again.
    var shownSortType = 1

    var rainDataView: RecyclerView? = null
    var xzSpinner: TextView? = null
    var xzView: View? = null
    var xzLay: LinearLayout? = null
    var allSiteAvgTv: TextView? = null
    var fzxSiteAvgTv: TextView? = null
    var buttonMessageTv: TextView? = null
    var countFragmentScroll: NestedScrollView? = null


    /**
     * The sort is re-run in the order last shown, without flipping sortType, and with the same
     * icons as the click handlers.
     */
    fun netSort() {
        // Called after each data load so a refreshed list keeps the grouping the user chose. With
        // the defaults orderClick 1 and shownSortType 1, the list is grouped other, north, west,
        // south, east.
        try {
            setLayBgColor(orderClick)
            when (orderClick) {
                1 -> {
                    posotionClick(shownSortType)
                    if (shownSortType == 1) {
                        posotionSortImg?.setImageResource(R.drawable.sort_dowm)
                    } else {
                        posotionSortImg?.setImageResource(R.drawable.sort_up)
                    }
                }
                2 -> {
                    siteClick(shownSortType)
                    if (shownSortType == 1) {
                        siteSortImg?.setImageResource(R.drawable.sort_dowm)
                    } else {
                        siteSortImg?.setImageResource(R.drawable.sort_up)
                    }
                }
                3 -> {
                    rainClick(shownSortType)
                    if (shownSortType == 1) {
                        rainSortImg?.setImageResource(R.drawable.sort_dowm)
                    } else {
                        rainSortImg?.setImageResource(R.drawable.sort_up)
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Walks the rows, recording each station name in tableTime and its sum in usercount. An empty
     * sum is recorded as 0, and larger sums raise maxRain. A site missing from allSiteInfoMap
     * throws on !!, which stops the walk and keeps the entries already added. A null list only
     * shows a toast.
     */
    fun initRainChart(entities: List<siteRainModel>?) {
        try {
            if (entities != null) {
                for (s in entities) {
                    // 站点名逐字换行
                    var site: String = ""
                    for (c in allSiteInfoMap.get(s.getSite())!!.getSiteName()) {
                        if (site == "") {
                            site = c.toString()
                        } else {
                            site += "\n" + c.toString()
                        }
                    }
                    tableTime.add(allSiteInfoMap.get(s.getSite())!!.getSiteName())
                    if (s.getSumYl() == "") {
                        usercount.add(0f)
                    } else {
                        usercount.add(s.getSumYl().toFloat())
                        if (maxRain < s.getSumYl().toFloat()) {
                            maxRain = s.getSumYl().toFloat()
                        }
                    }
                }
            } else {
                CommonUtils.showToast("获取站点降雨量数据失败")
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Builds the table in the fixed direction order east, south, west, north, other, with the
     * average rows appended. It reads the list passed in rather than tableDate. In getSiteRain it
     * is followed by netSort, which rebuilds from tableDate in the remembered order.
     */
    fun initRainRV(entities: List<siteRainModel>?) {
        try {
            if (entities != null) {

                //东部
                var eastlist: MutableList<siteRainModel> = java.util.ArrayList()
                var eastFloat = 0f
                //南部
                var southlist: MutableList<siteRainModel> = java.util.ArrayList()
                var southFloat = 0f
                //西部
                var westlist: MutableList<siteRainModel> = java.util.ArrayList()
                var westFloat = 0f
                //北部
                var northlist: MutableList<siteRainModel> = java.util.ArrayList()
                var northFloat = 0f
                //中部
                var otherlist: MutableList<siteRainModel> = java.util.ArrayList()
                var otherFloat = 0f
                var allFloat = 0f
                for (`object` in entities) {
                    allFloat += `object`.getSumYl().toFloat()
                    if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州东部")
                    ) {
                        eastFloat = eastFloat + `object`.getSumYl().toFloat()
                        eastlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州西部")
                    ) {
                        westFloat = westFloat + `object`.getSumYl().toFloat()
                        westlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州南部")
                    ) {
                        southFloat = southFloat + `object`.getSumYl().toFloat()
                        southlist.add(`object`)
                    } else if (allSiteInfoMap.get(`object`.getSite())?.getDirection()!!
                            .contains("通州北部")
                    ) {
                        northFloat = northFloat + `object`.getSumYl().toFloat()
                        northlist.add(`object`)
                    } else {
                        otherFloat = otherFloat + `object`.getSumYl().toFloat()
                        otherlist.add(`object`)
                    }
                }
                var shownList: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                shownList.addAll(eastlist)
                shownList.addAll(southlist)
                shownList.addAll(westlist)
                shownList.addAll(northlist)
                shownList.addAll(otherlist)
                var eastFloatAvg = eastFloat / eastlist.size
                var southFloatAvg = southFloat / southlist.size
                var westFloatAvg = westFloat / westlist.size
                var northFloatAvg = northFloat / northlist.size
                var otherFloatAvg = otherFloat / otherlist.size
                var allfloatavg = allFloat / entities.size
                if (!eastFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(eastFloatAvg.toString())
                    siteRainModel.setSite("tzdb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setSiteName("平均值")
                    allSiteAllModel.setDirection("通州东部")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!southFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(southFloatAvg.toString())
                    siteRainModel.setSite("tznb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州南部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!westFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(westFloatAvg.toString())
                    siteRainModel.setSite("tzxb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州西部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!northFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(northFloatAvg.toString())
                    siteRainModel.setSite("tzbb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州北部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!otherFloatAvg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(otherFloatAvg.toString())
                    siteRainModel.setSite("tzzb")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("通州中部")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                if (!allfloatavg.isNaN()) {
                    var siteRainModel: siteRainModel = siteRainModel()
                    siteRainModel.setSumYl(allfloatavg.toString())
                    siteRainModel.setSite("zong")
                    shownList.add(siteRainModel)
                    var allSiteAllModel: SiteListModel.OBean = SiteListModel.OBean()
                    allSiteAllModel.setDirection("总")
                    allSiteAllModel.setSiteName("平均值")
                    siteInfoMap.put(siteRainModel.getSite(), allSiteAllModel)
                }
                var shownListTRue: MutableList<siteRainModel> = ArrayList<siteRainModel>()
                for (`object` in shownList) {
                    if (siteInfoMap.get(`object`.getSite()) == null) {
                        siteInfoMap.remove(`object`.getSite())
                    } else {
                        shownListTRue.add(`object`)
                    }
                }
                var rainAdapter: SiteFragmentAdapter.siteCountRainRecAdapter =
                    SiteFragmentAdapter.siteCountRainRecAdapter(
                        shownListTRue,
                        siteInfoMap
                    )
                var mLayoutManager: LinearLayoutManager = LinearLayoutManager(
                    activity
                )
                mLayoutManager.orientation = LinearLayoutManager.VERTICAL
                rainDataView?.layoutManager = mLayoutManager
                rainDataView?.adapter = rainAdapter
                rainAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * When true, the next time the fragment becomes visible it opens SiteCountActivity once and
     * then clears itself.
     */
    var isFirst = false
    /**
     * May be called before the views are bound, which the ?. accesses allow for. Turning the
     * switch off on every change calls its listener with false, which does nothing, so the switch
     * can be turned on again later to open the activity.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isVisibleTr = isVisibleToUser
        columnarSwitch?.isChecked = false
        if (isVisibleTr && isFirst) {
            val intent = Intent(activity, SiteCountActivity::class.java)
            intent.putExtra("startTime", countTvStartTime?.text.toString())
            intent.putExtra("endTime", countTvEndTime?.text.toString())
            intent.putExtra("siteStr", townSpinner?.text)
            startActivity(intent)
            isFirst = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Turns the switch off when returning from SiteCountActivity, so the next getSiteRain
        // builds the list rather than the chart lists.
        columnarSwitch?.isChecked = false
    }

    // 站点类型选择
    class TownClickListener(private val fragment: SiteCountFragment) : View.OnClickListener {
        /**
         * Shows the station-type labels in a dialog and writes the pick into townSpinner. The town
         * row and its divider are shown only for 乡镇. Nothing is queried until the search card is
         * tapped, and getAllSite reads the new label then.
         */
        override fun onClick(v: View?) {
            val names = fragment.getSpinnerNameList()
            AlertDialog.Builder(fragment.activity)
                .setItems(names.toTypedArray()) { _, which ->
                    fragment.townSpinner?.text = names[which]
                    val visibility = if (names[which] == "乡镇") View.VISIBLE else View.GONE
                    fragment.xzLay?.visibility = visibility
                    fragment.xzView?.visibility = visibility
                }
                .show()
        }
    }

    // 乡镇选择
    class XzClickListener(private val fragment: SiteCountFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Writes the chosen town name into xzSpinner. getAllSite compares it with trimmed
            // station addresses, and getSiteRain compares it as it stands, on the next query.
            val towns = fragment.getTown()
            AlertDialog.Builder(fragment.activity)
                .setItems(towns.toTypedArray()) { _, which ->
                    fragment.xzSpinner?.text = towns[which]
                }
                .show()
        }
    }

    /**
     * Orders rows by sum parsed as Float. A non-numeric sum throws NumberFormatException from
     * inside the sort, which would abort the calling rebuild.
     */
    class RainAscendingComparator : Comparator<siteRainModel> {
        override fun compare(o1: siteRainModel, o2: siteRainModel): Int =
            o1.getSumYl().toFloat().compareTo(o2.getSumYl().toFloat())
    }

    /**
     * Swaps the operands of the ascending comparison, so larger sums come first. Equal sums still
     * compare as 0, which keeps their order under a stable sort.
     */
    class RainDescendingComparator : Comparator<siteRainModel> {
        override fun compare(o1: siteRainModel, o2: siteRainModel): Int =
            o2.getSumYl().toFloat().compareTo(o1.getSumYl().toFloat())
    }
}
