/*
 * Shows a novel's comments as a paged list: the most-liked comments first, followed by the normal
 * comments fetched page by page. onAttach reads the Notebook from the arguments set by
 * newInstance, and initView then themes the screen, builds the adapter and starts the chain by
 * requesting most-liked comments. Each result comes back through onGetDataSuccessed and is routed
 * by the presenter's current order. The most-liked handler always goes on to request the first
 * page of normal comments. Later pages, retries, refreshes and comment events posted on the RxBus
 * all feed the same adapter, and an empty view covers the list when there is nothing to show.
 */
package com.sybevik.jianshu.novel.fragment

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.base.interfaces.DataLoadCallback
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.novel.R
import com.sybevik.jianshu.novel.adapter.InteractionCommentAdapter
import com.sybevik.jianshu.novel.presenter.InteractionPresenter
import com.obrovan.jshulib.rxbus.events.RxBusPostBookCommentEvent
import com.obrovan.jshulib.widget.comment.CommentItemLayout
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.event.SafeConsumer
import kotlinx.android.synthetic.main.fragment_novel_interation.*

class InteractionFragment : BaseJianShuFragment(),
        DataLoadCallback<List<ArticleComment>>,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener,
        AutoFlipOverRecyclerViewAdapter.ReloadListener {

    private var mNovelId: String? = ""
    private var mNovelModel: Notebook? = null
    private var mCommentListener: CommentItemLayout.OnCommentListener? = null

    private var mInteractionInfoPresenter: InteractionPresenter? = null
    private var mRecycleAdapter: InteractionCommentAdapter? = null

    companion object {
        fun newInstance(notebook: Notebook): InteractionFragment {
            return InteractionFragment().apply {
                Bundle().apply {
                    // getDataFromIntent reads the notebook back under this same key.
                    putSerializable("KEY_NOTEBOOK_NORMAL", notebook)
                }.let {
                    arguments = it
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_novel_interation
    }

    // initRecycle runs before initData so the adapter already exists when the first request
    // returns.
    override fun initView(rootView: View?) {
        initThemeView()
        initRecycle()
        initData()
    }

    // Reading the arguments here, before the view is built, means mNovelModel is set by the time
    // initData sends its first request.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        getDataFromIntent()
    }

    // Paging and reloading both fetch the requested page of normal comments without repeating the
    // most-liked request.
    override fun onFlipOver(nextPage: Int) {
        mInteractionInfoPresenter?.requestNormalCommentData(mNovelModel, nextPage)
    }

    override fun onReload(nextPage: Int) {
        mInteractionInfoPresenter?.requestNormalCommentData(mNovelModel, nextPage)
    }

    // A retry restarts the whole chain from the most-liked comments.
    override fun onRetryClicked() {
        mInteractionInfoPresenter?.requestMostLikedComment(mNovelModel)
    }

    override fun onSwitchTheme(theme: ThemeManager.THEME?, attr: TypedValue) {
        super.onSwitchTheme(theme, attr)
        // The background attribute is resolved into attr and then applied to both the refresh
        // layout and the list, and the adapter redraws its rows for the new theme.
        activity?.theme?.let { it ->
            it.resolveAttribute(R.attr.common_bg_white_black, attr, true)
            interaction_refresh.setBackgroundResource(attr.resourceId)
            interaction_recycler.setBackgroundResource(attr.resourceId)
            mRecycleAdapter?.notifyDataSetChanged()

            interation_emptyview?.onSwitchTheme(it, attr)
        }
    }

    override fun onGetDataSuccessed(models: List<ArticleComment>?, isFirstRequest: Boolean) {
        // The presenter's current order decides which handler runs, and results under any other
        // order are ignored.
        when (mInteractionInfoPresenter?.mOrder) {
            InteractionPresenter.ORDER_LIKES_COUNT -> {
                dealingWithMostLikedComment(models)
            }
            InteractionPresenter.ORDER_DESC -> {
                dealingWithNormalComment(models, isFirstRequest)
            }
        }
    }

    /**
     * 处理最热评论数据
     */
    private fun dealingWithMostLikedComment(models: List<ArticleComment>?) {
        if (models?.isNotEmpty() == true) {
            models.forEach {
                it.notebook = mNovelModel
            }
            mRecycleAdapter?.setWonderfulComments(models as MutableList<ArticleComment>)
        }
        // This request runs whether or not any most-liked comments came back, so normal comments
        // load in every case.
        mInteractionInfoPresenter?.requestNormalCommentData(mNovelModel, InteractionPresenter.DEFAULT_PAGE)
    }

    /**
     * 处理普通评论数据
     */
    private fun dealingWithNormalComment(models: List<ArticleComment>?, isFirstRequest: Boolean) {
        if (models?.isNotEmpty() == true) {
            models.forEach {
                it.notebook = mNovelModel
            }
            // A non-empty page is appended and the method returns at once, skipping the
            // empty-state check below.
            mRecycleAdapter?.let {
                it.addComments(models as MutableList<ArticleComment>)
                hideInteractionEmptyView()
                return
            }
        }
        val allItems = mRecycleAdapter?.getAllItems()
        // The empty view appears only when the first request is empty and the adapter holds
        // nothing. A paid novel that hasn't been purchased gets type 1002; every other case gets
        // 1001.
        if (isFirstRequest && allItems?.isEmpty() == true) {
            if (mNovelModel != null && mNovelModel!!.isPaid) { // PAID小说
                if (mNovelModel!!.isPurchased) {
                    showInteractionEmptyView(1001)
                } else {
                    showInteractionEmptyView(1002)
                }
            } else {
                showInteractionEmptyView(1001)
            }
        } else {
            // Reached for later pages or when the adapter already has items, so the list stays
            // visible even if this page added nothing.
            mRecycleAdapter?.addComments(models as MutableList<ArticleComment>)
            hideInteractionEmptyView()
        }
    }

    override fun onGetDataFailed() {
        showInteractionEmptyView(1001)
    }

    override fun onGetDataCompleted() {
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        registerRxBusEvent(RxBusPostBookCommentEvent::class.java, object : SafeConsumer<RxBusPostBookCommentEvent>(){
            override fun consume(onBookCommentEvent: RxBusPostBookCommentEvent?) {
                if (onBookCommentEvent == null) return
                if (onBookCommentEvent.mAction == RxBusPostBookCommentEvent.ACTION_ADD) {
                    val articleComment = onBookCommentEvent.mComment
                    mRecycleAdapter?.updateComment(onBookCommentEvent.mComment, "addcomment")
                    // The tracking call records only how many images the new comment carries,
                    // counting zero when it has none.
                    EventTracker.trackComment(activity, "", "", "", articleComment!!.images?.size ?: 0)
                } else if (onBookCommentEvent.mAction == RxBusPostBookCommentEvent.ACTION_DELETE) {
                    mRecycleAdapter?.updateComment(onBookCommentEvent.mComment, "deletecomment")
                } else if (onBookCommentEvent.mAction == RxBusPostBookCommentEvent.ACTION_LIKE) {
                    mRecycleAdapter?.updateComment(onBookCommentEvent.mComment, "updatecomment")
                }
            }
        })
    }

    // Restarts loading from the most-liked comments; the adapter triggers this through
    // mNeedRefreshCommentListener.
    fun refreshData() {
        mInteractionInfoPresenter?.requestMostLikedComment(mNovelModel)
    }

    private fun getDataFromIntent() {
        mNovelModel = arguments?.getSerializable("KEY_NOTEBOOK_NORMAL") as Notebook
        if (mNovelModel != null) {
            mNovelId = mNovelModel?.notebook_id
        } else {
            showInteractionEmptyView(1001)
        }
    }

    private fun hideInteractionEmptyView() {
        // Does nothing when the empty view is unavailable, for example before the layout exists.
        this.interation_emptyview?.let {
            interation_emptyview?.visibility = View.GONE
        }
    }

    private fun showInteractionEmptyView(type: Int) {
        // Shows the empty view and switches it to the given type, provided the view is available.
        this.interation_emptyview?.let {
            interation_emptyview?.visibility = View.VISIBLE
            interation_emptyview?.switchTypeTo(type)
        }
    }

    private fun initData() {
        // The null check makes sure the presenter is created and the first request is sent only
        // once, even if initView runs again.
        if (mInteractionInfoPresenter == null) {
            mInteractionInfoPresenter = InteractionPresenter(this)
            mInteractionInfoPresenter?.requestMostLikedComment(mNovelModel)
        }
    }

    private fun initRecycle() {
        setRefreshLayout(interaction_refresh)
        // The adapter is built and attached only once, with this fragment as its paging and reload
        // listener.
        if (mRecycleAdapter == null) {
            val activity = this.activity as Context
            mRecycleAdapter = InteractionCommentAdapter(activity).also {
                it.setOnFlipOverListener(this)
                it.setOnReloadListener(this)
                // The listener must be set through setCommentListener before the view is created,
                // because it is copied into the adapter only here.
                it.setOnCommentListener(mCommentListener)
                it.mNeedRefreshCommentListener = {
                    refreshData()
                }
            }
            interaction_recycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            interaction_recycler.itemAnimator = DefaultItemAnimator()
            interaction_recycler.adapter = mRecycleAdapter
        }
    }

    fun setCommentListener(mCommentListener: CommentItemLayout.OnCommentListener?) {
        this.mCommentListener = mCommentListener
    }

    private fun initThemeView() {
        mViewBuilder.setUnusedAttr(R.id.interation_emptyview)
        mViewBuilder.setCommonBgBackground()
        mViewBuilder.build<View>()
    }

    // The replaced model is used by every later request. The id is refreshed only once the
    // presenter exists, that is, after initView has run.
    fun updateModel(updatedNote: Notebook) {
        mNovelModel = updatedNote
        if (mInteractionInfoPresenter != null) {
            mNovelId = updatedNote?.getNotebook_id()
        }
    }
}
