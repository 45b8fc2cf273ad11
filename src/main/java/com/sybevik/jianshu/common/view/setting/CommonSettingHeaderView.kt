/*
 * Settings header view that inflates its layout into itself, reads the content type and header
 * texts from XML attributes, and shows them. The init block runs in a fixed order. Inflation comes
 * first, because every setter looks up a child TextView by id and would fail before the layout
 * exists. Then it reads the attributes and renders them. Only TYPE_DOUBLE_LINES shows the sub
 * line; any other content type hides it. setViewBuilder applies theme colour attributes to the
 * root and the sub line.
 */
package com.sybevik.jianshu.common.view.setting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.R
import com.sybevik.jianshu.common.base.theme.ThemeBinding

class CommonSettingHeaderView @JvmOverloads constructor(
        private val mContext: Context,
        attributes: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attributes, defStyleAttr) {
    private val mInfalter: LayoutInflater = LayoutInflater.from(mContext)

    private var mContentType: Int = 0
    private var mMainContentText: String? = ""
    private var mSubContentText: String? = ""

    var attributes: AttributeSet? = attributes

    companion object {
        /**
         * The contentType attribute defaults to 0, which matches neither constant, so a header
         * without the attribute is shown as a single line.
         */
        const val TYPE_DOUBLE_LINES = 1001
        const val TYPE_SINGLE_LINE = 1002
    }

    init {
        initDefaultValues()
        extractAttrs(attributes)
        renderView()
    }

    private fun extractAttrs(attributes: AttributeSet?) {
        if (attributes != null) {
            val a = mContext.obtainStyledAttributes(attributes, R.styleable.CommonSettingHeaderView)
            mContentType = a.getInt(R.styleable.CommonSettingHeaderView_contentType, 0)
            // getString gives null when the attribute is absent; renderView then skips that
            // setter.
            mMainContentText = a.getString(R.styleable.CommonSettingHeaderView_headerMainContentText)
            mSubContentText = a.getString(R.styleable.CommonSettingHeaderView_headerSubContentText)
            // The TypedArray must not be read after recycle, so every value is copied into fields
            // first.
            a.recycle()
        }
    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.view_common_header_setting, this, true)
    }

    private fun renderView() {
        setContentType(mContentType)

        // Empty text is mapped to null, so the setter is skipped and the text from the inflated
        // layout stays in place.
        mMainContentText?.let {
            if (it.length <= 0) {
                null
            } else {
                it
            }
        }?.let {
            setMainContentText(it)
        }

        mSubContentText?.let {
            if (it.length <= 0) {
                null
            } else {
                it
            }
        }?.let {
            setSubContetnText(it)
        }
    }

    /**
     * Only toggles the sub line's visibility; any sub text already set is kept and reappears when
     * switching back to TYPE_DOUBLE_LINES.
     */
    fun setContentType(contentType: Int) {
        this.mContentType = contentType
        val subTextView = findViewById(R.id.head_sub_content) as TextView
        subTextView.visibility = if (mContentType == TYPE_DOUBLE_LINES) View.VISIBLE else View.GONE
    }

    fun setMainContentText(mainText: String) {
        val mainTextView = findViewById(R.id.head_main_content) as TextView
        mainTextView.text = mainText
    }

    fun setSubContetnText(subText: String) {
        val subTextView = findViewById(R.id.head_sub_content) as TextView
        subTextView.text = subText
    }

    /**
     * One builder is reused for two targets: the root gets a background attribute and the sub line
     * a text colour attribute, each followed by its own build call. A null builder leaves the view
     * untouched.
     */
    fun setViewBuilder(builder: ThemeBinding.Builder?) {
        if (builder != null) {
            builder.setTargetView(findViewById(R.id.heade_root) as LinearLayout)
            builder.setBackgroundAttr(R.attr.color_fc_3a)
            builder.build<View>()

            builder.setTargetView(findViewById(R.id.head_sub_content) as TextView)
            builder.setTextColorAttr(R.attr.color_b1_71)
            builder.build<View>()


        }
    }

}
