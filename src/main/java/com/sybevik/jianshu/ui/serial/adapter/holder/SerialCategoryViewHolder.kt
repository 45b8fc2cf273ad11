/*
 * Binds one editable category row with its name, an optional remove button and a drag handle.
 * Removal and dragging are only reported through the two listeners passed to bindData, so whoever
 * supplies them must change the list itself.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener
import com.sybevik.jianshu.core.http.models.CategoryModel
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class SerialCategoryViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    private var ivRemove: ImageView? = null
    private var ivDrag: ImageView? = null
    private var tvCategoryName: TextView? = null

    init {
        mViewBuilder.setUnusedAttr(R.id.iv_remove)
        ivRemove = mViewBuilder.build() as ImageView
        mViewBuilder.setUnusedAttr(R.id.iv_drag_icon)
        ivDrag = mViewBuilder.build() as ImageView
        mViewBuilder.setUnusedAttr(R.id.tv_category_name)
        tvCategoryName = mViewBuilder.build() as TextView
    }

    /**
     * Listeners are set again on every bind so this recycled row uses the current callbacks; the
     * remove icon is hidden unless showRemove is true.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindData(model: CategoryModel?, showRemove: Boolean, onStartDragListener: OnStartDragListener?, listener: OnRemoveCategoryListener?) {
        ViewUtils.setTextOrEmpty(model?.name, tvCategoryName)
        ivRemove?.visibility = if (showRemove) View.VISIBLE else View.GONE
        ivRemove?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                // The callback carries no position or model, so the listener passed in must
                // already know which category it removes.
                listener?.onRemoveCategory()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })

        // Dragging starts as soon as the handle is pressed, passing this holder to the drag
        // listener; returning false leaves the touch event unconsumed.
        ivDrag?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                onStartDragListener?.onStartDrag(this)
            }
            false
        }
    }

    interface OnRemoveCategoryListener {
        fun onRemoveCategory()
    }

    companion object {
        /**
         * Inflates the category row without attaching it, as RecyclerView adds the view itself.
         */
        fun newInstance(parent: ViewGroup?): SerialCategoryViewHolder {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_category_serial, parent, false)
            return SerialCategoryViewHolder(view)
        }
    }
}
