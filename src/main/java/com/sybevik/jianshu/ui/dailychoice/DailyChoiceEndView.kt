/*
 * A footer layout that inflates footer_daily_choice into itself and listens for taps on its report
 * and like labels. Tapping like marks ll_like as selected.
 */
package com.sybevik.jianshu.ui.dailychoice

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.obrovan.haruki.R
import kotlinx.android.synthetic.main.footer_daily_choice.view.*

class DailyChoiceEndView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {

    init {
        LayoutInflater.from(context).inflate(R.layout.footer_daily_choice, this, true)
        tv_report.setOnClickListener(this)
        tv_like.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Nothing here clears the selection, so once set, the like state stays on for the life
            // of the view.
            R.id.tv_like -> ll_like.isSelected = true
            R.id.tv_report -> {
            }
            R.id.tv_read_count -> {
            }
        }
    }

}
