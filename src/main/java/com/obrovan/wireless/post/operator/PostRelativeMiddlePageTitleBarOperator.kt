/*
 * Drives the title bar of a post middle page from a PostDetailResp: it installs the page toolbar
 * as the action bar, fills in the group avatar, name and member count, and makes the info block
 * and avatar open that group's main page. The overflow menu routes to sharing or reporting.
 * Reporting first requires login, then shows a reason dialog whose answer is sent to the server,
 * followed by a toast and a tracked event. The post slug, group image and origin page are read
 * from mData held by BaseOperator.
 */
package com.obrovan.wireless.post.operator

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.utils.LoginChecker
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obrovan.group.R
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity
import com.obrovan.wireless.group.report.GroupHandlingReportManager
import com.obrovan.wireless.group.util.PostUtil
import com.obrovan.wireless.post.widget.PostPopupMenu
import com.obrovan.wireless.post.widget.PostPopupMenuItemFactory
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

/**
 * Most UI work runs inside mActivity?.run, so it is skipped when the operator has no activity.
 */
class PostRelativeMiddlePageTitleBarOperator : BaseOperator<PostDetailResp> {
    /**
     * Pixel edge for the toolbar avatar (32dp), used for both width and height of the requested
     * image URL.
     */
    private val mAvatarSize: Int by lazy { DeviceUiUtils.dpToPx(32f) }
    private val mReportDialogManager: GroupHandlingReportManager by lazy { GroupHandlingReportManager() }
    /**
     * Corner radius, in pixels, for the avatar's rounded transformation.
     */
    private val mDP2: Int by lazy { DeviceUiUtils.dpToPx(2f) }

    constructor(activity: BaseJianShuActivity?) : super(activity)

    /**
     * Makes the page toolbar the activity's support action bar so that the activity's menu goes
     * into it.
     */
    override fun initOperator(any: Any?) {
        mActivity?.run {
            setSupportActionBar(findViewById<Toolbar>(R.id.post_middle_page_toolbar))
        }
    }

    override fun setBaseData(data: PostDetailResp?) {
        // A null response leaves whatever the title bar already shows.
        data ?: return
        mActivity?.run {
            val ivGroupAvatar = findViewById<ImageView>(R.id.iv_toolbar_avatar)
            ivGroupAvatar?.run {
                // The avatar URL comes from mData, not from the data parameter. The image is
                // center-cropped, rounded on all corners and cached on disk in its transformed
                // form.
                Glide.with(this@run)
                        .load(ImageUrlUtil.widthLimitedUrl(mData?.group?.image, mAvatarSize, mAvatarSize))
                        .transform(CenterCrop(), RoundedCornersTransformation(context, mDP2, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.select_pic_placeholder)
                        .dontAnimate()
                        .into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                // The result is set as the view's background, not as its image
                                // drawable.
                                ivGroupAvatar?.background = resource
                            }

                            // Nothing to release, because the drawable is only assigned as a
                            // background.
                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
            }

            val tvGroupName = findViewById<TextView>(R.id.tv_toolbar_groupname)
            tvGroupName?.run { text = data.group?.name }

            val tvGroupMemberCount = findViewById<TextView>(R.id.tv_toolbar_groupmembercount)
            // A missing count shows as "0个成员", and a count of 12 shows as "12个成员".
            tvGroupMemberCount?.run { text = "${data.group?.members_count ?: "0"}个成员" }

            //绑定点击事件
            mutableListOf<View>(
                    findViewById<LinearLayout>(R.id.ll_info_root)!!,
                    findViewById<ImageView>(R.id.iv_toolbar_avatar)!!
            )
                    .forEach {
                        // Both views get the same listener. The !! above throws if either view is
                        // absent from the layout.
                        it.run {
                            setOnClickListener {
                                mActivity?.run {
                                    // A group without a slug launches with an empty slug. The
                                    // label names this page as the source.
                                    GroupMainPageActivity.launch(this, data.group?.slug
                                            ?: "", "帖子中间情页", false)
                                }

                            }
                        }
                    }
        }
    }

    fun showToolbarPopMenu() {
        // Uses the normal-user item set. Only SHARE and REPORT trigger an action, and any other
        // item is ignored.
        val postPopMenu = PostPopupMenu(mActivity, PostPopupMenuItemFactory.getNormalUser())
        postPopMenu.mItemClickListener = {
            when (it) {
                PostPopupMenuItemFactory.MENUITEM.SHARE -> callShare()
                PostPopupMenuItemFactory.MENUITEM.REPORT -> reportPost()
                else -> {}
            }
        }

        // Shows the menu positioned at the action_more view.
        postPopMenu.showLocation(R.id.action_more)
    }

    fun callShare() {
        PostUtil.callShare(mActivity, mData)
    }

    fun reportPost() {
        // Users who are not logged in are sent to the login route instead, and no dialog appears.
        if (!LoginChecker.isLoggedIn())
            BusinessBus.post(mActivity, "login/start_login")
        else {
            // Builds and sends the request only when the dialog returns a choice, reporting the
            // current mData slug.
            val reportThisPost = { reason: String, note: String ->
                val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                service.requestReportPost(reason, note, mData?.slug)
                        .compose(HttpClientManager.wrapResponse())
                        .subscribe(object : BaseResponseObserver<ResponseBean>() {
                            override fun onSuccess(model: ResponseBean?) {
                                // Prefers the server's message and falls back to the fixed success
                                // text.
                                val tip = model?.message ?: "举报成功"
                                SafeToast.showShort(mActivity, tip)
                                // Records the report with the page the post was opened from as its
                                // origin.
                                EventTracker.trackListEvent("report_post",
                                        mutableListOf("origin"),
                                        mutableListOf(mData?.fromPage))
                            }
                        })
            }
            // The first callback argument is ignored. A missing action type becomes an empty
            // reason, and the free-text reason becomes the note.
            mReportDialogManager.showReportActionDialog(mActivity as Context, 16, "举报帖子") { _, otherReason, actionType ->
                reportThisPost(actionType?.key ?: "", otherReason)
            }
        }
    }

    /**
     * No activity results are handled by this operator.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Holds nothing that needs releasing here.
     */
    override fun clear() {
    }
}
