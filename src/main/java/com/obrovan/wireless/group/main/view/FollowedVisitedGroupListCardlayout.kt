/*
 * Shows visited groups in a single horizontal row inside the view's recycler. Each bindData call
 * creates a new layout manager and a new adapter that carries the trace event, replacing any
 * earlier binding instead of updating it.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.adapter.FollowedVisitedGroupListCardAdapter

class FollowedVisitedGroupListCardlayout @JvmOverloads constructor(private val mContext: Context,
                                                                   var attrs: AttributeSet?,
                                                                   defStyleAttr: Int)
    : RelativeLayout(mContext, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    fun bindData(groups: List<GroupRecommendModel>?, fromType: FeedTraceEvent?) {
        val ryVisitedGroup = findViewById<RecyclerView>(R.id.ry_visited_group)
        // reverseLayout is false, so the list order runs from the start edge toward the end edge.
        ryVisitedGroup.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        val adapter = FollowedVisitedGroupListCardAdapter(mContext)
        // The trace event is set before setItems and before the adapter is attached, so the first
        // rows that are bound already have it.
        adapter.mFromType = fromType
        adapter.setItems(groups, 2)
        ryVisitedGroup.adapter = adapter
    }
}
