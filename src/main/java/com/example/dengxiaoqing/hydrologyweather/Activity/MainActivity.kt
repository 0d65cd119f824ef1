/*
 * Runs the app's main screen: a three-page ViewPager driven by a custom bottom tab bar, plus
 * background work started from onCreate. onCreate builds the pages and tab handlers, requests
 * permissions, asks the server about the app version, schedules a token refresh every 30 minutes,
 * may show PrivacyTipsDialog and starts SoceketService. The index field and the three tab click
 * handlers keep the pager page, icon images, text colours and tab backgrounds in step, while
 * buttonClick and buttonClose animate the icon sizes. The share icon opens an action sheet that
 * either hands off to the site page or sends a bundled QR image.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.damai.bixin.interfaces.HomeApi
import com.damai.bixin.interfaces.RetrofitFactory
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import com.example.dengxiaoqing.hydrologyweather.Base.FragmentAdapter
import com.example.dengxiaoqing.hydrologyweather.Base.InitViewPager
import com.example.dengxiaoqing.hydrologyweather.CustomView.MarqueeTextView
import com.example.dengxiaoqing.hydrologyweather.Fragment.FirstFragment
import com.example.dengxiaoqing.hydrologyweather.Activity.Activity_Setting
import com.example.dengxiaoqing.hydrologyweather.Fragment.SiteFragment
import com.example.dengxiaoqing.hydrologyweather.Model.APPVersion
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Socekt.SoceketService
import com.example.dengxiaoqing.hydrologyweather.Utils.ActionSheetDialog
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.ScreenShotUtil
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.UserUtils
import com.example.dengxiaoqing.hydrologyweather.Version.VersionDialog
import com.gyf.barlibrary.ImmersionBar
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import retrofit2.Retrofit

class MainActivity: BaseActivity(),ViewPager.OnPageChangeListener {
    /**
     * Selected tab, 0 to 2, matching the pager page of the same number; only the three tab click
     * handlers in initView change it, and they compare against it to skip the icon animation when
     * the current tab is tapped again.
     */
    var index: Int = 0
    var fragmentList = ArrayList<Fragment>()
    /**
     * Built once per activity; getToken uses homeNet, while checkVersion builds its own pair.
     */
    val retrofit: Retrofit = RetrofitFactory.build()
    val homeNet: HomeApi = retrofit.create(HomeApi::class.java)
    /**
     * Kept as a field because the same instance is placed in fragmentList at page 1 and is also
     * called by shareClick, so the screenshot share acts on the fragment the pager shows.
     */
    val siteF=SiteFragment()
    // Holds the half-hourly token refresh, so that onDestroy can remove it.
    var tokenHandler: Handler? = null


    override fun onClick(v: View?) {

    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {


    }

    override fun onPageScrollStateChanged(p0: Int) {

    }

    override fun onPageSelected(p0: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//强制竖屏
        // initView runs first because it builds fragmentList and the pager adapter; the later
        // calls only start requests, dialogs or the service.
        initView()
        initPermission()
        checkVersion()
        // getToken only schedules the refresh; the first request is sent 30 minutes from now, not
        // at start-up.
        getToken()
        showPrivacyDialog()
        startSocektService()

    }


    private fun showPrivacyDialog() {
        // The dialog is shown only when this stored lookup comes back as an empty string; any
        // other stored value skips it.
        var selectCity = SpUtils.get(this, "select_city", "YINSI")

        if (selectCity == "") {
            val privacy = PrivacyTipsDialog()
            privacy.show(supportFragmentManager, "PrivacyTipsDialog")
        }

    }

    fun getToken() {
        // The handler is bound to the thread that calls getToken, so the refresh runs there; the
        // repeating task runs until onDestroy removes it.
        val handler = Handler()
        tokenHandler = handler
        // Delay is 1800000 ms, 30 minutes, for the first run.
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Re-posting before the request starts means the next run is queued whether or not
                // this request succeeds, giving a fixed 30-minute cadence until onDestroy clears
                // the handler.
                handler.postDelayed(this, 1800000) // 间隔30分钟执行
                // The stored token is sent to the server, and the reply replaces it in the same
                // USERTABLE / TOKEN slot.
                var result = SpUtils.get(MyAppliction.AppContext, "USERTABLE", "TOKEN")
                homeNet.refreshToken(result)
                    .subscribeOn(Schedulers.io())//指定被观察者线程
                    .observeOn(AndroidSchedulers.mainThread())//指定观察者线程
                    .subscribe(object : Observer<Any> {
                        override fun onNext(response: Any) {
                            // The reply is cast to String, so the API call is expected to emit the
                            // raw new token text.
                            handleToken(response as String)
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        fun handleToken(json: String) {
                            try {
                                // An empty body or the literal "{}" is treated as a refused
                                // refresh: the user is logged out and sent to LoginActivity; any
                                // other text is stored as the new token.
                                if (json != "" && json != "{}") {
                                    SpUtils.put(
                                        MyAppliction.AppContext,
                                        "USERTABLE",
                                        "TOKEN",
                                        json
                                    )
                                } else {
                                    CommonUtils.showToast("登陆信息过期,请重新登录")
                                    UserUtils.logout()
                                    val intent = Intent(this@MainActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onComplete() {

                        }
                    })
            }
        }, 1800000) // 首次延迟30分钟执行
    }

    override fun onDestroy() {
        // Passing null removes every pending runnable and message on this handler, which stops the
        // self-reposting refresh so it no longer runs or holds this activity after destruction.
        tokenHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back starts the launcher's home screen instead of calling super, so the activity is not
        // finished and stays in the back stack.
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)

    }


    fun startSocektService() {
        val intent = Intent(this, SoceketService::class.java)
        // startService is called on each onCreate; the service is started rather than bound, so
        // its life is not tied to this activity.
        startService(intent)
    }

    @SuppressLint("CheckResult")
    fun initPermission() {
        // RxPermissions asks for all six permissions in one request; the subscriber takes no
        // action on the outcome.
        val permissions = RxPermissions(this)
        //请求权限
        permissions.request(
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_SETTINGS
        ).subscribe { }
    }

    fun checkVersion() {
        val retrofit = RetrofitFactory.build()
        val homeNet = retrofit.create(HomeApi::class.java)
        homeNet.getAppVersion()
            .subscribeOn(Schedulers.io())//指定被观察者线程
            .observeOn(AndroidSchedulers.mainThread())//指定观察者线程
            .subscribe(object : BaseObserver<Any>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                }

                override fun onNext(t: Any) {
                    // The emitted value is cast to APPVersion; a reply of another type would throw
                    // ClassCastException here.
                    handleVersion(t as APPVersion)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }

                override fun onComplete() {
                    super.onComplete()
                }

                fun handleVersion(fore: APPVersion) {
                    // BaseObserver's onNext runs before the dialog decision.
                    super.onNext(fore)
                    // The upgrade dialog is shown only when e equals 1; the version passed to it
                    // is read from o.
                    if (fore.e == 1) {
                        //版本升级对话框
                        val versionDialog = VersionDialog(this@MainActivity)
                        versionDialog.show(fore.o.version, "true")
                    }
                }
            })
    }


    fun initView() {
        if (supportActionBar != null) {
            supportActionBar!!.hide();
        }
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .statusBarView(R.id.top)
            .init()
        // A limit of 4 is more than the two neighbours a three-page pager can have, so all pages
        // stay alive and switching tabs does not recreate fragments.
        findViewById<InitViewPager>(R.id.mainViewPager).offscreenPageLimit = 4

         // The context is given to siteF before it is added to the list, so it is set before the
         // adapter can create its view.
         siteF.setMContext(this)

        // Order matters: page 0 is FirstFragment, 1 is siteF, 2 is SiteCountFragment; the tab
        // handlers and the cast of fragmentList.get(2) rely on these positions.
        fragmentList.add(FirstFragment())
        fragmentList.add(siteF)
        fragmentList.add(SiteCountFragment())
        findViewById<ImageView>(R.id.shareSiteImg).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_setting).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.shareSiteImg).setOnClickListener {
            shareClick()
        }
        findViewById<ImageView>(R.id.tv_setting).setOnClickListener {
            val sett: Intent = Intent(this, Activity_Setting::class.java)
            startActivity(sett)
        }
        findViewById<InitViewPager>(R.id.mainViewPager).addOnPageChangeListener(this)
        findViewById<InitViewPager>(R.id.mainViewPager).adapter = FragmentAdapter(
            supportFragmentManager,
            fragmentList
        )
        findViewById<InitViewPager>(R.id.mainViewPager).currentItem = 0//起始页为第0页

        // The menu bar starts hidden because page 0 is shown first; only the site tab makes it
        // visible.
        findViewById<RelativeLayout>(R.id.rlmenubar).visibility = View.GONE

        // Fades the pager in over 260 ms, and the window background is set to black as the fade
        // starts.
        val anim = AlphaAnimation(0f, 1f);
        anim.duration = 260;
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
            }

        });
        findViewById<InitViewPager>(R.id.mainViewPager).animation = anim;

        //点击左侧按钮 切换到看板页面
        findViewById<RelativeLayout>(R.id.homeMenuLay).setOnClickListener {
            // Shrinks the other two icons and bounces this one only when coming from another tab.
            if (index != 0) {
                buttonClick(findViewById<ImageView>(R.id.home_homeimg))
            }
            index = 0;
            // Each tab handler sets index, the pager page, the menu bar, all three icons, text
            // colours and backgrounds together, so all three handlers must be kept in step when
            // one changes.
            findViewById<InitViewPager>(R.id.mainViewPager).currentItem = 0

            findViewById<RelativeLayout>(R.id.rlmenubar).visibility = View.GONE

            Glide.with(this).load(R.drawable.iconreadclick).into(findViewById<ImageView>(R.id.home_homeimg))
            Glide.with(this).load(R.drawable.ic_site)
                .into(findViewById<ImageView>(R.id.buttonSiteImage))
            Glide.with(this).load(R.drawable.ic_count)
                .into(findViewById<ImageView>(R.id.buttonCountImage))

            findViewById<TextView>(R.id.home_hometext).setTextColor(ContextCompat.getColor(this, R.color.white));
            findViewById<TextView>(R.id.buttonSiteTV).setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
            findViewById<TextView>(R.id.buttonCountTV).setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
            findViewById<RelativeLayout>(R.id.homeMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorTop
                )
            );
            findViewById<RelativeLayout>(R.id.twoMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            );
            findViewById<RelativeLayout>(R.id.threeMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            );
        }
        //点击中间站点页面
        findViewById<RelativeLayout>(R.id.twoMenuLay).setOnClickListener {
            if (1 != index) {
                buttonClick(findViewById<ImageView>(R.id.buttonSiteImage))
            }
            index = 1;
            findViewById<InitViewPager>(R.id.mainViewPager).currentItem = 1
            findViewById<RelativeLayout>(R.id.rlmenubar).visibility = View.VISIBLE
            // Only the site tab sets the title, because only it shows the menu bar that holds it.
            findViewById<MarqueeTextView>(R.id.baseActivity_Title).setText(getString(R.string.appTitleStr))
            Glide.with(this).load(R.drawable.ic_rader).into(findViewById<ImageView>(R.id.home_homeimg))
            Glide.with(this).load(R.drawable.iconsiteclick)
                .into(findViewById<ImageView>(R.id.buttonSiteImage))
            Glide.with(this).load(R.drawable.ic_count)
                .into(findViewById<ImageView>(R.id.buttonCountImage))

            findViewById<TextView>(R.id.home_hometext).setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
            findViewById<TextView>(R.id.buttonSiteTV).setTextColor(ContextCompat.getColor(this, R.color.white));
            findViewById<TextView>(R.id.buttonCountTV).setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
            findViewById<RelativeLayout>(R.id.twoMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorTop
                )
            );
            findViewById<RelativeLayout>(R.id.homeMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            );
            findViewById<RelativeLayout>(R.id.threeMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            );
        }
        //切换到统计页面
        findViewById<RelativeLayout>(R.id.threeMenuLay).setOnClickListener {

            findViewById<RelativeLayout>(R.id.rlmenubar).visibility = View.GONE

            if (2 != index) {
                buttonClick(findViewById<ImageView>(R.id.buttonCountImage))
                // When arriving from another tab, the count fragment is flagged with isFirst =
                // true; re-tapping the count tab leaves the flag as it is.
                val countF = fragmentList.get(2) as SiteCountFragment
                countF.isFirst = true

            }
            index = 2;
            findViewById<InitViewPager>(R.id.mainViewPager).currentItem = 2
            findViewById<RelativeLayout>(R.id.twoMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            );
            findViewById<RelativeLayout>(R.id.threeMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorTop
                )
            );
            findViewById<RelativeLayout>(R.id.homeMenuLay).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            );

            Glide.with(this).load(R.drawable.ic_rader).into(findViewById<ImageView>(R.id.home_homeimg))
            Glide.with(this).load(R.drawable.ic_site)
                .into(findViewById<ImageView>(R.id.buttonSiteImage))
            Glide.with(this).load(R.drawable.iconcountclick)
                .into(findViewById<ImageView>(R.id.buttonCountImage))

            findViewById<TextView>(R.id.home_hometext).setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
            findViewById<TextView>(R.id.buttonSiteTV).setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
            findViewById<TextView>(R.id.buttonCountTV).setTextColor(ContextCompat.getColor(this, R.color.white));

        }


    }


    fun shareClick() {
        ActionSheetDialog(this@MainActivity)
            .build()
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .addSheetItem("截屏分享", ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener {
                    // Screenshot sharing is handed to the site fragment, not done here.
                    siteF.shareClick()
                })
            .addSheetItem("分享二维码", ActionSheetDialog.SheetItemColor.Blue,
                ActionSheetDialog.OnSheetItemClickListener {
                    try {
                        // The QR image is decoded from resources, written into the shared image
                        // store, and the returned string is parsed into the URI sent with
                        // ACTION_SEND.
                        val imageFile = BitmapFactory.decodeResource(resources, R.drawable.ewmcoden)
                        var uri = Uri.parse(
                            MediaStore.Images.Media.insertImage(contentResolver, imageFile, null, null)
                        )
                        var intent: Intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.type = "image/*"
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        var chooser: Intent = Intent.createChooser(intent, "分享")
                        // Any exception while decoding, inserting or starting the chooser falls
                        // into the catch below and shows a failure toast.
                        startActivityForResult(chooser, 0)
                    } catch (e: Exception) {
                        CommonUtils.showToast("分享失败")
                        e.printStackTrace()
                    }
                })
            .show();

    }

    fun vibrator() {
        try {
            val vibrator: Vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 100 ms; any exception, such as a missing service or permission, is
            // caught and ignored.
            vibrator.vibrate(100)
        } catch (e: Exception) {

        }
    }

    fun buttonClick(button: View) {
        // Matching is by view id, so the two icons other than the one tapped are shrunk back to 25
        // dp before this one is animated.
        if (findViewById<ImageView>(R.id.home_homeimg).id == button.id) {
            buttonClose(findViewById<ImageView>(R.id.buttonSiteImage))
            buttonClose(findViewById<ImageView>(R.id.buttonCountImage))

        } else if (findViewById<ImageView>(R.id.buttonSiteImage).id == button.id) {
            buttonClose(findViewById<ImageView>(R.id.buttonCountImage))
            buttonClose(findViewById<ImageView>(R.id.home_homeimg))
        } else if (findViewById<ImageView>(R.id.buttonCountImage).id == button.id) {
            buttonClose(findViewById<ImageView>(R.id.home_homeimg))
            buttonClose(findViewById<ImageView>(R.id.buttonSiteImage))

        }

        // Width goes from its current size down to 22 px and then up to the button's height, so it
        // ends square; for example a 60 by 75 px icon runs width 60 to 22 to 75 and height 75 to
        // 22 to 75.
        var animatorW = ValueAnimator.ofInt(button.width, 22, button.height)
        var animatorH = ValueAnimator.ofInt(button.height, 22, button.height)
        // Both listeners write into one shared LayoutParams object and reassign it on every frame,
        // which asks the view to lay out again with the new size.
        var lp1 = button.layoutParams
        animatorW.addUpdateListener {
            lp1.width = it.animatedValue as Int
            button.layoutParams = lp1
        }
        animatorH.addUpdateListener {
            lp1.height = it.animatedValue as Int
            button.layoutParams = lp1
        }
        var animatorSet = AnimatorSet()
        animatorSet!!.playTogether(animatorW, animatorH)
        animatorSet!!.duration = 500
        // The two animators play together for 500 ms, and OvershootInterpolator lets the size
        // briefly pass its end value before settling.
        animatorSet!!.setInterpolator(OvershootInterpolator())
        animatorSet!!.start()
    }

    fun buttonClose(button: View) {

        // Both sides animate from their current size to dp2px(25f); for example if that returns
        // 75, a 120 px wide icon shrinks from 120 to 75 with the same 500 ms overshoot as
        // buttonClick.
        var animatorW = ValueAnimator.ofInt(
            button.width,
            CommonUtils.dp2px(this, 25f)
        )
        var animatorH = ValueAnimator.ofInt(
            button.height,
            CommonUtils.dp2px(this, 25f)
        )
        var lp1 = button.layoutParams
        animatorW.addUpdateListener {
            lp1.width = it.animatedValue as Int
            button.layoutParams = lp1
        }
        animatorH.addUpdateListener {
            lp1.height = it.animatedValue as Int
            button.layoutParams = lp1
        }
        var animatorSet = AnimatorSet()
        animatorSet!!.playTogether(animatorW, animatorH)
        animatorSet!!.duration = 500
        animatorSet!!.setInterpolator(OvershootInterpolator())
        animatorSet!!.start()
    }

    fun Screenshot() {

        // The same layout is passed for both view arguments, and the image is named readChart.png.
        ScreenShotUtil.shotAndShare(
            this@MainActivity,
            findViewById<LinearLayout>(R.id.viewPapgerLay),
            findViewById<LinearLayout>(R.id.viewPapgerLay),
            "readChart.png"
        )
        // dismissLoading is called right after shotAndShare returns.
        CommonUtils.dismissLoading()
    }
}
