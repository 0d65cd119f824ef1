/*
 * Shows a paged list of rainfall warnings fetched from the server, with a switch that turns the
 * looping rain alert on or off. onResume and both swipe directions go through onRefresh, which
 * sets the page counter and calls getRainWarningMsg. Its observer reads the body, filters out the
 * token marker strings and hands a parsed model to initWarningAdapter, which builds the adapter on
 * the first result and appends to it afterwards. A token-refresh reply goes through getToten,
 * which stores the new token and reloads via onResume. pageRows and the adapter field are the
 * state these paths share, and the failure paths stop the spinner.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.support.v4.content.ContextCompat
import io.reactivex.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Adapter.SiteFragmentAdapter
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.RainWarningModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.gyf.barlibrary.ImmersionBar
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.suke.widget.SwitchButton

import io.reactivex.disposables.Disposable

import java.io.IOException
import java.io.Serializable

import okhttp3.ResponseBody

class liveRainWarningActivity : BaseActivity() ,SwipyRefreshLayout.OnRefreshListener{

    /**
     * Sent as the first query value of each request; nothing in this class changes it from 30.
     */
    var pageSize:Int = 30
    /**
     * Page counter sent as the second query value. A top pull resets it to 1 and a bottom pull
     * raises it. onError or an empty later page lowers it again, never below 1, so a page that
     * failed is requested again on the next pull.
     */
    var pageRows:Int = 1

    override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
        if(direction== SwipyRefreshLayoutDirection.TOP){
            pageRows=1
            // clearData keeps the adapter object. The page-1 reply that follows is therefore
            // appended through addData in initWarningAdapter, and no new adapter is built.
            if(rainWarningAdapter!=null){
                rainWarningAdapter!!.clearData()
            }
            getRainWarningMsg()

        }else{
            // Example: after two bottom pulls pageRows is 3, and if that request fails onError
            // brings it back to 2.
            pageRows++
            getRainWarningMsg()
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * Stays null until the first reply that carries a list. initWarningAdapter uses this null
     * check to tell a first load from a later page.
     */
    var rainWarningAdapter:SiteFragmentAdapter.rainWarningAdapter?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainmarning)
        initView()
        addSwipeRefreshLayout()

    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 on an emptied list, as the pull from the top does, each time the
        // screen returns to the foreground, including after coming back from the detail screen.
        onRefresh(SwipyRefreshLayoutDirection.TOP)
    }
    /**
     * 添加Swipy控件
     */
    private fun addSwipeRefreshLayout() {
        val rainWarningSwipy = findViewById<SwipyRefreshLayout>(R.id.rainWarningSwipy)
        rainWarningSwipy.setDistanceToTriggerSync(200)// 设置手指在屏幕下拉多少距离会触发下拉刷新
        // BOTH lets a top pull reload and a bottom pull fetch the next page; onRefresh tells the
        // two apart by direction.
        rainWarningSwipy.setDirection(SwipyRefreshLayoutDirection.BOTH)
        rainWarningSwipy.setColorSchemeColors(ContextCompat.getColor(this, android.R.color.holo_blue_bright),
                ContextCompat.getColor(this, android.R.color.holo_orange_light),
                ContextCompat.getColor(this, android.R.color.holo_green_light))
        rainWarningSwipy.setOnRefreshListener( this)
    }
    fun initView(){
        initTitleView()
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.countTopView)
                .init()

        val warningSwitch = findViewById<SwitchButton>(R.id.warningSwitch)
        // The flag is the string the switch listener saves; any value other than "true" leaves the
        // switch off.
        if((SpUtils.get(this@liveRainWarningActivity, "USERTABLE", "RAINVALUE")!!.toString()).equals("true")){
            warningSwitch.setChecked(true)
        }else{
            warningSwitch.setChecked(false)
        }

        findViewById<TextView>(R.id.tv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The listener is attached after the saved state is restored, so setting the initial state
        // fires no toast, broadcast or save.
        warningSwitch.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                if(isChecked){
                    CommonUtils.showToast("您已开启降雨量循环告警!")
                }else{

                    // Turning the switch off sends a broadcast with this action and a type extra
                    // of "1".
                    val intent = Intent()
                    intent.action = "com.example.dengxiaoqing.MyTaskServiceStopVoice"
                    intent.putExtra("type", "1")
                     this@liveRainWarningActivity.sendBroadcast(intent)

                }
                // Saved as the string "true" or "false", which is the form initView compares
                // against when the screen opens.
                SpUtils.put(this@liveRainWarningActivity, "USERTABLE", "RAINVALUE", "" + isChecked.toString())
            }

        })
    }

    fun getRainWarningMsg(){

        // The request runs on the io scheduler, and its callbacks arrive on the main thread, so
        // the view calls inside them may touch the UI.
        RetrofitFactory.build()
                .create(HomeApi::class.java)
                .getRainWarnings(pageSize.toString(),pageRows.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any?> {
                    override fun onSubscribe(d: Disposable?) {
                    }

                    override fun onNext(t: Any?) {
                        try {
                            // A Gson parse failure is routed to onError, so the page counter and
                            // spinner are reset the same way as after a network failure.
                            handleResponse(t as ResponseBody?)
                        } catch (e: JsonParseException) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        if (pageRows > 1) pageRows--
                        CommonUtils.dismissLoading()
                        findViewById<SwipyRefreshLayout>(R.id.rainWarningSwipy).isRefreshing = false
                    }

                    override fun onComplete() {
                    }

                    fun handleResponse(response: ResponseBody?) {
                        val bytes = response!!.bytes()
                        val data = String(bytes, Charsets.UTF_8)
                        // An empty body or "{}" becomes null. initWarningAdapter treats null as no
                        // result and only stops the loading indicators.
                        if ("" == data || "{}" == data) {
                            initWarningAdapter(null)
                        } else {
                            // Token problems come back as plain marker strings instead of JSON. An
                            // invalid token logs the user out and opens the login screen, and a
                            // refresh marker starts getToten.
                            if ("ERROR_TOKEN_INVALID" == data) {
                                UserUtils.logout()
                                val intent = Intent(this@liveRainWarningActivity, LoginActivity::class.java)
                                startActivity(intent)
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                            } else if ("ERROR_TOKEN_REFRESH" == data) {
                                getToten()
                            }else{
                                val gson = Gson()
                                // Any other body is parsed as a RainWarningModel JSON object.
                                var rainWarningModel =  gson.fromJson<RainWarningModel>(data,RainWarningModel::class.java)
                                initWarningAdapter(rainWarningModel)
                            }
                        }
                    }

                })
    }

    /**
     * Requests a new token by sending the stored one. The reply is cast to String. An empty or
     * "{}" reply logs the user out; any other reply is saved as the token and the list is
     * reloaded.
     */
    fun getToten(){
        RetrofitFactory.build()
                .create(HomeApi::class.java)
                .refreshToken(SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN") )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<Any?>{
                    override fun onSubscribe(d: Disposable) {
                    }

                    // Only reports the error and stops the indicators; pageRows is left unchanged
                    // here.
                    override fun onError(e: Throwable) {
                        ErrorHandler.handleError(e)
                        CommonUtils.dismissLoading()
                        findViewById<SwipyRefreshLayout>(R.id.rainWarningSwipy).isRefreshing = false

                    }

                    override fun onComplete() {

                    }

                    override fun onNext(t: Any?) {
                        handleToken(t as String)
                    }

                    fun handleToken(token:String){
                        try {
                            if ("" == token||"{}" == token) {
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                                UserUtils.logout()
                                val intent = Intent(this@liveRainWarningActivity, LoginActivity::class.java)
                                startActivity(intent)
                            }else{
                                SpUtils.put(MyAppliction.AppContext, "USERTABLE", "TOKEN", token)
                                // Calling onResume reloads page 1 with the newly stored token.
                                onResume()
                            }
                        }catch (e:IOException){
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Only a model whose e is 1 and whose o.list is not null updates the list. The first such
     * model creates the adapter, layout manager and click handler, and later ones are appended. If
     * e is 1 but there is no list, the empty view is shown when nothing has loaded yet. On a later
     * page a toast appears instead and pageRows steps back, for example from 3 to 2, so the next
     * bottom pull asks for page 3 again.
     */
    fun initWarningAdapter(rainWarningModel:RainWarningModel?){
        if(rainWarningModel!=null &&rainWarningModel.e==1){
            if(rainWarningModel!!.o!=null&&rainWarningModel!!.o.list!=null){
                if(rainWarningAdapter==null){
                    rainWarningAdapter = SiteFragmentAdapter.rainWarningAdapter(rainWarningModel!!.o.list)
                    var layout = LinearLayoutManager(this)
                    layout.orientation = LinearLayoutManager.VERTICAL
                    findViewById<RecyclerView>(R.id.rainWarningRv).layoutManager = layout
                    findViewById<RecyclerView>(R.id.rainWarningRv).adapter = rainWarningAdapter
                    if(rainWarningAdapter!=null){
                        // Each tapped item is sent as a Serializable extra named "info", which the
                        // detail screen casts back to a ListBean.
                        rainWarningAdapter!!.itemClickUnit {
                            val intent =  Intent(this@liveRainWarningActivity,liveRainWarningInfoActivity::class.java)
                            intent.putExtra("info",it as Serializable)
                            startActivity(intent)
                        }
                    }
                    rainWarningAdapter?.notifyDataSetChanged()
                }else{
                    rainWarningAdapter?.addData(rainWarningModel!!.o.list)
                }
                findViewById<RelativeLayout>(R.id.emptyData).visibility = View.GONE
                findViewById<SwipyRefreshLayout>(R.id.rainWarningSwipy).visibility = View.VISIBLE
                CommonUtils.dismissLoading()
                findViewById<SwipyRefreshLayout>(R.id.rainWarningSwipy).isRefreshing = false
                // Returning here skips the indicator cleanup at the end of the method, which this
                // branch has already done.
                return
            }else{
                if(rainWarningAdapter==null){
                    CommonUtils.showToast("暂无告警信息")
                    findViewById<RelativeLayout>(R.id.emptyData).visibility = View.VISIBLE
                    findViewById<SwipyRefreshLayout>(R.id.rainWarningSwipy).visibility = View.GONE
                }else{
                    CommonUtils.showToast("没有更多了")
                    if (pageRows > 1) pageRows--
                }
            }
        }
        // Reached for a null model, an e other than 1, or a missing list; in each of these cases
        // only the loading indicators are stopped.
        CommonUtils.dismissLoading()
        findViewById<SwipyRefreshLayout>(R.id.rainWarningSwipy).isRefreshing = false
    }
}
