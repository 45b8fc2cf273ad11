/*
 * Header row whose back button calls a replaceable lambda, wired once the view's XML children have
 * been inflated.
 */
package com.obrovan.jshulib.flow.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.obrovan.jshulib.R

class FlowMenuSecondHeaderItemView @JvmOverloads constructor(context: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attributes, defStyleAttr) {

    private val mContext = context
    /**
     * The lambda is read at click time, so assigning it after inflation still takes effect.
     */
    var mBackButtonClickListener: () -> Unit = {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        setBackBtnClickListener()
    }

    fun setBackBtnClickListener() {
        // Context declares no findViewById, so inside this block the call resolves to this view's
        // own lookup.
        mContext.apply {
            findViewById<TextView>(R.id.menu_second_back).setOnClickListener {
                mBackButtonClickListener.invoke()
            }
        }
    }

}
