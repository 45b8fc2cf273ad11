/*
 * Builds a bitmap with an image on the left and one line of text drawn to its right, with the text
 * vertically centred on the image. A single Paint is set up in init and is then overwritten with
 * each model's text size and colour before anything is measured. getTextWidth therefore measures
 * with whatever settings the most recent createLabel call left behind, so calls on one instance
 * affect each other.
 */
package com.sybevik.jianshu.common.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import com.sybevik.jianshu.common.JSContextHolder
import com.sybevik.jianshu.common.R

class LabelMakerFactory {

    private var mTextPaint: Paint

    /**
     * createLabel needs labelImg to be non-null to produce a bitmap, and it applies labelTextSize
     * and labelTextColor to the shared paint.
     */
    class LabelModel {
        var labelImg: Bitmap? = null
        var labelText: String = ""
        var labelTextSize: Float = 30f
        var labelTextColor: Int = Color.BLUE
        var labelPadding: Int = 10
    }

    init {
        mTextPaint = Paint()
        mTextPaint.isAntiAlias = true
        mTextPaint.getTextBounds(CONST_TEXT_DEFAULT_TEXT, 0, CONST_TEXT_DEFAULT_TEXT.length, Rect())
        mTextPaint.style = Paint.Style.FILL
        // Building an instance reads the initial paint colour from a colour resource, so
        // JSContextHolder must already supply a context at that point.
        val context: Context = JSContextHolder.getContext()
        mTextPaint.color = context.resources.getColor(R.color.red)
        mTextPaint.isFakeBoldText = true
        mTextPaint.textSize = CONST_TEXT_SIZE
    }

    /**
     * Returns null when labelImg is null. Otherwise the bitmap is as wide as the image plus the text,
     * and as tall as the image.
     */
    fun createLabel(labelModel: LabelModel): android.graphics.Bitmap? {
        var labelModel: LabelModel? = labelModel
        // A model without an image is treated like a missing model, so createLabel returns null
        // and leaves the paint unchanged.
        if (labelModel != null && labelModel.labelImg == null) {
            labelModel = null
        }
        if (labelModel != null) {
            // This has to run before the width is computed on the next line, because getTextWidth
            // measures with the paint's current size.
            mTextPaint.textSize = labelModel.labelTextSize
            mTextPaint.color = labelModel.labelTextColor
        }
        val bitmap: android.graphics.Bitmap?
        if (labelModel != null) {
            // For example, a 40×40 image with two glyphs that each measure 29.4px gives 40 + 30 +
            // 30 = 100 wide and 40 tall.
            bitmap = android.graphics.Bitmap.createBitmap((labelModel.labelImg?.width?:(labelModel.labelPadding*2 + 0)) + getTextWidth(labelModel.labelText), labelModel.labelImg?.height?:0, android.graphics.Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            if (labelModel.labelImg != null) {
                canvas.drawBitmap(labelModel.labelImg!!, 0f, ((bitmap.height - labelModel.labelImg!!.height) / 2).toFloat(), Paint())
            }
            // The baseline is height/2 + (bottom − top)/2 − bottom. With height 40, top −32 and
            // bottom 8, that is 20 + 20 − 8 = 32.
            val top = mTextPaint.fontMetrics.top
            val bottom = mTextPaint.fontMetrics.bottom
            canvas.drawText(labelModel.labelText, (labelModel.labelImg?.width?:0).toFloat(),
                    bitmap.height / 2f + (bottom - top) / 2f - bottom,  // 文字垂直居中
                    mTextPaint)
        } else {
            bitmap = null
        }
        return bitmap
    }

    /**
     * Rounds each character's advance up before adding them, so the total can exceed the unrounded
     * width. Returns 0 for null or empty input.
     */
    fun getTextWidth(str: String?): Int {
        if (str != null && str.isNotEmpty()) {
            val len = str.length
            val len2 = FloatArray(len)
            mTextPaint.getTextWidths(str, len2)
            var i = 0
            for (j in 0 until len) {
                i += Math.ceil(len2[j].toDouble()).toInt()
            }
            return i
        }
        return 0

    }

    companion object {
        const val CONST_TEXT_DEFAULT_TEXT = "标签"
        const val CONST_TEXT_SIZE = 30f
        const val CONST_LABEL_FRONT_END_PADDING = 10
    }
}
