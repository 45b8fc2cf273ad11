/*
 * Inflates a selectable option whose label and starting selected state come from the viewText and
 * isViewSelected XML attributes. Tapping it marks it selected, then hands it to
 * onCoverPickViewSelectedListener. The selected flag is copied onto the icon, label and root child
 * views.
 */
package com.obrovan.wireless.editor.flowcover.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.sybevik.jianshu.jseditor.R
import kotlinx.android.synthetic.main.view_flow_cover_pick.view.*

class FlowCoverPickView@JvmOverloads constructor(private val mContext: Context, var attributes: AttributeSet?, defStyleAttr: Int) : FrameLayout(mContext, attributes, defStyleAttr) {

    // Set through setViewSelected, including for the styled attribute in init; compared there
    // to skip repeat updates.
    var mViewSelected = false

    // Receives this view after a tap has selected it. The default does nothing.
    var onCoverPickViewSelectedListener: (view: FlowCoverPickView) -> Unit = {}

    private var mInfalter = LayoutInflater.from(mContext)

    private var mViewText: String? = ""

    fun setViewSelected(isViewSelected: Boolean) {


        // Returning early leaves the child views untouched when the state is unchanged, for
        // example on a second tap of an already selected view.
        if (this.mViewSelected == isViewSelected) {
            return
        }

        this.mViewSelected = isViewSelected
        iv_select.isSelected = this.mViewSelected
        tv_type_text.isSelected = this.mViewSelected
        ll_rootview.isSelected = this.mViewSelected
    }


    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        // Inflation must come first because the attribute block below calls setViewSelected, which
        // touches iv_select and the other inflated children.
        mInfalter.inflate(R.layout.view_flow_cover_pick, this, true)

        attributes?.let {
            val array = mContext.obtainStyledAttributes(it, R.styleable.FlowCoverPickView)
            // getString returns null when viewText is absent, so the label is then cleared.
            mViewText = array.getString(R.styleable.FlowCoverPickView_viewText)
            setViewSelected(array.getBoolean(R.styleable.FlowCoverPickView_isViewSelected, false))
            array.recycle()
        }

        tv_type_text.text = mViewText
        setViewSelected(mViewSelected)

        // A tap only ever selects. The listener still fires when the view was already selected.
        setOnClickListener {
            setViewSelected(true)
            onCoverPickViewSelectedListener(this)
        }

    }

}
