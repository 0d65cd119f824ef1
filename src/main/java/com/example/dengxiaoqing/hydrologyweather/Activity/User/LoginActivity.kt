/*
 * Drives the login screen: it draws behind transparent system bars, checks the app version once on
 * creation, and on every resume sends a device-ID login request that opens MainActivity when the
 * server returns a role/token payload. The login button sends the same device-ID request, stores
 * the reply in userIsExist, and posts a delayed message to handle, whose handler passes that field
 * to LoginStatu on the main thread. On success, both paths strip and split the reply's o field
 * into a role ID and a token, save them under USERTABLE through SpUtils, then open MainActivity
 * and finish this screen.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager

import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity
import com.example.dengxiaoqing.hydrologyweather.Activity.PrivacyHtml
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import com.example.dengxiaoqing.hydrologyweather.CustomView.ClearEditText
import com.example.dengxiaoqing.hydrologyweather.Model.APPVersion
import com.example.dengxiaoqing.hydrologyweather.Model.Return
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Version.VersionUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    // Holds the last reply to a button login, or null after a request error. The Rx callbacks
    // write it just before posting the message, and the handler reads it 500 ms later.
    private var userIsExist: Return? = null
    var username: String=""
    var pwd:String=""
    // Created with no Looper argument while the activity is built, so it runs on the main thread.
    // Only messages with what 0 are acted on, and those pass the current userIsExist to
    // LoginStatu.
    @SuppressLint("HandlerLeak")
    internal var handle: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what==0){
                LoginStatu(userIsExist)
            }
        }
    }
    override fun onClick(v: View?) {
        TODO("not implemented")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout-fullscreen flag, transparent bars and the two window flags let the content
        // draw behind the status and navigation bars. The bar colour setters need API 21, hence
        // the version check.
        val decorView = window.decorView
        //沉浸式效果的处理
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
        //Android 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // initView touches views of this layout through synthetic properties, so setContentView
        // must run first.
        setContentView(R.layout.activity_login)
        initView()
        checkVersion()

    }

    override fun onResume() {
        super.onResume()
        // Runs the automatic login each time the screen comes to the foreground, not only on first
        // start.
        login()
    }
    //自动登录
    fun login(){
        // The request runs on the IO scheduler and its reply is handled on the main thread.
        // onError and onComplete are empty, so a failed automatic login leaves the user on this
        // screen with no message.
        RetrofitFactory.build().create(HomeApi::class.java)
                .login(CommonUtils.getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Return>{
                    override fun onSubscribe(b: Disposable) {

                    }

                    override fun onNext(t: Return) {
                        onLoggedIn(t)
                    }
                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                    fun onLoggedIn(fore: Return) {
                        // Only e == 1 with a non-null o counts as logged in; any other reply does
                        // nothing here.
                        if (fore.e==1){
                            if (fore.o!=null){
                                //去掉 { } ' 后按逗号拆分，依次取出角色 ID 与 token
                                val a = fore.o.toString().replace("{","").replace("}","").replace("'","").split(",")
                                // Each value is the text between the first and second colon of its
                                // piece, so 3 and ab in the example. A piece without a colon, or
                                // fewer than two pieces, throws an index exception.
                                val userRoleId = a[0].split(":")[1]
                                val token = a[1].split(":")[1]
                                //更新本地存储
                                SpUtils.put(this@LoginActivity,"USERTABLE", "USERROLEID",userRoleId)
                                SpUtils.put(this@LoginActivity,"USERTABLE", "TOKEN",token)
                                //登录
                                var  intent = Intent(this@LoginActivity, MainActivity::class.java)
                                startActivity(intent)
                                // Finishing removes the login screen, so pressing Back in
                                // MainActivity does not return here.
                                finish()
                            }
                        }
                    }
                })
    }
    //检测APP版本
    fun checkVersion() {
        // Results go through BaseObserver. Each override delegates to the superclass, and
        // onVersion also calls super.onNext before its own check.
        RetrofitFactory.build().create(HomeApi::class.java)
                .getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<APPVersion>(){
                    override fun onNext(t: APPVersion) {
                        onVersion(t)
                    }
                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                    override fun onComplete() {
                        super.onComplete()
                    }
                    override fun onSubscribe(b: Disposable) {
                        super.onSubscribe(b)
                    }
                    fun onVersion(fore: APPVersion){
                        super.onNext(fore)
                        // Only e == 1 triggers a comparison. The server's version string and the
                        // literal "true" are passed unchanged to VersionUtils.compareVersion.
                        if (fore.e==1){
                            val updater = VersionUtils(this@LoginActivity)
                            updater.compareVersion(fore.o.getVersion(), "true")
                        }
                    }
                })
    }
    private fun initView() {
        initTitleView()
        edit_username.setRightDrawableVisible(-1)
        edit_username.setLeftDrawableVisible(com.example.dengxiaoqing.hydrologyweather.R.drawable.ic_username)
        edit_password.setLeftDrawableVisible(com.example.dengxiaoqing.hydrologyweather.R.drawable.ic_userpwd)
        loginEditBgImg.setAlpha(0.2f)
        // ClearClickListener's callback is empty, so this registration adds no behaviour of its
        // own.
        edit_password.setRightImgClick(ClearClickListener)

        sign_in_button.setBgColor(Color.WHITE)
        sign_in_button.setProColor(Color.WHITE)
        sign_in_button.setBgColor(Color.parseColor("#44CBEC"))
        sign_in_button.setButtonText("登录")
        sign_in_button.setOnClickListener(this)
        sign_in_button.setOnClickListener {
            // Reads the current text of both fields on each tap and passes it to loginNet.
            val username = findViewById<ClearEditText>(com.example.dengxiaoqing.hydrologyweather.R.id.edit_username).getText().toString()
            val pwd = findViewById<ClearEditText>(com.example.dengxiaoqing.hydrologyweather.R.id.edit_password).getText().toString()

            loginNet(username,pwd)

        }

        allLoginTv.setOnClickListener {
            //游客登录
            touristLogin()
        }
        // The text link opens Activity_Register, while registerBtn below opens
        // Activity_CodeRegister.
        registerTv.setOnClickListener {
            //注册
            CommonUtils.startActivity(this,Activity_Register::class.java)
        }
        registerBtn.setBgColor(Color.WHITE)
        registerBtn.setProColor(Color.WHITE)
        registerBtn.setBgColor(Color.parseColor("#44CBEC"))
        registerBtn.setButtonText("注册")
        registerBtn.setOnClickListener {
            CommonUtils.startActivity(this,Activity_CodeRegister::class.java)
        }

        yinsiTv.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG); //下划线
        yinsiTv.getPaint().setAntiAlias(true);//抗锯齿
        yinsiTv.setOnClickListener {
            var intent = Intent(this@LoginActivity, PrivacyHtml::class.java)
            startActivity(intent)
        }

    }

    //游客登录
    fun touristLogin() {
    }

    // Starts the button's progress indicator, then requests login by device ID. Both outcomes hand
    // the result to LoginStatu through handle after 500 ms instead of acting inside the callback.
    fun loginNet(username:String,pwd:String){
        //显示按钮等待
        sign_in_button.startProgress()
        RetrofitFactory.build().create(HomeApi::class.java)
                .login(CommonUtils.getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<Return>{
                    override fun onSubscribe(b: Disposable) {

                    }
                    override fun onNext(t: Return) {
                        onLoginResponse(t)
                    }
                    // Clearing userIsExist sends LoginStatu into its failure branch. Progress is
                    // stopped here at once and stopped again when the message arrives.
                    override fun onError(t: Throwable) {
                        userIsExist = null
                        val msg = Message()
                        msg.what = 0
                        sign_in_button.clearAnimation()
                        sign_in_button.stopProgress()
                        handle.sendMessageDelayed(msg,500)
                    }

                    override fun onComplete() {

                    }
                    fun onLoginResponse(return1: Return){
                        // Progress keeps running until LoginStatu stops it after the delay.
                        userIsExist = return1
                        val msg = Message()
                        msg.what = 0
                        handle.sendMessageDelayed(msg,500)
                    }
                })
    }
    // Picks the outcome from the stored reply. Null shows a failure toast. e == 1 with no o asks
    // the user to register. e == 1 with o logs in the same way as onLoggedIn. Any other e shows a
    // failure toast that points to invitation-code registration.
    fun LoginStatu(r:Return?){
        if (r==null){
            sign_in_button.clearAnimation()
            sign_in_button.stopProgress()
            CommonUtils.showToast("登录失败")
            return
        }
        sign_in_button.stopProgress()
        val code = r.e
        if (code==1){
            if (r.o==null){
                CommonUtils.showToast("请先注册")
            }else{
                CommonUtils.showToast(resources.getString(R.string.loginsuccess))
                //去掉 { } ' 后按逗号拆分，依次取出角色 ID 与 token
                val a = r.o.toString().replace("{","").replace("}","").replace("'","").split(",")
                val userRoleId = a[0].split(":")[1]
                val token = a[1].split(":")[1]
                //更新本地存储
                SpUtils.put(this,"USERTABLE", "USERROLEID",userRoleId)
                SpUtils.put(this,"USERTABLE", "TOKEN",token)
                startActivity(Intent(this,MainActivity::class.java))
                finish()
            }

        }else{
            CommonUtils.showToast("登录失败,请使用邀请码注册。")
        }
    }
}
