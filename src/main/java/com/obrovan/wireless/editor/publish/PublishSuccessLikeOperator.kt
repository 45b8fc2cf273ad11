/*
 * Drives the tiered like controls shown after a note is published: each like view sends a like or
 * cancel request whose energy cost comes from mCostRule, and a progress view shows the energy
 * left. requestEnergyPoint loads the starting energy, recovery time and cost rule from the server.
 * initOperator reads the views, context and energy fields when it runs, so they must be set before
 * it is called. The lifecycle binding and both dialogs cast mContext to BaseJianShuActivity or
 * FragmentActivity, so it must be both. isRequesting lets only one request run at a time, and
 * mCostEnergy is restored when a request fails.
 */
package com.obrovan.wireless.editor.publish

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.EnergyPointModel
import com.sybevik.jianshu.core.http.models.LikeArticleRB
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.jseditor.R
import com.obrovan.jshulib.widget.LikeAnimationView
import com.obrovan.jshulib.widget.LikeEnergyRecoverInfoDialog
import com.obrovan.jshulib.widget.like.commonwidget.LikeEnergyCostDialog
import com.obrovan.jshulib.widget.like.dialog.LikeEnergyOperator
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.Observable
import java.math.BigDecimal

class PublishSuccessLikeOperator {
    /**
     * Used until requestEnergyPoint succeeds, and again when the server sends no current_point.
     */
    var mOriginalEnergyPoint: Int = 100
    /**
     * likeNote reads indices 0 to 2 for the small, big and super tiers; a server cost rule
     * replaces this array.
     */
    var mCostRule: IntArray = intArrayOf(1, 2, 5)
    /**
     * Energy spent by the current like; it is 0 when nothing is liked or after a cancel.
     */
    var mCostEnergy: Int = 0
    var mNoteId: String? = null
    var mContext: Context? = null
    /**
     * The view whose like is active, or null when none is.
     */
    private var mLastLikeView: LikeAnimationView? = null
    var mLikeViewList: List<LikeAnimationView>? = null
    var mProgressView: LikeAnimationView? = null
    var mShareNote: ArticleDetailModel? = null
    var mEnergyModel: EnergyPointModel? = null

    /**
     * True while a like or cancel call is in flight.
     */
    var isRequesting = false

    fun initOperator() {
        // A null or empty list wires no listeners.
        mLikeViewList?.takeIf { it.isNotEmpty() }?.forEach { view ->
            view.setOnClickListener {
                likeNote(view)
            }
        }
        mProgressView?.apply {
            setProgress(mOriginalEnergyPoint)
            setOnClickListener {
                // Before any energy model loads, the recovery time falls back to the current time
                // in seconds.
                LikeEnergyRecoverInfoDialog()
                    .setRecoverTime(mEnergyModel?.recovery_time ?: (System.currentTimeMillis() / 1000))
                    .setEnergyPoint(mOriginalEnergyPoint - mCostEnergy)
                    .show(mContext as FragmentActivity)
            }
        }
    }

    fun likeNote(likeView: LikeAnimationView) {
        // An unknown view id costs the same as the big tier.
        val energyPoint = when (likeView.id) {
            R.id.like_small -> mCostRule[0]
            R.id.like_big -> mCostRule[1]
            R.id.like_super -> mCostRule[2]
            else -> mCostRule[1]
        }
        // Tapping the liked view again cancels the like, and tapping any other view sends a new
        // like. For example, after a small like, a super tap sends a like costing mCostRule[2].
        requestVoteNoteUp(likeView, energyPoint, mLastLikeView != likeView)
    }

    fun requestEnergyPoint() {
        LikeEnergyOperator.instance.requestEnergyPoint(
            mContext as? RxAppCompatActivity,
            object : DefaultHttpCallback<EnergyPointModel>() {
                override fun onSuccess(energyPointModel: EnergyPointModel?) {
                    mOriginalEnergyPoint = energyPointModel?.current_point ?: 100
                    mProgressView?.setProgress(mOriginalEnergyPoint)
                    mEnergyModel = energyPointModel
                    energyPointModel?.energyCostRule?.let {
                        mCostRule = it
                    }
                }
            }
        )
    }

    fun requestVoteNoteUp(likeView: LikeAnimationView, energyPoint: Int, isLikeRequest: Boolean) {

        fun updateLikeViewStatus() {
            // On a cancel, this reverses the old view's animation and clears it. Otherwise it
            // plays the new view's animation and reverses the previous one.
            mLastLikeView = if (mLastLikeView == likeView) {
                mLastLikeView?.excuteChildAnimation(1002)
                null
            } else {
                likeView.excuteChildAnimation(1001)
                mLastLikeView?.excuteChildAnimation(1002)
                likeView
            }
        }

        fun updateProgressViewStatus() {
            // With 100 energy, a super like costing 5 shows 95, and a cancel shows 100 again.
            mProgressView?.setProgress(if (isLikeRequest) mOriginalEnergyPoint - mCostEnergy else mOriginalEnergyPoint)
        }

        fun showEnergyCostDialog(rb: LikeArticleRB?) {
            LikeEnergyCostDialog()
                .setDialogType(1001)
                .setRemainingPoint(rb?.remaining_energy_point ?: 0)
                .setCostPoint(energyPoint)
                .setHaveFTN(rb?.with_jsd ?: true)
                .setHeatDegree(BigDecimal(rb?.heat_value ?: "0"))
                .show(mContext as FragmentActivity)
        }

        // Taps during a request are dropped, not queued.
        if (isRequesting) {
            return
        }
        // Kept so onError can undo the cost set below.
        val previousCostEnergy = mCostEnergy
        var observable: Observable<LikeArticleRB>
        if (isLikeRequest) {
            // The cost is recorded before the response arrives, which is why a failure must roll
            // it back.
            mCostEnergy = energyPoint
            observable = HttpClientManager.getApiService().likeNote(mNoteId, energyPoint)
        } else {
            mCostEnergy = 0
            observable = HttpClientManager.getApiService().cancelLikeNote(mNoteId)
        }
        isRequesting = true
        observable.compose(HttpClientManager.wrapResponse())
            .compose((mContext as BaseJianShuActivity).bindUntilDestroy())
            .subscribe(object : BaseResponseObserver<LikeArticleRB>() {

                override fun onError(
                    errorCode: Int,
                    errorMsg: String?,
                    errorList: MutableList<com.sybevik.jianshu.core.http.error.Error>?
                ) {
                    super.onError(errorCode, errorMsg, errorList)
                    mCostEnergy = previousCostEnergy
                    isRequesting = false
                }

                override fun onSuccess(likeArticle: LikeArticleRB?) {
                    // The flag is cleared first, so a new tap is accepted while the views update.
                    isRequesting = false
                    updateLikeViewStatus()
                    updateProgressViewStatus()
                    // The cost dialog and the tracking event follow likes only, never cancels.
                    if (isLikeRequest) {
                        showEnergyCostDialog(likeArticle)
                        EventTracker.createAnalysisParams().apply {
                            eventName("like_note")
                            origin("文章第一次发布")
                            noteType(mShareNote?.noteType)
                            from("release")
                            send()
                        }
                    }
                }
            })
    }
}
