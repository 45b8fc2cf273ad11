/*
 * A follow-button row that inflates its own child views and shows an icon and label for one of
 * three status codes. The status comes first from the viewStatus XML attribute and later from
 * switchViewStatus. In the init block, the children must be inflated before renderView looks them
 * up by ID, and the status must be read before the first render.
 */
package com.sybevik.jianshu.novel.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.novel.R

class FollowNovelItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context,attrs,defStyleAttr) {

    private var mContext: Context = context
    /**
     * Holds one of the companion STATUS_ constants. Any other value renders the same icon and
     * label as STATUS_FOLLOWE_NORMAL.
     */
    var mCurrentViewStatus = STATUS_FOLLOWE_NORMAL

    init {
        inflateLayout()
        extractAttributes(attrs)
        renderView()
    }

    private fun extractAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = mContext.obtainStyledAttributes(it, R.styleable.FollowNovelItemLayout)
            mCurrentViewStatus = typedArray.getInt(R.styleable.FollowNovelItemLayout_viewStatus, STATUS_FOLLOWE_NORMAL)
            typedArray.recycle()
        }
    }

    /**
     * Attaches the item_novel_follow views directly under this LinearLayout, so findViewById on
     * this view finds them.
     */
    private fun inflateLayout() {
        (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_novel_follow, this, true)
    }

    private fun renderView() {
        try {
            var resID = R.drawable.icon_book_follow
            var text = "添加关注"
            when (mCurrentViewStatus) {
                STATUS_FOLLOWE_NORMAL -> {
                    resID = R.drawable.icon_book_follow
                    text = "添加关注"
                }
                STATUS_FOLLOWE_PAID -> {
                    // Only the icon changes here, so a paid status keeps the default label of the
                    // normal state.
                    resID = R.drawable.icon_book_paid_follow
                }
                STATUS_FOLLOWED -> {
                    resID = R.drawable.icon_book_followed
                    text = "已关注"
                }
            }

            findViewById<ImageView>(R.id.novel_follow_img).setImageResource(resID)
            findViewById<TextView>(R.id.novel_follow_text).text = text
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onSwitchTheme(theme: Resources.Theme, typedValue: TypedValue) {
        // Resolves gray700 through the given theme, then uses its resourceId as a colour resource
        // for the label.
        theme.resolveAttribute(R.attr.gray700, typedValue, true)
        findViewById<TextView>(R.id.novel_follow_text).setTextColor(mContext.resources.getColor(typedValue.resourceId))
    }

    fun switchViewStatus(viewStatus: Int) {
        mCurrentViewStatus = viewStatus
        renderView()
    }

    companion object {
        const val STATUS_FOLLOWE_NORMAL = 0
        const val STATUS_FOLLOWE_PAID = 1
        const val STATUS_FOLLOWED = 2
    }
}
