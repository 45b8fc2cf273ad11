/*
 * Frame layout for a header item whose only behaviour is applying a theme text colour to its title
 * view.
 */
package com.sybevik.jianshu.novel.view

import android.view.View
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.novel.R

class FollowNewTypeHeaderItemLayout @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Does nothing for a null builder; otherwise it passes the title id to setUnusedAttr, sets the
     * gray500 text colour attribute and builds that binding.
     */
    fun updateThemeView(builder: ThemeBinding.Builder?) {
        builder?.let {
            it.setUnusedAttr(R.id.normal_header_title)
            it.setTextColorAttr(R.attr.gray500)
            it.build<View>()
        }
    }
}
