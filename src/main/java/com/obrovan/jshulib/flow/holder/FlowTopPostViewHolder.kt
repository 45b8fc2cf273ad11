/*
 * Binds a pinned-post row: the title with feature tags built from the post's flags, clickable
 * links inside it, and a row click tagged so a shared item-click listener can tell this action
 * apart.
 */
package com.obrovan.jshulib.flow.holder

import android.view.View
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.jshulib.utils.SpanUtils

class FlowTopPostViewHolder(itemView: View) : BaseFlowViewHolder(itemView) {
    private var tvPostTitle = mViewBuilder
        .setId(R.id.emoji_tv_post_title).build<EmojiTextViewFixTouchConsume>()

    companion object {
        // Written into the clicked view's tag just before the callback, so the listener can
        // identify the source.
        const val ACTION_FLOW_TOP_VIEW_ROOT = "flow_top_root"
    }

    init {
        // Applied once here, since the same text view is reused for every bind.
        ViewUtils.setLetterSpacingCompat(tvPostTitle, 0.02f)
    }

    fun bindData(
        flow: Flow?,
        position: Int,
        listener: IRemovedItemListener?,
        onActionListener: BaseRecyclerViewAdapter.OnItemClickedListener?
    ) {
        super.bindData(flow, position, listener)
        val post = flow?.run {
            flowObject?.post
        } ?: return
        // Falls back to the post content when the title is null or empty; both paths pass the same
        // flags.
        if (!post.title.isNullOrEmpty()) {
            tvPostTitle.text = SpanUtils.getPostFeatureTag(post.title, post.is_top, post.is_best, post.is_hot, post.is_new)
        } else {
            tvPostTitle.text = SpanUtils.getPostFeatureTag(post.content, post.is_top, post.is_best, post.is_hot, post.is_new)
        }
        // Needed for link spans in the title to react to taps.
        tvPostTitle.movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
        itemView.setOnClickListener {
            it.tag = ACTION_FLOW_TOP_VIEW_ROOT
            onActionListener?.onItemClicked(itemView, position)
        }
    }
}
