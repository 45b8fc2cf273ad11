/*
 * Turns an article's comment section into one RecyclerView list of ArticleComment rows, where each
 * row's modelType picks its view type: featured comments with a header and footer, a comment
 * header, normal comments, an empty or closed placeholder, and ad rows. Header and placeholder
 * rows are blank ArticleComment objects that carry only a modelType. getViewType reads modelType,
 * onCreateItemViewHolder inflates the matching layout, and onBindItemViewHolder binds each row
 * from the hosting activity's articleData. setWonderfulComments can replace the whole list, and
 * setComments, showEmptyComment and showCloseComment append after it through getCommentHeaderList.
 * Ad rows are inserted at position 0.
 */
package com.obrovan.wireless.articleV2.comment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.multistate.StateProvider
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.article.R
import com.obrovan.jshulib.ad.listener.OnNativeItemActionListener
import com.obrovan.jshulib.ad.view.NativeArticleAdView
import com.obrovan.jshulib.comment.view.WonderfulCommentFooterItemLayout
import com.obrovan.jshulib.comment.view.WonderfulCommentHeaderItemLayout
import com.obrovan.jshulib.flow.holder.BaseVendorAdViewHolder
import com.obrovan.jshulib.flow.holder.OnAdListenerCallBack
import com.obrovan.jshulib.widget.comment.BaseCommentListAdapter
import com.obrovan.jshulib.widget.comment.CommentItemLayout
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity
import com.obrovan.wireless.articleV2.comment.ArticleWonderfulCommentListActivity
import com.obrovan.wireless.articleV2.comment.itemview.ArtIcleCommentEmptyItemLayout
import com.obrovan.wireless.articleV2.comment.itemview.ArticleADHeaderItemLayout
import com.obrovan.wireless.articleV2.comment.itemview.ArticleCloseOrOpenItemLayout
import com.obrovan.wireless.articleV2.comment.itemview.ArticleCommentHeaderItemLayout
import com.obrovan.wireless.tracker.EventTracker
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.cache.CachedAd
import com.welvodor.overseas.ad.cache.CachedNativeAd

/**
 * If the context is an X5ArticleDetailActivity, article data is read from it; otherwise
 * articleData stays null and binds use their fallbacks. mArticleOnAdListenerCallBack receives the
 * native ad's expose, click and close events together with the adapter position.
 */
class ArticleCommentAdapter(
    context: Context,
    private val mArticleOnAdListenerCallBack: OnAdListenerCallBack?
) : BaseCommentListAdapter(context) {
    /**
     * This stays null for any context that is not an X5ArticleDetailActivity, and then articleData
     * is null too.
     */
    private var mX5ArticleActivity: X5ArticleDetailActivity? = null
    /**
     * The activity's model is read again on every access. Writes made by showCloseComment and
     * updateNormalCommentCount therefore change that shared object and show up on the next bind.
     */
    val articleData: ArticleDetailModel?
        get() = mX5ArticleActivity?.articleData
    /**
     * showEmptyComment sets this, and it is passed to the empty-comment row's bindData.
     */
    var mIsAuthor: Boolean = false
    /**
     * setArticleAD sets this to true and nothing here sets it back, so only one 1008 row is ever
     * inserted. setWonderfulComments checks it to choose between appending and replacing.
     */
    var mIsADAdded = false
    /**
     * This is forwarded to ArticleWonderfulCommentListActivity when the featured-comment footer is
     * clicked.
     */
    var mReadNoteFrom: String = ""
    var mCommentListener: CommentItemLayout.OnCommentListener? = null
    /**
     * These callbacks default to no-ops. They are handed to row layouts at bind time, so a new
     * assignment reaches a row only when that row is bound again.
     */
    var mEmptyCommentClickListener: () -> Unit = { }
    var onAdapterCloseCommentClickListener: () -> Unit = { }
    var onAdapterCommentOrderChangedListener: (String, Int) -> Unit = { _, _ -> }
    var onAdapterShowAuthorStatusChangedListener: (Boolean) -> Unit = { }
    var onAdapterOpenCommentClickListener: () -> Unit = { }
    var mOnADHeaderClickListener: () -> Unit = { }
    /**
     * Holds the last state requested. setComments and setWonderfulComments set normal,
     * showEmptyComment sets empty and showCloseComment sets close; isCommentTypeEqualsTo reads it.
     */
    var mCurrentViewType: Int = COMMENT_VIEW_TYPE_NORMAL

    init {
        // The safe cast yields null for any other Context instead of throwing.
        mX5ArticleActivity = context as? X5ArticleDetailActivity
        adapterType = 1003
    }

    override fun getViewType(position: Int): Int {
        // Synthetic rows carry their own modelType, and a null item falls back to
        // COMMENT_VIEW_TYPE_NORMAL.
        return getItem(position)?.modelType ?: COMMENT_VIEW_TYPE_NORMAL
    }

    /**
     * Appends a further page to both the tracking list and the visible items, with no header. A
     * null list is ignored.
     */
    override fun addComments(normalCommentList: List<ArticleComment>?) {
        normalCommentList?.let {
            mNormalCommentList.addAll(it)
            addItems(it)
        }
    }

    /**
     * Prepares the rows that go in front of new normal, empty or closed rows, so that exactly one
     * 1005 header ends up before them. It first removes a trailing 1006 or 1007 row, which lets a
     * new state replace the old placeholder. If the tail is then a 1005 header, it returns an
     * empty list; otherwise it returns a fresh header. Example: [1003, w1, 1005, 1006] loses the
     * 1006 and returns []; [1003, w1] returns [1005]. It changes items itself, so call it before
     * adding the new rows.
     */
    private fun getCommentHeaderList(): MutableList<ArticleComment> {
        // the last item is an empty (1006) or closed (1007) comment item
        val isEmptyOrCloseHeader: () -> Boolean = {
            items?.lastOrNull()?.let { item ->
                item.modelType == 1006
                        || item.modelType == 1007
            } ?: false
        }

        // the last item is already the comment header (1005)
        val isCommentHeader: () -> Boolean = {
            items?.lastOrNull()?.modelType == 1005
        }

        // The placeholder must go before the header check, because otherwise the tail would be
        // 1006 or 1007 and a second header would be created.
        if (isEmptyOrCloseHeader()) {
            removeItem(items.size - 1)
        }
        return if (isCommentHeader()) {
            mutableListOf()
        } else {
            val commentHeader = ArticleComment()
            commentHeader.modelType = 1005
            mutableListOf(commentHeader)
        }
    }

    /**
     * Creates the end-of-list footer. switchTheme resolves text_color_2 from the current theme and
     * applies it to text_end_tag.
     */
    override fun getEndViewCreator(): StateProvider {
        return object : StateProvider {
            override fun create(parent: ViewGroup): View {
                return LayoutInflater.from(parent.context)
                    .inflate(R.layout.footer_article_item_end_normal, parent, false)
            }

            override fun switchTheme(customView: View?) {
                customView?.run {
                    // This TypedValue is shared and is overwritten by every resolveAttribute call,
                    // so resourceId is read straight after resolving.
                    val typedValue = BaseRecyclerViewAdapter.mGlobalTypedValue
                    val theme = context.theme
                    val textView = findViewById<View>(R.id.text_end_tag) as? TextView
                    textView?.run {
                        theme.resolveAttribute(R.attr.text_color_2, typedValue, true)
                        textView.setTextColor(context.resources.getColor(typedValue.resourceId))
                    }
                }
            }
        }
    }

    /**
     * The loading-more footer does no theme handling.
     */
    override fun getLoadingMoreCreator(): StateProvider {
        return object : StateProvider {
            override fun create(parent: ViewGroup): View {
                return LayoutInflater.from(parent.context)
                    .inflate(R.layout.footer_article_item_load_more, parent, false)
            }

            override fun switchTheme(customView: View) {
            }
        }
    }

    /**
     * Works the same way as the end footer, but colours text_reload.
     */
    override fun getReloadingCreator(): StateProvider {
        return object : StateProvider {
            override fun create(parent: ViewGroup): View {
                return LayoutInflater.from(parent.context)
                    .inflate(R.layout.footer_article_item_reload, parent, false)
            }

            override fun switchTheme(customView: View?) {
                customView?.run {
                    val typedValue = BaseRecyclerViewAdapter.mGlobalTypedValue
                    val theme = context.theme
                    val textView = findViewById<View>(R.id.text_reload) as? TextView
                    textView?.run {
                        theme.resolveAttribute(R.attr.text_color_2, typedValue, true)
                        textView.setTextColor(context.resources.getColor(typedValue.resourceId))
                    }
                }
            }
        }
    }

    /**
     * Maps each modelType to its layout and holder and passes any other type to the base adapter.
     * The bind code casts itemView to a specific layout class, so each layout's root view must be
     * that class.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return when (viewType) {
            COMMENT_VIEW_TYPE_NORMAL -> {
                val layout = mInfalter.inflate(R.layout.item_novel_comment, parent, false)
                ArticelCommentViewHolder(layout)
            }
            1003 -> {
                val layout = mInfalter.inflate(R.layout.item_wonderful_comment_header, parent, false)
                ArticleWonderfulCommentHeaderViewHolder(layout)
            }
            1004 -> {
                val layout = mInfalter.inflate(R.layout.item_wonderful_comment_footer, parent, false)
                ArticleWonderfulCommentFooterViewHolder(layout)
            }
            1005 -> {
                val layout = mInfalter.inflate(R.layout.view_holder_article_comment_header, parent, false)
                ArticelCommentHeaderViewHolder(layout)
            }
            1006 -> {
                val layout = mInfalter.inflate(R.layout.view_holder_empty_comment, parent, false)
                ArticelCommentEmptyViewHolder(layout)
            }
            1007 -> {
                val layout = mInfalter.inflate(R.layout.view_holder_open_or_close_comment, parent, false)
                ArticelCloseOrOpenViewHolder(layout)
            }
            1008 -> {
                val layout = mInfalter.inflate(R.layout.item_article_ad_header, parent, false)
                ArticleADHeaderViewHolder(layout)
            }
            1010 -> {
                val layout = mInfalter.inflate(R.layout.view_native_article_ad, parent, false)
                ArticleNativeAdsViewHolder(layout)
            }
            else -> {
                return super.onCreateItemViewHolder(parent, viewType)
            }
        }
    }

    /**
     * Compares against mCurrentViewType, that is, against the state last requested, not against
     * the rows actually present.
     */
    fun isCommentTypeEqualsTo(type: Int): Boolean {
        return mCurrentViewType == type
    }

    /**
     * A null or empty list leaves items and mNormalCommentList untouched, yet the view type is
     * still reset to normal. Example: items [1003, w1, 1005, 1006] with [c1, c2] drops the 1006,
     * keeps the existing header and appends c1 and c2.
     */
    override fun setComments(normalCommentList: List<ArticleComment>?) {
        mCurrentViewType = COMMENT_VIEW_TYPE_NORMAL
        normalCommentList?.run {
            if (isNotEmpty()) {
                mNormalCommentList.clear()
                mNormalCommentList.addAll(this)
                val commentHeaderList = getCommentHeaderList()
                commentHeaderList.addAll(this)
                // The value 8 is passed as the second argument of the base class's addItems.
                addItems(commentHeaderList, 8)
            }
        }
    }

    /**
     * 移除评论
     */
    fun removeComments() {
        // Removes only the rows tracked in mNormalCommentList, matched through equals. Header,
        // featured, placeholder and ad rows stay, and the whole list is then redrawn.
        items.removeAll(mNormalCommentList)
        mNormalCommentList.clear()
        Trace.d("  notifyDataSetChanged() ")
        notifyDataSetChanged()
    }

    /**
     * Intentionally empty: featured comments arrive only through setWonderfulComments.
     */
    override fun addWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {
    }

    /**
     * Does nothing except reset the view type when the list is null or empty.
     */
    override fun setWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {
        mCurrentViewType = COMMENT_VIEW_TYPE_NORMAL

        // Builds a 1003 header, then at most MAX_SHOW_WONDERFUL_COUNT comments, then a 1004 footer
        // only if articleData reports more featured comments than that cap. Example: with 5
        // comments and featured_comments_count 7, the result is [1003, c0, c1, c2, 1004]. With a
        // count of 3 there is no footer, and with null articleData there is none either.
        fun buildWonderfulList(list: List<ArticleComment>?): MutableList<ArticleComment> {
            if (list.isNullOrEmpty()) {
                return mutableListOf()
            }
            val wonderfulCommentList = mutableListOf<ArticleComment>()
            val wonderfulCommentHeader = ArticleComment()
            wonderfulCommentHeader.modelType = 1003
            wonderfulCommentList.add(wonderfulCommentHeader)
            // Equivalent to taking the smaller of list.size and the cap.
            val commentSize = if (list.size > MAX_SHOW_WONDERFUL_COUNT) {
                MAX_SHOW_WONDERFUL_COUNT
            } else {
                list.size
            }
            for (index in 0 until commentSize) {
                wonderfulCommentList.add(list[index])
            }
            articleData?.let { data ->
                if (data.featured_comments_count > MAX_SHOW_WONDERFUL_COUNT) {
                    val wonderfulCommentFooter = ArticleComment()
                    wonderfulCommentFooter.modelType = 1004
                    wonderfulCommentList.add(wonderfulCommentFooter)
                }
            }
            return wonderfulCommentList
        }

        wonderfulCommentList?.run {
            if (isNotEmpty()) {
                mWonderfulCommentList.clear()
                mWonderfulCommentList.addAll(this)
                // When the ad row was added and item 0 is an ad, the featured block is appended
                // after the existing rows. Otherwise setItems replaces the whole list, dropping
                // anything added earlier, so this call has to come before setComments.
                if (mIsADAdded && getItem(0).isAD()) {
                    addItems(buildWonderfulList(this))
                } else {
                    setItems(buildWonderfulList(this))
                }
            }
        }
    }

    /**
     * 显示空评论可发出第一条评论
     */
    fun showEmptyComment(isAuthor: Boolean) {
        // Removes the tracked normal comments from the items, then reuses or creates the header
        // and appends a 1006 row, which replaces any earlier placeholder.
        mCurrentViewType = COMMENT_VIEW_TYPE_EMPTY
        mIsAuthor = isAuthor
        getAllItems().removeAll(mNormalCommentList)
        mNormalCommentList.clear()
        val commentHeaderList = getCommentHeaderList()
        val commentEmptyItem = ArticleComment()
        commentEmptyItem.modelType = 1006
        commentHeaderList.add(commentEmptyItem)
        // The value 2 is passed as the second argument of the base class's addItems.
        addItems(commentHeaderList, 2)
    }

    /**
     * 显示关闭评论
     */
    fun showCloseComment() {
        // Also changes the shared article model: commentsCount becomes 0 and isCommentable becomes
        // false. Later binds of the header and of comments read that closed state.
        mCurrentViewType = COMMENT_VIEW_TYPE_CLOSE
        articleData?.let {
            it.commentsCount = 0
            it.isCommentable = false
        }
        getAllItems().removeAll(mNormalCommentList)
        mNormalCommentList.clear()
        val commentHeaderList = getCommentHeaderList()
        val commentCloseItem = ArticleComment()
        commentCloseItem.modelType = 1007
        commentHeaderList.add(commentCloseItem)
        addItems(commentHeaderList, 2)
    }

    /**
     * Writes the count into articleData and rebinds every row, so the header picks up the new
     * count. With null articleData, only the redraw happens.
     */
    fun updateNormalCommentCount(normalCommentCount: Int) {
        articleData?.let {
            it.commentsCount = normalCommentCount
        }
        Trace.d("  notifyDataSetChanged() ")
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row so each one re-reads the current theme.
     */
    fun switchItemTheme() {
        Trace.d("  notifyDataSetChanged() ")
        notifyDataSetChanged()
    }

    /**
     * Binds each row according to its modelType and reattaches the listeners on every bind. The
     * base class's bind then runs for every type.
     */
    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        Trace.d("position: $position")
        Trace.d("getViewType(position): ${getViewType(position)}")
        when (getViewType(position)) {
            COMMENT_VIEW_TYPE_NORMAL -> {
                val layout = holder?.itemView as CommentItemLayout
                val data = getItem(position)
                // A fresh Note is built from the article on every bind and overwrites data.note.
                // Ids default to 0, and commentable defaults to true when there is no article
                // data.
                val note = Note()
                note.title = articleData?.title
                note.slug = articleData?.slug
                note.id = articleData?.id ?: 0
                val userRB = UserRB()
                userRB.id = articleData?.user?.id ?: 0
                userRB.nickname = articleData?.user?.nickname
                note.user = userRB
                data.note = note
                data.isCommentable = articleData?.isCommentable ?: true
                layout.setItemData(data)
                layout.setOnCommentListener(mCommentListener)
                layout.mFromType = 2001
            }
            1003 -> {
                val layout = holder?.itemView as WonderfulCommentHeaderItemLayout
                // With no article data, the header shows a count of 0.
                layout.bindData(articleData?.featured_comments_count ?: 0)
            }
            1004 -> {
                val layout = holder?.itemView as WonderfulCommentFooterItemLayout
                // A click opens the full featured-comment list with this article and
                // mReadNoteFrom, then logs click_more_top_comment.
                layout.onFooterClickerListener = {
                    ArticleWonderfulCommentListActivity.startFromArticle(layout.context, articleData, mReadNoteFrom)
                    // 统计
                    EventTracker.trackEventAndLog(layout.context, "click_more_top_comment")
                }
                layout.bindData()
            }
            1005 -> {
                val layout = holder?.itemView as ArticleCommentHeaderItemLayout
                layout.bindData(articleData)
                // These listeners are reassigned on every bind, so the row always uses the
                // adapter's current lambdas.
                layout.onCloseCommentClickListener = onAdapterCloseCommentClickListener
                layout.onCommentOrderChangedListener = onAdapterCommentOrderChangedListener
                layout.onShowAuthorStatusChangedListener = onAdapterShowAuthorStatusChangedListener
            }
            1006 -> {
                val layout = holder?.itemView as ArtIcleCommentEmptyItemLayout
                layout.bindData(articleData, mIsAuthor)
                layout.onTextSpanClickListener = mEmptyCommentClickListener
            }
            1007 -> {
                val layout = holder?.itemView as ArticleCloseOrOpenItemLayout
                layout.bindData(articleData)
                layout.onOpenCommentClickListener = onAdapterOpenCommentClickListener
            }
            1008 -> {
                //AD的处理
                val holderNow = holder?.itemView as ArticleADHeaderItemLayout
                holderNow.bindData(getItem(position).vendorData)
                // Closing the ad removes the 1008 row through removeADData.
                holderNow.onADCloseListener = { removeADData() }
                holderNow.onADClickListener = mOnADHeaderClickListener
            }
            1010 -> {
                val holderNow = holder?.itemView as NativeArticleAdView
                Trace.d("需要绑定 数据展示广告数据了  position ; $position hasCode:${holderNow.hashCode()}")
                // getOrNull skips a position outside items, and a row without iadEntity binds
                // nothing.
                items.getOrNull(position)?.let {
                    it.iadEntity?.let { cache ->
                        Trace.d("需要绑定 数据展示广告数据了")
                        holderNow.bindData(cache, object : OnNativeItemActionListener {
                            override fun onAdExpose(entity: IADEntity) {
                                // position is the value captured at bind time.
                                mArticleOnAdListenerCallBack?.onAdExpose(position, entity)
                            }

                            // The native row is removed before the click is reported, and the
                            // entity is then cast to CachedNativeAd and adDestroy is called.
                            override fun onClick(entity: IADEntity) {
                                Trace.d("数据展示广告数据了 点击了广告  mArticleOnAdListenerCallBack ${mArticleOnAdListenerCallBack}")
                                removeNativeArticleAD()
                                mArticleOnAdListenerCallBack?.onAdClick(position, entity)
                                (entity as CachedNativeAd).adDestroy()
                            }

                            override fun onClose(entity: IADEntity) {
                                // The close is reported first, and the row is removed afterwards.
                                mArticleOnAdListenerCallBack?.onAdClose(position, entity)
                                removeNativeArticleAD()
                            }
                        })
                    }
                }
            }
        }
        // Runs after the type-specific binding for every view type.
        super.onBindItemViewHolder(holder, position)
    }

    /**
     * These holders differ only in class. The 1008 holder extends BaseVendorAdViewHolder, and the
     * rest extend ThemeViewHolder.
     */
    class ArticleADHeaderViewHolder(itemView: View) : BaseVendorAdViewHolder(itemView)

    class ArticleWonderfulCommentHeaderViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class ArticleWonderfulCommentFooterViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class ArticelCommentHeaderViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class ArticelCommentViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class ArticelCommentEmptyViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class ArticelCloseOrOpenViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class ArticleAdsViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class ArticleNativeAdsViewHolder(itemView: View) : ThemeViewHolder(itemView)

    /**
     * 评论区移除ad广告的type
     */
    fun removeADData() {
        /**
         * Removes the 1008 row wherever it currently sits.
         */
        if (mIsADAdded) {
            // Searches by type instead of assuming index 0, because rows may have shifted, and
            // removes only the first match with an item-removed notification. mIsADAdded stays
            // true.
            val index = items.indexOfFirst { it?.modelType == 1008 }
            if (index >= 0) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * 设置广告视图
     */
    fun setArticleAD(data: VendorAdModel) {
        // Acts only when the model has adData and no ad row has been added yet. It inserts a 1008
        // row at the top and redraws, so a second call does nothing.
        val adData = data.adData
        if (adData != null) {
            if (!mIsADAdded) {
                mIsADAdded = true
                val articleComment = ArticleComment()
                articleComment.modelType = 1008
                articleComment.setVendorData(data)
                items.add(0, articleComment)
                Trace.d("  notifyDataSetChanged() ")
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Removes the native ad row wherever it currently sits. Nothing happens if there is none.
     */
    fun removeNativeArticleAD() {
        // Only the first 1010 row is removed, and it gets an item-removed notification.
        val index = items.indexOfFirst { it?.modelType == 1010 }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * 设置原生广告
     */
    fun setNativeArticleAD(data: CachedAd) {
        // A 1009 or 1010 row at index 0 is replaced by the new 1010 row, so repeated calls keep
        // one native ad at the top. A 1008 row at the top is not replaced. Example: [1010 old,
        // 1003] becomes [1010 new, 1003], while [1008, 1003] becomes [1010, 1008, 1003].
        Trace.d("加载广告数据了$data")
        if (items.size > 0) {

            if (items[0] != null && (items[0].modelType == 1009 ||
                        items[0].modelType == 1010)) {
                items.removeAt(0)
            }
        }

        Trace.d("加载广告数据了")
        val articleComment = ArticleComment()
        articleComment.modelType = 1010
        articleComment.iadEntity = data
        items.add(0, articleComment)
        Trace.d("  notifyDataSetChanged() ")
        notifyDataSetChanged()

    }

    /**
     * COMMENT_VIEW_TYPE_NORMAL also serves as the normal row's view type. EMPTY and CLOSE are used
     * only for mCurrentViewType. MAX_SHOW_WONDERFUL_COUNT caps the featured rows and sets the
     * footer threshold.
     */
    companion object {
        //显示评论
        const val COMMENT_VIEW_TYPE_NORMAL = 1001
        //空评论
        const val COMMENT_VIEW_TYPE_EMPTY = 1002
        //关闭评论
        const val COMMENT_VIEW_TYPE_CLOSE = 1003
        //最多展示几条 精彩评论
        const val MAX_SHOW_WONDERFUL_COUNT = 3
    }
}
