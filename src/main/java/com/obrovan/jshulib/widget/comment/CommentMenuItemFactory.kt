/*
 * Picks the context-menu entries for a comment from the viewer's role. Guests get share, copy and,
 * for some item types, view detail. Logged-in users get the member menu, and managers of the
 * post's group get the manager menu. The local lambdas run only when the chosen branch calls them.
 */
package com.obrovan.jshulib.widget.comment

import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R

object CommentMenuItemFactory {

    fun getMenuList(commentInfo: ArticleComment): List<MENUITEM> {
        val isOwnComment = {
            commentInfo.isOwnComment(UserSessionManager.getInstance().currentUserId)
        }

        val belongToOwn = {
            commentInfo.belongToOwn()
        }
        // Only itemType 1001 adds VIEW_DETAIL. Every other value leaves it out of all three menus.
        val canToDetail = {
            when (commentInfo.itemType) {
                1001 -> true
                else -> false
            }
        }

        val getGuestMenu = {
            val menu = ArrayList<MENUITEM>()
            menu.add(MENUITEM.SHARE_AS_PIC)
            menu.add(MENUITEM.COPY)
            if (canToDetail()) {
                menu.add(MENUITEM.VIEW_DETAIL)
            }
            menu
        }

        val getMemberMenu = {
            val menu = ArrayList<MENUITEM>()
            menu.add(MENUITEM.SHARE_AS_PIC)
            menu.add(MENUITEM.REPLY)
            menu.add(MENUITEM.COPY)
            val like = MENUITEM.LIKE
            like.text = if (commentInfo.is_liked) "取消赞" else "赞"
            menu.add(like)
            menu.add(MENUITEM.REPORT)
            if (canToDetail()) {
                menu.add(MENUITEM.VIEW_DETAIL)
            }
            if (isOwnComment() || belongToOwn()) {
                menu.add(MENUITEM.DELETE)
            }
            menu
        }

        val getManagerMenu = {
            val list = ArrayList<MENUITEM>()
            list.add(MENUITEM.SHARE_AS_PIC)
            list.add(MENUITEM.REPLY)
            list.add(MENUITEM.COPY)
            MENUITEM.LIKE.text = if (commentInfo.is_liked) "取消赞" else "赞"
            list.add(MENUITEM.LIKE)
            list.add(MENUITEM.REPORT)
            list.add(MENUITEM.DELETE)
            list.add(MENUITEM.SILENCE)
            if (canToDetail()) {
                list.add(MENUITEM.VIEW_DETAIL)
            }
            list
        }

        return if (LoginChecker.isLoggedIn()) {
            // A missing post or group gives false here, so such a logged-in viewer gets the member
            // menu.
            if (commentInfo.post?.group?.isManager() ?: false) {
                getManagerMenu()
            } else {
                getMemberMenu()
            }
        } else {
            getGuestMenu()
        }
    }

    /**
     * text is a var so that LIKE's label can be switched at run time.
     */
    enum class MENUITEM(var text: String? = "", var id: Int = -1) {
        SHARE_AS_PIC("生成图片分享", R.id.share_as_picture),
        REPLY("回复", R.id.reply),
        COPY("复制", R.id.copy),
        LIKE("赞", R.id.like),
        VIEW_DETAIL("查看详情", R.id.view_detail),
        REPORT("举报", R.id.report),
        DELETE("删除", R.id.delete),
        SILENCE("禁言作者", R.id.silence)
    }
}
