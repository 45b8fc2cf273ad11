/*
 * Shows a paged list of featured comments for the item described by a WonderfulListData passed in
 * the launching intent. onCreate reads the intent extras, subscribes the post-comment event, then
 * builds the toolbar, the RecyclerView adapter and the swipe-refresh layout, which starts the
 * first load. Every load goes through requestWonderfulComments, which asks
 * processRequestWonderfulComments for the data's id; renderUI then replaces the list on a refresh
 * or appends to it on a page flip. Row actions from the adapter are passed to the process*
 * methods, and a result with request code 257 posts a reply behind a blocking dialog.
 */
package com.obrovan.jshulib.comment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.widget.dialogs.DialogHelper
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.WonderfulListData
import com.obrovan.jshulib.R
import com.obrovan.jshulib.comment.adapter.WonderfulListCommentAdapter
import com.obrovan.jshulib.comment.iinterface.IWonderfulnterface
import com.obrovan.jshulib.comment.presenter.IWonderfulCommentList
import com.obrovan.jshulib.widget.comment.CommentItemLayout
import io.reactivex.disposables.Disposable
import jianshu.foundation.event.EventBus

/**
 * Wonderful评论列表页
 *
 */
abstract class BaseWonderfulCommentListActivity : BaseJianShuActivity(), IWonderfulCommentList.IView, IWonderfulnterface {

    /**
     * Releases the subscription made in initEvent; onDestroy calls it after super.onDestroy.
     */
    private fun destroyEvent() {
        EventBus.getInstance().unsubscribe(mPostCommentEvent)
    }

    private fun handleAddCommentData(data: Intent?) {
        // Reads the reply text, the target comment id and the token list; the id falls back to 0
        // when the extra is missing or the intent is null.
        val param = data?.getStringExtra("KEY_DATA")
        val commentId = data?.getLongExtra("KEY_ID", 0) ?: 0
        val tokenList = data?.getStringArrayListExtra("token_list")

        // The blocking dialog is shown only when a token list came back, which is the only case
        // where the post below is started.
        if (tokenList != null) mDialogController?.let {
            mDialogController!!.showNonCancelable()
        }

        tokenList?.let {
            // Without a token list nothing is posted. The completion callback ignores both of its
            // arguments, so the keyboard is hidden and the dialog dismissed whatever the outcome.
            processPostComment(commentId, param, it, { _, _ ->
                hideSoftInput()

                mDialogController?.let {
                    it.dismissNonCancelable()
                }
            })
        }
    }

    companion object {
        const val INITIAL_PAGE_COUNT = 1

        const val MAX_SHOW_WONDERFUL_COUNT = 3

        // 包含的子评论个数
        const val COMMENT_CHILD_COUNT = 100

        // 分页个数
        const val SHOW_COMMENT_COUNT = 10

    }

    /**
     * Read once from the intent in onCreate; its id drives every request, and when it or its id is
     * null no request is made.
     */
    private var mWonderfulListData: WonderfulListData? = null
    private var rvWonderfulComment: RecyclerView? = null
    private var refreshLayout: JSSwipeRefreshLayout? = null
    private var tvTitle: TextView? = null
    protected var mDialogController: DialogHelper? = null

    /**
     * Kept so destroyEvent can unsubscribe it when the activity is destroyed.
     */
    protected var mPostCommentEvent: Disposable? = null
    /**
     * Score of the last comment in the latest non-null batch; pull-to-refresh resets it to 0.
     */
    protected var mMaxScore = 0
    protected var readNoteFrom: String? = null
    protected var mCommentListAdapter: WonderfulListCommentAdapter? = null


    override val wonderfulListData: WonderfulListData?
        get() = mWonderfulListData

    /**
     * Only request code 257 with RESULT_OK is handled; other codes and cancelled results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            257 -> if (resultCode == Activity.RESULT_OK) {
                handleAddCommentData(data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_wonderful_comment)
        // A missing extra yields null, which leaves the title count at 0 and disables loading.
        mWonderfulListData = intent.getSerializableExtra("KEY_DATA") as WonderfulListData?
        readNoteFrom = intent.getStringExtra("READ_NOTE_FROM")

        // The event is subscribed before initUI because initUI already fires the first request.
        initEvent()
        initUI()
    }

    private fun initEvent() {
        mPostCommentEvent = initCommentEvent()
    }

    private fun initUI() {
        mDialogController = DialogHelper(this)

        // back key
        val ivIcon = getViewById<ImageView>(R.id.iv_nav)
        ivIcon.visibility = View.GONE
        tvTitle = getViewById<TextView>(R.id.toolbar_tv)
        tvTitle?.let {
            // The title is formatted with featured_comments_count, or with 0 when there is no
            // data.
            it.text = getString(R.string.title_wonderful_comment, if (mWonderfulListData != null) mWonderfulListData!!.featured_comments_count else 0)
        }

        rvWonderfulComment = findViewById<View>(R.id.rv_wonderful_comment) as RecyclerView
        rvWonderfulComment?.let {
            // The adapter starts with no comments; renderUI fills it.
            mCommentListAdapter = WonderfulListCommentAdapter(this@BaseWonderfulCommentListActivity, null)
            mCommentListAdapter?.mWonderFulAdapterFromPage = fromPage()
            // Reaching the end of the list loads the next batch with isRefresh false, so it is
            // appended rather than replacing the rows.
            mCommentListAdapter!!.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                override fun onFlipOver(count: Int) {
                    requestWonderfulComments(false)
                }
            })
            // Each row callback is forwarded unchanged to the matching process* method.
            mCommentListAdapter!!.mCommentListener = object : CommentItemLayout.OnCommentListener {
                override fun promptLikeOrUnlikeComment(comment: ArticleComment?, like: Boolean, onHttpCompleted: (Boolean) -> Unit) {
                    processLikeOrDislike(comment, like, onHttpCompleted)
                }

                override fun promptToCommentDetail(comment: ArticleComment?) {
                    processToCommentDetail(comment)
                }

                override fun promptPostComment(param: String, commentId: Long) {
                    processToCommentDialogActivity(param, commentId)
                }

                override fun promptDeleteComment(comment: ArticleComment?) {
                    processDeleteComment(comment)
                }

                override fun promptReportComment(comment: ArticleComment?) {
                    processReport(comment)
                }

                override fun promptSilenceUser(comment: ArticleComment?) {
                    processSilenceUser(comment)
                }
            }
            it.adapter = mCommentListAdapter
            it.layoutManager = LinearLayoutManager(this@BaseWonderfulCommentListActivity)
        }

        refreshLayout = findViewById<View>(R.id.refresh_layout_wonderful_comment) as JSSwipeRefreshLayout
        refreshLayout?.let {
            // refresh comment
            it.setOnRefreshListener {
                mMaxScore = 0
                // The spinner is shown only when there is an id, because without one
                // requestWonderfulComments does nothing and would never clear it.
                it.isRefreshing = mWonderfulListData?.id != null
                requestWonderfulComments(true)
            }

            // initialize data
            it.isRefreshing = mWonderfulListData?.id != null
            // The first load uses refresh mode so the adapter's list is set rather than appended
            // to.
            requestWonderfulComments(true)
        }
    }

    private fun hideSoftInput() {
        val handler = Handler()
        // The keyboard is hidden 100 ms later through a Handler on the current thread's looper,
        // not at once.
        handler.postDelayed({ DeviceUiUtils.hideKeyboard(this@BaseWonderfulCommentListActivity) }, 100)
    }

    fun requestWonderfulComments(isRefresh: Boolean) {
        mWonderfulListData?.let {
            it.id?.let {
                // On failure the adapter keeps its current rows; the spinner is cleared in both
                // cases.
                processRequestWonderfulComments(it) { isSuccess, result ->
                    if (isSuccess) {
                        renderUI(isRefresh, result)
                    }

                    // dismiss hud
                    refreshLayout?.let {
                        it.isRefreshing = false
                    }
                }
            }
        }
    }

    /**
     * For example, a batch with scores 9, 7, 4 sets mMaxScore to 4 and an empty batch sets it to
     * 0. A null batch is still passed to the adapter, but mMaxScore keeps its old value.
     */
    fun renderUI(isRefresh: Boolean, wonderfulComments: List<ArticleComment>?) {
        if (isRefresh) {
            // reset adapter set
            mCommentListAdapter?.setWonderfulComments(wonderfulComments as MutableList<ArticleComment>?)
        } else {
            // concat data
            mCommentListAdapter?.addWonderfulComments(wonderfulComments as MutableList<ArticleComment>?)
        }
        if (wonderfulComments != null) {
            mMaxScore = if (wonderfulComments.isNotEmpty()) {
                wonderfulComments[wonderfulComments.size - 1].score
            } else {
                0
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyEvent()
    }

    override fun onSwitchTheme(mode: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(mode, typedValue)
        // Rebinds every row so that the items pick up the new theme.
        mCommentListAdapter?.notifyDataSetChanged()
    }
}
