/*
 * Shows one rainfall warning's name, time and content, read from the item that the list screen
 * puts in the "info" extra. onCreate must set the layout before setView looks up the three
 * TextViews. sendMsg posts a fixed JSON warning through HomeApi.sendRainWarning, and InfoObserver
 * receives the result on the main thread.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.RainWarningModel
import com.example.dengxiaoqing.hydrologyweather.Model.Return
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.gyf.barlibrary.ImmersionBar

import io.reactivex.disposables.Disposable
import io.reactivex.Observer

class liveRainWarningInfoActivity:BaseActivity() {

    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainwarninginfo)
        initView()
        setView()

    }

    fun setView(){
        // A missing extra makes this cast throw, because null cannot be cast to the non-null
        // ListBean type. Any other object type in the extra also throws.
        val itemBean:RainWarningModel.OBean.ListBean = intent.getSerializableExtra("info") as RainWarningModel.OBean.ListBean
        findViewById<TextView>(R.id.warningInfoTitleTv).text = itemBean.name
        findViewById<TextView>(R.id.warningInfoTimeTv).text =itemBean.timeData
        findViewById<TextView>(R.id.warningInfoContentTv).text = itemBean.content
    }
    fun initView(){
        initTitleView()
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.countTopView)
                .init()
    }
    fun sendMsg(){
        // A fixed JSON string with the same fields as ListBean: name, id, content and timeData.
        var msg = "{\"name\":\"潷县站（TZ1015）站点\",\"id\":71,\"content\":\"潷县站（TZ1015）站点:3小时累计降水量达到(49.5mm),超出3小时雨量阈值(15mm)警戒线\",\"timeData\":\"2018-10-26 12:42:12\"}"

        // The request runs on the io scheduler and InfoObserver is called on the main thread.
        RetrofitFactory.build()
                .create(HomeApi::class.java)
                .sendRainWarning(msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InfoObserver())

    }
    /**
     * A nested class rather than an inner one, so it holds no reference to the activity and can
     * only use static helpers such as CommonUtils.
     */
    class InfoObserver:Observer<Any?> {
        override fun onSubscribe(d: Disposable?) {}
        override fun onComplete() {}
        override fun onNext(t: Any?) {
            handleReturn(t as Return?)
        }
        fun handleReturn(info:Return?){

        }
        override fun onError(e: Throwable?) {
            // Only hides the loading indicator; the error itself is not shown or logged.
            CommonUtils.dismissLoading()
        }
    }

}
