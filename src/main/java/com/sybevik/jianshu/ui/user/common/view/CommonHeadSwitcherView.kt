/*
 * A header row that inflates its own layout and shows either a spinner area or a container for a
 * view the caller supplies, never both. onFinishInflate applies the stored view type, which starts
 * as the spinner type, and switchViewType can change it later. setRightMenuList fills the spinner
 * and sends each selection to onHeaderSwitcherClickListener as a position.
 */
package com.sybevik.jianshu.ui.user.common.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import com.sybevik.jianshu.jsuser.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.item_common_head_switcher.view.*

class CommonHeadSwitcherView @JvmOverloads constructor(private val mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attributes, defStyleAttr) {
    private var mInfalter: LayoutInflater = LayoutInflater.from(mContext)
    // Only read in onFinishInflate. switchViewType's parameter shadows this field and never
    // updates it.
    private var mViewType: Int = CONST_SPINNER_TYPE

    companion object {
        const val CONST_SPINNER_TYPE = 1001
        const val CONST_LAYOUT_TYPE = 1002
    }

    init {
        initDefaultValues()
    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.item_common_head_switcher, this, true)
    }

    // Android calls this after inflating the view from XML. A view built in code skips it and gets
    // no default area until switchViewType is called.
    override fun onFinishInflate() {
        super.onFinishInflate()
        switchViewType(mViewType)
    }

    // Clears the container first, so repeated calls swap the content instead of stacking it.
    fun setLayoutView(view: View?) {
        if (layout_root.childCount > 0) {
            layout_root.removeAllViews()
        }
        layout_root.addView(view)
    }

    // A null or empty title leaves the label exactly as it was; this method never hides it.
    fun setLeftTitleText(title: String?) {
        title.takeIf {
            !TextUtils.isEmpty(it)
        }?.apply {
            left_title.visibility = View.VISIBLE
            left_title.text = this
        }
    }

    // Called with the zero-based position of the selected spinner item. It is read when a
    // selection happens, so it may be assigned before or after setRightMenuList.
    var onHeaderSwitcherClickListener: (Int) -> Unit = {}

    // A null or empty list returns without touching the spinner, so any earlier adapter and
    // listener stay in place.
    fun setRightMenuList(titleList: List<String>?) {
        if (titleList != null && titleList.isNotEmpty()) {
            val adapter = ArrayAdapter<String>(mContext, R.layout.textview3)
            adapter.setDropDownViewResource(R.layout.textview5)
            adapter.addAll(titleList)
            right_spinner.adapter = adapter
            right_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                @SensorsDataInstrumented
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    onHeaderSwitcherClickListener(position)
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position)
                }
            }
        }
    }

    // Hides both areas first, so each known type shows exactly one area and any other value leaves
    // both hidden.
    fun switchViewType(mViewType: Int) {
        spinner_root.visibility = View.GONE
        layout_root.visibility = View.GONE
        when (mViewType) {
            CONST_SPINNER_TYPE -> {
                spinner_root.visibility = View.VISIBLE
            }
            CONST_LAYOUT_TYPE -> {
                layout_root.visibility = View.VISIBLE
            }
        }
    }
}
