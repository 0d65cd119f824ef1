package com.example.dengxiaoqing.hydrologyweather.Utils

/**
 * 预警图标的文件名：signImg 里最后一个 / 之后的部分。
 */
fun imageFileName(signImg: String?): String {
    return signImg?.substringAfterLast('/') ?: ""
}
