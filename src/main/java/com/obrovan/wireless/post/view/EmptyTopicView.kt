/*
 * Supplies the empty-state view for a topic list. create inflates the layout and caches its image,
 * tip text and add-topic button. It shows the button only for a group leader and attaches
 * onAddTopicListener. switchTheme recolours the tip and swaps the image from theme attributes. Set
 * isGroupLeader and onAddTopicListener before create, because create reads them only once.
 */
package com.obrovan.wireless.post.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.obrovan.group.R

class EmptyTopicView : BaseStateProvider() {
    private lateinit var ivImgTips: ImageView
    private lateinit var tvTips: TextView
    /**
     * Nullable, so showAddTopic can be called before create without failing; until then it does
     * nothing.
     */
    private var tvAddTopic: TextView? = null

    var onAddTopicListener: View.OnClickListener? = null
    var isGroupLeader = false

    override fun create(parent: ViewGroup?): View? {
        if (parent == null) return null
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.empty_topic_view, parent, false)
        ivImgTips = view.findViewById(R.id.iv_img_tips)
        tvTips = view.findViewById(R.id.tv_empty_topic_tips)
        tvAddTopic = view.findViewById(R.id.tv_add_topic)
        showAddTopic()
        onAddTopicListener?.let { listener ->
            tvAddTopic?.setOnClickListener(listener)
        }
        return view
    }

    fun showAddTopic() {
        tvAddTopic?.visibility = if (isGroupLeader) View.VISIBLE else View.GONE
    }

    override fun switchTheme(customView: View?) {
        customView?.let {
            // This touches the lateinit views, so it must run after create. The one TypedValue is
            // reused, and each resolveAttribute overwrites the previous result.
            val typedValue = TypedValue()
            val theme = customView.context.theme
            theme.resolveAttribute(R.attr.gray550, typedValue, true)
            tvTips.setTextColor(customView.context.resources.getColor(typedValue.resourceId))
            theme.resolveAttribute(R.attr.img_topic_empty, typedValue, true)
            ivImgTips.setImageResource(typedValue.resourceId)
        }
    }
}
