/*
 * Declares the presenter and view roles for an article item in a friends feed: the presenter
 * likes, comments on and shares an article, and the view is told when a like succeeds.
 */
package com.obrovan.jshulib.flow.ui.presenter

import android.content.Context
import com.sybevik.jianshu.core.http.models.LikeArticleRB
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import jianshu.foundation.callback.ResultCallback

class FriendCircleItemViewContract {

    interface P {

        fun loveArticle(model: ArticleDetailModel, callback: ResultCallback<LikeArticleRB>?)

        fun commentArticle(context: Context, noteData: ArticleDetailModel)

        fun displaySharePopWindow(noteData: ArticleDetailModel)

    }

    interface V {

        fun loveArticleSucceed()
    }

}
