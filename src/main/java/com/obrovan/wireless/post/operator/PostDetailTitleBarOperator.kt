package com.obrovan.wireless.post.operator

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.FollowButton
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.jshulib.response.ResponseSubscriber
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.report.GroupHandlingReportManager
import com.obrovan.wireless.group.util.PostUtil
import com.obrovan.wireless.post.widget.PostPopupMenu
import com.obrovan.wireless.post.widget.PostPopupMenuItemFactory
import com.obrovan.wireless.post.widget.PostPopupMenuItemFactory.MENUITEM
import io.reactivex.Observable
import jianshu.foundation.bus.BusinessBus

/**
 * 帖子详情标题栏：小岛信息、滚过帖子后的作者信息与关注、右上角菜单（按小岛角色给出管理项）
 */
class PostDetailTitleBarOperator(activity: BaseJianShuActivity?) : BaseOperator<PostDetailResp>(activity) {
    private val mReportDialogManager: GroupHandlingReportManager by lazy { GroupHandlingReportManager() }
    private var mFollowing = false

    override fun initOperator(any: Any?) {
        mActivity?.run {
            setSupportActionBar(findViewById<Toolbar>(R.id.post_detail_toolbar))
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    override fun setBaseData(data: PostDetailResp?) {
        data ?: return
        mActivity?.run {
            findViewById<TextView>(R.id.tv_toolbar_groupname)?.text = data.group?.name
            findViewById<TextView>(R.id.tv_toolbar_groupmembercount)?.text = "${data.group?.members_count ?: "0"}个成员"
            findViewById<View>(R.id.ll_info_root)?.setOnClickListener {
                GroupMainPageActivity.launch(this, data.group?.slug ?: "", "帖子详情页")
            }
            findViewById<TextView>(R.id.tv_toolbar_author)?.text = data.user?.nickname
            mFollowing = data.is_following_user ?: false
            findViewById<FollowButton>(R.id.toolbar_follow_btn)?.run {
                visibility = if (UserSessionManager.getInstance().isUserId(data.user?.id ?: 0)) View.GONE else View.VISIBLE
                setOnClickListener { requestFollowAuthor() }
                toggle(mFollowing, data.is_followed_by_user ?: false)
            }
        }
    }

    /** The author row replaces the island row once the post card has scrolled away. */
    fun switchToolbarAuthorInfo(showAuthor: Boolean) {
        mActivity?.run {
            findViewById<View>(R.id.ll_info_root)?.visibility = if (showAuthor) View.GONE else View.VISIBLE
            findViewById<View>(R.id.ll_toolbar_author_root)?.visibility = if (showAuthor) View.VISIBLE else View.GONE
        }
    }

    /** The follow result comes back as a RequestState event, which calls updateFollowBtn. */
    fun requestFollowAuthor() {
        val userId = mData?.user?.id ?: return
        if (!com.obrovan.jshulib.utils.LoginChecker.checkLoginOrPrompt(mActivity)) return
        val follow = !mFollowing
        ApiManager.getInstance().followUser(userId.toString(), follow, object : ResponseSubscriber<ResponseBean>() {
            override fun onSuccess(model: ResponseBean?) {
                postFollowEvent(follow, userId)
            }
        })
    }

    fun updateFollowBtn() {
        mFollowing = !mFollowing
        mActivity?.findViewById<FollowButton>(R.id.toolbar_follow_btn)?.toggle(mFollowing, mData?.is_followed_by_user ?: false)
    }

    fun showToolbarPopMenu() {
        val isAuthor = UserSessionManager.getInstance().isUserId(mData?.user?.id ?: 0)
        val items = when (mData?.group?.group_role) {
            1 -> if (isAuthor) PostPopupMenuItemFactory.getAdminOwnPostList(mData) else PostPopupMenuItemFactory.getAuthorOhterPostList(mData)
            2 -> if (isAuthor) PostPopupMenuItemFactory.getSubAdminOwnPostList(mData) else PostPopupMenuItemFactory.getSubAuthorOhterPostList(mData)
            else -> if (isAuthor) PostPopupMenuItemFactory.getAuthorList() else PostPopupMenuItemFactory.getNormalUser()
        }
        val postPopMenu = PostPopupMenu(mActivity, items)
        postPopMenu.mItemClickListener = {
            val slug = mData?.slug ?: ""
            val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
            when (it) {
                MENUITEM.SHARE -> PostUtil.callShare(mActivity, mData)
                MENUITEM.REPORT -> reportPost()
                MENUITEM.DELETE -> request(service.requestDeletePost(slug), "删除成功") { mActivity?.finish() }
                MENUITEM.DISMISS -> {
                    val hidden = mData?.hide == true
                    request(service.dismissPost(slug, if (hidden) "display" else "hide"), if (hidden) "帖子已恢复" else "帖子已隐藏") { mData?.hide = !hidden }
                }
                MENUITEM.FORBIDDEN_REPLY -> {
                    val commentable = mData?.commentable != false
                    request(service.avoidReply(slug, if (commentable) "uncommentable" else "commentable"), null) { mData?.commentable = !commentable }
                }
                MENUITEM.AS_BEST -> {
                    val best = mData?.is_best == true
                    request(service.asBest(slug, if (best) "unbest" else "best"), null) { mData?.is_best = !best }
                }
                MENUITEM.AS_TOP -> {
                    val top = mData?.is_top == true
                    request(service.asTop(slug, if (top) "untop" else "top"), null) { mData?.is_top = !top }
                }
                MENUITEM.SHUT_AUTHOR_UP -> shutAuthorUp(mData?.author_silenced != true, mData?.user?.id)
                MENUITEM.IN_BLACKLIST -> {
                    val banished = mData?.author_banished == true
                    request(service.inBlackList(if (banished) "free" else "banish", authorParams(mData?.user?.id)), null) { mData?.author_banished = !banished }
                }
            }
        }
        postPopMenu.showLocation(R.id.action_more)
    }

    /** Silencing asks for a reason first; lifting it does not. */
    fun shutAuthorUp(silence: Boolean, userId: Long?) {
        val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        val onDone = { if (userId == mData?.user?.id) mData?.author_silenced = silence }
        if (!silence) {
            request(service.silenceAuthor("cancel_silence", authorParams(userId)), "已解除禁言", onDone)
            return
        }
        mReportDialogManager.showReportActionDialog(mActivity as Context, 11, "禁言作者") { _, reason, actionType ->
            val params = authorParams(userId).apply {
                put("action_option", actionType?.key ?: "")
                put("content", reason)
            }
            request(service.silenceAuthor("silence", params), "已禁言用户", onDone)
        }
    }

    private fun authorParams(userId: Long?) = hashMapOf(
            "group_id" to "${mData?.group?.id ?: 0L}",
            "user_id" to "${userId ?: 0L}")

    private fun request(observable: Observable<ResponseBean>, tip: String?, onSuccess: () -> Unit) {
        observable.compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    override fun onSuccess(t: ResponseBean?) {
                        (t?.message ?: tip)?.let { SafeToast.showShort(mActivity, it) }
                        onSuccess()
                    }
                })
    }

    fun reportPost() {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mActivity, "login/start_login")
            return
        }
        mReportDialogManager.showReportActionDialog(mActivity as Context, 16, "举报帖子") { _, otherReason, actionType ->
            val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
            request(service.requestReportPost(actionType?.key ?: "", otherReason, mData?.slug), "举报成功") {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun clear() {
    }
}
