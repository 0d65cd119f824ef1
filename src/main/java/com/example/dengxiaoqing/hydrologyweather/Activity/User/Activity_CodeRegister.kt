/*
 * Registers a user from one code typed into userNameEdit. initView sets up the title bar, status
 * bar and register button, and a tap on the button runs registerUser. registerUser rejects an
 * empty field, then calls HomeApi.registerByCode on an IO thread and handles the reply on the main
 * thread. There the observer dismisses the loading indicator and either toasts success and closes
 * the screen or toasts the server's text.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import com.example.dengxiaoqing.hydrologyweather.Base.BaseObserver
import android.os.Bundle
import android.view.View
import com.damai.bixin.interfaces.RetrofitFactory
import com.damai.bixin.interfaces.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.Return
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.gyf.barlibrary.ImmersionBar
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity__coderegister.*

class Activity_CodeRegister :BaseActivity(),View.OnClickListener
{
    // Left empty; taps on registerBtn go to the anonymous listener set in initView, not to this
    // method.
    override fun onClick(v: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because initView and the synthetic view references such as
        // registerBtn look up views in this layout.
        setContentView(R.layout.activity__coderegister)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun initView()
    {
        initTitleView()
        // Uses R.id.top from the layout just set as the status bar view, so this must follow
        // setContentView.
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .statusBarView(R.id.top)
            .init()
        setLeftButton("返回")
        setTitle("注册")
        setMyRightClickInter(object : BaseActivity.OnRightClickListener
        {
            // The value argument is ignored; any right-button click just closes the screen.
            override fun onRightClick(value: Int) {
                finish()
            }
        })
        registerBtn.setOnClickListener(object :View.OnClickListener
        {
            override fun onClick(v: View?) {
                registerUser()
            }
        })
    }
    fun registerUser()
    {
        val userName = userNameEdit.text.toString()
        // Only an exactly empty field is rejected; a code made of spaces passes and is sent as
        // typed.
        if(("").equals(userName))
        {
            CommonUtils.showToast("请输入邀请码")
            return
        }
        // The request goes out with the entered code and the value from CommonUtils.getDeviceId(); nothing else from
        // the form is sent.
        RetrofitFactory.build().create(HomeApi::class.java)
            .registerByCode(userName,CommonUtils.getDeviceId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: BaseObserver<Return>()
            {
                // Nothing to do here; the single Return is fully handled in onNext.
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    // Errors only run CommonUtils.dismissLoading(), so a network failure gives the user no message.
                    CommonUtils.dismissLoading()
                }

                override fun onNext(t: Return) {
                    CommonUtils.dismissLoading()
                    // Only e == 1 counts as success. For example, e == 3 with s set toasts s's
                    // text, and e == 3 with s null toasts the generic failure text; in both cases
                    // the screen stays open for another try.
                    if(t.e == 1)
                    {
                        CommonUtils.showToast("注册成功")
                        finish()
                    }
                    else
                    {
                        if(t.s != null)
                        {
                            CommonUtils.showToast(t.s.toString())
                        }
                        else
                        {
                            CommonUtils.showToast("注册失败")
                        }
                    }
                }

                // The Disposable is not kept, so onDestroy has nothing to dispose.
                override fun onSubscribe(d: Disposable) {

                }
            })
    }
}
