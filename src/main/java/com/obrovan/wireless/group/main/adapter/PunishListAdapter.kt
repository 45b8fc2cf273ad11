/*
 * Shows a list of IPunishModel records. Each row has an optional avatar, a title, the acting
 * operator or a system label, a formatted time, an action description and an optional action
 * button. The adapter holds the two display flags and the button listener. onCreateItemViewHolder
 * copies the flags into each new ManageListViewHolder, and onBindItemViewHolder passes the record,
 * its position and the listener to bindData, which fills the row.
 */
package com.obrovan.wireless.group.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.group.IPunishModel
import com.obrovan.group.R
import jianshu.foundation.util.DateFormatUtil
import jianshu.foundation.util.ImageUrlUtil

class PunishListAdapter : AutoFlipOverRecyclerViewAdapter<IPunishModel>() {

    /**
     * These flags are read only when a holder is created, so set them before the list builds its
     * rows. Holders built earlier keep the values they copied.
     */
    var isShowUserAvatar = false
    /**
     * Handed to each row's action button on bind. It receives the row's root view, not the button,
     * along with the bound position.
     */
    var onActionBtnClickListener: OnItemClickedListener? = null
    var isShowActionBtn: Boolean = true


    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)

        val eholder = holder as ManageListViewHolder
        eholder.bindData(getItem(position), position, onActionBtnClickListener)
    }


    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        return ManageListViewHolder.create(parent).apply {
            isShowUserAvatar = this@PunishListAdapter.isShowUserAvatar
            isShowActionBtn = this@PunishListAdapter.isShowActionBtn
        }
    }

    class ManageListViewHolder(itemView: View) : ThemeViewHolder(itemView) {
        var isShowUserAvatar = false
        private val ivUserAvatar: ImageView
        private val tvTitle: TextView
        private val tvOperator: TextView
        private val tvTime: TextView
        private val tvActionDesc: TextView
        private val tvAction: TextView
        var isShowActionBtn = true

        init {
            ivUserAvatar = mViewBuilder.setId(R.id.iv_user_avatar).build()
            tvTitle = mViewBuilder.setId(R.id.tv_title).setTextColorBlackGray().build()
            tvOperator = mViewBuilder.setId(R.id.tv_operator).setTextColorAttr(R
                    .attr.color_b1_71).build()
            tvTime = mViewBuilder.setId(R.id.tv_time).setTextColorAttr(R.attr
                    .color_b1_71).build()
            tvActionDesc = mViewBuilder.setId(R.id.tv_action_desc).setTextColorGray550().build()
            tvAction = mViewBuilder.setId(R.id.tv_action).build()
        }

        fun bindData(model: IPunishModel, position: Int, onItemClickedListener: OnItemClickedListener?) {
            if (isShowUserAvatar) {
                ivUserAvatar.visibility = View.VISIBLE
                // A missing punish user or avatar falls back to an empty string before the URL is
                // sized and loaded.
                var avatarUrl = model.getPunishUser()?.avatar ?: ""
                avatarUrl = ImageUrlUtil.smallAvatarUrl(avatarUrl)
                ImageLoader.loadAvatar(itemView.context, ivUserAvatar, avatarUrl)
            } else {
                ivUserAvatar.visibility = View.GONE
            }
            tvTitle.text = model.getTitle()
            // System actions get a fixed label. Otherwise the value from getOperator is formatted
            // into a template string.
            if (model.isBySystem()) {
                tvOperator.text = itemView.context.getString(R.string
                        .text_manage_post_operator_system)
            } else {
                tvOperator.text = itemView.context.getString(R.string.text_manage_post_operator, model.getOperator())
            }
            tvTime.text = DateFormatUtil.format(model.getTime(), "yyyy/MM/dd HH:mm")
            tvActionDesc.text = model.getActionDesc()
            // The click listener is replaced on every bind, so a recycled row never keeps an
            // earlier item's position. The position it reports is the one captured at this bind.
            if (isShowActionBtn) {
                tvAction.visibility = View.VISIBLE
                tvAction.text = model.getActionText()
                tvAction.setOnClickListener { view ->
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClicked(itemView, position)
                    }
                }
            } else {
                tvAction.visibility = View.GONE
            }
        }

        companion object {

            fun create(
                parent: ViewGroup
            ): ManageListViewHolder {
                // Inflated with attachToRoot false because the RecyclerView attaches the row
                // itself.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_common_manage_list, parent, false)
                return ManageListViewHolder(view)
            }
        }
    }
}
