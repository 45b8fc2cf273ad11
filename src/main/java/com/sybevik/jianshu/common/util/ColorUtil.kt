/*
 * Blends two #RRGGBB colour strings in a straight line, channel by channel, by a rate.
 */
package com.sybevik.jianshu.common.util

/**
 *
 * 颜色相关的工具方法
 *
 */

object ColorUtil {

    /**
     * 颜色变化
     * @param start 开始颜色值
     * @param end 结束颜色值
     * @param rate 变化率
     */
    fun transColor(start: String, end: String, rate: Float): String {

        // Channels are read from fixed positions, so a string shorter than seven characters
        // throws, and a #AARRGGBB string would be split at the wrong places.
        val startR = start.substring(1, 3)
        val startG = start.substring(3, 5)
        val startB = start.substring(5, 7)

        val endR = end.substring(1, 3)
        val endG = end.substring(3, 5)
        val endB = end.substring(5, 7)


        val sR = Integer.parseInt(startR, 16)
        val sG = Integer.parseInt(startG, 16)
        val sB = Integer.parseInt(startB, 16)

        val eR = Integer.parseInt(endR, 16)
        val eG = Integer.parseInt(endG, 16)
        val eB = Integer.parseInt(endB, 16)

        // Each channel is start + (end - start) * rate, truncated. From 00 to ff at rate 0.5 this
        // gives 127.5, which is written as lowercase "7f".
        val sColor = String.format("%02x", (sR + (eR - sR) * rate).toInt())
        val sColorG = String.format("%02x", (sG + (eG - sG) * rate).toInt())
        val sColorB = String.format("%02x", (sB + (eB - sB) * rate).toInt())
        return "#$sColor$sColorG$sColorB"
    }
}
