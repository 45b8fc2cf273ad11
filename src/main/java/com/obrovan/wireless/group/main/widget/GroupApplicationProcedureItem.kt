/*
 * Inflates a procedure row into itself at construction. Setters then fill in the title and content
 * text views.
 */
package com.obrovan.wireless.group.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.obrovan.group.R

class GroupApplicationProcedureItem @JvmOverloads constructor(
    private var mContext: Context, var attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    init {
        initDefaultValues()
        renderView()
    }

    private fun initDefaultValues() {
        // attachToRoot is true, so the inflated children sit directly inside this FrameLayout,
        // where setProcedureContent and setTitle look them up.
        mInflater.inflate(R.layout.view_group_application_procedure, this, true)
    }

    private fun renderView() {
    }

    fun setProcedureContent(content: String) {
        // The content replaces any text set before.
        findViewById<TextView>(R.id.tv_procedure_content).text = content
    }

    fun setTitle(title: String){
        findViewById<TextView>(R.id.tv_title).text = title
    }
}
