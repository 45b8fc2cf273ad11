/*
 * Builds the ordered list of MENUITEM values that PostPopupMenu shows for each role, and sets the
 * toggle labels from the post's current state. Labels live in the shared, mutable text of each
 * enum constant, so every call overwrites them for all later menus. The call must come before the
 * popup is constructed, since the popup reads the text only once, in its init. The two list
 * functions that take no postDetail leave the labels untouched.
 */
package com.obrovan.wireless.post.widget

import com.sybevik.jianshu.core.http.models.PostDetailResp

object PostPopupMenuItemFactory {

    /**
     * SHARE and REPORT never get text from this factory, so they keep the layout's labels.
     */
    fun getNormalUser(): List<MENUITEM> {
        return mutableListOf(MENUITEM.SHARE, MENUITEM.REPORT)
    }

    fun getAdminOwnPostList(postDetail: PostDetailResp?): List<MENUITEM> {
        // A null postDetail or a null field makes the comparison true, so the first label is
        // chosen. For example, commentable = false picks the second label, while null picks the
        // first.
        MENUITEM.FORBIDDEN_REPLY.text = if (postDetail?.commentable != false) {
            "帖子禁止回复"
        } else {
            "帖子允许回复"
        }
        MENUITEM.AS_BEST.text = if (postDetail?.is_best != false) {
            "取消精华帖"
        } else {
            "设为精华贴"
        }
        MENUITEM.AS_TOP.text = if (postDetail?.is_top != false) {
            "取消置顶帖"
        } else {
            "设为置顶贴"
        }

        // The returned order is the order shown in the popup; REPORT is absent from this list.
        return mutableListOf(MENUITEM.SHARE, MENUITEM.FORBIDDEN_REPLY, MENUITEM.AS_BEST, MENUITEM.AS_TOP, MENUITEM.DELETE)
    }

    /**
     * Sets six labels, one per toggle, using the same null rule as getAdminOwnPostList.
     */
    fun getAuthorOhterPostList(postDetail: PostDetailResp?): List<MENUITEM> {
        MENUITEM.DISMISS.text = if (postDetail?.hide != false) {
            "恢复帖子"
        } else {
            "隐藏帖子"
        }
        MENUITEM.FORBIDDEN_REPLY.text = if (postDetail?.commentable != false) {
            "帖子禁止回复"
        } else {
            "帖子允许回复"
        }
        MENUITEM.AS_BEST.text = if (postDetail?.is_best != false) {
            "取消精华帖"
        } else {
            "设为精华贴"
        }
        MENUITEM.AS_TOP.text = if (postDetail?.is_top != false) {
            "取消置顶帖"
        } else {
            "设为置顶贴"
        }

        MENUITEM.SHUT_AUTHOR_UP.text = if (postDetail?.author_silenced != false) {
            "解除作者禁言"
        } else {
            "禁言作者"
        }
        MENUITEM.IN_BLACKLIST.text = if (postDetail?.author_banished != false) {
            "移出本组黑名单"
        } else {
            "加入本组黑名单"
        }

        // This list offers REPORT but not DELETE.
        return mutableListOf(MENUITEM.SHARE, MENUITEM.DISMISS, MENUITEM.FORBIDDEN_REPLY, MENUITEM.AS_BEST, MENUITEM.AS_TOP, MENUITEM.REPORT, MENUITEM.SHUT_AUTHOR_UP, MENUITEM.IN_BLACKLIST)
    }


    /**
     * Only FORBIDDEN_REPLY and AS_BEST get labels here, and AS_TOP is not offered.
     */
    fun getSubAdminOwnPostList(postDetail: PostDetailResp?): List<MENUITEM> {

        MENUITEM.FORBIDDEN_REPLY.text = if (postDetail?.commentable != false) {
            "帖子禁止回复"
        } else {
            "帖子允许回复"
        }

        MENUITEM.AS_BEST.text = if (postDetail?.is_best != false) {
            "取消精华帖"
        } else {
            "设为精华贴"
        }

        return mutableListOf(MENUITEM.SHARE, MENUITEM.FORBIDDEN_REPLY, MENUITEM.AS_BEST, MENUITEM.DELETE)
    }

    /**
     * Sets the same labels as getAuthorOhterPostList except AS_TOP, which this list omits.
     */
    fun getSubAuthorOhterPostList(postDetail: PostDetailResp?): List<MENUITEM> {
        MENUITEM.DISMISS.text = if (postDetail?.hide != false) {
            "恢复帖子"
        } else {
            "隐藏帖子"
        }
        MENUITEM.FORBIDDEN_REPLY.text = if (postDetail?.commentable != false) {
            "帖子禁止回复"
        } else {
            "帖子允许回复"
        }
        MENUITEM.AS_BEST.text = if (postDetail?.is_best != false) {
            "取消精华帖"
        } else {
            "设为精华贴"
        }


        MENUITEM.SHUT_AUTHOR_UP.text = if (postDetail?.author_silenced != false) {
            "解除作者禁言"
        } else {
            "禁言作者"
        }
        MENUITEM.IN_BLACKLIST.text = if (postDetail?.author_banished != false) {
            "移出本组黑名单"
        } else {
            "加入本组黑名单"
        }

        return mutableListOf(MENUITEM.SHARE, MENUITEM.DISMISS, MENUITEM.FORBIDDEN_REPLY, MENUITEM.AS_BEST, MENUITEM.REPORT, MENUITEM.SHUT_AUTHOR_UP, MENUITEM.IN_BLACKLIST)
    }


    /**
     * Neither item's text is set anywhere in this factory, so both keep the layout's labels.
     */
    fun getAuthorList(): List<MENUITEM> {
        return mutableListOf(MENUITEM.SHARE, MENUITEM.DELETE)
    }

    /**
     * text is a var on a singleton constant, so a value set for one post persists into every later
     * menu until it is overwritten; the popup skips a null text as well as an empty one.
     */
    enum class MENUITEM(var text: String? = "") {
        SHARE,
        DISMISS,
        FORBIDDEN_REPLY,
        AS_BEST,
        AS_TOP,
        REPORT,
        SHUT_AUTHOR_UP,
        IN_BLACKLIST,
        DELETE,
    }
}
