/*
 * Shows a paged list of an article's featured comments with their reply previews, and applies
 * comment events posted on the EventBus to that list. onCreate reads the article from the intent,
 * subscribes to CommentEvent, then sets up a ThemeAdapter whose row kinds are chosen by data
 * class, and starts the first load. loadComments fetches a page keyed by lastScore, and
 * showComments turns each comment into parent, reply-preview and "more" rows, plus one shared end
 * row whose status stops paging. New replies come back through onActivityResult and go to the
 * presenter. They reach the list only through a posted CommentEvent that handleEvent applies, and
 * the subscription is dropped in onDestroy.
 */
package com.sybevik.jianshu.ui.articleV2.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.base.activity.BaseActivity
import com.sybevik.jianshu.common.events.comment.CommentEvent
import com.sybevik.jianshu.common.util.ShortcutHelper
import com.sybevik.jianshu.common.util.ToastUtils
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.CommentApi
import com.sybevik.jianshu.core.http.callback.SimpleCallback
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.WonderfulCommentModel
import com.sybevik.jianshu.core.http.models.WonderfulCommentMoreModel
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.support.interfaces.ICallBack
import com.sybevik.jianshu.ui.articleV2.ArticleLoadingHelper
import com.sybevik.jianshu.ui.articleV2.comment.presenter.CommentActions
import com.sybevik.jianshu.ui.articleV2.comment.presenter.CommentPresenterImpl
import com.sybevik.jianshu.ui.articleV2.comment.model.ChildCommentData
import com.sybevik.jianshu.ui.articleV2.comment.model.ParentCommentData
import com.sybevik.jianshu.ui.articleV2.comment.utils.CommentListHelper
import com.sybevik.jianshu.ui.articleV2.comment.viewholder.ArticleChildCommentViewHolder
import com.sybevik.jianshu.ui.articleV2.comment.viewholder.ArticleParentCommentViewHolder
import com.sybevik.jianshu.ui.articleV2.comment.viewholder.EndViewHolder
import com.sybevik.jianshu.ui.articleV2.comment.viewholder.wonderful.ArticleWonderfulCommentEndViewHolder
import com.sybevik.jianshu.ui.articleV2.comment.viewholder.wonderful.ArticleWonderfulCommentMoreViewHolder
import com.sybevik.jianshu.ui.articleV2.utils.ImageListUtils
import com.sybevik.jianshu.ui.articleV2.preview.ScrollLoadListener
import com.sybevik.jianshu.ui.articleV2.view.listener.CommentActionListener
import com.sybevik.jianshu.widget.dialogs.ReportDialog
import com.sybevik.jianshu.widget.recyclerview.adapter.ThemeAdapter
import com.sybevik.jianshu.widget.recyclerview.adapter.ViewHolderCreator
import com.obrovan.haruki.R
import com.obrovan.jshulib.Analytics
import io.reactivex.disposables.Disposable
import jianshu.foundation.bus.EventBus
import jianshu.foundation.bus.EventSubscriber
import jianshu.foundation.theme.Theme

import java.io.Serializable

/**
 * Description: 精彩评论页面
 */

class ArticleWonderfulCommentListActivity : BaseActivity(), CommentActions.CommentView {

  /**
   * Shows the featured comment count, and is rewritten when a parent comment is deleted.
   */
  private var titleView: TextView? = null
  private var refreshLayout: JSSwipeRefreshLayout? = null
  private var recyclerView: RecyclerView? = null

  /**
   * Taken from the "article" intent extra. If it is null, loadComments does nothing and getArticle
   * throws.
   */
  private var article: ArticleDetailModel? = null
  /**
   * Paging cursor: the score of the last comment on the latest non-empty page, sent with the next
   * fetch. Pull-to-refresh resets it to 0.
   */
  private var lastScore = 0
  /**
   * The single end row shared with the adapter. It is null until the first page arrives, and once
   * its status is 1002, onLoadMore stops fetching.
   */
  private var endData: EndViewHolder.DataImpl? = null
  /**
   * Created in initViews. Safe calls before then skip silently.
   */
  private var commentPresenter: CommentActions.CommentPresenter? = null
  private var articleHelper: ArticleLoadingHelper? = null
  /**
   * Handle returned by subscribe, passed back to unsubscribe in onDestroy.
   */
  private var eventSubscription: Disposable? = null

  /**
   * Most replies previewed under one parent in buildCommentItems. A parent with more replies also
   * gets a "more" row.
   */
  private var childPreviewCount = 3

  /**
   * One adapter holds every row, and rows are added or removed in the groups named by
   * CommentItemTypes.
   */
  private var adapter = ThemeAdapter()

  /**
   * Given to every parent and child comment view holder created in initViews.
   */
  private val commentListener = object : CommentActionListener {
    override fun onReply(comment: ArticleComment, parentComment: ArticleComment) {
      commentPresenter?.replyComment(comment, parentComment)
    }

    override fun onReport(commentId: Long) {
      val reportDialog = ReportDialog(this@ArticleWonderfulCommentListActivity, true)
      reportDialog.setmPositiveListener(object : ReportDialog.ReportPositiveListener {
        override fun onClick(view: View?) {
          // A zero id sends no report.
          if (commentId != 0L) {
            val reportType = reportDialog.reportType
            // Turns the dialog's chosen type into the alias the presenter sends with the report.
            val typeAlias = ImageListUtils.reportTypeAlias(reportType)
            val reportContent = reportDialog.reportContent
            commentPresenter?.reportComment(commentId, typeAlias, reportContent)
          }
        }
      })
      reportDialog.setNegativeListener(NoOpNegativeListener)
      reportDialog.show()
    }

    override fun onPreviewMore(parentId: Long, position: Int) {
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_article_wonderful_comment)
    // The cast yields null when the extra is missing. The article must be read before initViews,
    // because the title and the view holder creators use it.
    article = intent.getSerializableExtra("article") as ArticleDetailModel?
    subscribeEvents()
    initViews()
  }

  private fun initViews() {
    articleHelper = ArticleLoadingHelper(this)
    // The presenter gets this activity as both context and view, and shares the loading helper
    // that submitComment and addChildComment show and hide.
    commentPresenter = CommentPresenterImpl(this, this, articleHelper)

    val nav = getViewById<ImageView>(com.sybevik.jianshu.R.id.iv_nav)
    nav.setVisibility(View.GONE)

    titleView = getViewById<TextView>(com.sybevik.jianshu.R.id.toolbar_tv)
    titleView?.let {
      // For example, featured_comments_count 12 formats the title with 12, and a missing article
      // formats it with 0.
      val formatTitle = getString(R.string.title_wonderful_comment, article?.featured_comments_count ?: 0)
      it.setText(formatTitle)
    }
    this.refreshLayout = findViewById(R.id.refresh_layout_wonderful_comment) as JSSwipeRefreshLayout
    this.recyclerView = findViewById(R.id.rv_wonderful_comment) as RecyclerView


    // The "more" and end rows register plain holder classes. Comment rows use creators so that
    // each holder gets the article slug and commentListener.
    adapter.register(WonderfulCommentMoreModel::class.java, ArticleWonderfulCommentMoreViewHolder::class.java)
    adapter.register(EndViewHolder.Data::class.java, ArticleWonderfulCommentEndViewHolder::class.java)
    adapter.register(ArticleParentCommentViewHolder.Data::class.java, object : ViewHolderCreator<ArticleParentCommentViewHolder> {
      override fun create(parent: ViewGroup): ArticleParentCommentViewHolder {
        val holder = ArticleParentCommentViewHolder(parent, article?.slug)
        holder.setOnCommentListener(commentListener)
        return holder
      }

      override fun getViewHolderClass(): Class<ArticleParentCommentViewHolder> {
        return ArticleParentCommentViewHolder::class.java
      }
    })

    adapter.register(ArticleChildCommentViewHolder.Data::class.java, object : ViewHolderCreator<ArticleChildCommentViewHolder> {
      override fun create(parent: ViewGroup): ArticleChildCommentViewHolder {
        val holder = ArticleChildCommentViewHolder(parent, article?.slug)
        holder.setOnCommentListener(commentListener)
        // Child holders also get the adapter itself.
        holder.setAdapter(adapter)
        return holder
      }

      override fun getViewHolderClass(): Class<ArticleChildCommentViewHolder> {
        return ArticleChildCommentViewHolder::class.java
      }
    })

    recyclerView?.let {
      it.adapter = adapter
      it.layoutManager = LinearLayoutManager(this)
      // Fetches another page on scroll until an end row with status 1002 exists. While endData is
      // still null, it fetches as well.
      it.addOnScrollListener(object : ScrollLoadListener() {
        override fun onLoadMore() {
          // 1002: end status for "no more data"
          if (endData == null || 1002 != endData?.endStaus) {
            loadComments(false)
          }
        }
      })
    }

    refreshLayout?.let {
      it.setOnRefreshListener {
        // Resets the cursor and drops the end row reference, so the next response is handled as a
        // first page and showComments clears the old rows.
        lastScore = 0
        endData = null
        loadComments(true)
      }
      // Shows the spinner for the first load; onCompleted in loadComments clears it.
      it.isRefreshing = true
      this.loadComments(true)
    }
  }

  override fun getArticle(): ArticleDetailModel {
    // Throws if the intent carried no article.
    return article!!
  }

  private fun subscribeEvents() {

    eventSubscription = EventBus.getInstance().subscribe(CommentEvent::class.java, object : EventSubscriber {
      override fun onEvent(event: Any?) {
        // Any event of another class fails this cast; a null event is ignored in handleEvent.
        handleEvent(event as CommentEvent?)
      }

      fun handleEvent(event: CommentEvent?) {
        event?.let {
          when (it.type) {
            // new comment
            1 -> {
              // addChildComment returns early if the list is detached or the parent row is not
              // found.
              addChildComment(it.getParentId(), it.getComment() as ArticleComment?)
            }

            // deleted comment
            2 -> {
              val parentCommentId = it.getParentId()
              val commentId = it.getChildId()
              if (it.isParentComment()) {
                // For example, a stored count of 5 becomes 4, both in the article and in the
                // title.
                var count = article!!.featured_comments_count
                count -= 1
                // The title shows the stored count minus one, and the article keeps the new count.
                article!!.featured_comments_count = count
                titleView?.setText(getString(R.string.title_wonderful_comment, count))
                // Parent rows are found by parent id through CommentListHelper, and child rows by
                // both ids.
                CommentListHelper.removeParentComment(adapter, parentCommentId)
              } else {
                CommentListHelper.removeChildComment(article, adapter, commentId, parentCommentId)
              }
            }

            // like state changed
            3 -> {
              // Copies the event's like flag and like count onto each comment the helper finds for
              // the event's parent id.
              val items = CommentListHelper.findChildComments(adapter, it.getParentId())
              if (!items.isEmpty()) {
                for (child in items) {
                  child.is_liked = it.isLiked()
                  child.likes_count = it.getLikesCount()
                }
              }
            }
          }
          // One full adapter refresh follows every non-null event, including types not handled
          // above.
          adapter.notifyDataSetChanged()
        }
      }
    })
  }

  private fun unsubscribeEvents() {
    EventBus.getInstance().unsubscribe(eventSubscription)
  }


  fun loadComments(isRefresh: Boolean) {
    article?.let {
      val articleId = it.getId()
      // Only lastScore changes between calls; the article id and the other two arguments stay
      // fixed.
      CommentApi.getInstance().fetchWonderfulComments(articleId, 15, lastScore, 100, object : SimpleCallback<List<WonderfulCommentModel>>() {
        override fun onSuccess(wonderfulComments: List<WonderfulCommentModel>?) {
          showComments(isRefresh, wonderfulComments)
        }

        override fun onFailure(code: Int, msg: String?) {
          // A failed fetch leaves the rows and the cursor unchanged.
          super.onFailure(code, msg)
        }

        override fun onCompleted() {
          // Runs after both refresh and load-more, so the spinner always clears.
          refreshLayout?.isRefreshing = false
        }
      })
    }
  }

  fun showComments(isRefresh: Boolean, wonderfulComments: List<WonderfulCommentModel>?) {
    // A null list throws here. An empty page means there is no more data.
    if (wonderfulComments!!.isEmpty()) {
      if (isRefresh) {
        // On refresh, an empty page also clears the old comment and end rows.
        adapter.removeAllItemByType(CommentItemTypes.commentType())
        adapter.removeAllItemByType(CommentItemTypes.endType())
      }
      if (endData == null) {
        endData = EndViewHolder.DataImpl(1002)
        adapter.addItemByType(CommentItemTypes.endType(), endData)
      } else {
        // Updates the existing end row in place, then redraws the first item of the end group.
        endData!!.update(1002)
        adapter.updateItemByType(CommentItemTypes.endType(), 0)
      }
    } else {
      if (isRefresh) {
        adapter.removeAllItemByType(CommentItemTypes.commentType())
        adapter.removeAllItemByType(CommentItemTypes.endType())
        // A refresh replaces all comment rows, while load-more appends to them.
        adapter.addAllItemByType(CommentItemTypes.commentType(), buildCommentItems(wonderfulComments))
      } else {
        adapter.addAllItemByType(CommentItemTypes.commentType(), buildCommentItems(wonderfulComments))
      }
      if (endData == null) {
        // The end row is added once, with its default status, when the first non-empty page
        // arrives.
        endData = EndViewHolder.DataImpl()
        adapter.addItemByType(CommentItemTypes.endType(), endData)
      }
      // For example, page scores 90, 75 and 60 give lastScore 60 for the next fetch.
      lastScore = if (!wonderfulComments.isEmpty()) wonderfulComments[wonderfulComments.size - 1].getScore() else 0
    }
  }

  /**
   * Every comment and previewed reply is marked as featured before it is wrapped. For example, 5
   * replies with a preview count of 3 give a parent row, 3 child rows and a "more" row with count
   * 5, while 2 replies give a parent row and 2 child rows. This expects child_comments to hold at
   * least the previewed number of entries. A null article or null list gives an empty result.
   */
  fun buildCommentItems(wonderfulComments: List<WonderfulCommentModel>?): List<Any> {
    val commentModels = ArrayList<Any>()
    if (article == null || wonderfulComments == null) {
      return commentModels
    }

    for (comment in wonderfulComments) {
      comment.setWonderfulComment(true)

      val parent = ParentCommentData.create(comment, article)
      commentModels.add(parent)

      if (comment.hasChildComments()) {
        val showChildCount = if (comment.child_comments_count >= childPreviewCount)
          childPreviewCount
        else
          comment.child_comments_count
        for (i in 0..showChildCount - 1) {
          val child = comment.child_comments.get(i)
          child.setWonderfulComment(true)
          val data = ChildCommentData.create(child, article)
          commentModels.add(data)
        }

        if (comment.child_comments_count > childPreviewCount) {
          val more = WonderfulCommentMoreModel()
          more.count = comment.child_comments_count
          more.articleTitle = article?.title
          more.commentId = comment.id
          commentModels.add(more)
        }
      }
    }
    return commentModels
  }

  fun submitComment(data: Intent?) {
    val content = data?.getStringExtra("KEY_DATA")
    // A missing "KEY_ID" falls back to 0L, and a null intent throws here.
    val parentCommentId = data!!.getLongExtra("KEY_ID", 0L)

    if (content.isNullOrEmpty()) {
      // Empty content only shows a toast; nothing is sent to the presenter.
      ToastUtils.showToast(this@ArticleWonderfulCommentListActivity, R.string.nei_rong_kong, Toast.LENGTH_LONG)
    } else {
      articleHelper?.show()
      commentPresenter?.submitComment(parentCommentId, content, object : ICallBack<ArticleComment> {
        override fun success(newComment: ArticleComment?) {
          // The keyboard is hidden after both success and failure.
          postHideSoftInput()
          newComment?.let {
            // The list is not changed here. handleEvent applies this type 1 event through
            // addChildComment, which also hides the loading helper.
            EventBus.getInstance().post(CommentEvent(parentCommentId, it, 1))
            Analytics.trackEvent(AppContext.getContext(),
                    if (it.isParentComment) "主评论" else "子评论",
                    "精彩评论区")
          }
        }

        override fun fail(articleComment: ArticleComment?) {
          postHideSoftInput()
          articleHelper?.hide()
        }
      })
    }
  }

  /**
   * Let L be CommentListHelper.childPreviewLimit(). Below L replies, the new row goes right after
   * the existing previewed replies. At L or more replies, it replaces the row at parent + L. If
   * the previous count was exactly L, a "more" row is added after it, and above L the existing
   * "more" row gets the new count. For example, if L were 3 and a parent at row 4 had 3 replies,
   * row 7 is replaced and a "more" row with count 4 goes to row 8.
   */
  private fun addChildComment(parentId: Long?, newComment: ArticleComment?) {
    // Events that arrive while the list is detached change nothing.
    if (!ViewCompat.isAttachedToWindow(recyclerView)) {
      return
    }

    articleHelper?.hide()

    try {
      // Only the first row found for the parent is used.
      val indexs = CommentListHelper.findParentIndexes(adapter, parentId)
      if (indexs.isEmpty()) {
        return
      }

      val parentCommentAdapterPos = indexs[0]
      val data = adapter.getData(parentCommentAdapterPos) as ParentCommentData
      val parentComment = data.comment
      val preCount = parentComment.child_comments_count

      val childCommentsData = ChildCommentData.create(newComment, article)

      var insertPosition: Int
      if (parentComment.child_comments_count >= CommentListHelper.childPreviewLimit()) {
        insertPosition = parentCommentAdapterPos + CommentListHelper.childPreviewLimit()
        adapter.removeItem(insertPosition)
      } else {
        insertPosition = parentCommentAdapterPos + parentComment.child_comments_count + 1
      }
      adapter.addItem(insertPosition, childCommentsData)

      if (parentComment.child_comments_count >= CommentListHelper.childPreviewLimit()) {
        parentComment.child_comments.add(2, newComment)
      } else {
        parentComment.child_comments.add(newComment)
      }

      // The count is raised after the insert position and model list are chosen, so both use the
      // old count.
      parentComment.child_comments_count++

      if (preCount == CommentListHelper.childPreviewLimit()) {
        val more = WonderfulCommentMoreModel()
        more.articleTitle = article?.title
        more.count = parentComment.child_comments_count
        more.commentId = parentComment.id
        adapter.addItem(insertPosition + 1, more)
      } else if (preCount > CommentListHelper.childPreviewLimit()) {
        val more = adapter.getData(insertPosition + 1) as WonderfulCommentMoreModel
        more.count = parentComment.child_comments_count
        adapter.notifyItemChanged(insertPosition + 1)
      }
    } catch (e: RuntimeException) {
      e.printStackTrace()
      ToastUtils.showToast(this@ArticleWonderfulCommentListActivity, e.message)
    }

  }

  override fun onCommentDeleted(isOk: Boolean, comment: ArticleComment?,
                                isParentComment: Boolean, parentComment: ArticleComment?) {
    if (isOk) {
      ToastUtils.showToast(this@ArticleWonderfulCommentListActivity, R.string.delete_success, Toast.LENGTH_LONG)
      // Posts a type 2 event, and handleEvent removes the rows and updates the title for a parent
      // comment.
      EventBus.getInstance().post(CommentEvent(comment?.id, parentComment?.id, isParentComment, 2))
    } else {
      // On failure the list is left as it is; only the loading helper is hidden.
      articleHelper?.hide()
    }
  }

  private fun postHideSoftInput() {
    // Hides the keyboard after a 100 ms delay, on the looper of the thread that calls this.
    Handler().postDelayed({ ShortcutHelper.hideSoftInput(this@ArticleWonderfulCommentListActivity) }, 100)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == 257) {
      // Only request code 257 with RESULT_OK submits; any other result is ignored.
      if (resultCode == Activity.RESULT_OK) {
        submitComment(data)
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops handleEvent from receiving events after the activity is destroyed.
    unsubscribeEvents()
  }

  override fun onSwitchTheme(themeEnum: Theme.ThemeMode?, typedValue: TypedValue?) {
    super.onSwitchTheme(themeEnum, typedValue)
    // Lets the adapter restyle its rows for the new theme.
    adapter.switchTheme()
  }

  /**
   * 相关入口跳转到ArticleWonderfulCommentListActivity
   */
  companion object Launcher {
    fun start(context: Context, article: ArticleDetailModel?) {
      // A null article starts nothing. The article goes under the "article" extra that onCreate
      // reads.
      article?.let {
        val intent = Intent(context, ArticleWonderfulCommentListActivity::class.java)
        intent.putExtra("article", it as Serializable)
        context.startActivity(intent)
      }
    }
  }
}
