/*
 * Header row of the wonderful comment list. bindData writes the comment count into the title and
 * then applies the theme. switchTheme resolves three theme attributes in turn: one for the title
 * color and one for each divider's background. All three resolves share one TypedValue, so each
 * reads resourceId straight after its own resolve. Views missing from the layout are skipped
 * through the safe calls.
 */
package com.obrovan.jshulib.comment.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obrovan.jshulib.R

class WonderfulCommentHeaderItemLayout @JvmOverloads constructor(var mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(mContext, attrs, defStyleAttr) {


    fun bindData(commentCount: Int?){
        // The count goes into the format string as it is, so a null count is passed to the
        // formatter as null.
        this.findViewById<TextView>(R.id.tv_title_wonderful_comment_head)?.text = context.getString(R.string.title_wonderful_comment, commentCount)

        val typedValue = TypedValue()
        switchTheme(typedValue, mContext.theme)
    }

    fun switchTheme(typedValue: TypedValue, theme: Resources.Theme?) {

        val title = this.findViewById<TextView>(R.id.tv_title_wonderful_comment_head)
        // The third argument asks resolveAttribute to follow references through to a final
        // resource id.
        theme?.resolveAttribute(R.attr.gray900,typedValue,true);
        title?.setTextColor(mContext.resources.getColorStateList(typedValue.resourceId))

        val top_divider = this.findViewById<View>(R.id.top_divider)
        // This overwrites the value from the title's resolve, so the title color must already be
        // set.
        theme?.resolveAttribute(R.attr.gray75,typedValue,true);
        top_divider?.setBackgroundResource(typedValue.resourceId)

        val bottom_divider = this.findViewById<View>(R.id.bottom_divider)
        // The bottom divider uses the same list divider attribute as the footer's top divider.
        theme?.resolveAttribute(R.attr.listview_divider,typedValue,true);
        bottom_divider?.setBackgroundResource(typedValue.resourceId)

    }

}
