/*
 * Header for the joined-groups list: after XML inflation, tapping the create text launches
 * GroupApplicationWelcomeActivity with the context the view was built with.
 */
package com.obrovan.wireless.group.home.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import com.obrovan.group.R
import com.obrovan.wireless.group.main.activity.GroupApplicationWelcomeActivity

/**
 * 圈子入口Activity中已加入的圈子列表的顶部View
 */
class GroupCenterPathJoinedGroupHeaderItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    private val mContext: Context = context
    var attributes: AttributeSet? = attrs

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Must follow super.onFinishInflate so the child exists; a layout lacking tv_create_island
        // makes this lookup null and the listener call throw.
        val tvCreate = findViewById<TextView>(R.id.tv_create_island)
        tvCreate.setOnClickListener { view -> GroupApplicationWelcomeActivity.launch(mContext) }
    }
}
