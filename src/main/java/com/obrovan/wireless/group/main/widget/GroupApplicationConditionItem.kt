/*
 * Inflates a numbered condition row into itself at construction. Setters then write the number and
 * title into its text views.
 */
package com.obrovan.wireless.group.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.obrovan.group.R

class GroupApplicationConditionItem @JvmOverloads constructor(
    private var mContext: Context, var attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    init {
        initDefaultValues()
        renderView()
    }

    private fun initDefaultValues() {
        // attachToRoot is true, so the inflated views become children of this FrameLayout, which
        // the findViewById calls in the setters depend on.
        mInflater.inflate(R.layout.view_group_application_condition, this, true)
    }

    private fun renderView() {
    }

    fun setIndex(index: Int) {
        // Shows the number as decimal text, so 3 displays as "3".
        findViewById<TextView>(R.id.tv_index).text = index.toString()
    }

    fun setTitle(title: String){
        findViewById<TextView>(R.id.tv_title).text = title
    }
}
