/*
 * Applies the same vertical centering as the bitmap span to an image given as a drawable resource
 * id.
 */
package com.obrovan.jshulib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

class CenterAlignImageResSpan @JvmOverloads constructor(context: Context, d: Int, verticalAlignment: Int = ImageSpan.ALIGN_BASELINE)
    : ImageSpan(context, d, verticalAlignment) {
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val fontMetricsInt = paint.fontMetricsInt
        // Without font metrics no center can be computed, so the span draws nothing.
        if(fontMetricsInt == null){
            return
        }
        val tranY = ((y + y + fontMetricsInt.descent + fontMetricsInt.ascent) / 2 -
                drawable.bounds.bottom / 2)
        // save and restore keep the translation from leaking into any drawing that follows this
        // span.
        canvas.save()
        canvas.translate(x, tranY.toFloat())
        drawable.draw(canvas)
        canvas.restore()

    }
}
