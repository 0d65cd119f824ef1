/*
 * Highlights the site fragment's statistics card, then opens a siteCountDialog filled with the
 * fragment's rain counts, maxima, time range and site data as they stand at the moment of the
 * click. The dialog's item callback undoes the highlight by restoring the card colour, text colour
 * and icon.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment

import android.support.v4.content.ContextCompat
import android.view.View

import com.example.dengxiaoqing.hydrologyweather.Dialog.siteCountDialog
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R

internal class CountClickListener(private val fragment: SiteFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.cardCountView?.setCardBackgroundColor(
                ContextCompat.getColor(MyAppliction.AppContext, R.color.colorTop)
        )
        fragment.countMsgTv?.setTextColor(
                ContextCompat.getColor(MyAppliction.AppContext, R.color.white)
        )
        fragment.tongjiImage?.setImageResource(R.drawable.icon_tongjiclick)

        val dialog = siteCountDialog()
        dialog.largeZeroOneCount = fragment.largeZeroOneCount
        dialog.largeTenCount = fragment.largeTenCount
        dialog.largeTwentyFiveCount = fragment.largeTwentyFiveCount
        dialog.largeFiftyCount = fragment.largeFiftyCount
        dialog.largeHundredCount = fragment.largeHundredCount
        dialog.largeLiveCount = fragment.largeLiveCount
        dialog.maxRainVlue = fragment.maxRainVlue
        dialog.maxRainCountModel = fragment.maxRainCountModel
        dialog.stringTime = fragment.strongStartTime
        dialog.endTime = fragment.strongNowTime
        dialog.siteInfoMap = fragment.siteInfoMap
        // The average is the summed fzx rain divided by the fzx site count, for example 30 over 6
        // sites gives 5, and it is computed fresh on each click.
        dialog.fzxRainAvg = fragment.fzxSiteCountRain / fragment.fzxSiteCount
        dialog.fzxRainCount = fragment.fzxSiteCountRain
        // This is the same division over all sites: the summed rain divided by the number of sites
        // counted for the average.
        dialog.allSiteRainAvg =
            fragment.allAvgRainCountNumber / fragment.allRainAvgSiteNumber
        dialog.fzxMaxRainCountModel = fragment.fzxMaxRainCountModel
        dialog.fzxRainMax = fragment.fzxMaxRainVlue
        dialog.siteStr = fragment.siteStr
        // This callback reverses the three style changes made at the top of onClick, so the card
        // looks idle again once the dialog reports an item click.
        dialog.itemClickUnit {
            fragment.cardCountView?.setCardBackgroundColor(
                    ContextCompat.getColor(MyAppliction.AppContext, R.color.topHourBg)
            )
            fragment.tongjiImage?.setImageResource(R.drawable.icon_tongji)
            fragment.countMsgTv?.setTextColor(
                    ContextCompat.getColor(MyAppliction.AppContext, R.color.black)
            )
        }
        // The dialog is shown through the fragment's own fragmentManager under the tag
        // "siteCountDialog".
        dialog.show(fragment.fragmentManager, "siteCountDialog")
    }
}
