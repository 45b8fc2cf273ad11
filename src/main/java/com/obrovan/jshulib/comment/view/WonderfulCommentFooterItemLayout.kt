/*
 * Footer row of the wonderful comment list. bindData sends clicks on the row to
 * onFooterClickerListener and sets the top divider's background from the current theme.
 */
package com.obrovan.jshulib.comment.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import com.obrovan.jshulib.R

class WonderfulCommentFooterItemLayout @JvmOverloads constructor(var mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * Empty by default, so a click before a listener is assigned does nothing.
     */
    var onFooterClickerListener : () -> Unit = {}

    fun bindData(){
        // The property is read at click time, so a listener assigned after binding still takes
        // effect.
        this.setOnClickListener {
            onFooterClickerListener()
        }

        val typedValue = TypedValue()
        switchTheme(typedValue, mContext.theme)
    }

    fun switchTheme(typedValue: TypedValue, theme: Resources.Theme?) {
        val topDivider = this.findViewById<View>(R.id.top_divider)
        // If the theme is null, the TypedValue keeps its default resourceId.
        theme?.resolveAttribute(R.attr.listview_divider, typedValue, true)
        topDivider?.apply {
            setBackgroundResource(typedValue.resourceId)
        }
    }


}
