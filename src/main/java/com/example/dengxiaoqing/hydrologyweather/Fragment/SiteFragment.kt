/*
 * Map tab that loads the site list, then each site's rain total for the last hourType hours; it
 * computes statistics from these totals and draws the sites as markers. onCreateView starts
 * getAllSite and getWarning. getAllSite fills siteInfoMap and siteStr and then calls getSiteRain,
 * which fills siteRainList and runs countRain before addMapSite. Raw replies pass through
 * bodyObserver, which handles the token error strings, and a refreshed token reloads everything
 * through getToten. The switch flags decide what addMapSite draws, and the count fields hold the
 * latest statistics.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.GroundOverlayOptions
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.damai.bixin.interfaces.HomeApi
import com.damai.bixin.interfaces.RetrofitFactory
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Dialog.site24RainDialog
import com.example.dengxiaoqing.hydrologyweather.Dialog.siteLegendDialog
import com.example.dengxiaoqing.hydrologyweather.Dialog.siteRainInfoDialog
import com.example.dengxiaoqing.hydrologyweather.Dialog.siteRainStrongDialog
import com.example.dengxiaoqing.hydrologyweather.Dialog.sitetSwitchDialog
import com.example.dengxiaoqing.hydrologyweather.Model.SiteListModel
import com.example.dengxiaoqing.hydrologyweather.Model.siteRainModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.example.dengxiaoqing.hydrologyweather.Utils.ScreenShotUtil
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 站点地图页：在地图上按开关显示各站点的名称、图标和雨量，统计卡片打开降雨统计，
 * 图层卡片打开开关对话框，顶部一行显示气象预警。
 */
class SiteFragment : Fragment() {
    /**
     * Set from outside; used for the drainage notice dialog and the screenshot, with the dialog
     * falling back to the activity when this is unset.
     */
    private var mContext: Context? = null

    // 地图
    var mapView: MapView? = null
    var baiduMap: BaiduMap? = null
    /**
     * Built once in onCreateView and added again after each map clear while sbtChecked is on.
     */
    var ooGround: OverlayOptions? = null
    var mapImageOverLay: Overlay? = null

    // 卡片、文字和图标
    var cardCountView: CardView? = null
    var countMsgTv: TextView? = null
    var tongjiImage: ImageView? = null
    var siteSwitchCard: CardView? = null
    var siteSwitchTv: TextView? = null
    var siteSettingImg: ImageView? = null
    var warningRv: RecyclerView? = null
    var psTipTv: TextView? = null

    // 图层开关
    var switchDilog = sitetSwitchDialog()
    /**
     * weatherChecked, rainChecked and paiShuiChecked gate markers of serverType 0, 1 and 2 in
     * addMapSite. nameChecked and valueChecked build each marker's title, iconChecked gives it the
     * icon, and sbtChecked adds the ground overlay.
     */
    var weatherChecked = true
    var rainChecked = true
    var nameChecked = false
    var iconChecked = true
    var valueChecked = false
    var sbtChecked = true
    var paiShuiChecked = false
    var paiShuiCheckedRecord = false

    // 统计时段：最近 hourType 小时
    var hourType = 24
    /**
     * Window bounds written by getSiteRain; with hourType 24, the start is 86,400,000 ms before
     * the end.
     */
    var strongStartTime = ""
    var strongNowTime = ""
    /**
     * Keyed by site id and replaced on every getAllSite reply, so sites gone from the server drop
     * out.
     */
    var siteInfoMap: HashMap<String, SiteListModel.OBean> = HashMap()
    /**
     * Quoted, comma-separated ids: for example, sites A and B give 'A','B', the form
     * getRainStrongMax takes for its sites parameter.
     */
    var siteStr = ""
    var siteRainList: List<siteRainModel> = ArrayList()

    // 统计结果，交给 siteCountDialog
    var largeZeroOneCount = 0
    /**
     * Filled by countRain, which resets all of these first so repeated loads do not add up.
     */
    var largeTenCount = 0
    var largeTwentyFiveCount = 0
    var largeFiftyCount = 0
    var largeHundredCount = 0
    var largeLiveCount = 0
    var maxRainVlue = 0.0
    var maxRainCountModel: SiteListModel.OBean? = null
    var fzxMaxRainVlue = 0.0
    var fzxMaxRainCountModel: SiteListModel.OBean? = null
    var fzxSiteCount = 0.0
    var fzxSiteCountRain = 0.0
    var allAvgRainCountNumber = 0.0
    var allRainAvgSiteNumber = 0

    fun setMContext(context: Context) {
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_site, container, false)
        mapView = view.findViewById(R.id.siteMapView)
        baiduMap = mapView?.map
        cardCountView = view.findViewById(R.id.cardCountView)
        countMsgTv = view.findViewById(R.id.countMsgTv)
        tongjiImage = view.findViewById(R.id.tongjiImage)
        siteSwitchCard = view.findViewById(R.id.siteSwitchCard)
        siteSwitchTv = view.findViewById(R.id.siteSwitchTv)
        siteSettingImg = view.findViewById(R.id.siteSettingImg)
        warningRv = view.findViewById(R.id.warningRv)
        psTipTv = view.findViewById(R.id.psTipTv)
        psTipTv?.setOnClickListener(HideOnClickListener)
        cardCountView?.setOnClickListener(CountClickListener(this))
        siteSwitchCard?.setOnClickListener(SwitchClickListener(this))
        view.findViewById<View>(R.id.legendTv).setOnClickListener {
            val legend = siteLegendDialog()
            legend.setImage(hourType)
            legend.show(fragmentManager, "siteLegendDialog")
        }
        view.findViewById<View>(R.id.rainStrongTv).setOnClickListener {
            val strong = siteRainStrongDialog()
            strong.date = rainStrongList()
            strong.show(fragmentManager, "siteRainStrongDialog")
        }
        view.findViewById<View>(R.id.rain24Tv).setOnClickListener {
            val rain24 = site24RainDialog()
            // Shows the wettest counted site, else the first rain entry, else passes null when no
            // rain has loaded.
            rain24.siteId = maxRainCountModel?.site ?: siteRainList.firstOrNull()?.site
            rain24.show(fragmentManager, "site24RainDialog")
        }
        baiduMap?.setOnMarkerClickListener(BaiduMap.OnMarkerClickListener { marker ->
            val info = siteRainInfoDialog()
            // The site id comes from the Bundle attached in addMapSite, and an unknown id leaves
            // siteInfo null. Returning true marks the click as handled.
            info.siteInfo = siteInfoMap[marker.extraInfo?.getString("site")]
            info.show(fragmentManager, "siteRainInfoDialog")
            true
        })
        ooGround = GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.img_weather_detail)))
                .transparency(0.6f)
        // Both loads run in parallel; inside getAllSite, the rain request waits for the site list.
        getAllSite()
        getWarning()
        return view
    }

    /**
     * The map view's lifecycle follows the fragment's resume, pause and destroy.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapView?.onDestroy()
        super.onDestroy()
    }

    /**
     * Builds a fresh Retrofit on each call, so each request sends the token stored at that moment.
     */
    private fun api(): HomeApi = RetrofitFactory.build().create(HomeApi::class.java)

    /** 读服务器回复；token 失效去登录，过期则换 token 后重新加载，其余交给 onBody。 */
    private fun bodyObserver(onBody: (String) -> Unit) = object : Observer<ResponseBody> {
        override fun onSubscribe(d: Disposable) {}
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
        override fun onNext(t: ResponseBody) {
            val body = String(t.bytes(), Charsets.UTF_8)
            // Matches the whole body exactly, so a token string with extra whitespace, or one
            // inside JSON, would reach onBody instead.
            when (body) {
                "", "{}" -> return
                "ERROR_TOKEN_INVALID" -> {
                    UserUtils.logout()
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
                "ERROR_TOKEN_REFRESH" -> getToten()
                else -> onBody(body)
            }
        }
    }

    /** 所有站点，再取最近 hourType 小时的雨量 */
    fun getAllSite() {
        api().getAllSite()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bodyObserver { body ->
                    val model = Gson().fromJson(body, SiteListModel::class.java)
                    // Only a reply whose e field is 1 is used; otherwise the old map and siteStr
                    // stay.
                    if (model != null && model.e == 1) {
                        siteInfoMap = HashMap()
                        siteStr = ""
                        for (site in model.o) {
                            siteInfoMap[site.site] = site
                            // siteStr takes only sites whose blank is exactly "0" and whose
                            // serverType is not 2, while siteInfoMap keeps every site.
                            if (site.blank == "0" && site.serverType != 2) {
                                siteStr = if (siteStr == "") "'${site.site}'" else "$siteStr,'${site.site}'"
                            }
                        }
                        // Chained here so the filter in getSiteRain sees the new siteInfoMap.
                        getSiteRain()
                    }
                })
    }

    fun getSiteRain() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val now = System.currentTimeMillis()
        strongNowTime = format.format(Date(now))
        // Example: hourType 24 at 12:00 gives a window from 12:00 the day before to 12:00 now,
        // both as yyyy-MM-dd HH:mm:ss in local time.
        strongStartTime = format.format(Date(now - hourType * 3600 * 1000L))
        api().getSiteRain(strongStartTime, strongNowTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bodyObserver { body ->
                    val array = JSONArray(body)
                    val list = ArrayList<siteRainModel>()
                    for (i in 0 until array.length()) {
                        val rain = Gson().fromJson(array.get(i).toString(), siteRainModel::class.java)
                        // An empty reading counts as 0, as on the statistics tab.
                        if (rain.sumYl == "") rain.sumYl = "0"
                        // Keeps readings whose site's blank contains "0". A reading for an unknown
                        // site yields null, which is not true, so it is dropped.
                        if (siteInfoMap[rain.site]?.blank?.contains("0") == true) {
                            list.add(rain)
                        }
                    }
                    siteRainList = list
                    // Both steps read the new siteRainList, and the statistics are computed before
                    // the markers are redrawn.
                    countRain()
                    addMapSite()
                })
    }

    /**
     * 与统计页同样的规则：排水中心站（serverType 2）不计；超过 0.1/10/25/50/100/250mm 的站数按严格大于累计；
     * 站名含副中心办公区、潞城、东果园、梨园公园的为副中心核心区站点。
     */
    fun countRain() {
        largeZeroOneCount = 0
        largeTenCount = 0
        largeTwentyFiveCount = 0
        largeFiftyCount = 0
        largeHundredCount = 0
        largeLiveCount = 0
        maxRainVlue = 0.0
        maxRainCountModel = null
        fzxMaxRainVlue = 0.0
        fzxMaxRainCountModel = null
        fzxSiteCount = 0.0
        fzxSiteCountRain = 0.0
        allAvgRainCountNumber = 0.0
        allRainAvgSiteNumber = 0
        for (rain in siteRainList) {
            // Readings without a known site are skipped before any counter changes.
            val site = siteInfoMap[rain.site] ?: continue
            if (site.serverType == 2) continue
            val value = rain.sumYl.toDouble()
            // The sum and the count of all counted sites are kept apart.
            allRainAvgSiteNumber++
            allAvgRainCountNumber += value
            // The comparison is strictly greater, so the first of equal maxima wins; with no rain
            // above 0, the maximum stays 0 and its site stays null.
            if (value > maxRainVlue) {
                maxRainVlue = value
                maxRainCountModel = site
            }
            val name = site.siteName ?: ""
            if (name.contains("副中心办公区") || name.contains("潞城") || name.contains("东果园") || name.contains("梨园公园")) {
                fzxSiteCount++
                fzxSiteCountRain += value
                if (value > fzxMaxRainVlue) {
                    fzxMaxRainVlue = value
                    fzxMaxRainCountModel = site
                }
            }
            // Thresholds are cumulative: 30 mm counts toward >0.1, >10 and >25, while exactly 0.1
            // mm counts toward none.
            if (value > 0.1) largeZeroOneCount++
            if (value > 10) largeTenCount++
            if (value > 25) largeTwentyFiveCount++
            if (value > 50) largeFiftyCount++
            if (value > 100) largeHundredCount++
            if (value > 250) largeLiveCount++
        }
    }

    /** 按开关在地图上画出站点：名称、图标、雨量；排水中心站只在其开关打开时显示。 */
    fun addMapSite() {
        // Does nothing until the map exists.
        val map = baiduMap ?: return
        // clear removes the old markers and the ground overlay too, which is why the overlay is
        // added again next.
        map.clear()
        mapImageOverLay = if (sbtChecked && ooGround != null) map.addOverlay(ooGround) else null
        val icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_site))
        for (rain in siteRainList) {
            val site = siteInfoMap[rain.site] ?: continue
            // Types other than 0, 1 and 2 are always drawn.
            when (site.serverType) {
                0 -> if (!weatherChecked) continue
                1 -> if (!rainChecked) continue
                2 -> if (!paiShuiChecked) continue
            }
            var title = ""
            if (nameChecked) {
                title = site.siteName + if (site.serverType == 2) "(排)" else ""
            }
            if (valueChecked) {
                // With names off and values on, trim drops the leading space; with both off, the
                // title stays empty.
                title = (title + " " + CommonUtils.keepDecimals(rain.sumYl, 1) + "mm").trim()
            }
            val extra = Bundle()
            extra.putString("site", site.site)
            // LatLng takes latitude first, then longitude.
            val options = MarkerOptions().position(LatLng(site.lat, site.lon)).title(title).extraInfo(extra)
            if (iconChecked) {
                options.icon(icon)
            }
            map.addOverlay(options)
        }
        // The drainage tip shows exactly when drainage markers can be drawn.
        psTipTv?.visibility = if (paiShuiChecked) View.VISIBLE else View.GONE
    }

    /** 有降水的站点，雨量大的在前 */
    fun rainStrongList(): List<String> {
        // Only known sites with more than 0 mm are kept, sorted largest first. Each line is the
        // address, the name, the (排) mark for drainage sites, two spaces and the rounded value
        // with mm.
        return siteRainList.filter { it.sumYl.toDouble() > 0 && siteInfoMap[it.site] != null }
                .sortedByDescending { it.sumYl.toDouble() }
                .map {
                    val site = siteInfoMap[it.site]!!
                    site.addr + site.siteName + (if (site.serverType == 2) "(排)" else "") + "  " +
                            CommonUtils.keepDecimals(it.sumYl, 1) + "mm"
                }
    }

    /** 排水中心站点数据说明 */
    fun showPSZXMessage() {
        // Uses mContext when set, else the hosting activity.
        AlertDialog.Builder(mContext ?: activity)
                .setTitle("提示")
                .setMessage("排水中心站点降水数据未经过质量控制，数据仅供参考，不计入统计。")
                .setPositiveButton("确定", NoOpDialogListener)
                .show()
    }

    /** 气象预警 */
    fun getWarning() {
        // Asks for page 1 with 20 items for the current user id.
        api().getWeatherWarnings("1", "20", MyAppliction.getUserId_2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(WarningObserver(this))
    }

    /** 换 token：成功则存下并重新加载本页，换不到则退出登录 */
    fun getToten() {
        // Sends the stored token as a query parameter, in addition to the header the interceptor
        // adds.
        api().refreshToken(SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) { ErrorHandler.handleError(e) }
                    override fun onComplete() {}
                    override fun onNext(token: String) {
                        // An empty or "{}" reply means no new token, so the user is logged out and
                        // sent to the login screen.
                        if ("" == token || "{}" == token) {
                            CommonUtils.showToast("登陆信息过期,请重新登录")
                            UserUtils.logout()
                            startActivity(Intent(activity, LoginActivity::class.java))
                        } else {
                            // The new token is saved before reloading, since each new request
                            // reads it from storage.
                            SpUtils.put(MyAppliction.AppContext, "USERTABLE", "TOKEN", token)
                            getAllSite()
                            getWarning()
                        }
                    }
                })
    }

    /** 截屏分享本页 */
    fun shareClick() {
        // Returns early when the fragment has no view.
        val page = view ?: return
        ScreenShotUtil.shotAndShare(mContext, page, page, "siteMap.png")
    }
}
