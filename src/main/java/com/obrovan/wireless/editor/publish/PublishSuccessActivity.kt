/*
 * Shows the screen that follows a note's publication, with share buttons, a like panel and links
 * to submission, cover, creator badge, daily writing and widget help. onCreate reads the note id,
 * wires the share and link views, builds the like operator and then requests the article detail
 * with the reader's theme and font size. The detail that comes back is kept in shareNote and also
 * handed to the like operator. Share actions, the more-share dialog and the cover screen all read
 * that field when they are clicked. Leaving by back or by the nav icon opens the article detail
 * for the same note.
 */
package com.obrovan.wireless.editor.publish

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.jseditor.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.widget.LikeAnimationView
import com.obrovan.wireless.editor.flowcover.FlowCoverActivity
import com.obrovan.wireless.editor.publish.share.ArticleShareInfo
import com.obrovan.wireless.tracker.EventTracker

import haruki.jianshu.com.jsshare.share.ShareController
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItem
import haruki.jianshu.com.jsshare.share.ShareItemFactory

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.SettingsUtil

class PublishSuccessActivity : BaseJianShuActivity(), View.OnClickListener {

    companion object {

        /**
         * FROM is passed as the source both when opening article detail on back and in share
         * tracking; ORIGIN is the origin label in tracking.
         */
        const val FROM = "release"
        const val ORIGIN = "文章第一次发布"

        /**
         * @param noteId  笔记id
         */
        fun start(context: Context, noteId: Long) {
            // The id travels under the "note_id" extra, which onCreate reads back with -1 as
            // default.
            val intent = Intent(context, PublishSuccessActivity::class.java)
            intent.putExtra("note_id", noteId)
            context.startActivity(intent)
        }
    }

    /**
     * Set in onCreate from the intent; its string form is used by the like operator, the detail
     * request and back navigation.
     */
    private var noteId: Long? = null//文章or连载id
    private var mLikeOperator: PublishSuccessLikeOperator? = null
    /**
     * Null until the detail request succeeds; sharing and the cover screen get whatever it holds
     * at click time.
     */
    private var shareNote: ArticleDetailModel? = null//分享的文章对象
    private var shareExecutor: ShareController? = null

    //分享管理类
    private fun getShareExecutor(): ShareController? {
        // Builds a fresh ShareController around shareNote on every call; before the detail loads
        // it returns the field unchanged, which is null until a first build.
        if (shareNote != null) {
            val shareInfo = ArticleShareInfo(shareNote!!)
            shareExecutor = ShareController(this, shareInfo)
        }
        return shareExecutor
    }

    override fun showNavigationIcon(): Boolean {
        return false
    }

    private fun initOther() {
        val ivNav = findViewById<View>(R.id.iv_nav)
        ivNav?.setOnClickListener {
            onBackPressed()
        }

        //点赞
        mLikeOperator = PublishSuccessLikeOperator().apply {
            mContext = this@PublishSuccessActivity
            mNoteId = noteId?.toString()
            mLikeViewList = mutableListOf(
                findViewById<LikeAnimationView>(R.id.like_small),
                        findViewById<LikeAnimationView>(R.id.like_big),
                        findViewById<LikeAnimationView>(R.id.like_super))
            mProgressView = findViewById(R.id.like_progress)
            initOperator()
        }

        findViewById<RelativeLayout>(R.id.rl_submit_collection_root).setOnClickListener {
            //投稿
            BusinessBus.post(this@PublishSuccessActivity, "mainApps/callSubmissionRecommendActivity", noteId)
            EventTracker.createAnalysisParams().apply {
                eventName("submission_entry")
                origin(ORIGIN)
                send()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_setcover_root).setOnClickListener {
            //设置封面
            FlowCoverActivity.launch(this@PublishSuccessActivity, shareNote, "发布成功页")
        }

        findViewById<RelativeLayout>(R.id.rl_creator_verifying_root).setOnClickListener {
            //申请创作者认证
            UrlRouter.openUrl(this@PublishSuccessActivity, ApiUrls.CREATOR)
            // The current user's badge text becomes the "type" value, with a fixed fallback label
            // when there is no user or badge.
            EventTracker.trackListEvent("click_author_badge", EventTracker.toStringList(
                    "origin",
                    "type"),
                    EventTracker.toList("文章发布成功页",
                            UserSessionManager.getInstance().currentUser?.author_badge?.text ?: "无badge"))
        }
        findViewById<RelativeLayout>(R.id.rl_daily_diary_root).setOnClickListener {
            //日更
            UrlRouter.openUrl(this@PublishSuccessActivity, ApiUrls.DAY_BY_DAY_JOIN)
        }
        findViewById<TextView>(R.id.tv_jump_to_widget_help).setOnClickListener {
            //小组件帮助
            UrlRouter.openUrl(this@PublishSuccessActivity, ApiUrls.WIDGET_HELP)
        }
    }

    private fun initShareViews() {
        // Each share TextView goes through the same three builder steps: target the id, set the
        // text color, build it and attach this activity as click listener, so onClick dispatches
        // by view id.
        mViewBuilder.setUnusedAttr(R.id.tv_share_img)
        mViewBuilder.setColor2fb1Text()
        mViewBuilder.build<TextView>().setOnClickListener(this)
        mViewBuilder.setUnusedAttr(R.id.tv_share_wechat)
        mViewBuilder.setColor2fb1Text()
        mViewBuilder.build<TextView>().setOnClickListener(this)
        mViewBuilder.setUnusedAttr(R.id.tv_share_timeline)
        mViewBuilder.setColor2fb1Text()
        mViewBuilder.build<TextView>().setOnClickListener(this)
        mViewBuilder.setUnusedAttr(R.id.tv_share_more)
        mViewBuilder.setColor2fb1Text()
        mViewBuilder.build<TextView>().setOnClickListener(this)
    }

    private fun loadShareNoteContent() {
        //文本大小
        val fontSize = SettingsUtil.getFontSize(this)
        //夜间白天模式
        val params = HashMap<String, String>()
        // Read mode follows the current theme.
        if(ThemeManager.isNightTheme()){
            params["read_mode"] = "night"
        } else {
            params["read_mode"] = "day"
        }
        params["read_mode"] = if (!ThemeManager.isNightTheme()) "day" else "night"
        // Font size maps settings to API strings: NORMAL to "normal", SMALL to "small", LARGER to
        // "big", LARGEST to "large". A null setting falls back to "normal".
        if (fontSize != null) {
            when (fontSize) {
                SettingsUtil.FONT_SIZE.NORMAL -> params["font_size"] = "normal"
                SettingsUtil.FONT_SIZE.SMALL -> params["font_size"] = "small"
                SettingsUtil.FONT_SIZE.LARGEST -> params["font_size"] = "large"
                SettingsUtil.FONT_SIZE.LARGER -> params["font_size"] = "big"
            }
        } else {
            params["font_size"] = "normal"
        }
        val note_id = noteId.toString()
        // The response is unwrapped and bound until destroy, so the callback is not delivered
        // after the activity is gone; only onSuccess is handled.
        HttpClientManager.getApiService()
                .getArticleDetail(note_id, params)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<ArticleDetailModel?>() {
                    override fun onSuccess(data: ArticleDetailModel?) {
                        // The share helpers and the like operator read this same model.
                        shareNote = data
                        mLikeOperator?.mShareNote = shareNote
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_success)
        noteId = intent.getLongExtra("note_id", -1L)
        if(noteId==null)return
        initShareViews()
        initOther()
        loadShareNoteContent()
    }

    override fun onResume() {
        super.onResume()
        // Energy points are requested again on every resume, the first one after onCreate
        // included.
        mLikeOperator?.requestEnergyPoint()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back navigation opens article detail for the same note tagged with FROM, then closes
        // this screen.
        BusinessBus.post(this, "article/callArticleDetailActivity", noteId.toString(), FROM)
        finish()
    }

    override fun onClick(v: View?) {
        //分享
        when (v?.id) {
            // Fixed channel indexes 0, 1 and 2 go straight to the controller; nothing happens
            // while getShareExecutor returns null.
            R.id.tv_share_img -> getShareExecutor()?.shareToChannel(0)
            R.id.tv_share_wechat -> getShareExecutor()?.shareToChannel(1)
            R.id.tv_share_timeline -> getShareExecutor()?.shareToChannel(2)
            R.id.tv_share_more -> showMoreShareDialog(shareNote, getShareExecutor())
        }
        // Share tracking is sent for every click delivered here, whichever id matched.
        EventTracker.trackArticleShare(this, ORIGIN, FROM, true)
    }

    private fun showMoreShareDialog(model: ArticleDetailModel?, executor: ShareController?) {
        val shareItems: List<ShareItem>
        // A note without a book gets save items when the note is paid and browser-only items
        // otherwise. A note in a book gets full items only when the book is paid. For example, a
        // null model (detail not loaded) yields browser-only items.
        if (model?.book == null) {
            if (model != null && model.isPaid) {
                shareItems = ShareItemFactory.getArticleSaveItems()
            } else {
                shareItems = ShareItemFactory.getBrowserOnlyItems()
            }
        } else {
            val bookRespModel = model?.book
            shareItems = if (bookRespModel?.isPaid == true) {
                ShareItemFactory.getFullItems()
            } else {
                ShareItemFactory.getBrowserOnlyItems()
            }
        }
        val dialog = ShareDialog.newInstance()
        dialog.setItems(shareItems)
        // The same executor is set as the share handler and is used by the item listener, which
        // forwards the clicked index to shareToChannel.
        dialog.setShareHandler(executor)
        dialog.setItemClickListener(object : ShareDialog.ItemClickListener {

            override fun onShareItemClick(item: Int) {
                executor?.shareToChannel(item)
            }
        })
        dialog.show(supportFragmentManager)
    }
}
