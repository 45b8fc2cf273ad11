/*
 * Drives one home-page button whose text reflects a timed reward for the logged-in user.
 * queryTimingReward loads a TimingRewardModel into shared state, and updateViewState turns it into
 * a countdown, a claimable-reward label or a plain make-money label. receiveTimingReward claims
 * the reward, offers a double-reward video dialog, stores the next reward and refreshes the view.
 * Clicks open the lottery page or the login flow and log an event named after the current label.
 */
package com.sybevik.jianshu.ui.home

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.appstate.ActivityStack
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.HomepageApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.homepage.ReceiveTimingRewardModel
import com.sybevik.jianshu.core.http.models.homepage.TimingRewardModel
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.h5.H5Activity2
import com.sybevik.jianshu.ui.user.newuser.WatchVideoAndTakeDoubleJsdDialog
import com.obrovan.haruki.R
import com.obrovan.jshulib.ad.RewardVideoAdVisitor
import com.obrovan.jshulib.ad.util.OnReWardCompleteListener
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.DateFormatUtil
import java.util.concurrent.TimeUnit

class MakeMoneyABTest(var fragment: BaseJianShuFragment) {

    /**
     * Read once at construction, so it is null if the fragment was not attached then, and every
     * text lookup below falls back accordingly.
     */
    private val context: FragmentActivity? = fragment.activity
    /**
     * The fragment's view must already exist when this class is constructed, or this lookup has
     * nothing to find.
     */
    private val tvMakingMoney: TextView = fragment.getViewById(R.id.tv_make_money) as TextView
    /**
     * Holds at most one running countdown; cancelTimer disposes it before any new state is drawn.
     */
    private var countDownDisposable: Disposable? = null
    /**
     * Shared state read by the countdown, reward and eligibility checks; null means no reward
     * data.
     */
    private var timingRewardModel: TimingRewardModel? = null


    init {
        //该按钮默认隐藏
        tvMakingMoney.visibility = View.GONE
        tvMakingMoney.setOnClickListener {
            if (LoginChecker.isLoggedIn()) {
                val traceEventMessage = TraceEventMessage("homepage_make_money", "")
                H5Activity2.launchWithMessage(context, ApiUrls.lottery, traceEventMessage)
            } else {
                BusinessBus.post(context, "login/callCommonLoginActivity")
            }
            onEvent("click_homepage_task")
        }
    }

    /**
     * Derives the tracking label from whatever text is shown. The two exact string matches are
     * tried first, then text containing "点" gives "shell" and text containing a colon gives
     * "time", with "未知" otherwise.
     */
    private fun onEvent(eventKey: String) {
        val name = when {
            tvMakingMoney.text.toString() == context?.getString(R.string.text_make_money) -> {
                "money"
            }
            tvMakingMoney.text.toString() == context?.getString(R.string.text_reward) -> {
                "reward"
            }
            tvMakingMoney.text.toString().contains("点") -> {
                "shell"
            }
            tvMakingMoney.text.contains(":") -> {
                "time"
            }
            else -> {
                "未知"
            }
        }
        EventTracker.newAnalysisParams(eventKey).apply { putParam("name", name) }.send()
    }

    private fun cancelTimer() {
        countDownDisposable?.dispose()
    }

    /**
     * True only when a model is loaded and it reports the reward as claimable.
     */
    private fun isCanReceiveReward(): Boolean {
        return timingRewardModel != null && timingRewardModel?.isCanReceiveReward == true
    }

    /**
     * Shows the dialog only when the top activity is an H5Activity2 that is not destroyed;
     * otherwise the claimed reward gets no dialog.
     */
    private fun showRewardDoubleDialog(receiveModel: ReceiveTimingRewardModel) {
        val currentActivity = ActivityStack.getInstance().currentActivity
        if (currentActivity is H5Activity2 && !ActivityUtils.isActivityDestroyed(currentActivity)) {
            // A missing jsb_amount is shown as "+0".
            val rewardCount = (receiveModel.jsb_amount ?: 0).toString()
            val confirmDoubleDialog = WatchVideoAndTakeDoubleJsdDialog.newInstance()
            confirmDoubleDialog.setJSDAmount("+$rewardCount")
            confirmDoubleDialog.setOnPositiveListener(View.OnClickListener {
                // The progress shown here is dismissed on either completion or error of the ad
                // request; onReward does nothing.
                currentActivity.showLargeProgress()
                RewardVideoAdVisitor().requestRewardVideoAd(currentActivity, receiveModel.reward_code, TraceEventMessage("make_money"), object : OnReWardCompleteListener {
                    override fun onReward(rewardCode: String?) {
                    }

                    override fun onComplete() {
                        currentActivity.dismissLargeProgress()
                    }

                    override fun onError(errCode: Int?, errMsg: String?) {
                        currentActivity.dismissLargeProgress()
                    }
                })
                EventTracker.newAnalysisParams("click_double_shell_time_reward").send()
            })
            confirmDoubleDialog.setOnNegativeListener(View.OnClickListener {
                // 关闭
                EventTracker.newAnalysisParams("close_time_reward").send()
            })
            confirmDoubleDialog.show(currentActivity)
        }
    }

    /**
     * For remainingTime 3, intervalRange emits 0, 1, 2 one second apart, starting at once. The
     * label gets 3000, 2000 and 1000 in turn, and completion then switches to the reward state. A
     * zero or missing time switches immediately.
     */
    private fun startRewardCountDownTimer() {
        val remainingTime = timingRewardModel?.remainingTime ?: 0L
        if (remainingTime > 0) {
            countDownDisposable = Observable.intervalRange(0, remainingTime, 0, 1, TimeUnit.SECONDS)
                    .compose(RxSchedulers.applySchedulers())
                    .doOnNext { it ->
                        val us = ((remainingTime - it) * 1000).toInt()
                        val str = DateFormatUtil.formatCountDown(us)
                        tvMakingMoney.text = str
                    }
                    .doOnComplete { switchRewardState() }
                    .compose(fragment.bindUntilDestroy())
                    .subscribe()
        } else {
            switchRewardState()
        }
    }

    private fun switchCountDownState() {
        startRewardCountDownTimer()
    }

    /**
     * Logged-in users see the make-money text and logged-out users the reward text; with no
     * context the text is empty.
     */
    private fun switchMakeMoneyState() {
        if (LoginChecker.isLoggedIn()) {
            tvMakingMoney.text = context?.getString(R.string.text_make_money) ?: ""
        } else {
            tvMakingMoney.text = context?.getString(R.string.text_reward) ?: ""
        }
    }

    /**
     * A positive jsb_amount is shown through the formatted string; zero or no model falls back to
     * the make-money label.
     */
    private fun switchRewardState() {
        val amount = timingRewardModel?.jsb_amount ?: 0
        if (amount > 0) {
            tvMakingMoney.text = context?.getString(R.string.reward_diamond_card, amount)
        } else {
            switchMakeMoneyState()
        }
    }

    /**
     * Logged-out users get no request; any timer is stopped and the static label shown. Only
     * success is handled here, so a failed request leaves the current state untouched.
     */
    fun queryTimingReward() {
        if (LoginChecker.isLoggedIn()) {
            HttpClientManager.getDefaultRetrofit().create(HomepageApiService::class.java)
                    .queryTimingReward()
                    .compose(fragment.bindUntilDestroy())
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<TimingRewardModel>() {
                        override fun onSuccess(model: TimingRewardModel?) {
                            timingRewardModel = model
                            updateViewState()
                        }
                    })
        } else {
            cancelTimer()
            switchMakeMoneyState()
        }
    }

    fun receiveTimingReward() {
        // Both a claimable model and a login are required, so repeated calls while not claimable
        // send nothing.
        if (isCanReceiveReward() && LoginChecker.isLoggedIn()) {
            HttpClientManager.getDefaultRetrofit().create(HomepageApiService::class.java)
                    .receiveTimingReward()
                    .compose(fragment.bindUntilDestroy())
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<ReceiveTimingRewardModel>() {
                        override fun onSuccess(model: ReceiveTimingRewardModel?) {
                            model?.let {
                                showRewardDoubleDialog(it)
                            }
                            // A null response or missing next_reward clears the model.
                            // updateViewState then runs a zero-length countdown, finds no amount
                            // and shows the make-money label.
                            timingRewardModel = model?.next_reward
                            updateViewState()
                            EventTracker.newAnalysisParams("display_time_reward").send()
                        }
                    })
        }
    }

    /**
     * The timer is cancelled first so an old countdown cannot overwrite the new label. Claimable
     * rewards show the amount; otherwise the countdown restarts from the model's remaining time.
     */
    fun updateViewState() {
        cancelTimer()
        if (LoginChecker.isLoggedIn()) {
            if (isCanReceiveReward()) switchRewardState()
            else switchCountDownState()
        } else {
            switchMakeMoneyState()
        }
    }
}
