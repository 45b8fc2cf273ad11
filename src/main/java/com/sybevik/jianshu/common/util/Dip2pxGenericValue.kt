/*
 * Converts a fixed set of dp sizes to pixel ints once, when the object is first used, so callers
 * read cached values instead of converting each time. The values stay fixed after that first use.
 */
package com.sybevik.jianshu.common.util

object Dip2pxGenericValue {
    val value1  = value(1f)
    val value2  = value(2f)
    val value3  = value(3f)
    val value4  = value(4f)
    val value5  = value(5f)
    val value6  = value(6f)
    val value7  = value(7f)
    val value8  = value(8f)
    val value9  = value(9f)
    val value10 = value(10f)
    val value11 = value(11f)
    val value12 = value(12f)
    val value13 = value(13f)
    val value14 = value(14f)
    val value15 = value(15f)
    val value16 = value(16f)
    val value17 = value(17f)
    val value18 = value(18f)
    val value19 = value(19f)
    val value20 = value(20f)
    val value21 = value(21f)
    val value22 = value(22f)
    val value23 = value(23f)
    val value24 = value(24f)
    val value25 = value(25f)
    val value26 = value(26f)
    val value27 = value(27f)
    val value28 = value(28f)
    val value29 = value(29f)
    val value30 = value(30f)
    val value31 = value(31f)
    /**
     * Above 31 the series keeps only 40, 41, 45 and 50.
     */
    val value40 = value(40f)
    val value41 = value(41f)
    val value45 = value(45f)
    val value50 = value(50f)

    /**
     * Every field above is filled through this call during object initialisation.
     */
    private fun value(dpValue: Float): Int {
        return DeviceUiUtils.dpToPx(dpValue)
    }
}
