/*
 * Click listener singleton that hides any clicked view and frees its layout space.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment

import android.view.View

internal object HideOnClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        v.visibility = View.GONE
    }
}
