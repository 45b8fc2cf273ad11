/*
 * Shows an empty-comment placeholder. The view inflates a layout holding an image into itself,
 * then picks that image from one of two theme attributes according to a type value. The type comes
 * from the emptytType XML attribute or from switchTypeTo, and each render path looks the drawable
 * up through getDrawableFromAttr against the AppTheme style. Inflation in init must run before any
 * render, because rendering finds the image with findViewById.
 */
package com.sybevik.jianshu.common.view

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

class CommonCommentEmptyView @JvmOverloads constructor(private val mContext: Context,
                                                       attributes: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : FrameLayout(mContext, attributes, defStyleAttr) {
    /**
     * These are the type codes that renderView handles; any other value leaves the image
     * unchanged.
     */
    companion object {
        const val EMPTY_NORMAL = 1001
        const val EMPTY_PAID = 1002
    }

    private var mCurrentViewType = EMPTY_NORMAL

    private val mInfalter = LayoutInflater.from(mContext)

    init {
        initDefaultValues()
        // When the view is built without an AttributeSet, nothing is rendered here, so the image
        // keeps whatever the layout sets until switchTypeTo is called.
        extractAttrs(attributes)
    }

    private fun extractAttrs(attributes: AttributeSet?) {
        if (attributes != null) {
            // The typed array is recycled before run returns its value; a missing attribute keeps
            // the current EMPTY_NORMAL default.
            mCurrentViewType = mContext.obtainStyledAttributes(attributes, R.styleable.CommonCommentEmptyView).run {
                val type = getInt(R.styleable.CommonCommentEmptyView_emptytType, mCurrentViewType)
                recycle()
                type
            }
            renderView()
        }
    }

    private fun getDrawableFromAttr(resId: Int): Drawable {
        // Reads the attribute from the fixed AppTheme style rather than the context's current
        // theme. Index 0 is the only entry of the one-element array, and a missing attribute
        // yields resource id 0.
        return mContext.theme.obtainStyledAttributes(R.style.AppTheme, intArrayOf(resId)).run {
            val tempResourceId = getResourceId(0, 0)
            recycle()
            mContext.resources.getDrawable(tempResourceId)
        }
    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.view_common_empty_comment, this, true)
    }

    private fun renderNormalEmptyView() {
        val imageView = findViewById<ImageView>(R.id.empty_comment_img)
        imageView.setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_normal));
    }

    private fun renderPayEmptyView() {
        val imageView = findViewById<ImageView>(R.id.empty_comment_img)
        imageView.setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_pay));
    }

    private fun renderView() {
        when (mCurrentViewType) {
            EMPTY_NORMAL -> renderNormalEmptyView()
            EMPTY_PAID -> renderPayEmptyView()
        }
    }

    /**
     * Resolves the drawable for the current type again, the same way renderView does; with an
     * unknown type neither branch runs.
     */
    fun onSwitchTheme(theme: Resources.Theme, typedValue: TypedValue) {
        when (mCurrentViewType) {
            EMPTY_NORMAL -> {
                val imageView = this.findViewById<ImageView>(R.id.empty_comment_img)
                imageView.setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_normal))
            }
            EMPTY_PAID -> {
                val imageView = this.findViewById<ImageView>(R.id.empty_comment_img)
                imageView.setImageDrawable(getDrawableFromAttr(R.attr.icon_novel_no_comment_pay));
            }
        }
    }

    /**
     * Example: switchTypeTo(EMPTY_PAID) stores 1002 and at once swaps the image to the
     * paid-comment drawable.
     */
    fun switchTypeTo(viewType: Int) {
        mCurrentViewType = viewType
        renderView()
    }
}
