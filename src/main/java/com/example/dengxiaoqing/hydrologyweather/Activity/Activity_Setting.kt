/*
 * Runs the system settings screen: a title bar whose back button closes the page, a label with the
 * installed version, and rows that each open a page or start an action. Tapping the update row
 * calls checkVersion, which fetches the server's app version on an I/O thread and checks it on the
 * main thread through VersionUtils. The sign-out icon logs the user out, broadcasts a stop request
 * for the voice service, stops SoceketService and opens LoginActivity in a fresh task. onCreate
 * must set the content view before initView, because initView finds every row and label by id.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.dengxiaoqing.hydrologyweather.Activity.User.Activity_UserCount
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import com.example.dengxiaoqing.hydrologyweather.Model.APPVersion
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Socekt.SoceketService
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.example.dengxiaoqing.hydrologyweather.Version.VersionUtils
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import com.damai.bixin.interfaces.RetrofitFactory
import io.reactivex.schedulers.Schedulers
import com.gyf.barlibrary.ImmersionBar
import io.reactivex.disposables.Disposable

class Activity_Setting : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__setting)
        initView()
    }

    fun initView(){

        initTitleView()
        setLeftButton("返回")
        // Only the left-button tag closes the page; any other tag from the title bar is ignored
        // here.
        setMyRightClickInter(object :BaseActivity.OnRightClickListener{
            override fun onRightClick(tag: Int) {
                if (BaseActivity.LEFT_BTN_FLAG == tag) {
                    finish()
                }
            }
        })

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.top)
                .init()
        setTitle("系统设置")
        // Flags 0 asks only for basic info on this app's own package; if versionName is null,
        // Kotlin string concatenation shows it as "null" in the label.
        var packageInfo:PackageInfo = packageManager.getPackageInfo(packageName, 0);
        var versionName: String?  = packageInfo.versionName;
        findViewById<TextView>(R.id.check_update_setting_sum).setText("当前版本： v" + versionName)
        findViewById<RelativeLayout>(R.id.check_update_setting_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkVersion()
            }
        })
        // 预警信息、降雨告警、用户统计、甲测资字 rows each open their page.
        val rows = mapOf(R.id.warning_setting_layout to Activity_warningMian::class.java,
                R.id.rain_warning_setting_layout to liveRainWarningActivity::class.java,
                R.id.user_count_setting_layout to Activity_UserCount::class.java,
                R.id.zizi_setting_layout to Activity_ZiZi::class.java)
        // Each map entry becomes its own click listener, so adding a row needs just another
        // id-to-class pair; a tap starts the mapped activity on top of this one.
        for ((row, page) in rows) {
            findViewById<RelativeLayout>(row).setOnClickListener {
                startActivity(Intent(this@Activity_Setting, page))
            }
        }
        findViewById<ImageView>(R.id.img_singnOut).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UserUtils.logout()
                //停止语音服务
                val intent: Intent = Intent()
                // An implicit broadcast, delivered to any receiver registered for this action,
                // carrying the type extra with the value "2".
                intent.setAction("com.example.dengxiaoqing.MyTaskServiceStopVoice")
                intent.putExtra("type", "2")
                sendBroadcast(intent)
                //停止推送
                val intent2 = Intent(this@Activity_Setting, SoceketService::class.java)
                // Stopping a service that is not running has no effect; stopService then just
                // returns false.
                stopService(intent2)

                //重新登陆
                val intent3 = Intent(this@Activity_Setting, LoginActivity::class.java)
                // A new task replaces the signed-out screens, so Back from the login screen does
                // not return to them.
                intent3.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent3)
            }
        })

    }
    override fun onClick(v: View?) {
        TODO("not implemented")
    }
    fun checkVersion() {
        // A new HomeApi client is built on every tap; the request runs on the I/O scheduler and
        // its results come back on the main thread, which the toast in checkNewVersion needs.
        val apiService = RetrofitFactory.build().create(HomeApi::class.java)
        apiService.appVersion
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<APPVersion>() {
                    override fun onNext(t: APPVersion) {
                        checkNewVersion(t)
                    }

                    // These overrides only forward to BaseObserver, so its error, completion and
                    // subscription handling still applies.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    // Called from onNext in place of the base handling, so it forwards to
                    // super.onNext first. Only when t.e is 1 is t.o.version passed to
                    // VersionUtils.compareVersion with the "true" argument; a false result shows
                    // the already-latest toast, and no other outcome is handled here.
                    fun checkNewVersion(t: APPVersion) {
                        super.onNext(t)
                        if (1 == t.e) {
                            var version = VersionUtils(this@Activity_Setting)
                            if (!version.compareVersion(t.o.version, "true")) {
                                CommonUtils.showToast("当前已是最新版本")
                            }
                        }
                    }
                })

    }

}
