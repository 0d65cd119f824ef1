/*
 * Shows a fixed web page in a WebView, with a back button that closes the screen. The intent extra
 * type is read once, in onCreate.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.R

class PrivacyHtml : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_html)
        val intents = getIntent()
        val type = intents.getStringExtra("type")

        // Only the exact string "1" selects the user agreement and its 用户协议 title; null or any
        // other value loads the other page and leaves the layout's title as it is.
        val url = if (null != type && type == "1") {
            findViewById<TextView>(R.id.infoTitle).setText("用户协议")
            "https://www.site.example/antibody/agreenment_shuiwen.html"
        } else {
            "https://www.site.example/antibody/huawei_shuiwen.html"
        }
        findViewById<WebView>(R.id.privacyWebview).loadUrl(url)
        findViewById<ImageView>(R.id.activity_top_return).setOnClickListener {
            finish()
        }
        initTitleView()
    }
    override fun onClick(v: View?) {
        TODO("not implemented")
    }
}
