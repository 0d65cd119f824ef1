/*
 * Shows a rain-statistics summary dialog for a time window: a caller fills the public fields
 * (counts, averages, maximum-site models, siteStr, stringTime, endTime, siteInfoMap) before the
 * view is built, and onCreateView copies them into text views once. It then starts two hourly
 * rain-intensity queries through HomeApi.getRainStrongMax, one for siteStr and one for a fixed
 * list of site codes, each writing its own label on the main thread. Token-error replies either
 * log the user out or call getToten, which stores a renewed token. All subscriptions share one
 * CompositeDisposable that onDestroy clears, and both dismiss() and cancellation report back
 * through itemClickUnit.
 */
package com.example.dengxiaoqing.hydrologyweather.Dialog

import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import com.example.dengxiaoqing.hydrologyweather.Model.RainStrongMaxModel
import com.example.dengxiaoqing.hydrologyweather.Model.SiteListModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap

import okhttp3.ResponseBody

/**
 * The fields below are read only inside onCreateView, so they must be assigned before the dialog
 * is shown; changing them afterwards does not update the text already on screen.
 */
class siteCountDialog : DialogFragment() {
    var timeTitle:TextView?=null
    var largeZeroOneCountTV:TextView?=null
    /**
     * Each count is only displayed, with a leading space, in its matching text view; nothing in
     * this class computes or changes it. For example, a count of 3 is shown as " 3".
     */
    var largeZeroOneCount=0
    var largeTenCountTV:TextView?=null
    var largeTenCount=0
    var largeTwentyFiveCountTV:TextView?=null
    var largeTwentyFiveCount=0
    var largeFiftyCountTV:TextView?=null
    var largeFiftyCount=0
    var largeHundredCountTV:TextView?=null
    var largeHundredCount=0
    var largeLiveCountTV:TextView?=null
    var largeLiveCount=0
    var maxRainCountTv:TextView?=null//累计降水
    /**
     * When null, the label reads "无" instead of naming a site; when set, its siteName, addr and
     * direction are shown together with maxRainVlue.
     */
    var maxRainCountModel:SiteListModel.OBean?=null//累计降水最大
    /**
     * Paired with fzxRainMax in the same way that maxRainCountModel is paired with maxRainVlue.
     */
    var fzxMaxRainCountModel:SiteListModel.OBean?=null//副中心核心区累计降水最大
    var fzxRainMax=0.0//副中心核心区累计降水最大值
    var fzxRainCount=0.0//累计降水
    var maxRainStrongTv:TextView?=null//降水最强
    /**
     * Not read from maxRainCountModel; the caller sets it separately, and it is shown only when
     * maxRainCountModel is non-null.
     */
    var maxRainVlue:Double=0.0//累计降水最大值
    var FZXMaxData:TextView?=null//副中心降水最强
    var FZXRainMaxData:TextView?=null//副中心累计降水最大
    var FZXRainCountTv:TextView?=null//全区降水平均
    var FZXRainAvgTv:TextView?=null//副中心核心区降水平均
    var fzxRainAvg=0.0
    var allSiteRainAvg=0.0//全区
    /**
     * Sent as the site filter of the first intensity query; the second query uses its own fixed
     * list instead.
     */
    var siteStr=""
    var rainCloseImg:ImageView?=null
    var countMainLay:LinearLayout?=null

    var stringTime = ""
    /**
     * stringTime and endTime are passed unchanged to both queries and are also reformatted for the
     * title, which expects them in the "yyyy-MM-dd HH:mm:ss" pattern.
     */
    var endTime = ""
    //siteNo为key的坐标点数列
    var siteInfoMap = HashMap<String, SiteListModel.OBean>()

    /**
     * Defaults to a no-op, so dismissing without registering a callback is harmless.
     */
    var itemClickUnit: (String) -> Unit = {}//itemClick 回调

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Android requires window features to be requested before content is added, so this call
        // has to run before the layout is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))   // 窗口背景透明
        val view=inflater.inflate(R.layout.dialog_sitecount,container)
        timeTitle = view.findViewById<TextView>(R.id.timeTitle)
        largeZeroOneCountTV = view.findViewById(R.id.largeZeroOneCountTV)
        largeTenCountTV = view.findViewById(R.id.largeTenCountTV)
        largeTwentyFiveCountTV = view.findViewById(R.id.largeTwentyFiveCountTV)
        largeFiftyCountTV = view.findViewById(R.id.largeFiftyCountTV)
        largeHundredCountTV = view.findViewById(R.id.largeHundredCountTV)
        largeLiveCountTV = view.findViewById(R.id.largeLiveCountTV)
        maxRainCountTv = view.findViewById<TextView>(R.id.maxRainCountTv)
        maxRainStrongTv = view.findViewById<TextView>(R.id.maxRainStrongTv)
        countMainLay = view.findViewById<LinearLayout>(R.id.countMainLay)
        rainCloseImg = view.findViewById<ImageView>(R.id.rainCloseImg)
        FZXRainCountTv = view.findViewById<TextView>(R.id.FZXRainCountTv)
        FZXRainAvgTv = view.findViewById<TextView>(R.id.FZXRainAvgTv)
        FZXMaxData = view.findViewById<TextView>(R.id.FZXMaxData)
        FZXRainMaxData = view.findViewById<TextView>(R.id.FZXRainMaxData)

        // A tap anywhere on the main layout closes the dialog through the overridden dismiss(), so
        // the callback still fires.
        countMainLay?.setOnClickListener {
            dismiss()
        }
        // Both maximum lines choose between a full description and "无" depending only on whether
        // the model is null, never on the numeric value.
        if (maxRainCountModel!=null){
            maxRainCountTv?.setText("全区累计降水最大值:${maxRainCountModel?.siteName}  ${maxRainCountModel?.addr}  ${maxRainCountModel?.direction}  ${CommonUtils.keepDecimals(maxRainVlue.toString(), 1).toString() + "mm"}")
        }else{
            maxRainCountTv?.setText("全区累计降水最大值:无")
        }
        if (fzxMaxRainCountModel!=null){
            FZXRainMaxData?.setText("副中心核心区累计降水最大值:${fzxMaxRainCountModel?.siteName}  ${fzxMaxRainCountModel?.addr}  ${fzxMaxRainCountModel?.direction}  ${CommonUtils.keepDecimals(fzxRainMax.toString(), 1).toString() + "mm"}")
        }else{
            FZXRainMaxData?.setText("副中心核心区累计降水最大值:无")
        }

        largeZeroOneCountTV?.setText(" "+largeZeroOneCount.toString())
        largeTenCountTV?.setText(" "+largeTenCount.toString())
        largeTwentyFiveCountTV?.setText(" "+largeTwentyFiveCount.toString())
        largeFiftyCountTV?.setText(" "+largeFiftyCount.toString())
        largeHundredCountTV?.setText(" "+largeHundredCount.toString())
        largeLiveCountTV?.setText(" "+largeLiveCount.toString())
        // Each average is passed through CommonUtils.keepDecimals with argument 1 and then
        // suffixed with "mm".
        FZXRainAvgTv?.setText("副中心核心区平均降水:"+ CommonUtils.keepDecimals(fzxRainAvg.toString(), 1).toString()+"mm")
        FZXRainCountTv?.setText("全区平均降水:"+ CommonUtils.keepDecimals(allSiteRainAvg.toString(), 1).toString()+"mm")
        rainCloseImg?.setOnClickListener{
            dismiss()
        }
        // The queries start after every text view has been looked up, because their replies write
        // into maxRainStrongTv and FZXMaxData; both are started each time the view is created.
        getRainStrongMax()
        getRainStrongMaxFZX()

        // Both ends are converted from the request pattern into a month-day-time form, and the
        // title joins them with a hyphen.
        var timeStart = CommonUtils.formatDate(stringTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm")
        var timeEnd = CommonUtils.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm")
        timeTitle?.text = "${timeStart}-${timeEnd}"

        return view
    }

    override fun dismiss() {
        // The callback receives the constant "s" and runs before the fragment is actually removed.
        this.itemClickUnit.invoke("s")
        super.dismiss()
    }

    override fun onCancel(di: DialogInterface?) {
        // Cancelling, for example with the back key, takes this path instead of dismiss(), so the
        // callback is invoked here as well.
        this.itemClickUnit.invoke("s")
        super.onCancel(di)
    }

    /**
     * Has the same name as the property it sets; calling it with no argument resets the callback
     * to a no-op.
     */
    fun itemClickUnit(itemClickDoing: (String) -> Unit = {}) {
        this.itemClickUnit = itemClickDoing
    }

    /** The dialog's requests, cancelled when it is destroyed so that no reply reaches it after. */
    private val requests = CompositeDisposable()

    /**
     * clear() disposes every pending request while leaving the container usable, so a reply
     * arriving later never writes to the text views of a destroyed dialog.
     */
    override fun onDestroy() {
        requests.clear()
        super.onDestroy()
    }

    /**
     * 查询最强降水
     */
    fun getRainStrongMax() {
        // The label first shows a querying state and is then replaced by exactly one result,
        // failure or no-rain text.
        maxRainStrongTv?.setText("全区小时雨强最大值:正在查询")
        // The query runs on Schedulers.io() and results arrive on the main thread, where the text views are updated.
        RetrofitFactory.build().create(HomeApi::class.java)
                .getRainStrongMax(stringTime, endTime,siteStr)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Registering the Disposable is what allows onDestroy to cancel this
                        // request.
                        requests.add(d)
                    }

                    override fun onNext(o: Any) {
                        // The API returns a raw body; it is read here as UTF-8 text before being
                        // parsed.
                        parseResponse(o as ResponseBody)
                    }

                    override fun onError(e1: Throwable) {
                        super.onError(e1)
                        maxRainStrongTv?.setText("全区小时雨强最大值:查询失败")
                    }

                    override fun onComplete() {
                    }

                    //查询最大的降雨站点函数
                    fun parseResponse(response: ResponseBody) {
                        val text = String(response.bytes(), Charset.forName("utf-8"))
                        if ("" == text && "{}" == text) {
                            return

                        } else if ("ERROR_TOKEN_INVALID" == text) {
                            UserUtils.logout()
                           // After logout the login screen is opened from this fragment's
                           // activity, and the label keeps its querying text.
                           startActivity(Intent(activity, LoginActivity::class.java))
                            return
                        } else if ("ERROR_TOKEN_REFRESH" == text) {
                            getToten()
                            return
                        }
                        // Gson can return null, for example when given empty text; that case is
                        // shown as a failure.
                        val result = Gson().fromJson<RainStrongMaxModel>(text, RainStrongMaxModel::class.java)
                        if (result == null) {
                            maxRainStrongTv?.setText("全区小时雨强最大值:查询失败")
                            return
                        } else {
                            // An e value of 1 marks success; any other value shows the failure
                            // text.
                            if (result.getE() == 1) {
                                //有无数据判断
                                if (result.getO() != null && result.o.size >= 1) {
                                    // 按站号取站名
                                    val resultData = result.getO().get(0) as RainStrongMaxModel.OBean
                                    // If the site number is not a key in siteInfoMap, the name
                                    // part is empty and the line begins directly with the value.
                                    var site = siteInfoMap.get(resultData.site)?.siteName ?: ""
                                    var value = CommonUtils.keepDecimals(resultData.ymMax.toString(), 1).toString() + "mm"
                                    //给相应的控件赋值
                                    maxRainStrongTv?.setText("全区小时雨强最大值:$site $value ${resultData.mouth}月${resultData.day}日${resultData.hour}时")
                                } else {
                                    maxRainStrongTv?.setText("全区小时雨强最大值:无降水")
                                }
                            }
                            else {//失败
                                maxRainStrongTv?.setText("全区小时雨强最大值:查询失败")
                                return
                            }
                        }
                    }
                })
    }
    /**
     * 查询副中心核心区最强降水
     */
    fun getRainStrongMaxFZX() {
        FZXMaxData?.setText("副中心核心区小时雨强最大值:正在查询")
        // The same flow as getRainStrongMax, but the request uses a fixed, quoted site list and
        // every result goes to FZXMaxData.
        RetrofitFactory.build().create(HomeApi::class.java)
                .getRainStrongMax(stringTime, endTime,"'651219','651205','651213','651227'")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Any>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        requests.add(d)
                    }

                    override fun onNext(o: Any) {
                        parseResponse(o as ResponseBody)
                    }

                    override fun onError(e1: Throwable) {
                        super.onError(e1)
                        FZXMaxData?.setText("副中心核心区小时雨强最大值:查询失败")
                    }

                    override fun onComplete() {
                    }

                    //查询最大的降雨站点函数
                    fun parseResponse(response: ResponseBody) {
                        val text = String(response.bytes(), Charset.forName("utf-8"))
                        if ("" == text && "{}" == text) {
                            return

                        } else if ("ERROR_TOKEN_INVALID" == text) {
                            UserUtils.logout()
                            startActivity(Intent(activity, LoginActivity::class.java))
                            return
                        } else if ("ERROR_TOKEN_REFRESH" == text) {
                            getToten()
                            return
                        }
                        val result = Gson().fromJson<RainStrongMaxModel>(text, RainStrongMaxModel::class.java)
                        if (result == null) {
                            FZXMaxData?.setText("副中心核心区小时雨强最大值:查询失败")
                            return
                        } else {
                            if (result.getE() == 1) {
                                //有无数据判断
                                if (result.getO() != null && result.o.size >= 1) {
                                    // 按站号取站名
                                    val resultData = result.getO().get(0) as RainStrongMaxModel.OBean
                                    var site = siteInfoMap.get(resultData.site)?.siteName ?: ""
                                    var value = CommonUtils.keepDecimals(resultData.ymMax.toString(), 1).toString() + "mm"
                                    //给相应的控件赋值
                                    FZXMaxData?.setText("副中心核心区小时雨强最大值:$site $value ${resultData.mouth}月${resultData.day}日${resultData.hour}时")
                                } else {
                                    FZXMaxData?.setText("副中心核心区小时雨强最大值:无降水")
                                }
                            }
                            else {//失败
                                FZXMaxData?.setText("副中心核心区小时雨强最大值:查询失败")
                                return
                            }
                        }
                    }
                })
    }

    /**
     * 获取服务器的token
     */
    fun getToten() {
        val service = RetrofitFactory.build().create(HomeApi::class.java)
        // Reads the saved token from the USERTABLE store and sends it to refreshToken.
        service.refreshToken(SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {

                    override fun onSubscribe(d: Disposable) {
                        // A plain Observer is used here rather than BaseObserver, so the
                        // Disposable is only collected for onDestroy to clear.
                        requests.add(d)
                    }

                    override fun onNext(o: Any) {
                        // The reply is cast to String; the new token is the entire reply text.
                        handleToken(o as String)
                    }

                    // Errors from the token request are reported; nothing else on screen changes.
                    override fun onError(e: Throwable) {
                        ErrorHandler.handleError(e)
                    }

                    override fun onComplete() {}

                    fun handleToken(response: String) {
                        try {
                            // An empty or "{}" reply means the session can't be renewed: the user
                            // is told, UserUtils.logout() is called and the login screen is opened.
                            if ("" == response || "{}" == response) {
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                                UserUtils.logout()
                                val intent = Intent(context, LoginActivity::class.java)
                                startActivity(intent)
                                return

                            }
                            //重新存储token
                            SpUtils.put(MyAppliction.AppContext, "USERTABLE", "TOKEN", response)
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                        }
                    }
                })
    }




}
