/*
 * Shows recommended groups in a two-column grid inside the view's recycler and sends the "check
 * more" text to AllGroupsActivity. Each bindData call builds a new layout manager and a new
 * adapter, so nothing from a previous bind is reused. The trace event is handed to the adapter for
 * the rows it creates.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.obrovan.group.R
import com.obrovan.jshulib.widget.CommonInterceptEventRecycleView
import com.obrovan.wireless.group.main.adapter.FollowedRecommendGroupCardAdapter
import com.obrovan.wireless.group.recommend.AllGroupsActivity

class FollowedRecommendGroupCardlayout @JvmOverloads constructor(private val mContext: Context,
                                                                 var attrs: AttributeSet?,
                                                                 defStyleAttr: Int)
    : RelativeLayout(mContext, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    fun bindData(groups: List<GroupRecommendModel>?, fromType: FeedTraceEvent?) {
        val rvRecommendGroup = findViewById<CommonInterceptEventRecycleView>(R.id.ry_recommend_group)
        rvRecommendGroup.layoutManager = GridLayoutManager(mContext, 2)
        val adapter = FollowedRecommendGroupCardAdapter(mContext)
        // mFromType is set before the items are supplied and before the adapter is attached, so
        // every row that is bound can already read it.
        adapter.mFromType = fromType
        adapter.setItems(groups, 2)
        rvRecommendGroup.adapter = adapter
        // The click listener is replaced on every bind, so repeated binds do not stack handlers.
        findViewById<TextView>(R.id.tv_check_more).setOnClickListener {
            AllGroupsActivity.start(mContext)
        }
    }

}
