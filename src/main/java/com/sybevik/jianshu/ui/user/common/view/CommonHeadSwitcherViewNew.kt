/*
 * A header that shows either a pair of left and right text switches or a container for a view the
 * caller supplies. The init block wires both switches. A click records the chosen side in
 * mCurrentSwitcherType, marks that side selected, clears the other and passes the clicked label's
 * text to onHeaderSwitcherClickListener. setRightMenuList sets both labels and selects the left
 * one, and onFinishInflate picks the visible area from the stored view type.
 */
package com.sybevik.jianshu.ui.user.common.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.jsuser.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.item_common_head_switcher_new.view.*

class CommonHeadSwitcherViewNew @JvmOverloads constructor(private val mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attributes, defStyleAttr) {
    private var mInfalter: LayoutInflater = LayoutInflater.from(mContext)
    private var mViewType: Int = CONST_SPINNER_TYPE
    private var mCurrentSwitcherType = SWITCHER_TYPE_LEFT

    companion object {
        const val CONST_SPINNER_TYPE = 1001
        const val CONST_LAYOUT_TYPE = 1002
        const val SWITCHER_TYPE_LEFT = 2001
        const val SWITCHER_TYPE_RIGHT = 2002
    }

    init {
        mInfalter.inflate(R.layout.item_common_head_switcher_new, this, true)
        // One listener serves both switches. Inside it, `it` is the clicked view, its id decides
        // the side, and any other id counts as left.
        arrayOf(tv_switch_left, tv_switch_right).forEach {
            it.setOnClickListener {
                mCurrentSwitcherType = when(it.id){
                    R.id.tv_switch_left -> SWITCHER_TYPE_LEFT
                    R.id.tv_switch_right -> SWITCHER_TYPE_RIGHT
                    else -> SWITCHER_TYPE_LEFT
                }

                // The clicked view is selected and the other cleared, so clicking the side that is
                // already selected keeps it selected but still fires the callback.
                it.isSelected = true
                when(mCurrentSwitcherType){
                    SWITCHER_TYPE_LEFT -> tv_switch_right.isSelected = false
                    SWITCHER_TYPE_RIGHT -> tv_switch_left.isSelected = false
                }
                // The callback receives the label text set in setRightMenuList, not one of the
                // SWITCHER_TYPE constants.
                onHeaderSwitcherClickListener((it as TextView).text.toString())
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        switchViewType(mViewType)
    }

    fun setLayoutView(view: View?) {
        if (layout_root.childCount > 0) {
            layout_root.removeAllViews()
        }
        layout_root.addView(view)
    }

    fun setLeftTitleText(title: String?) {
        title.takeIf {
            !TextUtils.isEmpty(it)
        }?.apply {
            left_title.visibility = View.VISIBLE
            left_title.text = this
        }
    }

    fun setLeftTitleVisible(isShow : Boolean) {
        left_title?.visibility = if (isShow == true) View.VISIBLE else View.GONE
    }

    var onHeaderSwitcherClickListener: (String) -> Unit = {}

    // Only the left switch is marked selected here, and no callback fires, so listeners hear of a
    // choice only through clicks.
    fun setRightMenuList(titlePair: Pair<String,String>) {
        //初始话切换

        tv_switch_left.text=titlePair.first
        tv_switch_left.isSelected = true
        tv_switch_right.text=titlePair.second
    }

    // Hides both areas, then shows the switch row or the container for the two known types; any
    // other value leaves both hidden.
    fun switchViewType(mViewType: Int) {
        rl_switch_root.visibility = View.GONE
        layout_root.visibility = View.GONE
        when (mViewType) {
            CONST_SPINNER_TYPE -> {
                rl_switch_root.visibility = View.VISIBLE
            }
            CONST_LAYOUT_TYPE -> {
                layout_root.visibility = View.VISIBLE
            }
        }
    }
}
