/*
 * Row holder for a list of group leaders. It finds its avatar, name, remove button and divider
 * through the theme view builder, and bindData fills them from a member model. isShowRemoveBtn
 * must be set before bindData, because that is the only place the button's visibility is read.
 */
package com.obrovan.wireless.group.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.group.GroupMemberModel
import com.obrovan.group.R
import jianshu.foundation.util.ImageUrlUtil

class GroupLeaderViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    private val ivUserAvatar = mViewBuilder.setId(R.id.iv_user_avatar).build<ImageView>()
    private val tvUserName = mViewBuilder.setId(R.id.tv_user_name).setTextColorBlackGray().build<TextView>()
    private val tvRemove = mViewBuilder.setId(R.id.tv_remove).build<TextView>()
    private val divider = mViewBuilder.setId(R.id.divider).bgDivider().build<View>()

    var isShowRemoveBtn = false

    fun bindData(model: GroupMemberModel, position: Int, listener: BaseRecyclerViewAdapter.OnItemClickedListener?) {
        // user is nullable, so a member without a user passes a null avatar here and a null
        // nickname below.
        val url = ImageUrlUtil.smallAvatarUrl(model.user?.avatar)
        ImageLoader.loadAvatar(itemView.context, ivUserAvatar, url)
        tvUserName.text = model.user?.nickname
        tvRemove.visibility = if (isShowRemoveBtn) View.VISIBLE else View.GONE
        // Each bind replaces the earlier listener, and the listener reports the position captured
        // at bind time.
        tvRemove.setOnClickListener {
            listener?.onItemClicked(itemView, position)
        }
    }

    companion object {
        fun create(parent: ViewGroup?): GroupLeaderViewHolder {
            // attachToRoot is false, so the RecyclerView adds the row itself while the parent's
            // layout params still apply.
            val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_group_leader, parent, false)
            return GroupLeaderViewHolder(view)
        }
    }
}
