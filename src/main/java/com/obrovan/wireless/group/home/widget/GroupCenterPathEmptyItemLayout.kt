/*
 * Empty state for joined groups: after XML inflation, tapping the find-more text opens
 * AllGroupsActivity with the view's own context.
 */
package com.obrovan.wireless.group.home.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.obrovan.group.R
import com.obrovan.wireless.group.recommend.AllGroupsActivity

/**
 * 圈子入口Activity中已加入的圈子为空的显示View
 */
class GroupCenterPathEmptyItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private val mContext: Context = context
    var attributes: AttributeSet? = attrs

    fun initViews() {
        val tvFind = findViewById<TextView>(R.id.tv_find_more_group)
        tvFind.setOnClickListener {
            AllGroupsActivity.start(mContext)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child lookup only works after inflation has added the children, and the layout must
        // include tv_find_more_group or the click wiring throws.
        initViews()
    }
}
