/*
 * Dialog button listener that ignores every click, for buttons needing no action.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment

import android.content.DialogInterface

internal object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
