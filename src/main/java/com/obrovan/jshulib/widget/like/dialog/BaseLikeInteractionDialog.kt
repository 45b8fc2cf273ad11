/*
 * Shows a full-screen, transparent picker for liking or disliking an item, where each level costs
 * energy points. The caller configures it through chained setters before showing it.
 * onActivityCreated then passes those values to a LikeEnergyInteractionView once. Picking a level
 * sends a request built by the subclass; on success it shows a cost dialog, calls updateData and
 * sendAnalysisProxyEvent, then dismisses. The companion's filterTouchEvent lets the host activity
 * forward its own touch stream to an open dialog.
 */
package com.obrovan.jshulib.widget.like.dialog

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.EnergyPointModel
import com.sybevik.jianshu.core.http.models.LikeArticleRB
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.like.commonwidget.LikeEnergyCostDialog
import com.obrovan.jshulib.widget.like.commonwidget.LikeEnergyInteractionView
import com.obrovan.jshulib.widget.like.commonwidget.LikeEnergyRecoverInfoDialog
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.Observable
import java.math.BigDecimal
import jianshu.foundation.util.DateFormatUtil

/**
 * T is the caller's item type, stored in mData where subclasses can read it.
 */
abstract class BaseLikeInteractionDialog<T> : BaseDialogFragment() {

    var mData: T? = null
    /**
     * Supplies recovery_time and current_point; when null, progress is 0 and the recovery
     * countdown is 0.
     */
    private var mLikeData: EnergyPointModel? = null

    /**
     * 1001 sends the like request, 1002 the dislike request, and any other value sends none.
     */
    var mLikeViewType = 1001
    /**
     * The default of 100 lasts only until setEnergyPointData, which overwrites it with
     * current_point or 0.
     */
    var mProgress = 100
    var mArrowCoordinateX: Int = DeviceUiUtils.dpToPx(80f)
    /**
     * Both pairs go unchanged to setDialogCoordinate in initOparetor.
     */
    var mDialogCoordinateX = 2002 to DeviceUiUtils.dpToPx(80f)
    var mDialogCoordinateY = 2003 to DeviceUiUtils.dpToPx(80f)
    var mReadFromLabel: String? = ""

    var mActivity: Context? = null

    var mCurrentSelectedLikeType = ""
    /**
     * Indexes 0, 1 and 2 hold the costs of the small, medium and big levels, so any array set here
     * must have at least three entries. A non-null energyCostRule from the server replaces it.
     */
    var mEnergyCostRule = intArrayOf(1, 2, 5)

    companion object {
        const val CONST_LIKE_TYPE_ENERGY = 0
        const val CONST_LIKE_TYPE_SMALL = 1
        const val CONST_LIKE_TYPE_MEDIUM = 2
        const val CONST_LIKE_TYPE_BIG = 3

        /**
         * 过滤触摸事件
         *
         * @param event 触摸事件
         * @return 互动弹窗是否显示在最上层
         */
        fun filterTouchEvent(event: MotionEvent, activity: FragmentActivity?, interactionDialog: BaseLikeInteractionDialog<*>?, downEventChangeListener: (Pair<Float, Float>) -> Unit, lastDownLocation: Pair<Float, Float>) : Boolean{
            // The caller must keep the position reported on ACTION_DOWN and pass it back as
            // lastDownLocation for later events.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downEventChangeListener(event.rawX to event.rawY)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // 手指移动距离过小时不转发事件
                    val dialog = interactionDialog?.takeUnless {
                        // Release events that land within 20 px of the down point on both axes are
                        // dropped. Example: down at (100,100), up at (115,90) gives dx 15 and dy
                        // -10, so nothing is forwarded; up at (125,100) gives dx 25, so it is
                        // forwarded.
                        event.rawX - lastDownLocation.first > -20 && event.rawX - lastDownLocation.first < 20 && event.rawY - lastDownLocation.second < 20 && event.rawY - lastDownLocation.second > -20
                    }

                    if (dialog != null) {
                        dialog.onTouchEvent(event)
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    interactionDialog?.onTouchEvent(event)

                    // Move events are always forwarded, whatever the distance.
                    return assertInteractionDialogVisibility(activity)
                }

                else -> null
            }

            return assertInteractionDialogVisibility(activity)
        }

        fun assertInteractionDialogVisibility(activity: FragmentActivity?): Boolean{
            // The last entry in the fragment list counts as the topmost one. A null activity or an
            // empty list gives null, and `null is` yields false.
            return (activity?.supportFragmentManager?.fragments
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { it[it.size - 1] } is BaseLikeInteractionDialog<*>)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_like_interaction
    }

    override fun initViews(rootView: View?) {

    }

    override fun onActivityCreated() {
        // It is stored as a Context but later cast to both RxAppCompatActivity and
        // FragmentActivity, so the host must be both or the casts throw.
        mActivity = activity

        setWidth(1f)
        setHeight(1f)

        setBackgroundTransparent()
        setAnim(R.style.PopupAnimationFadeInFast)

        val window = dialog?.window
        window?.run {
            // FLAG_DIM_BEHIND is set with a dim amount of 0, so the window behind is not visibly
            // darkened.
            attributes.dimAmount = 0f
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        // Runs after setters have filled the fields, because the view reads them only here.
        initOparetor()
    }

    /**
     * 设置或者取消手指选择互动的选中状态
     *
     * @param event 触摸事件
     */
    fun onTouchEvent(event: MotionEvent) {
        // view!! throws if this is called before the view exists or after it is destroyed, e.g.
        // through filterTouchEvent holding a stale dialog.
        val interactionView = view!!.findViewById<LikeEnergyInteractionView?>(R.id.dialog_interaction_view)
        interactionView?.run {
            onTouchEvent(event)
        }
    }

    fun setArrowLocationX(coordinateX: Int): BaseLikeInteractionDialog<T> {
        mArrowCoordinateX = coordinateX

        return this
    }

    fun setDialogCoordinateX(coordinateX: Pair<Int, Int>): BaseLikeInteractionDialog<T> {
        mDialogCoordinateX = coordinateX

        return this
    }

    fun setDialogCoordinateY(coordinateY: Pair<Int, Int>): BaseLikeInteractionDialog<T> {
        mDialogCoordinateY = coordinateY

        return this
    }

    fun setDialogType(type: Int): BaseLikeInteractionDialog<T> {
        mLikeViewType = type

        return this
    }

    fun setEnergyPointData(data: EnergyPointModel?): BaseLikeInteractionDialog<T> {
        mLikeData = data
        // Null data resets progress to 0, but it leaves mEnergyCostRule at its previous value.
        mProgress = data?.current_point ?: 0
        mLikeData?.run {
            this.energyCostRule?.let {
                mEnergyCostRule = it
            }
        }

        return this
    }

    fun setFromLabel(readFromLabel: String): BaseLikeInteractionDialog<T> {
        mReadFromLabel = readFromLabel

        return this
    }

    fun setOnSelectedRequestListener(listener: (data: T?, model: LikeArticleRB?, selectStatus: Boolean) -> Unit): BaseLikeInteractionDialog<T> {
        mRequestVoteUpOrDownSuccessListener = listener

        return this
    }

    fun setOperatorData(data: T): BaseLikeInteractionDialog<T> {
        mData = data

        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun initOparetor(): BaseLikeInteractionDialog<T> {
        val interactionView = view!!.findViewById<LikeEnergyInteractionView?>(R.id.dialog_interaction_view)
        interactionView?.run {
            initTheme()
            setMInteractionBgClickListener {
                dismiss()
            }
            setArrowCoordinateX(mArrowCoordinateX)
            setDialogCoordinate(mDialogCoordinateX, mDialogCoordinateY)
            setViewType(mLikeViewType)
            setProgress(mProgress)
            setEnergyCostRule(mEnergyCostRule)
            // recovery_time is in epoch seconds, so this passes the seconds still to wait. For
            // example, recovery_time = now + 3600 gives 3600; null gives now - now = 0.
            setRecoverTime(DateFormatUtil.formatDuration((mLikeData?.recovery_time
                    ?: (System.currentTimeMillis() / 1000)) - System.currentTimeMillis() / 1000))

            setMSelectedIndexListener { index, selectStatus ->
                if (selectStatus) {
                    when(index){
                        CONST_LIKE_TYPE_SMALL -> {
                            showEnergyCostDialog(mEnergyCostRule[0])
                            // The label depends on the view's current type being 1001, not on
                            // mLikeViewType.
                            mCurrentSelectedLikeType = if(getMCurrentViewType() == 1001) "\u5c0f\u8d5e" else "\u5c0f\u8e29"
                        }

                        CONST_LIKE_TYPE_MEDIUM -> {
                            showEnergyCostDialog(mEnergyCostRule[1])
                            mCurrentSelectedLikeType = if(getMCurrentViewType() == 1001) "\u5927\u8d5e" else "\u5927\u8e29"
                        }

                        CONST_LIKE_TYPE_BIG -> {
                            showEnergyCostDialog(mEnergyCostRule[2])
                            mCurrentSelectedLikeType = if(getMCurrentViewType() == 1001) "\u6012\u8d5e" else "\u6012\u8e29"
                        }

                        CONST_LIKE_TYPE_ENERGY -> {
                            showEnergyIntroductionDialog()
                        }
                    }
                }

                // Dismisses on every callback. A request already started keeps running because it
                // is bound to the activity's lifecycle, not this dialog's.
                dismiss()
            }
        }

        return this
    }

    /**
     * 显示扣除能量值的弹窗
     */
    private fun showEnergyCostDialog(costEnergyPoint: Int) {
        // Any type other than 1001 or 1002 yields null, and the safe-call chain then does nothing
        // at all.
        val likeRequestObservable: Observable<LikeArticleRB>? = when(mLikeViewType){
                                                            1001 -> {
                                                                getLikeRequestInterface(costEnergyPoint)
                                                            }

                                                            1002 -> {
                                                                getDisLikeRequestInterface(costEnergyPoint)
                                                            }

                                                            else -> null
                                                        }
        likeRequestObservable
            ?.compose(HttpClientManager.wrapResponse())
            ?.compose((mActivity as RxAppCompatActivity).bindUntilDestroy())
            ?.subscribe(object : BaseResponseObserver<LikeArticleRB?>(){
                override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                    super.onError(errorCode, errorMsg, errorList)

                    // A failed request only closes this dialog; no cost dialog appears and
                    // updateData is not called.
                    this@BaseLikeInteractionDialog.dismiss()
                }

                override fun onSuccess(likeModel: LikeArticleRB?) {
                    // Order on success: show the cost dialog, let the subclass update its entity,
                    // report the event, then dismiss.
                    LikeEnergyCostDialog()
                        .setDialogType(mLikeViewType)
                        .setRemainingPoint(likeModel?.remaining_energy_point ?: 0)
                        .setCostPoint(costEnergyPoint)
                        .setHeatDegree(BigDecimal(likeModel?.heat_value ?: "0"))
                        .show(mActivity as FragmentActivity)

                    updateData(likeModel)

                    // 点赞上报
                    sendAnalysisProxyEvent()

                    this@BaseLikeInteractionDialog.dismiss()
                }
            })
    }

    /**
     * 显示能量点的介绍弹窗
     */
    private fun showEnergyIntroductionDialog() {
        LikeEnergyRecoverInfoDialog()
            .setRecoverTime(mLikeData?.recovery_time ?: (System.currentTimeMillis() / 1000))
            .setEnergyPoint((mLikeData?.current_point ?: 0))
            .show(mActivity as FragmentActivity)

        EventTracker.trackEvent("click_hit_point")

        dismiss()
    }

    /**
     * 对点赞或踩操作的相关实体赋值
     */
    abstract fun updateData(likeModel: LikeArticleRB?)

    /**
     * 获取点赞数据请求接口
     */
    abstract fun getLikeRequestInterface(costEnergyPoint: Int): Observable<LikeArticleRB>?

    /**
     * 获取踩数据请求接口
     */
    abstract fun getDisLikeRequestInterface(costEnergyPoint: Int): Observable<LikeArticleRB>?

    abstract fun sendAnalysisProxyEvent()

    /**
     * Defaults to a no-op so it never needs a null check; setOnSelectedRequestListener replaces
     * it.
     */
    protected var mRequestVoteUpOrDownSuccessListener: (newArticleData: T?, model: LikeArticleRB?, selectStatus: Boolean) -> Unit = { _: T?, _: LikeArticleRB?, _: Boolean -> }
}
