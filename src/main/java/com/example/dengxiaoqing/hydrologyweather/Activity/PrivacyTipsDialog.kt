/*
 * Shows the privacy tips layout as a dialog with a transparent background, underlines its two text
 * links and makes each open the PrivacyHtml activity. The confirm button writes "1" under the
 * "YINSI" key of the "select_city" store through SpUtils, then closes the dialog.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.SpUtils

class PrivacyTipsDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //背景透明
        var window = dialog!!.window
        // Color int 0 has zero alpha, so the default dialog frame disappears and only the layout's
        // own drawing shows.
        window!!.setBackgroundDrawable(ColorDrawable(0));
        return inflater.inflate(R.layout.privacydialog_tips,container)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigning flags replaces every existing paint flag, anti-aliasing included, which is why
        // anti-aliasing is turned back on afterwards.
        this.view!!.findViewById<TextView>(R.id.yinsiTv).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        this.view!!.findViewById<TextView>(R.id.xieyiTv).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        this.view!!.findViewById<TextView>(R.id.yinsiTv).paint.isAntiAlias = true
        this.view!!.findViewById<TextView>(R.id.xieyiTv).paint.isAntiAlias = true
        this.view!!.findViewById<TextView>(R.id.yinsiTv).setOnClickListener {
            val infoView = Intent(activity, PrivacyHtml::class.java)
            startActivity(infoView)
        }
        // Opens the same activity as the link above; the only difference is the "type" extra set
        // to "1".
        this.view!!.findViewById<TextView>(R.id.xieyiTv).setOnClickListener {
            val infoView = Intent(activity, PrivacyHtml::class.java)
            infoView.putExtra("type", "1")
            startActivity(infoView)
        }

        this.view!!.findViewById<Button>(R.id.queDingBtn).setOnClickListener {
            SpUtils.put(activity,"select_city","YINSI","1")
            this@PrivacyTipsDialog.dismiss()

        }


    }
}
