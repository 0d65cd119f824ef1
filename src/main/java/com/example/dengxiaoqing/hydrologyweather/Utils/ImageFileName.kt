/*
 * Helpers for warning icons: warningImageUrl joins the server_url resource, a fixed image folder
 * and the name imageFileName cuts from signImg; a null signImg gives an empty name.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils

import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R

/**
 * 预警图标的文件名：signImg 里最后一个 / 之后的部分。
 */
fun imageFileName(signImg: String?): String {
    return signImg?.substringAfterLast('/') ?: ""
}

/**
 * 预警图标在服务器上的地址。
 */
fun warningImageUrl(signImg: String?): String {
    return MyAppliction.AppContext.getString(R.string.server_url) + "hw/image/yjimgs/" + imageFileName(signImg)
}
