/*
 * Click handler that routes navigation to a user's center page through BusinessBus, for the UserRB
 * given at construction.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.UserRB

import jianshu.foundation.bus.BusinessBus

/**
 * Opens the user center for thisApply's id, forwarding layout.mFromType with the request through
 * BusinessBus.
 */
internal class AuthorClickListener(
    private val thisApply: UserRB,
    private val thisApplyInlined: ArticleComment,
    private val layout: CommentItemLayout,
    private val updateAuthorTag: AuthorTagUpdater,
    private val commentInfo: ArticleComment,
    private val theme: Resources.Theme,
    private val typedValue: TypedValue
) : View.OnClickListener {
    /**
     * The clicked view is ignored, and the target comes only from thisApply, so each user needs
     * its own listener instance.
     */
    override fun onClick(view: View) {
        // mFromType is read from the layout at click time, so a value set on the layout after
        // construction is the one sent.
        BusinessBus.post(
            layout.mContext,
            "mainApps/toUserCenter", thisApply.id,
            layout.mFromType
        )
    }

}
