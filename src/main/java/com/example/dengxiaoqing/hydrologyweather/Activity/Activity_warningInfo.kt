/*
 * The caller must put a WeatherWarningModel.OBean under the "yujinginfo" extra; onCreate reads it
 * only after the layout and bars are set up and passes the URL built from its signImg to Glide.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.WeatherWarningModel
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.warningImageUrl
import com.gyf.barlibrary.ImmersionBar

/**
 * Warning-info page: a titled screen that shows the tapped warning's sign image and closes from its own back text.
 */
class Activity_warningInfo :BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warninginfo)
        // Hiding the support action bar leaves only the layout's own title row visible.
        supportActionBar?.hide()
        setTitle("预警信息")
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.top)
                .init()
        setLeftButton("返回")
        val tv_titile_back: TextView = findViewById(R.id.tv_back)
        tv_titile_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        });
        // 显示点中预警的图片，与预警条同一地址
        val yujinginfo = intent.getSerializableExtra("yujinginfo") as WeatherWarningModel.OBean
        Glide.with(this).load(warningImageUrl(yujinginfo.signImg)).into(findViewById<ImageView>(R.id.warningInfoImage))
    }
    /**
     * Nothing is handled here; the back text has its own listener above.
     */
    override fun onClick(v: View) {

    }
}
