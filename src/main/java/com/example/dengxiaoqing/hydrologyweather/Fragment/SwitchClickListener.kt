/*
 * Opens the fragment's switch dialog, ties each toggle to a display flag on the fragment, and
 * highlights the switch card while the dialog is open. The sbt toggle adds or removes the map
 * overlay right away. Closing the dialog restores the card, redraws the map sites, and may show
 * the drainage message. The drainage flag is recorded before the dialog opens so the close handler
 * can tell whether it was turned on in this session.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment

import android.support.v4.content.ContextCompat
import android.view.View

import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R

internal class SwitchClickListener(private val fragment: SiteFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            // This snapshot is compared against the live flag in the close handler: the message
            // appears only for a change from false to true.
            fragment.paiShuiCheckedRecord = fragment.paiShuiChecked
            // The callback receives an item key s and its new state b. The `when` compares s with
            // each key field on the dialog, and a key that matches none of them changes nothing.
            fragment.switchDilog.itemClickUnit { s, b ->
                when (s) {
                    fragment.switchDilog.weatherChecked -> fragment.weatherChecked = b
                    fragment.switchDilog.rainChecked -> fragment.rainChecked = b
                    fragment.switchDilog.nameChecked -> fragment.nameChecked = b
                    fragment.switchDilog.iconChecked -> fragment.iconChecked = b
                    fragment.switchDilog.valueChecked -> fragment.valueChecked = b
                    fragment.switchDilog.paiShuiChecked -> fragment.paiShuiChecked = b
                    fragment.switchDilog.sbtChecked -> {
                        fragment.sbtChecked = b
                        if (!fragment.sbtChecked) {
                            // Removal keeps the old mapImageOverLay reference, and a later
                            // switch-on replaces it with the overlay that addOverlay returns. When
                            // ooGround is null, switching on adds nothing.
                            fragment.mapImageOverLay?.remove()
                        } else {
                            if (fragment.ooGround != null) {
                                fragment.mapImageOverLay =
                                        fragment.baiduMap?.addOverlay(fragment.ooGround)
                            }
                        }
                    }
                }
            }
            fragment.siteSwitchCard?.setCardBackgroundColor(
                    ContextCompat.getColor(MyAppliction.AppContext, R.color.clickCardBg)
            )
            fragment.siteSwitchTv?.setTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.white))
            fragment.siteSettingImg?.setImageResource(R.drawable.ic_sitesettingclick)
            // The close handler restores the idle card style and redraws the sites from the flags
            // as the toggles left them.
            fragment.switchDilog.canalClickUnit {
                fragment.siteSwitchCard?.setCardBackgroundColor(
                        ContextCompat.getColor(MyAppliction.AppContext, R.color.topHourBg)
                )
                fragment.siteSettingImg?.setImageResource(R.drawable.ic_sitesetting)
                fragment.siteSwitchTv?.setTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.black))
                fragment.addMapSite()
                // Only when drainage sites were switched on in this dialog session
                if (!fragment.paiShuiCheckedRecord
                        && fragment.paiShuiChecked
                ) {
                    fragment.showPSZXMessage()
                }
            }
            // A non-cancelable DialogFragment cannot be dismissed by the back button or by a tap
            // outside it.
            fragment.switchDilog.isCancelable = false

            // The fragment's current flags are copied into the dialog on every open, so its
            // toggles start from the map's actual state.
            fragment.switchDilog.iconCheckedB = fragment.iconChecked
            fragment.switchDilog.nameCheckedB = fragment.nameChecked
            fragment.switchDilog.valueCheckedB = fragment.valueChecked
            fragment.switchDilog.rainCheckedB = fragment.rainChecked
            fragment.switchDilog.weatherCheckedB = fragment.weatherChecked
            fragment.switchDilog.sbtCheckedB = fragment.sbtChecked
            fragment.switchDilog.paiShuiCheckedB = fragment.paiShuiChecked
            // Showing a DialogFragment that is already added throws an exception, so a second tap
            // while the dialog is open does not show it again.
            if (!fragment.switchDilog.isAdded) {
                fragment.switchDilog.show(fragment.fragmentManager, "switchDilog")
            }
        } catch (exception: Exception) {
            // The dialog could not be shown, so its close handler puts the card back.
            fragment.switchDilog.canalClickUnit("!")
        }
    }
}
