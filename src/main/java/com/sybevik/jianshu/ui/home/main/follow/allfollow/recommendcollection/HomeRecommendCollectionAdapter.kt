/*
 * Drives a recycler list of recommended collections, where each row shows an avatar, a title,
 * counts, a follow toggle and up to two recent-note rows. Rows are reused, so bindData first
 * clears the row, then fills it from one HomeRecommendCollectionRsp and wires its click handlers
 * to that same object. A follow tap sends the inverse of the current subscription state through
 * ApiManager. Only on success does it flip the model flag and refresh the label and selection.
 * switchTheme recolours the avatar border and the bottom divider from the current theme.
 */
package com.sybevik.jianshu.ui.home.main.follow.allfollow.recommendcollection

import android.app.Activity
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.models.HomeRecommendCollectionRsp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.ui.user.collection.CollectionActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.response.ResponseSubscriber
import com.obrovan.wireless.tracker.EventTracker
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import jianshu.foundation.bus.BusinessBus
import org.jetbrains.anko.singleLine

class HomeRecommendCollectionAdapter : AutoFlipOverRecyclerViewAdapter<HomeRecommendCollectionRsp>() {

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // Only holders of this adapter's own type get item data; any other holder gets just the
        // base binding.
        if (holder is HomeRecommendCollectionViewHolder) {
            holder.bindData(getItem(position))
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here as
        // well would add the view to the parent twice.
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.holder_home_recommend_collection, parent, false)
        return HomeRecommendCollectionViewHolder(itemView)
    }

    private class HomeRecommendCollectionViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        private val context = itemView.context
        /**
         * Pixel value used both as each recent-note row's top margin and as the gap between its
         * icon and text.
         */
        private val dp9 = DeviceUiUtils.dpToPx(9)
        private val avatarSize = DeviceUiUtils.dpToPx(40)
        private val avatar = itemView.findViewById(R.id.avatar) as RoundedImageView
        /**
         * Unlike the findViewById fields, these views are built through mViewBuilder with theme
         * attributes for text colour or background.
         */
        private val tvTitle: TextView = mViewBuilder.setId(R.id.tv_title).setTextColorAttr(R.attr.color_2f_b1).build<TextView>()
        private val llCollection = itemView.findViewById(R.id.ll_collection) as LinearLayout
        private val followCollectionGroup: FrameLayout = mViewBuilder.setId(R.id.follow_collection_group).setBackgroundAttr(R.attr.selector_shap_guanzhu).build()
        private val tvFollow: TextView = mViewBuilder.setId(R.id.tv_follow).build()
        private val tvInfo: TextView = mViewBuilder.setId(R.id.tv_info).setTextColorAttr(R.attr.color_b1_71).build()
        private val followProgressBar = itemView.findViewById(R.id.follow_loading) as CircularProgressBar
        private val lineBottom: View = itemView.findViewById(R.id.bottom_line)

        fun bindData(data: HomeRecommendCollectionRsp) {
            // Must run before anything else, because a recycled holder still has the previous
            // item's note rows in llCollection, and new rows would be appended after them.
            clearViewCache()
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, avatar, data.image, avatarSize, avatarSize)
            tvTitle.text = data.title
            // isSubscribe true shows yi_guan_zhu and false shows guan_zhu; onSuccess repeats the
            // same choice after a toggle.
            tvFollow.text = context.getString(if (data.isSubscribe)
                R.string.yi_guan_zhu else R.string.guan_zhu)
            tvInfo.text = context.getString(R.string.info_collection_with_dot, data.notes_count.toString(), data.subscribers_count.toString())
            followCollectionGroup.setSelected(data.isSubscribe)
            // The listener is replaced on every bind, so it always captures the item now shown;
            // the toggle mutates that object in place.
            followCollectionGroup.setOnClickListener { followCollection(data, followProgressBar) }
            dynamicAddRecentNotes(llCollection, data.recent_notes)
            itemView.setOnClickListener {
                // The itemView context must be an Activity, or this cast throws on click.
                CollectionActivity.startWithId(context as Activity, data.id.toString())
            }
        }

        private fun followCollection(data: HomeRecommendCollectionRsp, progressBar: CircularProgressBar) {
            progressBar.setVisibility(View.VISIBLE)
            // The request asks for the opposite state: isSubscribe true sends false (unfollow),
            // false sends true.
            val followStatus = !data.isSubscribe
            ApiManager.getInstance()
                    .setNoteVisibility(data.id.toString(), followStatus, object : ResponseSubscriber<ResponseBean>() {
                        override fun onSuccess(model: ResponseBean) {
                            // The model, label and selection change only here, so a request that
                            // does not succeed leaves the row showing its old state.
                            data.setIsSubscribe(followStatus)
                            tvFollow.setText(context.getString(if (data.isSubscribe)R.string.yi_guan_zhu else R.string.guan_zhu))
                            followCollectionGroup.setSelected(followStatus)
                            postFollowEvent(followStatus, data.id)
                            EventTracker.trackCollectionSubscription(context, "关注为空引导", data.isSubscribe)
                        }

                        override fun onCompleted() {
                            // Hides the spinner made visible at the start of followCollection.
                            progressBar.setVisibility(View.GONE)
                        }
                    })
        }

        /**
         * 清楚布局缓存，由于部分View是动态添加的所以需要清楚缓存避免重复
         */
        fun clearViewCache() {
            tvTitle.setText("")
            followCollectionGroup.setSelected(false)
            // Removing every child is what keeps the per-item note limit true when the holder is
            // reused.
            llCollection.removeAllViews()
        }

        /**
         * 动态添加最新笔记,最多添加两个
         */
        fun dynamicAddRecentNotes(rootView: LinearLayout, noteList: List<HomeRecommendCollectionRsp.RecentNotesBean>) {
            // The colour attribute is resolved once and reused for every note row built below.
            val typedValue = TypedValue()
            context.getTheme().resolveAttribute(R.attr.color_99_88, typedValue, true)
            noteList.forEachIndexed { index, data ->
                if (index < 2) {
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.topMargin = dp9
                    val tvNote = TextView(context)
                    tvNote.layoutParams = layoutParams
                    tvNote.setText(data.title)
                    // Assumes color_99_88 resolves to a colour resource reference, since
                    // resourceId is passed to getColor.
                    tvNote.setTextColor(context.getResources().getColor(typedValue.resourceId))
                    tvNote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zuixinwenzhang, 0, 0, 0)
                    tvNote.setCompoundDrawablePadding(dp9)
                    tvNote.setTextSize(12f)
                    tvNote.setEllipsize(TextUtils.TruncateAt.END)
                    tvNote.setOnClickListener {
                        // Opens the note's article through the business bus, keyed by the note id.
                        BusinessBus.post(context, "article/callArticleDetailActivity", data.id.toString(), "")
                    }
                    // Together with END ellipsizing, this truncates a long title to one line
                    // ending in an ellipsis.
                    tvNote.singleLine = true
                    tvNote.setMaxLines(1)
                    rootView.addView(tvNote)
                }
            }
        }

        override fun switchTheme(typedValue: TypedValue) {
            super.switchTheme(typedValue)
            // The shared TypedValue is overwritten by each resolveAttribute, so its resourceId
            // must be read right after the lookup it belongs to.
            context.theme.resolveAttribute(R.attr.gray300, typedValue, true)
            avatar.setBorderColor(context.getResources().getColor(typedValue.resourceId))
            context.theme.resolveAttribute(R.attr.selector_shap_guanzhu, typedValue, true)
            context.theme.resolveAttribute(R.attr.listview_divider, typedValue, true)
            // The divider background comes from the listview_divider value resolved just above.
            lineBottom.setBackgroundResource(typedValue.resourceId)
        }
    }

}
