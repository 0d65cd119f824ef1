/*
 * Registers an account from five form fields plus the lat, lon and address properties.
 * registerUser checks the fields in a fixed order and shows at most one message, then puts
 * everything into a map for HomeApi.register. The request runs on an IO thread and is answered on
 * the main thread. There the e field of Return picks the toast, and only e == 1 closes the screen.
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
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity__register.*

class Activity_Register : BaseActivity(),View.OnClickListener
{
    // These public vars are read only when registerUser builds the map. This class never assigns
    // them, so they are sent as empty strings unless they are set from outside before the tap.
    var lon = ""
    var lat = ""
    var address = ""
    // Left empty; the register button uses its own listener from initView.
    override fun onClick(v: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede initView, since the synthetic view references used there and in
        // registerUser come from this layout.
        setContentView(R.layout.activity__register)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun initView()
    {
        initTitleView()
        setLeftButton("返回")
        setTitle("注册")
        setMyRightClickInter(object : BaseActivity.OnRightClickListener
        {
            // The value argument is ignored; the right button always closes the screen.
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
        val pwd = pwdEdit.text.toString()
        val phone = phoneEdit.text.toString()
        val email = emailEdit.text.toString()
        val nikeName = nikeNameEdit.text.toString()
        var msg = ""
        // The chain stops at the first failing check, so the user sees only one message at a time.
        // For example, a 5-character password with an empty phone reports only the password
        // length.
        if(("").equals(userName))
        {
            msg = "请填写账号"
        }
        else if(("").equals(pwd))
        {
            msg = "请填写密码"
        }
        else if(pwd.length < 6)
        {
            // Length is counted on the untrimmed text: "12345" fails and "123456" passes.
            msg = "密码最小6位"
        }
        else if(("").equals(phone))
        {
            msg = "请填写手机号"
        }
        else if(phone.length != 11)
        {
            // Only the length is checked, so any 11 characters pass; 10 or 12 characters fail.
            msg = "请输入11位手机号"
        }
        else if(("").equals(email))
        {
            msg = "请输入邮箱"
        }
        else if(("").equals(nikeName))
        {
            msg = "请输入昵称"
        }

        // msg is still empty only when every check above passed.
        if(!("").equals(msg))
        {
            CommonUtils.showToast(msg)
            return
        }

        // The keys are the request's field names, so the nickname goes out as trueName, the email
        // as mail and the phone as tel.
        val map = HashMap<String,String>()
        map.put("userName",userName)
        map.put("password",pwd)
        map.put("trueName",nikeName)
        map.put("mail",email)
        map.put("tel",phone)
        map.put("lat",lat)
        map.put("lon",lon)
        map.put("addr",address)



        RetrofitFactory.build().create(HomeApi::class.java)
            .register(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: BaseObserver<Return>()
            {
                // No work here; the one Return is handled in onNext.
                override fun onComplete() {

                }

                // Errors only run CommonUtils.dismissLoading(), so a failed request shows nothing to the user.
                override fun onError(e: Throwable) {
                    CommonUtils.dismissLoading()
                }

                override fun onNext(t: Return) {
                    CommonUtils.dismissLoading()
                    // Codes other than 0, 1, 2 and 4 fall through with no message after CommonUtils.dismissLoading(),
                    // leaving the screen open and silent.
                    if(t.e == 1)
                    {
                        // Only this branch closes the screen. For e == 2, 4 or 0 the form stays
                        // filled so the user can change a value and tap again.
                        CommonUtils.showToast("注册成功")
                        finish()
                    }
                    else if(t.e == 2)
                    {
                        CommonUtils.showToast("用户名已存在")
                    }
                    else if(t.e == 4)
                    {
                        CommonUtils.showToast("站点不存在")
                    }
                    else if(t.e == 0)
                    {
                        CommonUtils.showToast("注册失败")
                    }
                }

                // The Disposable is not stored, so there is nothing to dispose in onDestroy.
                override fun onSubscribe(d: Disposable) {

                }
            })
    }
}
