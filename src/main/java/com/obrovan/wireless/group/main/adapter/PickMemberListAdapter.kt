/*
 * Lists group members for picking by reusing GroupLeaderViewHolder rows with the remove button
 * turned off, and passes the inherited mOnItemClickedListener to each row on bind.
 */
package com.obrovan.wireless.group.main.adapter

import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.group.GroupMemberModel
import com.obrovan.wireless.group.main.view.GroupLeaderViewHolder

class PickMemberListAdapter : AutoFlipOverRecyclerViewAdapter<GroupMemberModel>() {

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)

        // The cast holds because onCreateItemViewHolder only ever returns a GroupLeaderViewHolder;
        // a null holder throws here.
        val eholder = holder as GroupLeaderViewHolder
        eholder.bindData(getItem(position), position, mOnItemClickedListener)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return GroupLeaderViewHolder.create(parent).apply {
            isShowRemoveBtn = false
        }
    }

}
