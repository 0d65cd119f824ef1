/*
 * Sorts siteRainModel items from largest to smallest getSumYl, compared as floats.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import com.example.dengxiaoqing.hydrologyweather.Model.siteRainModel
import java.util.Comparator

//降序
class SumRainDescendingComparator : Comparator<Any?> {

    /**
     * Both arguments must be non-null siteRainModel instances; otherwise the cast or !! throws.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        val d1 = o1 as siteRainModel?
        val d2 = o2 as siteRainModel?
        return compareSumYl(d1!!,d2!!)
    }

    fun compareSumYl(d1: siteRainModel, d2: siteRainModel): Int {
        var retVal: Int = 0
        val v1 = d1.getSumYl().toFloat()
        val v2 = d2.getSumYl().toFloat()
        // For example, 2.5 against 1.0 gives -1, placing the larger d1 first.
        retVal = if (v1 < v2) 1 else if (d1.getSumYl().toFloat() == d2.getSumYl().toFloat()) 0 else -1
        return retVal
    }
}
