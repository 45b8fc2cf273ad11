/*
 * Draws a bitmap span centered vertically on the text line rather than aligned to its baseline or
 * bottom.
 */
package com.obrovan.jshulib.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * 图片居中显示Span
 */
class CenterAlignImageBitmapSpan @JvmOverloads constructor(context: Context, b: Bitmap, verticalAlignment: Int = ImageSpan.ALIGN_BASELINE)
    : ImageSpan(context, b, verticalAlignment) {
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val fontMetricsInt = paint.fontMetricsInt
        if(fontMetricsInt == null){
            return
        }
        // Midpoint of y+ascent and y+descent, minus half the drawable height: y=100, ascent=-40,
        // descent=10 and height 30 give 85-15=70, so the image spans 70 to 100.
        val tranY = ((y + y + fontMetricsInt.descent + fontMetricsInt.ascent) / 2 -
                drawable.bounds.bottom / 2)
        canvas.save()
        canvas.translate(x, tranY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
