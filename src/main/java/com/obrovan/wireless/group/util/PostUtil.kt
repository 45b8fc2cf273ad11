/*
 * Opens the share sheet and the comment entry for a post. callShare connects a ShareDialog to a
 * ShareController and reports each chosen channel. toComment lets GroupUtil.isGroupGuest stop
 * guests, then opens the comment dialog only if comments are allowed.
 */
package com.obrovan.wireless.group.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.obrovan.share.SharePostImp
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import haruki.jianshu.com.jsshare.share.ShareController
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import jianshu.foundation.bus.BusinessBus

class PostUtil {
    companion object {
        fun callShare(activity: FragmentActivity?, postInfo: PostDetailResp?) {
            val imp = SharePostImp(postInfo, "帖子详情")
            val shareHandler = ShareController(activity, imp)
            val shareDialog = ShareDialog.newInstance()
            shareDialog.setItems(ShareItemFactory.getSaveAndBrowserItems())
            shareDialog.setShareHandler(shareHandler)
            shareDialog.setItemClickListener(object : ShareDialog.ItemClickListener {
                override fun onShareItemClick(selectedItem: Int) {
                    // Index 0 goes to the picture-post page; every other index goes to
                    // shareToChannel.
                    if (selectedItem == 0) {
                        BusinessBus.post(activity, "article/startAsPicturePost", postInfo)
                    } else {
                        shareHandler.shareToChannel(selectedItem)
                    }
                    // A null post is reported with id -1.
                    val notebookId = postInfo?.id ?: -1L
                    TrackingReporter.reportShareChannel(notebookId, ShareItemFactory.getShareTypeName(selectedItem),
                            TrackingReporter.POST_TYPE)

                }

            })
            shareDialog.show(activity?.supportFragmentManager)
            // Tracked when the sheet opens, whether or not an item is picked; origin pairs with
            // fromPage, and island pairs with the group name or an empty string.
            EventTracker.trackListEvent("share_island_post", mutableListOf("origin", "island"),
                    mutableListOf<String?>(postInfo?.fromPage,
                            postInfo?.group?.name ?: ""))
        }

        fun toComment(parentId: Long = 0, postInfo: PostDetailResp?, activity: Activity?) {
            // For guests, 1002 shows the members-only comment dialog and returns here.
            if (GroupUtil.isGroupGuest(1002, activity, postInfo)) return
            // Comments are allowed when the post or its commentable flag is null.
            val hasCommentRight = postInfo?.commentable ?: true
            if (hasCommentRight) {
                // Sends the saved draft for this slug, then the slug, parentId and group slug.
                BusinessBus.post(activity, "article/callCommentDialogActivityFromPost",
                        AppPreferences.getPostCommentContent(activity, postInfo?.slug), postInfo?.slug, parentId, postInfo?.group?.slug)
            } else {
                SafeToast.showShort(AppContext.getContext(), "帖子已被禁止回复")
            }
        }
    }
}
