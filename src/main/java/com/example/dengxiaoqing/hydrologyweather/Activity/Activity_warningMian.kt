/*
 * Shows a paged list of weather warnings for the signed-in user. Pulling down, coming back to the
 * screen, or marking all as read sets pageRows to 1, empties the adapter and calls getWarning.
 * Pulling up raises pageRows, and the next page is appended. getWarning either fills the list
 * through initRecycler, sends the user to login when the token is invalid, or calls getToten,
 * which stores a new token and reloads through onResume. Tapping a row marks it read on the device
 * and opens Activity_warningInfo with that row's item.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.support.v4.content.ContextCompat
import io.reactivex.disposables.Disposable
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.WeatherWarningModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ErrorHandler
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.gyf.barlibrary.ImmersionBar
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.Observer

import java.io.IOException


import kotlinx.android.synthetic.main.activity_warningmain.*

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Activity_warningMian : BaseActivity(), SwipyRefreshLayout.OnRefreshListener {
    //适配器
    var warningAdapter: KotlinRecAdapter? = null
    /**
     * Rows asked for per page; sent as a string together with pageRows.
     */
    val pageSize = 20
    /**
     * Page number, counted from 1, of the last page requested. Example: after two pulls from the
     * bottom it is 3, so rows 41 to 60 are asked for. A failed load steps it back by one but never
     * below 1.
     */
    var pageRows = 1

    /**
     * Both branches hide the spinner as soon as the request starts, because getWarning returns at
     * once without waiting for the reply.
     */
    override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
        // TOP starts again from page 1 on an emptied list. Any other direction, null included,
        // counts as a bottom pull and loads the next page, which initRecycler appends.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            pageRows = 1
            warningAdapter?.clearData()
            getWarning()
            warningWwipeRefresh.setRefreshing(false)
        } else {
            pageRows++
            getWarning()
            warningWwipeRefresh.setRefreshing(false)
        }
    }

    /**
     * Only logs; the screen's buttons use their own listeners, set in onCreate.
     */
    override fun onClick(v: View) {
        Log.e("dxq", "x")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warningmain)
        initTitleView()
        setTitle("预警信息")
        // Must come after setContentView, because it configures the refresh view from the inflated
        // layout.
        addSwipeRefreshLayout()
        // Uses the view with id top as the status bar area and turns on keyboard handling.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.top)
                .init()

        setLeftButton("返回")
        tv_allRead.setVisibility(View.VISIBLE)
        // A tap marks every warning read on the server; the list reloads only if the server
        // answers.
        tv_allRead.setOnClickListener {
            allRead()
        }
        tv_back.setOnClickListener { view -> this.finish() }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen, and again after a token refresh: reloads from page 1
        // on an emptied list, as the pull from the top does.
        onRefresh(SwipyRefreshLayoutDirection.TOP)
    }

    /**
     * Sends the user id and "0" to the all-read call. Retrofit calls onResponse for any HTTP
     * reply, error codes included, so every answer reloads page 1 on an emptied list. A network
     * failure is ignored and the list stays as it was.
     */
    fun allRead() {
        RetrofitFactory.build().create(HomeApi::class.java)
                .allRead(MyAppliction.getUserId_2(), "0")
                .enqueue(object : Callback<JSONObject> {
                    override fun onResponse(call: Call<JSONObject>?, response: Response<JSONObject>?) {
                        pageRows = 1
                        warningAdapter?.clearData()
                        getWarning()
                    }

                    override fun onFailure(call: Call<JSONObject>?, t: Throwable?) {
                    }
                })
    }

    /**
     * Lets the list be pulled from both ends, and both pulls go to onRefresh. A pull has to travel
     * a distance of 200 before it triggers.
     */
    private fun addSwipeRefreshLayout() {
        warningWwipeRefresh.setDistanceToTriggerSync(200)
        warningWwipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH)
        warningWwipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(this, android.R.color.holo_blue_bright),
                ContextCompat.getColor(this, android.R.color.holo_orange_light),
                ContextCompat.getColor(this, android.R.color.holo_green_light))
        warningWwipeRefresh.setOnRefreshListener(this)
    }

    /**
     * Passes the chosen warning to the detail screen as a Serializable extra under the key
     * yujinginfo.
     */
    fun warningInfo(yujinginfo: WeatherWarningModel.OBean) {
        val intents = Intent(this, Activity_warningInfo::class.java)
        val bundle = Bundle()
        bundle.putSerializable("yujinginfo", yujinginfo)
        intents.putExtras(bundle)
        startActivity(intents)
    }


    /**
     * Fetches page pageRows with the stored user token. The result is handled on the callback
     * scheduler; a failed page is reported and asked for again by the next pull.
     */
    fun getWarning() {
        var token = MyAppliction.getUserId_2()

        // The request runs on the IO scheduler and its results come back on the main thread, so
        // the handlers can touch views directly.
        RetrofitFactory.build().create(HomeApi::class.java).getWeatherWarnings(pageRows.toString(),
                pageSize.toString(),
                token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable?) {

                    }

                    // A JSON parse failure is passed to onError, so the page number is stepped
                    // back just as for a network error.
                    override fun onNext(responseBodys: Any?) {
                        try {
                            handleResponse(responseBodys as ResponseBody?)
                        } catch (e: JsonParseException) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // Undoes the increment from a bottom pull, so the same page is asked for
                        // next time; page 1 is left unchanged.
                        if (pageRows > 1) pageRows--
                        ErrorHandler.handleError(e)

                    }

                    override fun onComplete() {

                    }

                    // Reads the whole body as UTF-8 text and picks a path by its exact value.
                    // Empty or {} changes nothing, two marker strings deal with the token, and
                    // anything else is parsed as WeatherWarningModel.
                    fun handleResponse(responseBodys: ResponseBody?) {
                        // bytes() consumes the body, so it can be read only once.
                        val bytes = responseBodys!!.bytes()
                        val str = String(bytes, Charsets.UTF_8)
                        if ("" == str || "{}" == str) return;
                        if ("ERROR_TOKEN_INVALID" == str) {
                            // The invalid-token reply logs the user out and opens the login
                            // screen; this screen is not finished and stays underneath.
                            UserUtils.logout()
                            val intent = Intent(this@Activity_warningMian, LoginActivity::class.java)
                            startActivity(intent)
                            CommonUtils.showToast("登陆信息过期,请重新登录")
                        } else if ("ERROR_TOKEN_REFRESH" == str) {
                            // On success the refresh path calls onResume, which starts again from
                            // page 1.
                            getToten()
                        } else {
                            val model = Gson().fromJson<WeatherWarningModel>(str, WeatherWarningModel::class.java)
                            // Rows are shown only when e is at least 1 and o has at least one
                            // item; otherwise the reply is dropped without any message.
                            if (null != model && model.e >= 1 && null != model.o && model.o.size >= 1) {
                                initRecycler(model)
                            }
                        }
                    }
                })
    }

    /**
     * Sends the token stored under USERTABLE/TOKEN to the refresh call. A non-empty reply replaces
     * that stored value and reloads, while an empty or {} reply logs the user out and opens login.
     */
    fun getToten() {
        RetrofitFactory.build().create(HomeApi::class.java).refreshToken(SpUtils.get(MyAppliction.AppContext,
                "USERTABLE",
                "TOKEN"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(responseBodys: Any?) {
                        handleToken(responseBodys as String)
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.handleError(e)

                    }

                    override fun onComplete() {

                    }

                    fun handleToken(responseBodys: String) {
                        try {
                            if ("" == responseBodys || "{}" == responseBodys) {
                                CommonUtils.showToast("登陆信息过期,请重新登录")
                                UserUtils.logout()

                                val intent = Intent(this@Activity_warningMian, LoginActivity::class.java)
                                startActivity(intent)
                                return
                            }
                            SpUtils.put(MyAppliction.AppContext, "USERTABLE",
                                    "TOKEN",
                                    responseBodys)
                            // Calling onResume directly runs the page-1 reload again without any
                            // lifecycle change.
                            onResume()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                })


    }

    /**
     * The first non-empty page creates the adapter, and later pages are appended with addDate. A
     * null or empty model shows 暂无预警信息 if no adapter exists yet and 没有更多了 otherwise.
     */
    fun initRecycler(model: WeatherWarningModel?) {
        if (null != model) {
            if (model.o.size != 0) {
                if (warningAdapter == null) {
                    // The adapter holds model.o itself, not a copy, so addDate and clearData
                    // change this model's list.
                    warningAdapter = KotlinRecAdapter(model.o!!)
                    warningAdapter?.itemClickUnit {
                        warningInfo(it)
                        warningAdapter?.notifyDataSetChanged()
                    }
                    val layoutManager = LinearLayoutManager(this)
                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    // The layout manager and adapter are attached only once; later pages reach the
                    // view through addDate's notifyDataSetChanged.
                    warning_recyclerView.setLayoutManager(layoutManager)
                    warning_recyclerView.setAdapter(warningAdapter)
                    warningAdapter?.notifyDataSetChanged()
                } else {
                    warningAdapter?.addDate(model.o)

                }
                return
            }
        }
        if (warningAdapter == null) {
            CommonUtils.showToast("暂无预警信息")
        } else {
            CommonUtils.showToast("没有更多了")
        }
    }

    /**
     * Binds each OBean's title and getFb_time text into item_weatherwarning rows, using one
     * mutable list that every page is appended to. Taps go through itemClickUnit.
     */
    class KotlinRecAdapter(mList: MutableList<WeatherWarningModel.OBean>) : RecyclerView.Adapter<KotlinRecAdapter.MHolder>() {

        var list: MutableList<WeatherWarningModel.OBean> = mList
        /**
         * Defaults to a no-op, so a tap before a handler is registered does nothing.
         */
        var itemClickUnit: (data: WeatherWarningModel.OBean) -> Unit = {}

        /**
         * Appends the data, then redraws every row rather than only the new range.
         */
        fun addDate(data: List<WeatherWarningModel.OBean>) {
            list.addAll(data)
            notifyDataSetChanged()
        }

        fun clearData() {
            list.clear()
            notifyDataSetChanged()
        }

        /**
         * A call with no argument resets the handler to the no-op default.
         */
        fun itemClickUnit(itemClickDoing: (data: WeatherWarningModel.OBean) -> Unit = {}) {
            itemClickUnit = itemClickDoing
        }

        class MHolder(view: View?) : RecyclerView.ViewHolder(view) {
            var yujing_ming: TextView
            var yujing_time: TextView

            init {
                // Both ids must exist in the inflated row, or the cast of a null lookup throws.
                yujing_ming = view!!.findViewById(R.id.yujing_ming) as TextView
                yujing_time = view.findViewById(R.id.yujing_time) as TextView
            }
        }


        override fun onBindViewHolder(holder: MHolder, i: Int) {
            val text = list[i].getTitle()
            // Removes &nbsp; entities and plain spaces before the HTML is rendered; the 解除 check
            // below also uses s. Example: "A&nbsp;B C" becomes "ABC".
            var s = text.replace("&nbsp;", "").replace(" ", "")
            holder.yujing_ming.setText(Html.fromHtml(s))
            holder.yujing_time.setText(list[i].getFb_time())
            // A msg_id other than 0 shows the row in red, and 0 shows it in black; a lifted warning
            // (解除) keeps a grey title.
            if (list[i].getMsg_id() != 0) {
                holder.yujing_ming.setTextColor(Color.RED)
                holder.yujing_time.setTextColor(Color.RED)
            } else {
                holder.yujing_ming.setTextColor(Color.BLACK)
                holder.yujing_time.setTextColor(Color.BLACK)
            }
            // Runs after the red or black choice, so grey wins for the title only; the time stays
            // red or black.
            if (s.indexOf("解除") != -1) {
                holder.yujing_ming.setTextColor(Color.GRAY)
            }
            //跳转信息页
            holder.yujing_ming.setOnClickListener {
                // Setting msg_id to 0 first makes the row black when the click's refresh binds it.
                list[i].setMsg_id(0)
                itemClickUnit(list[i])
            }
        }

        override fun onCreateViewHolder(
                viewGroup: ViewGroup, i: Int): KotlinRecAdapter.MHolder {
            // Inflates with the parent for layout params but does not attach, as RecyclerView
            // requires.
            return KotlinRecAdapter.MHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_weatherwarning, viewGroup, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
}
