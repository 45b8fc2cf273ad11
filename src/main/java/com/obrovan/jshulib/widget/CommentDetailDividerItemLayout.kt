/*
 * Shows a reply count in a child TextView, e.g. setItemData(3) sets its text to "回复 3".
 */
package com.obrovan.jshulib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.obrovan.jshulib.R

class CommentDetailDividerItemLayout @JvmOverloads constructor(private val mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(mContext, attributes, defStyleAttr) {

    fun setItemData(childCount: Int) {
        var mTvReplyCount = findViewById<TextView>(R.id.item_reply_count)

        // The safe call skips the update when no child with that id exists.
        mTvReplyCount?.text = "回复 " + childCount
    }
}
