/*
 * Keeps exactly one of two cover-type pick views marked selected and reports each change of
 * selected type to mOnTypeSelectedListener. Tapping a pick view maps its id to a type and goes
 * through updateViewType, which clears the previous selection, marks the new one and records it.
 * The single type is selected during construction, before any listener can be assigned, so that
 * first selection reaches only the default no-op listener.
 */
package com.obrovan.wireless.editor.flowcover.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.sybevik.jianshu.jseditor.R

class FlowCoverPickRootView @JvmOverloads constructor(
        private val mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {
    private var mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * -1 means nothing is selected yet; otherwise it holds one of the CONST_MULTI_VIEW_TYPE
     * values.
     */
    var mCurrentPickView = -1
    var mLastSelectedView: FlowCoverPickView? = null
    var mOnTypeSelectedListener: (Int) -> Unit = {}

    init {
        mInfalter.inflate(R.layout.view_flow_cover_pick_root, this, true)
        updateViewType(CONST_MULTI_VIEW_TYPE_SINGLE)

        listOf<FlowCoverPickView>(
                findViewById<FlowCoverPickView>(R.id.pick_view_single),
                findViewById<FlowCoverPickView>(R.id.pick_view_third)
        ).map {
            // map is used only to attach the handler to each view; its result is discarded.
            it.onCoverPickViewSelectedListener = {
                when (it.id) {
                    R.id.pick_view_single -> CONST_MULTI_VIEW_TYPE_SINGLE
                    R.id.pick_view_third -> CONST_MULTI_VIEW_TYPE_THREE
                    else -> null
                }?.let {
                    updateViewType(it)
                }
            }
        }
    }

    fun updateViewType(viewType: Int) {
        // Re-selecting the current type returns early, so the listener fires only on an actual
        // change.
        if (mCurrentPickView == viewType) return
        when (viewType) {
            CONST_MULTI_VIEW_TYPE_SINGLE -> findViewById<FlowCoverPickView>(R.id.pick_view_single)
            CONST_MULTI_VIEW_TYPE_THREE -> findViewById<FlowCoverPickView>(R.id.pick_view_third)
            else -> null
        }?.let {
            mLastSelectedView?.setViewSelected(false)
            it.setViewSelected(true)
            mLastSelectedView = it
            mCurrentPickView = viewType
            // The listener runs after the state is updated, so reading mCurrentPickView inside it
            // sees the new type.
            mOnTypeSelectedListener.invoke(viewType)
        }
    }

    companion object {
        const val CONST_MULTI_VIEW_TYPE_SINGLE = 1001
        const val CONST_MULTI_VIEW_TYPE_THREE = 1002
    }
}
