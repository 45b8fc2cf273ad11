/*
 * Article version of the like/dislike dialog, built on `BaseLikeInteractionDialog`. It sends
 * vote-up or vote-down requests for the article held in `mData` and reports the chosen like type
 * to analytics. After a successful vote it updates that article's local counts and notifies the
 * success listener.
 */
package com.obrovan.jshulib.widget.like.dialog

import android.text.TextUtils

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.models.LikeArticleRB
import com.sybevik.jianshu.core.http.models.article.ArticleDetailInfoModel
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.wireless.tracker.EventTracker

import io.reactivex.Observable

class ArticleLikeInteractionDialog : BaseLikeInteractionDialog<ArticleDetailModel>() {

    override fun getDisLikeRequestInterface(costEnergyPoint: Int): Observable<LikeArticleRB>? {
        // The article id goes as a string, and `costEnergyPoint` is passed through unchanged.
        return HttpClientManager.getApiService().voteDownNote(mData?.id.toString(), costEnergyPoint)
    }

    override fun getLikeRequestInterface(costEnergyPoint: Int): Observable<LikeArticleRB>? {
        return HttpClientManager.getApiService().voteUpNote(mData?.id.toString(), costEnergyPoint)
    }

    override fun sendAnalysisProxyEvent() {
        val params: Array<String?>
        // 1001 selects the like event name and parameter key, and 1002 the dislike ones. Any other
        // value sends empty strings for both.
        when (mLikeViewType) {
            1001 -> params = arrayOf("like_note_more", "like_type")
            1002 -> params = arrayOf("dislike_note_more", "dislike_type")
            else -> params = arrayOf("", "")
        }
        val eventName = params[0]
        val type = params[1]
        val builder = EventTracker.createAnalysisParams()
        builder.eventName(eventName)
        builder.origin("底栏")
        // The note type is reported only when the article is already liked, otherwise an empty
        // string.
        builder.noteType(if (mData?.isLiked == true) mData?.noteType else "")
        var tmpFrom = mReadFromLabel
        // A missing or empty label is reported as "其他"
        tmpFrom = if (tmpFrom == null) "其他" else {
            (if (!TextUtils.isEmpty(tmpFrom)) tmpFrom else null)
                ?: "其他"
        }
        builder.from(tmpFrom)
        // The selected like type is stored under the key chosen above, for example "like_type"
        // when the view type is 1001.
        builder.putParam(type, mCurrentSelectedLikeType)
        builder.send()
    }

    override fun updateData(likeModel: LikeArticleRB?) {
        // Without an article nothing is updated and the listener is not called.
        val articleInfo: ArticleDetailModel = mData ?: return
        // The not-yet-liked or not-yet-downvoted check keeps repeated successes from counting
        // twice, and the listener fires only when a count changes.
        if (mLikeViewType == 1001 && !articleInfo.isLiked) {
            articleInfo.likesCount += 1
            articleInfo.setIsLiked(true)
            mRequestVoteUpOrDownSuccessListener.invoke(articleInfo, likeModel, true)
        } else if (mLikeViewType == 1002 && !articleInfo.isDownvoted) {
            articleInfo.downvotes_count += 1
            articleInfo.setIsdownvoted(true)
            mRequestVoteUpOrDownSuccessListener.invoke(articleInfo, likeModel, true)
        }
    }
}
