/*
 * Shows a horizontal list of recommended serial books in a feed, inflating either a list or a card
 * layout depending on mType. The adapter takes the item list once, at construction, and creates
 * one holder type. It passes each holder the item, the analytics label built from mType and
 * isDetailPage, and a dislike callback. The holder fills in the cover, title, tags, author and
 * follow state. A follow tap first requires login and then sends a subscription request that flips
 * the book's flag. A dislike tap removes the item here and then notifies the outer listener, and a
 * card tap opens the notebook and reports click URLs.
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
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemBook
import com.sybevik.jianshu.core.http.models.flow.Mon
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.OnDislikeListener
import com.obrovan.jshulib.manager.NotebookOpener
import com.obrovan.wireless.tracker.AnalysisParams
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.UrlReporter

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ScreenUtils

/**
 * mType picks the row layout and feeds the analytics label; serials may be null, in which case
 * items keep whatever the base adapter starts with.
 */
class FlowSerialCardAdapter(
        private var mType: Int?, serials: List<FlowRecommendItem<FlowRecommendItemBook>>?
) : AutoFlipOverRecyclerViewAdapter<FlowRecommendItem<FlowRecommendItemBook>>() {
    /**
     * Combined with mType into the viewFrom label used for tracking and opening notebooks, so set
     * it before items are bound.
     */
    private var isDetailPage: Boolean = false
    /**
     * Optional outer listener, told about a dislike only after this adapter has already removed
     * the item.
     */
    private var removeCardListener: OnDislikeListener? = null

    init {
        if (serials != null) {
            this.items = serials
        }
    }

    fun setIsDetailPage(isDetailPage: Boolean) {
        this.isDetailPage = isDetailPage
    }

    fun setRemoveCardListener(onDislikeListener: OnDislikeListener) {
        removeCardListener = onDislikeListener
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val serialCardViewHolder = holder as SerialCardViewHolder
        val viewFrom = AnalysisParams.getInfoFlowLabel(mType, isDetailPage)
        // Marks the final row so its divider can drop the left inset and span the full width.
        val isLast = position == itemCount - 1
        val item = getItem(position)
        // The wrapper removes the row from this adapter first, then forwards with parent index -1,
        // so the outer listener sees the list already shrunk.
        serialCardViewHolder.bindDatas(item, position, isLast, viewFrom, object : OnDislikeListener {
            override fun onDislike(parentPosition: Int, position: Int) {
                this@FlowSerialCardAdapter.removeItem(position)
                removeCardListener?.onDislike(-1, position)
            }
        })
    }

    /**
     * mType 13 inflates the card layout; 12 and every other value, null included, inflate the list
     * layout.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return when (mType) {
            12 -> SerialCardViewHolder.createList(parent)
            13 -> SerialCardViewHolder.createCard(parent)
            else -> return SerialCardViewHolder.createList(parent)
        }
    }


    /**
     * Holds one serial row; views are resolved once in init and rebound for each item, so every
     * listener is replaced on each bind.
     */
    class SerialCardViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        private var itemRoot: RelativeLayout? = null

        private var ivCover: ImageView? = null

        private var tvSerialTitle: TextView? = null

        private var tvTags: TextView? = null

        private var tvAuthorName: TextView? = null

        private var btnFollowState: FollowButton? = null

        private var ivDislike: ImageView? = null

        private var divider: View? = null

        private var shadeView: View? = null

        /**
         * Left inset in pixels applied to every divider except the last row's.
         */
        private var dividerMarginLeft: Int = 0

        /**
         * Each lookup goes through mViewBuilder, which also attaches the text colour or background
         * attribute for that view before build returns it.
         */
        init {
            // Look up the views and register their theme attributes
            itemRoot = mViewBuilder.run {
                setViewId(R.id.serial_card_item_root)
                build<View>()
            } as RelativeLayout?
            ivCover = mViewBuilder.run {
                setViewId(R.id.iv_serial_cover)
                build<View>()
            } as ImageView?
            tvSerialTitle = mViewBuilder.run {
                setViewId(R.id.tv_serial_title)
                setGray900Text()
                build<View>()
            } as TextView?
            tvTags = mViewBuilder.run {
                setViewId(R.id.tv_serial_tags)
                setGray500Text()
                build<View>()
            } as TextView?
            tvAuthorName = mViewBuilder.run {
                setViewId(R.id.tv_serial_author_name)
                setGray500Text()
                build<View>()
            } as TextView?
            btnFollowState = mViewBuilder.run {
                setViewId(R.id.btn_follow_state)
                setBackgroundAttr(R.attr.selector_green_gray_frame_bg)
                build<View>()
            } as FollowButton?
            ivDislike = mViewBuilder.run {
                setViewId(R.id.iv_dislike)
                build<View>()
            } as ImageView?
            divider = mViewBuilder.run {
                setViewId(R.id.divider)
                setListDividerBackground()
                build<View>()
            }
            shadeView = mViewBuilder.run {
                setViewId(R.id.view_serial_shade)
                setListDividerBackground()
                build<View>()
            }

            val res = itemView.context.resources
            dividerMarginLeft = res.getDimensionPixelSize(R.dimen.spacing_70dp)

            // Three cards share the screen width minus the spacing
            val totalDecoration = res.getDimensionPixelSize(R.dimen.spacing_45dp)
            // Applies to both layouts. For example, on a 1080 px wide screen where spacing_45dp is
            // 135 px, each root is (1080 - 135) / 3 = 315 px wide; integer division drops any
            // remainder.
            itemRoot?.layoutParams?.width = (ScreenUtils.getScreenWidth() - totalDecoration) / 3
        }

        /**
         * Rapid repeat taps are ignored before anything runs, so the listener and the click report
         * each fire at most once per accepted tap.
         */
        private fun dislike(position: Int, mon: Mon?, onDislikeListener: OnDislikeListener) {
            if (ViewUtils.isRapidClick()) {
                return
            }
            onDislikeListener.onDislike(-1, position)
            UrlReporter.reportClickUrls(mon)
        }

        /**
         * Joins category names with a middle dot, e.g. ["A", "B"] builds "A·B·" and the trailing
         * dot is cut to give "A·B"; a null or empty list gives "".
         */
        private fun getFormatTags(tags: List<Notebook.CategoryModel>?): String {
            var result = ""
            if (tags != null && tags.isNotEmpty()) {
                for (tag in tags) {
                    result += tag.name
                    result += "·"
                }
                result = result.substring(0, result.length - 1)
            }
            return result
        }

        /**
         * A logged-out user is sent to the login screen via the bus and no request is made.
         */
        private fun requestSubscribe(book: FlowRecommendItemBook?, followButton: FollowButton?, viewFrom: String) {
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(ActivityUtils.getActivity(this.itemView.context), "login/callCommonLoginActivity")
                return
            }

            // Captured before the request so the success handler flips from the state at tap time;
            // a null book counts as not subscribed.
            val isSubscribed = book?.isIs_subscribed ?: false

            followButton?.startLoading()

            val callback = object : DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                override fun onCompleted() {
                    // Reads the book's flag at completion time: after onSuccess it shows the
                    // flipped value, otherwise it restores the unchanged one, ending the loading
                    // state either way.
                    followButton?.toggle(book?.isIs_subscribed)
                }

                override fun onSuccess(model: NovelOrNoteBookSubscribeRB) {
                    super.onSuccess(model)
                    // Updates the shared model so a later rebind of this row shows the new state
                    // too.
                    book?.isIs_subscribed = !isSubscribed
                    // 埋点
                    EventTracker.trackBookSubscription(itemView.context, !isSubscribed, viewFrom)
                }
            }
            // The request depends on the current subscription state
            if (isSubscribed) {
                ApiManager.getInstance().subscribeNovel(book?.getNotebook_id()?.toString(), callback)
            } else {
                ApiManager.getInstance().subscribeNotebook(book?.getNotebook_id()?.toString(), callback)
            }
        }


        /**
         * position is captured in the dislike and click closures, so it is the adapter position at
         * bind time.
         */
        fun bindDatas(recommendItem: FlowRecommendItem<FlowRecommendItemBook>, position: Int, isLast: Boolean, viewFrom: String, onDislikeListener: OnDislikeListener) {
            // The image URL is given an https prefix first and then converted to its medium-size
            // form before loading, with a 2dp corner value.
            val imageUrl = ImageUrlUtil.mediumImageUrl(
                    ImageUrlUtil.withHttpsPrefix(recommendItem.getItem()?.image))
            ImageLoader.loadImageWithPlaceholder(imageUrl, ivCover,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_2dp))

            tvSerialTitle?.run {
                text = recommendItem.getItem()?.name ?: ""
            }

            val formatTags = getFormatTags(recommendItem.getItem()?.categories)
            // The shade view is shown and hidden together with the tag line, so neither shows when
            // there are no tags.
            if (TextUtils.isEmpty(formatTags)) {
                tvTags?.visibility = View.GONE
                shadeView?.visibility = View.GONE
            } else {
                tvTags?.run {
                    text = formatTags
                }
                tvTags?.visibility = View.VISIBLE
                shadeView?.visibility = View.VISIBLE
            }
            tvAuthorName?.run {
                text = recommendItem.getItem()?.user?.nickname
            }
            // The cast assumes the divider's parent gives it margin layout params.
            divider?.run {
                (divider?.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                        if (isLast) {
                            0
                        } else {
                            dividerMarginLeft
                        }
            }

            btnFollowState?.run {
                // Refreshes the button from the item's current flag so recycled holders don't keep
                // a previous row's state.
                toggle(recommendItem.getItem()?.isIs_subscribed)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        requestSubscribe(recommendItem.getItem(), btnFollowState, viewFrom)

                    }
                })
            }

            ivDislike?.run {
                val clickUrlList = recommendItem.getRemove_button_object()?.getMon()?.getClickUrls()
                // The dislike icon appears only when the remove button carries at least one click
                // URL; a missing object, mon or list hides it.
                visibility = if (clickUrlList == null || clickUrlList.size == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dislike(position, recommendItem.getRemove_button_object()?.getMon(), onDislikeListener)
                    }
                })
            }

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (ViewUtils.isRapidClick()) {
                        return
                    }
                    NotebookOpener.openNotebook(ActivityUtils.getActivity(itemView.context),
                            recommendItem.getItem().getNotebook_id().toString(), viewFrom)
                    // Labels the purchase tracking source for anything bought after this open;
                    // nothing is set when no event model exists.
                    PayTrackEventManager.mEventmodel?.buy_source = "发现页信息流"
                    // Reports the item's own mon, separate from the remove button's mon used by
                    // dislike.
                    UrlReporter.reportClickUrls(recommendItem.getMon())
                }
            })
        }

        companion object {
            /**
             * Both factories inflate into parent without attaching, leaving that to RecyclerView.
             */
            fun createList(parent: ViewGroup?): SerialCardViewHolder {
                val view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.item_discover_recommend_serial_list, parent, false)
                return SerialCardViewHolder(view)
            }

            fun createCard(parent: ViewGroup?): SerialCardViewHolder {
                val view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.item_discover_recommend_serial_card, parent, false)
                return SerialCardViewHolder(view)
            }
        }
    }
}
