/*
 * Shows a topic label with a close button that calls a settable delete callback. Every constructor
 * ends in the three-argument one, which inflates item_posting_label into this view. setLabelData
 * then fills that inflated layout.
 */
package com.obrovan.wireless.post.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R

class PostTagLabelItemLayout : FrameLayout {

    lateinit var mContext : Context

    var attributes: AttributeSet? = null

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        mContext = context
        attributes = attrs;
        mInfalter = LayoutInflater.from(mContext)
        initDefaultValues()
    }


    /**
     * Has no initializer; it is assigned in the three-argument constructor before
     * initDefaultValues uses it.
     */
    private val mInfalter: LayoutInflater

    var mDeleteClickListener: () -> Unit = {}

    private fun initDefaultValues(){
        // Attaches the inflated layout to this view, so setLabelData can find tv_label and
        // iv_close.
        mInfalter.inflate(R.layout.item_posting_label,this,true)
    }

    /**
     * A null model or name leaves the label empty. The click lambda reads mDeleteClickListener
     * when clicked, so a listener assigned after this call still takes effect.
     */
    fun setLabelData(topicModel: TopicModel?){
        findViewById<TextView>(R.id.tv_label).text = topicModel?.name
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            mDeleteClickListener.invoke()
        }
    }


}
