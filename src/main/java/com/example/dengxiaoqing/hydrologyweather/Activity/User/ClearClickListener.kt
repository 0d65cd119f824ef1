package com.example.dengxiaoqing.hydrologyweather.Activity.User

import com.example.dengxiaoqing.hydrologyweather.CustomView.ClearEditText

/**
 * onRightImageClick() is empty, so tapping the password field's right image has no effect beyond what
 * ClearEditText does itself.
 */
internal object ClearClickListener : ClearEditText.RightImageClickListener {
    override fun onRightImageClick() {
    }
}
