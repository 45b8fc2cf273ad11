/*
 * A FrameLayout that shows an empty-comments image, picking its drawable by view type (normal or
 * paid). Construction inflates the layout first, then reads the type from XML attributes and
 * renders. switchTypeTo and onSwitchTheme later swap the image. Both look up the drawable through
 * a theme attribute resolved by getDrawableFromAttr.
 */
package com.sybevik.jianshu.widget.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.sybevik.jianshu.common.R

import kotlin.jvm.JvmOverloads

class CommonCommentEmptyView @JvmOverloads constructor(private val mContext: Context, attributes: AttributeSet?, defStyleAttr: Int) : FrameLayout(mContext, attributes, defStyleAttr) {

    /**
     * Holds EMPTY_NORMAL or EMPTY_PAID. Any other value matches no branch in renderView or
     * onSwitchTheme, so the image is left as it is.
     */
    private var mCurrentViewType: Int = 0

    private var mInfalter: LayoutInflater

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    init {
        mCurrentViewType = EMPTY_NORMAL
        mInfalter = LayoutInflater.from(mContext)
        // Inflation must come before extractAttrs, because rendering looks up empty_comment_img
        // among the inflated children.
        initDefaultValues()
        extractAttrs(attributes)
    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.view_common_empty_comment, this, true)
    }

    private fun extractAttrs(attributes: AttributeSet?) {
        // With no AttributeSet, as from the one-argument constructor, nothing is rendered here, so
        // the image stays as the layout defines it until switchTypeTo runs.
        if (null != attributes) {
            val ta = mContext.obtainStyledAttributes(attributes, R.styleable.CommonCommentEmptyView)
            // If the XML omits the attribute, the type stays EMPTY_NORMAL (1001).
            mCurrentViewType = ta.getInt(R.styleable.CommonCommentEmptyView_emptytType, mCurrentViewType)
            ta.recycle()
            renderView()
        }
    }

    fun switchTypeTo(viewType: Int) {
        mCurrentViewType = viewType
        renderView()
    }

    private fun renderView() {
        when (mCurrentViewType) {
            EMPTY_NORMAL -> renderNormalEmptyView()
            EMPTY_PAID -> renderPayEmptyView()
        }
    }

    private fun renderNormalEmptyView() {
        findViewById<ImageView>(R.id.empty_comment_img).setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_normal))
    }

    private fun renderPayEmptyView() {
        findViewById<ImageView>(R.id.empty_comment_img).setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_pay))
    }

    // Resolves a drawable attribute against AppTheme
    private fun getDrawableFromAttr(attr: Int): Drawable {
        // Looks up the single attribute, at index 0, in the fixed AppTheme style.
        val a = mContext.theme.obtainStyledAttributes(R.style.AppTheme, intArrayOf(attr))
        val drawableRes = a.getResourceId(0, 0)
        a.recycle()
        return mContext.resources.getDrawable(drawableRes)
    }

    fun onSwitchTheme(theme: Resources.Theme, typedValue: TypedValue) {
        // Sets the same per-type drawable as renderView.
        when (mCurrentViewType) {
            EMPTY_NORMAL -> findViewById<ImageView>(R.id.empty_comment_img).setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_normal))
            EMPTY_PAID -> findViewById<ImageView>(R.id.empty_comment_img).setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_pay))
        }
    }

    companion object {
        const val EMPTY_NORMAL = 1001
        const val EMPTY_PAID = 1002
    }
}
