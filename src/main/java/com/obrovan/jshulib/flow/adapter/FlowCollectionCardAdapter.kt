/*
 * Shows recommended collections from an info flow as fixed-width cards or as list rows with up to
 * three recent article titles. The adapter uses `type` to pick the layout and bind method, and the
 * nested view holder binds the cover, title, follow button, dislike icon and click navigation. A
 * dislike click in a holder goes to the adapter's private listener, which removes the item and
 * then forwards the event to the optional outer listener. Following requires login, then calls
 * FollowUtils and writes the returned state back into the item.
 */
package com.obrovan.jshulib.flow.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.FollowButton
import com.sybevik.jianshu.core.http.models.article.CollectionsModel
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemCollection
import com.sybevik.jianshu.core.http.models.flow.Mon
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.OnDislikeListener
import com.obrovan.jshulib.utils.FollowUtils
import com.obrovan.wireless.tracker.AnalysisParams
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.UrlReporter
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

/**
 * `type` selects the row style; a null `collections` leaves `items` at the base adapter's default.
 */
class FlowCollectionCardAdapter(
        private val type: Int?,
        collections: List<FlowRecommendItem<FlowRecommendItemCollection>>?
) : AutoFlipOverRecyclerViewAdapter<FlowRecommendItem<FlowRecommendItemCollection>>() {

    /**
     * Only used to build the analytics label at bind time, so setIsDetailPage must be called
     * before rows are bound for the label to reflect it.
     */
    private var isDetailPage = false
    init {
        if (collections != null) {
            items = collections
        }
    }
    fun setIsDetailPage(isDetailPage: Boolean) {
        this.isDetailPage = isDetailPage
    }

    /**
     * Type 12 binds as a list row and passes isLast; every other type, null included, binds as a
     * card. For example, with type 12 and 5 items, position 4 gets isLast true and its divider
     * loses its left indent.
     */
    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val collectionViewHolder = holder as CollectionCardViewHolder
        val viewFrom = AnalysisParams.getInfoFlowLabel(type, isDetailPage)
        if (type == null || type != 12) {
            collectionViewHolder.bindCardDatas(getItem(position), position, viewFrom, onDislikeListener)
        } else {
            collectionViewHolder.bindListDatas(getItem(position), position, position == (itemCount - 1), viewFrom, onDislikeListener)
        }
    }

    /**
     * Type 12 and any type other than 13, including null, inflate the list layout; only type 13
     * inflates the card layout.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return if (type == null || type != 12) {
            if (type == null || type != 13) {
                CollectionCardViewHolder.createList(parent)
            } else {
                CollectionCardViewHolder.createCard(parent)
            }
        } else {
            CollectionCardViewHolder.createList(parent)
        }
    }

    /**
     * Removes by the position captured when the row was bound, then reports -1 as the parent
     * position so outer listeners can tell this came from a nested list.
     */
    private val onDislikeListener = object : OnDislikeListener {
        override fun onDislike(parentPosition: Int, position: Int) {
            removeItem(position)
            removeCardListener?.onDislike(-1, position)
        }
    }

    /**
     * Optional; when unset, a dislike still removes the item but nobody outside is told.
     */
    private var removeCardListener: OnDislikeListener? = null
    fun setRemoveCardListener(removeCardListener: OnDislikeListener) {
        this.removeCardListener = removeCardListener
    }

    /**
     * One holder class serves both the card and the list layout, so each view reference is
     * nullable and most accesses use safe calls.
     */
    class CollectionCardViewHolder : BaseRecyclerViewAdapter.ThemeViewHolder {

        private var ivCover: ImageView? = null
        private var tvCollectionTitle: TextView? = null
        private var tvRecommendReason: TextView? = null
        /**
         * Holds the three recent-article slots in display order; only the list binding fills them.
         */
        private val tvArticles = arrayOfNulls<TextView>(3)
        private var btnFollowState: FollowButton? = null
        private var itemRoot: RelativeLayout? = null
        private var ivDislike: ImageView? = null
        private var divider: View? = null
        /**
         * Read once from resources in the constructor and applied as the divider's left margin on
         * every list row except the last.
         */
        private var dividerMarginLeft: Int = 0
        private var shadeView: View? = null

        constructor(itemView: View) : super(itemView) {
            itemRoot = mViewBuilder.setUnusedAttr(R.id.collection_card_item_root).build<RelativeLayout>()
            ivCover = mViewBuilder.setUnusedAttr(R.id.iv_collection_cover).build<ImageView>()
            tvCollectionTitle = mViewBuilder.setUnusedAttr(R.id.tv_collection_title)
                    .setColor2fb1Text()
                    .build<TextView>()
            tvRecommendReason = mViewBuilder.setUnusedAttr(R.id.tv_recommend_reason)
                    .setColor2fb1Text()
                    .build<TextView>()
            tvArticles[0] = mViewBuilder.setUnusedAttr(R.id.tv_article_1)
                    .setGray500Text()
                    .build<TextView>()
            tvArticles[1] = mViewBuilder.setUnusedAttr(R.id.tv_article_2)
                    .setGray500Text()
                    .build<TextView>()
            tvArticles[2] = mViewBuilder.setUnusedAttr(R.id.tv_article_3)
                    .setGray500Text()
                    .build<TextView>()
            btnFollowState = mViewBuilder.setUnusedAttr(R.id.btn_follow_state)
                    .setBackgroundAttr(R.attr.selector_green_gray_frame_bg)
                    .build<FollowButton>()
            ivDislike = mViewBuilder.setUnusedAttr(R.id.iv_dislike).build<ImageView>()
            divider = mViewBuilder.setUnusedAttr(R.id.divider)
                    .setListDividerBackground()
                    .build<View>()
            shadeView = mViewBuilder.setUnusedAttr(R.id.view_collection_shade).build<View>()

            dividerMarginLeft = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_70dp)
            // For example, on a 1080 px screen with a 135 px margin, each item root becomes (1080
            // - 135) / 3 = 315 px wide, with integer division dropping any remainder.
            val marginHor = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_45dp)
            // three cards share the screen width minus the horizontal margins
            itemRoot?.layoutParams?.width = (ScreenUtils.getScreenWidth() - marginHor) / 3

        }

        /**
         * Shared by both bind methods; it sets every click listener again on each bind, so a
         * recycled holder acts on its current item and position.
         */
        private fun bindCommonDatas(recommendItem: FlowRecommendItem<FlowRecommendItemCollection>, position: Int, viewFrom: String, listener: OnDislikeListener) {
            val cover = recommendItem.item?.getImage()
            // The cover URL gets an https prefix and is then converted to the medium-size variant
            // before loading.
            val mediumImageUrl = ImageUrlUtil.mediumImageUrl(ImageUrlUtil.withHttpsPrefix(cover))
            ImageLoader.loadImageWithPlaceholder(mediumImageUrl, ivCover, itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_2dp))

            if (tvCollectionTitle != null) {
                // If the item is not a CollectionsModel, the title is cleared to an empty string
                // instead of keeping a recycled row's old text.
                val collection = recommendItem.item as? CollectionsModel
                tvCollectionTitle!!.text = collection?.title ?: ""
            }

            if (btnFollowState != null) {
                btnFollowState!!.toggle(recommendItem.item?.isIs_subscribed)
            }
            btnFollowState?.setOnClickListener {
                subscribeCollection(recommendItem, viewFrom)
            }

            // The dislike icon appears only when there are click URLs to report; a null object or
            // list is treated the same as an empty one.
            val monList = recommendItem.remove_button_object?.mon?.clickUrls
            ivDislike?.visibility = if (monList?.isNotEmpty() ?: false) View.VISIBLE else View.GONE
            ivDislike?.setOnClickListener {
                dislike(position, recommendItem.remove_button_object?.mon, listener)
            }

            // A repeated click on the same view is ignored; otherwise the collection screen opens
            // with the id (null if missing) and the item's click URLs are reported.
            itemView.setOnClickListener { view ->
                if (ViewUtils.isRepeatClick(view)) return@setOnClickListener
                BusinessBus.post(itemView.context, "mainApps/callCollectionActivity", (recommendItem.item as? CollectionsModel)?.id?.toString(), viewFrom)
                UrlReporter.reportClickUrls(recommendItem.mon)
            }
        }

        /**
         * Rapid clicks are dropped before the listener runs, so one tap cannot remove two rows.
         */
        private fun dislike(position: Int, mon: Mon?, listener: OnDislikeListener) {
            if (ViewUtils.isRapidClick()) return

            listener.onDislike(-1, position)

            UrlReporter.reportClickUrls(mon)
        }

        /**
         * A logged-out user is sent to login without a loading state. Otherwise the request asks
         * for the opposite of the item's current flag, using -1 as the id when the item has none.
         */
        private fun subscribeCollection(recommendItem: FlowRecommendItem<FlowRecommendItemCollection>, viewFrom: String) {
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(ActivityUtils.findActivity(itemView.context), "login/callCommonLoginActivity")
                return
            }
            btnFollowState?.startLoading()
            val isSubscribed = recommendItem.item?.isIs_subscribed ?: false
            FollowUtils.followUser(ActivityUtils.findActivity(itemView.context), recommendItem.item?.id
                    ?: -1L, !isSubscribed, object : FollowUtils.FollowCallback {
                // The item's flag is still unchanged here, so toggling with it restores the button
                // to its pre-tap state.
                override fun onFailure() {
                    btnFollowState?.toggle(recommendItem.item?.isIs_subscribed)
                }

                override fun response(is_subscribed: Boolean, count: Int) {
                    // Writing the result back into the model keeps the state correct when the row
                    // is bound again.
                    recommendItem.item?.isIs_subscribed = is_subscribed
                    btnFollowState?.toggle(is_subscribed)
                    EventTracker.trackCollectionSubscription(itemView.context, viewFrom, is_subscribed)
                }
            })
        }

        /**
         * The shade and the reason text are shown or hidden together, so the shade appears only
         * when there is reason text over it.
         */
        fun bindCardDatas(recommendItem: FlowRecommendItem<FlowRecommendItemCollection>, position: Int, viewFrom: String, listener: OnDislikeListener) {
            bindCommonDatas(recommendItem, position, viewFrom, listener)

            if (TextUtils.isEmpty(recommendItem.recommend_reason)) {
                shadeView?.visibility = View.GONE
                tvRecommendReason?.visibility = View.GONE
            } else {
                shadeView?.visibility = View.VISIBLE
                tvRecommendReason?.visibility = View.VISIBLE
                tvRecommendReason?.text = recommendItem.recommend_reason
            }
        }

        /**
         * All slots are hidden first because the holder may be recycled; then up to three are
         * filled. For example, with 2 recent notes, slots 0 and 1 show titles and slot 2 stays
         * INVISIBLE, keeping its space.
         */
        fun bindListDatas(recommendItem: FlowRecommendItem<FlowRecommendItemCollection>, position: Int, isLast: Boolean, viewFrom: String, listener: OnDislikeListener) {
            bindCommonDatas(recommendItem, position, viewFrom, listener)

            tvArticles.forEach {
                it?.visibility = View.INVISIBLE
            }

            for (i in 0 until minOf(recommendItem.item?.getRecent_notes()?.size ?: 0, tvArticles.size)) {
                tvArticles[i]?.visibility = View.VISIBLE
                tvArticles[i]?.text = recommendItem.item?.getRecent_notes()?.get(i)?.getTitle()
                        ?: ""
            }

            (divider?.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = if (!isLast) {
                // Only the last row's divider runs to the left edge.
                dividerMarginLeft
            } else {
                0
            }
        }


        companion object {

            /**
             * Used only when the adapter type is 13.
             */
            fun createCard(parent: ViewGroup?): CollectionCardViewHolder {
                val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_discover_recommend_collection_card, parent, false)

                return CollectionCardViewHolder(v)
            }

            /**
             * List-style rows turn off the follow button's followed icon, which card rows keep.
             */
            fun createList(parent: ViewGroup?): CollectionCardViewHolder {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_discover_recommend_collection_list, parent, false)

                val holder = CollectionCardViewHolder(view)
                holder.btnFollowState?.setFollowedIconEnable(false)
                return holder
            }

        }
    }
}
