/*
 * Shows a single clickable category label for a Notebook. setLabelData writes the name, makes a
 * tap open the model's URL and post an analysis event, then hands off to switchType. switchType
 * colours the label as normal (red) or paid (gold). It takes the border from a theme attribute and
 * the icon and text colours from fixed colour resources.
 */
package com.sybevik.jianshu.novel.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.novel.R

import jianshu.foundation.bus.BusinessBus

class NovelTagLabelItemLayout @JvmOverloads constructor(private val mContext: Context, attributes: AttributeSet?, defStyle : Int) : FrameLayout(mContext, attributes, defStyle) {


    /**
     * Keeps the AttributeSet given at construction as a public mutable property.
     */
    var attributes : AttributeSet? = attributes

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)


    /**
     * Styling runs after the click handler is attached, and both look up their views by id on each
     * call.
     */
    fun setLabelData(model: Notebook.CategoryModel, type: Int) {
        (findViewById<TextView>(R.id.label_text)).text = model.name
        (findViewById<LinearLayout>(R.id.label_root)).setOnClickListener {
            BusinessBus.post(mContext, "mainApps/startActionUri", model.url)
            BusinessBus.post(mContext, "novel/toPostAnalysisEvent", 3006)
        }
        switchType(type)

    }


    /**
     * A type other than TYPE_NORMAL or TYPE_PAID matches no branch and leaves the current
     * background and colours in place. resolveAttribute with true turns the theme attribute into a
     * drawable resource id for the background.
     */
    fun switchType(type: Int) {
        val outValue = TypedValue()
        when(type) {
            TYPE_NORMAL -> {
                mContext.theme.resolveAttribute(R.attr.shape_novel_label_border_normal, outValue, true)
                (findViewById<LinearLayout>(R.id.label_root)).setBackgroundResource(outValue.resourceId)
                (findViewById<ImageView>(R.id.label_img)).setColorFilter(mContext.resources.getColor(R.color.red_100))
                (findViewById<TextView>(R.id.label_text)).setTextColor(mContext.resources.getColor(R.color.red_100))
            }
            TYPE_PAID -> {
                mContext.theme.resolveAttribute(R.attr.shape_novel_label_border_pay, outValue, true)
                (findViewById<LinearLayout>(R.id.label_root)).setBackgroundResource(outValue.resourceId)
                (findViewById<ImageView>(R.id.label_img)).setColorFilter(mContext.resources.getColor(R.color.gold_da9e55))
                (findViewById<TextView>(R.id.label_text)).setTextColor(mContext.resources.getColor(R.color.gold_da9e55))
            }
        }
    }



    companion object {
        /**
         * Type codes accepted by setLabelData and switchType.
         */
        const val TYPE_NORMAL = 1001
        const val TYPE_PAID = 1002

    }

}
