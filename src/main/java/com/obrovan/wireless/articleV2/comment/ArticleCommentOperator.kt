/*
 * Connects an article detail screen's comment list to a comment presenter, a paging comment
 * adapter, an event-bus subscription and a native ad request. The constructor subscribes to
 * comment events right away, but nothing loads until renderData, which needs article data from the
 * hosting X5ArticleDetailActivity and then builds the presenter and adapter once each. Adapter
 * callbacks for sort order, author-only filtering, paging and opening or closing comments reset
 * the presenter's paging and reload, and the presenter reports back through the CommentListView
 * overrides. Posting, deleting and liking publish RxBusPostArticleCommentEvent, whose consumer
 * updates the list and the comment count, and destroy must be called to drop that subscription.
 */
package com.obrovan.wireless.articleV2.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.view.ViewCompat
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.dialogs.DialogHelper
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.article.R
import com.obrovan.jshulib.ad.ArticleAdVisitor
import com.obrovan.jshulib.ad.FlowAdVisitor
import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener
import com.obrovan.jshulib.comment.activity.CommentDialogActivity
import com.obrovan.jshulib.flow.holder.OnAdListenerCallBack
import com.obrovan.jshulib.manager.ReaderCacheManager
import com.obrovan.jshulib.rxbus.events.RxBusPostArticleCommentEvent
import com.obrovan.jshulib.widget.comment.CommentItemLayout
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity
import com.obrovan.wireless.articleV2.ArticleCommentPresenter
import com.obrovan.wireless.articleV2.comment.adapter.ArticleCommentAdapter
import com.obrovan.wireless.articleV2.detail.CommentListView
import com.obrovan.wireless.articleV2.view.ArticleBottomBar
import com.obrovan.wireless.articleV2.view.DetailRecyclerView
import com.obrovan.wireless.articleV2.view.DetailScrollView
import com.obrovan.wireless.articleV2.view.DetailWebView
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.HandpickPushTracker
import com.obrovan.wireless.tracker.TrackingReporter
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.cache.CachedAd
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import io.reactivex.disposables.Disposable
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.LogUtil
import retrofit2.Response

/**
 * The context is expected to be an X5ArticleDetailActivity; with any other context getArticleData
 * returns null and renderData does nothing.
 */
class ArticleCommentOperator(mContext: Context, mCommentRecycleView: DetailRecyclerView?) : CommentListView {

    var mContext: Context = mContext
    /**
     * Created lazily by initPresenter only while null, so a presenter assigned from outside is
     * kept.
     */
    var mPresenter: ArticleCommentPresenter? = null
    /**
     * Only passed on to EventTracker.trackComment after a successful post.
     */
    var mReadNoteFromLabel: String? = null
    /**
     * Target of postComment; the presenter gets its article separately, from getArticleData.
     */
    var mArticleId: String? = null
    var mCommentRecycleView: DetailRecyclerView? = mCommentRecycleView

    /**
     * Main-looper handler for the deferred reload, the delayed keyboard hide and the delayed ad
     * retry.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Stays null until initCommentAdapter runs, so every mAdapter call before renderData is
     * skipped.
     */
    var mAdapter: ArticleCommentAdapter? = null
    /**
     * These views and the dialog helper are not assigned in this class; calls on them are skipped
     * until the owner sets them.
     */
    var mBottomActionView: ArticleBottomBar? = null
    var mDialogController: DialogHelper? = null
    var mWebView: DetailWebView? = null
    var mScrollView: DetailScrollView? = null

    /**
     * Subscription handle from initCommentEvent, released in destroy.
     */
    private var mPostCommentEvent: Disposable? = null
    private var mX5ArticleActivity: X5ArticleDetailActivity? = null
    /**
     * Sort key passed to every presenter load; it starts as "desc" and only the order-changed
     * callback replaces it.
     */
    var mSortedKey = "desc"
    var mShowAuthorOnly = false
    var mArticleAdVisitor: ArticleAdVisitor? = null
    private var mADVendorModel: VendorAdModel? = null
    /**
     * Holds the first ad from the latest successful requestLanRenNativeAd, replacing any earlier
     * one.
     */
    private var mIADEntity: CachedAd? = null
    /**
     * Must be set before the adapter is built, because it is only passed into the adapter's
     * constructor.
     */
    private var mOnAdListenerCallBack: OnAdListenerCallBack? = null

    fun getArticleData(): ArticleDetailModel? {
        return mX5ArticleActivity?.getArticleData()
    }

    init {
        // The as? cast yields null instead of throwing when the context is some other type.
        mX5ArticleActivity = mContext as? X5ArticleDetailActivity
        mSortedKey = "desc"
        // Subscribing before any adapter exists is harmless: consume drops events while mAdapter
        // is null.
        initCommentEvent()

        // The field is still null at this point, so this always creates a new visitor.
        mArticleAdVisitor = mArticleAdVisitor ?: ArticleAdVisitor(mContext as? Activity, this.mCommentRecycleView)
    }

    private fun initCommentAdapter() {

        // Paging cursor: the last item of the normal list, e.g. the 20th of 20 loaded comments, or
        // null when the list is empty.
        fun findLastParentComment(): ArticleComment? {
            mAdapter?.let { adapter ->
                if (adapter.isCommentListEmpty()) {
                    return null
                }
                val lastComment = if (adapter.mNormalCommentList.isNotEmpty()) {
                    adapter.mNormalCommentList[adapter.mNormalCommentList.size - 1] as ArticleComment
                } else {
                    null
                }
                return lastComment
            }

            return null
        }

        // Builds the adapter only once, so repeated renderData calls keep the same adapter and
        // listeners.
        mAdapter?.let {
            return
        }
        val adapter = ArticleCommentAdapter(mContext, mOnAdListenerCallBack)
        adapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
            override fun onFlipOver(pageIndex: Int) {
                // With no normal comments there is no cursor, and no further page is requested.
                val lastComment = findLastParentComment()
                lastComment?.let {
                    mPresenter?.loadMoreComments(mShowAuthorOnly, mSortedKey, lastComment.created_time_id)
                }
            }
        })

        // Closing marks the article as not commentable, disables the bottom bar and swaps the list
        // for the closed view.
        adapter.onAdapterCloseCommentClickListener = {
            adapter.articleData?.isCommentable = false
            mBottomActionView?.disableComment()
            mAdapter?.showCloseComment()
            ViewUtils.simulateTap(mScrollView)
        }

        // Reopening resets paging before reloading, so the list restarts from its first page with
        // the current filters.
        adapter.onAdapterOpenCommentClickListener = {
            adapter.articleData?.isCommentable = true
            mBottomActionView?.refreshCommentCount()
            initCommentRequestParams()
            mPresenter?.reloadComments(mShowAuthorOnly, mSortedKey)
        }

        // Reloads only when the key actually changes; the page is reset first and the reload is
        // posted, so it runs after this callback returns.
        adapter.onAdapterCommentOrderChangedListener = { key, showAuthor ->
            if (mSortedKey != key) {
                initCommentRequestParams()
                mSortedKey = key
                mHandler.post {
                    mPresenter?.reloadComments(mShowAuthorOnly, mSortedKey)
                }
            }
        }

        // Unlike a sort change, this reloads even when the flag is unchanged.
        adapter.onAdapterShowAuthorStatusChangedListener = { onlyAuthor ->
            mShowAuthorOnly = onlyAuthor
            initCommentRequestParams()
            mPresenter?.reloadComments(mShowAuthorOnly, mSortedKey)
        }

        adapter.mNeedRefreshCommentListener = {
            mPresenter?.reloadComments(mShowAuthorOnly, mSortedKey)
        }

        adapter.mCommentListener = object : CommentItemLayout.OnCommentListener {
            override fun promptToCommentDetail(articleComment: ArticleComment?) {
                // Routes to the comment detail screen through BusinessBus with the parent id and
                // note.
                BusinessBus.post(adapter.mContext, "mainApps/to_article_detail_comment", articleComment?.parentId, articleComment?.note)
            }

            override fun promptPostComment(commentId: String, userId: Long) {
                // Needs article data; the cast below requires the adapter's context to be an
                // Activity.
                adapter.articleData?.let {
                    val title = "主评论"

                    CommentDialogActivity.launchIfAllowed(adapter.mContext as Activity, title, it.isCommentable, it.isCannotCommentPaidContent, it.isSerial, commentId, userId, false)
                }
            }

            override fun promptReportComment(articleComment: ArticleComment?) {
                val reportDialog = ReportDialog(adapter.mContext, true, true)
                reportDialog.setReportListener { v ->
                    var commentId: Long? = articleComment?.let {
                        if (it.id != 0L) return@let it.id
                        null
                    }

                    commentId?.let {
                        // The BusinessBus result is cast to String, so any other result type
                        // throws here.
                        val typeAlias = BusinessBus.post(adapter.mContext,
                                "article/get_article_typealias", reportDialog.reportType) as String
                        val reason = reportDialog.content
                        // Only a parent comment reports itself as the primary comment
                        val primaryCommentId = if (articleComment != null && articleComment.isParentComment) {
                            it
                        } else
                            0L

                        // On success the server's message is shown as a toast; failures get no
                        // handling here.
                        ApiManager.getInstance().submitAbuseReport(it, typeAlias, "comment", reason, primaryCommentId, object : DefaultHttpCallback<ResponseBean>() {
                            override fun onSuccess(model: ResponseBean?) {
                                model?.let { SafeToast.showShort(adapter.mContext, it.message) }
                            }
                        })
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                reportDialog.show()
            }

            override fun promptLikeOrUnlikeComment(articleComment: ArticleComment?, isLiked: Boolean, function: (isOK: Boolean) -> Unit) {
                // A missing comment sends id 0. The result goes to function, and on success a
                // LOVE_EVENT lets the subscription refresh the item.
                ApiManager.getInstance().setFollow(articleComment?.id ?: 0, isLiked, object : DefaultHttpCallback<Response<Int>>() {
                    override fun onFailure(code: Int, message: String?) {
                        super.onFailure(code, message)
                        function(false)
                    }

                    override fun onSuccess(model: Response<Int>?) {
                        function(true)
                        EventBus.getInstance().post(RxBusPostArticleCommentEvent(articleComment, RxBusPostArticleCommentEvent.LOVE_EVENT))
                    }
                })
            }

            override fun promptDeleteComment(articleComment: ArticleComment?) {
                // The outcome comes back through onDeleteCommentCompleted.
                mPresenter?.deleteComment(articleComment)
            }

        }

        adapter.mOnADHeaderClickListener = {
            mArticleAdVisitor?.handleClickEvent(mADVendorModel)
        }

        mCommentRecycleView?.setAdapter(adapter)
        mAdapter = adapter
    }

    private fun initCommentEvent() {
        mPostCommentEvent = EventBus.getInstance().subscribeByType(RxBusPostArticleCommentEvent::class.java, object : SafeConsumer<RxBusPostArticleCommentEvent>() {
            override fun consume(event: RxBusPostArticleCommentEvent?) {
                // Events that arrive before renderData has built the adapter are dropped.
                if (event == null || mAdapter == null) {
                    return
                }

                val operate = event.mEvent
                when(operate) {
                    // The new count comes from the article: 7 becomes 8 in the article, the
                    // adapter header and the bottom bar. Without article data the base is 0, so 1
                    // is shown but not stored.
                    RxBusPostArticleCommentEvent.ADD_EVENT -> {
                        val newComment = event.updatedComment as ArticleComment?
                        mAdapter?.updateComment(newComment, "addcomment")
                        val lastCommentCount = getArticleData()?.commentsCount ?: 0
                        getArticleData()?.commentsCount = lastCommentCount + 1
                        mAdapter?.updateNormalCommentCount(lastCommentCount + 1)
                        mBottomActionView?.setCommentCount(lastCommentCount + 1)
                    }
                    // Same path as adding, counting down: 7 becomes 6, and a count of 0 becomes
                    // -1.
                    RxBusPostArticleCommentEvent.DELETE_EVENT -> {
                        val deletedComment = event.updatedComment as ArticleComment?
                        mAdapter?.updateComment(deletedComment, "deletecomment")
                        val lastCommentCount = getArticleData()?.commentsCount ?: 0
                        getArticleData()?.commentsCount = lastCommentCount - 1
                        mAdapter?.updateNormalCommentCount(lastCommentCount - 1)
                        mBottomActionView?.setCommentCount(lastCommentCount - 1)
                    }
                    // A like changes only the item, not any count.
                    RxBusPostArticleCommentEvent.LOVE_EVENT -> {
                        val articleComment = event.updatedComment as ArticleComment?
                        mAdapter?.updateComment(articleComment, "updatecomment")
                    }
                }
            }

        })
    }

    /**
     * Resetting the page before a reload makes the next load start from the first page.
     */
    fun initCommentRequestParams() {
        mPresenter?.resetPage()
    }

    /**
     * The dialog helper and the article are captured only when the presenter is created, so both
     * must be ready before renderData.
     */
    private fun initPresenter() {
        if (mPresenter == null) {
            mPresenter = ArticleCommentPresenter(mContext, this, mDialogController)
            mPresenter?.setArticle(getArticleData())
        }
    }

    /**
     * Logs the vendor model and, while no native ad is cached, schedules another ad request 5000
     * ms later.
     */
    private fun setArticleADData(adapter: ArticleCommentAdapter) {
        val tmpVendor = mADVendorModel
        Trace.d("加载广告数据$tmpVendor")
        // Retry the native ad request later while none is cached
        if (mIADEntity == null) {
            mHandler.postDelayed({
                requestLanRenNativeAd()
            }, 5000)
        }
    }

    /**
     * Applies the cached ad only when both the ad and the adapter exist.
     */
    private fun setNativeArticleADData(adapter: ArticleCommentAdapter?) {
        mIADEntity?.let { entity ->
            adapter?.let {
                it.setNativeArticleAD(entity)
            }
        }
    }

    /**
     * Zeroes the header count, shows the closed view, then simulates a tap on the scroll view.
     */
    private fun showCloseCommentView() {
        setHeadCommentCount(0)
        mAdapter?.showCloseComment()
        ViewUtils.simulateTap(mScrollView)
    }

    /**
     * A first page replaces the list; later pages are appended.
     */
    override fun addComment(list: MutableList<ArticleComment>?, isFirst: Boolean) {
        if (isFirst) {
            mAdapter?.setComments(list)
        } else {
            mAdapter?.addComments(list)
        }
    }

    /**
     * Sets the wonderful comments and clears the recycler view's recorded impressions.
     */
    override fun addWonderfulComment(list: MutableList<ArticleComment>?) {
        mAdapter?.setWonderfulComments(list)
        mCommentRecycleView?.clearImpressions()
    }

    /**
     * Must be called when the host screen ends, or the comment subscription stays registered.
     */
    fun destroy() {
        EventBus.getInstance().unsubscribe(mPostCommentEvent)
    }

    fun handleAddCommentResult(data: Intent?) {

        // The keyboard is hidden after 100 ms; this requires mContext to be an Activity.
        fun hideSoftInput() {
            mHandler.postDelayed({
                DeviceUiUtils.hideKeyboard(mContext as Activity)
            }, 100)
        }

        // Runs on both success and failure and ignores the Boolean it receives.
        val callBack = SingleCallback<Boolean> {
            hideSoftInput()
            mBottomActionView?.resetCommentInput()
            mDialogController?.dismissNonCancelable()
        }

        // Without result data nothing is posted and no dialog is shown.
        if (data == null) {
            return
        }

        // Missing extras fall back to defaults: paragraph index 0 and not refined.
        val event = data.getStringExtra("KEY_SOURCE")
        val content = data.getStringExtra("KEY_DATA")
        val paragraphIndex = data.getLongExtra("KEY_ID", 0L)
        val isRefinedComment = data.getBooleanExtra("KEY_BOOLEAN", false)
        val images = data.getStringArrayListExtra("token_list")

        // The blocking dialog is shown before posting and dismissed by callBack afterwards.
        mDialogController?.showNonCancelable()
        mPresenter?.postComment(mArticleId, paragraphIndex, content, images, object : ResultCallback<ArticleComment> {
            override fun fail(tag: ArticleComment?) {
                // Dismisses only while the web view is attached; callBack then dismisses the
                // dialog in either case.
                mWebView?.let {
                    if (ViewCompat.isAttachedToWindow(it)) {
                        mDialogController?.dismissNonCancelable()
                    }
                }
                callBack.onCallback(false)
            }

            override fun success(comment: ArticleComment?) {
                ReaderCacheManager.getInstance().clearCache()
                // The ADD_EVENT lets the subscription insert the comment and raise the count.
                EventBus.getInstance().post(RxBusPostArticleCommentEvent(comment, RxBusPostArticleCommentEvent.ADD_EVENT))
                SafeToast.showResId(mContext, R.string.send_note_success)
                callBack.onCallback(true)
                // The tracking tag is chosen by isRefinedComment: the refined-area label when
                // true, the normal-area label otherwise.
                val tag: String = if (isRefinedComment) "精彩评论区" else "普通评论区"
                EventTracker.trackComment(AppContext.getContext(), event, tag, mReadNoteFromLabel, comment?.images?.size ?: 0)
                // A missing article or comment is reported with id 0.
                TrackingReporter.reportComment(getArticleData()?.id ?: 0,
                        comment?.id ?: 0,
                        TrackingReporter.NOTE_TYPE)
                HandpickPushTracker.reportComment(getArticleData()?.id ?: 0, getArticleData()?.slug, comment?.id ?: 0)
            }
        })
    }

    /**
     * On success the DELETE_EVENT updates the list and count; on failure only the dialog is
     * dismissed.
     */
    override fun onDeleteCommentCompleted(isOk: Boolean, deleteComment: ArticleComment?) {
        val eventType = RxBusPostArticleCommentEvent.DELETE_EVENT
        if (isOk) {
            EventBus.getInstance().post(RxBusPostArticleCommentEvent(deleteComment, eventType))
            SafeToast.showResId(mContext, R.string.delete_success)
        } else {
            mDialogController?.dismissNonCancelable()
        }
    }

    fun renderData(onAdListenerCallBack: OnAdListenerCallBack?) {
        // Stored before initCommentAdapter so the first adapter built receives it.
        mOnAdListenerCallBack = onAdListenerCallBack
        // With no article data this whole step is skipped, including the ad request.
        getArticleData()?.let { article ->
            initPresenter()
            initCommentAdapter()
            setHeadCommentCount(article.commentsCount)

            // The closed view is shown only to the author of a non-commentable article; everyone
            // else, including other readers of a closed article, gets the wonderful-comments load.
            if (!article.isCommentable && UserManager.getInstance().isUserId(article.user?.id ?: 0)) {
                showCloseCommentView()
            } else {
                mPresenter?.loadWonderfulComments(mShowAuthorOnly, mSortedKey)
            }
            // Requested again on every renderData call.
            requestLanRenNativeAd()
        }
    }

    fun requestLanRenNativeAd() {
        // Members never get an ad request.
        if (UserManager.getInstance().isMember()) {
            LogUtil.logInfo("LanRen", "【ArticleCommentOperator】 [requestLanRenNativeAd] 会员，不加载广告")
            return
        }
        val request: FlowAdVisitor = FlowAdVisitor()
        request.requestFlowAd(object : OnRequestFlowAdListener {
            override fun onSuccess(response: List<IADEntity>?) {
                if (response.isNullOrEmpty()) {
                    LogUtil.logInfo("LanRen", "【ArticleCommentOperator】 [loadNativeArticleAds] 没有数据")
                } else {
                    LogUtil.logInfo("LanRen", "【ArticleCommentOperator】 [loadNativeArticleAds] 取到数据，可以展示")
                    // Takes the first entity and casts it to CachedAd, which throws for any other
                    // type, then applies it if the adapter exists.
                    mIADEntity = response[0] as CachedAd
                    setNativeArticleADData(mAdapter)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?, trackId: String) {
            }
        }
        )
    }

    /**
     * A no-op until the adapter exists.
     */
    override fun setHeadCommentCount(count: Int) {
        mAdapter?.updateNormalCommentCount(count)
    }

    override fun showEmptyComment(isAuthor: Boolean) {
        mAdapter?.showEmptyComment(isAuthor)
    }

    fun switchCommentTheme() {
        mAdapter?.switchItemTheme()
    }

    fun toggleADExpose() {
        // Reports exposure together with whether the adapter has added an ad, using false when
        // there is no adapter.
        mArticleAdVisitor?.toggleADExpose(mADVendorModel, mAdapter?.mIsADAdded ?: false)
    }

}
