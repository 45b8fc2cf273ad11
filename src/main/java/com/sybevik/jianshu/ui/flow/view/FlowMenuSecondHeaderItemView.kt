/*
 * A RelativeLayout header whose back label forwards taps to a replaceable lambda. The click wiring
 * runs in onFinishInflate, so it happens only when the view is inflated from XML.
 */
package com.sybevik.jianshu.ui.flow.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.jsuser.R

class FlowMenuSecondHeaderItemView @JvmOverloads constructor(private val mContext: Context,
                                                             var attributes: AttributeSet?,
                                                             defStyleAttr: Int) :
        RelativeLayout(mContext, attributes, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    /**
     * Defaults to a no-op, so a tap before any assignment does nothing.
     */
    var mBackButtonClickListener: () -> Unit = {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupBackButton()
    }

    fun setupBackButton() {
        // Requires the inflated children to include a TextView with id menu_second_back.
        // findViewById returns null otherwise.
        findViewById<TextView>(R.id.menu_second_back).setOnClickListener {
            // The property is read at tap time, so a listener assigned after inflation still takes
            // effect.
            mBackButtonClickListener()
        }
    }
}
