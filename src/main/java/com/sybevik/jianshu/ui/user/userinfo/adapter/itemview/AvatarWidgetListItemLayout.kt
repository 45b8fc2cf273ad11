/*
 * Binds one avatar-widget model into a list row and reports clicks on the whole row to a
 * replaceable callback.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.core.http.models.AvatarWidgetModel
import com.sybevik.jianshu.jsuser.R
import com.obrovan.jshulib.widget.AvatarWidgetImageView

class AvatarWidgetListItemLayout @JvmOverloads constructor(
    var mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * A null model leaves the row and its click listener as they were. Two flags drive two views:
     * localSelected sets the root's selected state, and selected shows or hides the status icon. A
     * null value counts as false for both.
     */
    fun setData(model: AvatarWidgetModel?) {
        model?.let {
            findViewById<FrameLayout>(R.id.fl_widget_root).isSelected = model.localSelected ?: false
            findViewById<AvatarWidgetImageView>(R.id.aw_avatar_widget).renderData("", model.image_url)
            findViewById<TextView>(R.id.tv_widget_name).text = model.name
            findViewById<ImageView>(R.id.iv_select_status).visibility = if (model.selected == true) View.VISIBLE else View.GONE
            // The lambda reads mItemClickListener only when clicked, so a listener assigned after
            // setData still receives the bound model.
            this.setOnClickListener {
                mItemClickListener.invoke(model)
            }
        }
    }
    var mItemClickListener: (AvatarWidgetModel) -> Unit = {}
}
