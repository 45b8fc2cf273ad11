/*
 * Shows a full-screen popup that lists payment types in a two-column grid, keeps one of them
 * selected, and on submit opens a CommonPayingPopupWindow for that choice before dismissing
 * itself. The caller must call setPayTypeUIModel before the popup is used, so the adapter has
 * items and the chosen and original models are set. Callbacks assigned by the caller run from the
 * close and member buttons and are passed on to the paying window. Each button action ends with
 * dismiss().
 */
package com.sybevik.jianshu.jspay.widget

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.CommonPayTypeModel
import com.sybevik.jianshu.core.http.models.CommonPayTypeUIModel
import com.sybevik.jianshu.core.http.models.CommonPayingModel
import com.sybevik.jianshu.jspay.R
import com.sybevik.jianshu.jspay.adapter.CommonPayTypeAdapter
import com.sybevik.jianshu.jspay.tools.CommonPayRelatedModelFactory
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.util.SettingsUtil

/**
 * mActivity must be a BaseJianShuActivity, because submit casts it to one.
 */
class CommonPayTypeChosenPopupWindow(var mActivity: Activity) : PopupWindow() {

    var mAdapter: CommonPayTypeAdapter? = null
    /**
     * Passed to the factory on submit. setPayTypeUIModel sets it to the first item, and each item
     * click replaces it.
     */
    var mCurrentPayTypeModel: CommonPayTypeModel? = null

    /**
     * Index whose selected flag is cleared on the next click.
     */
    var mLastChosenPaySelectionTypePosition: Int = 0

    /**
     * Taken from the UI model's originalModel and passed unchanged to buildPayingModel.
     */
    private var mPayTypeModels: Any? = null

    var mToMemberClickListener: () -> Unit = {}

    /**
     * The submit handler reads this field when it builds the paying window, so the value must be
     * assigned before the user taps submit.
     */
    var mProcessPayTypeOrderListener: (payMethod: SettingsUtil.PAY_METHOD, payingModel: CommonPayingModel) -> Unit = { _: SettingsUtil.PAY_METHOD, _: CommonPayingModel -> }
    var mPayTypeWindowOnCancleClickListener: () -> Unit = {}

    /**
     * The content view must be set before initViews, which finds every child view through
     * contentView.
     */
    init {
        setContentView(LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_common_pay_choose_type, null))
        applyWindowSettings()
        initViews()
    }

    private fun applyWindowSettings() {
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.PopupAnimationFadeInFast
    }

    private fun initViews() {
        contentView?.apply {
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                mPayTypeWindowOnCancleClickListener.invoke()
                dismiss()
            }

            findViewById<TextView>(R.id.tv_to_member).setOnClickListener {
                mToMemberClickListener.invoke()
                dismiss()
                EventTracker.trackEvent("click_note_time_release_vip")
            }

            val gridLayoutManager = GridLayoutManager(mActivity, CONST_SPAN_COUNT)
            findViewById<RecyclerView>(R.id.rl_pay_methods).apply {
                layoutManager = gridLayoutManager
                mAdapter = CommonPayTypeAdapter(mActivity).apply {
                    // Example: with position 0 selected, clicking item 1 clears item 0, marks item
                    // 1, records 1 and redraws. Clicking the selected item clears it and then sets
                    // it again, so it stays selected.
                    mPayTypeViewClickListener = {
                        getItem(mLastChosenPaySelectionTypePosition).isSlected = false
                        getItem(it).run {
                            isSlected = true
                            mCurrentPayTypeModel = this
                        }
                        mLastChosenPaySelectionTypePosition = it
                        notifyDataSetChanged()
                    }
                }
                adapter = mAdapter
            }

            findViewById<TextView>(R.id.tv_pay_submit).setOnClickListener {
                // Builds a new paying window on every submit.
                val commonPayingPopupWindow= CommonPayingPopupWindow(mActivity as BaseJianShuActivity).apply {
                    mProcessPayingOrderListener = mProcessPayTypeOrderListener
                    mOPayingWindowOnCancleClickListener = mPayTypeWindowOnCancleClickListener
                    // If the factory returns null, the window is still shown but without
                    // updateViewStatus.
                    CommonPayRelatedModelFactory.buildPayingModel(mCurrentPayTypeModel, mPayTypeModels)?.let { payingModel ->
                        updateViewStatus(payingModel)
                    }
                    // Anchors to the first child of the activity's content frame. If there is
                    // none, nothing is shown, yet this popup is still dismissed.
                    this.mActivity.findViewById<View>(android.R.id.content)?.apply {
                        (this as? ViewGroup)?.getChildAt(0)?.let { view ->
                            showWindow(view)
                        }
                    }
                }
                dismiss()
            }
        }
    }

    fun setPayTypeUIModel(model: CommonPayTypeUIModel) {
        mPayTypeModels = model.originalModel
        contentView.run {
            findViewById<TextView>(R.id.tv_card_name).text = model.windowTitle
            mAdapter?.run {
                // A null list leaves the existing items and the current choice unchanged.
                if (model.payTypeModels == null) null
                else {
                    setItems(model.payTypeModels, CONST_SPAN_COUNT)
                    // Makes the first item the default choice without setting its selected flag.
                    mCurrentPayTypeModel = this.getItem(0)
                }
            }
        }
    }

    fun showWindow(view: View) {
        // Gravity.BOTTOM with zero offsets places the full-size window against the bottom of the
        // anchor's window.
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    companion object {
        const val CONST_SPAN_COUNT = 2
    }
}
