/*
 * Draws one selectable pay option row. It inflates its layout, optionally reads the selection,
 * label location, label, number and text from XML attributes, and pushes them through the same
 * public setters callers use later. A location code of 1001 shows the front label and 1002 shows
 * the behind label. Selection sets the root's selected state and turns both labels and the number
 * red, or the theme's gray900 color when not selected.
 */
package com.sybevik.jianshu.jspay.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.sybevik.jianshu.jspay.R
import kotlinx.android.synthetic.main.view_pay_seletion.view.*
import org.jetbrains.anko.textColor

class PaySelectionView @JvmOverloads constructor(
    private val mContext: Context,
    var attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {

    // 1001 shows tv_front_label, 1002 shows tv_behind_label
    private var mLabelLocation = 1001

    private var mInfalter = LayoutInflater.from(mContext)
    private var mPayLabel: String? = ""
    private var mPayNum: String? = ""
    private var mPayText: String? = ""
    private var mIsSelection = false

    init {
        attributes?.let {
            // This only runs when the view is inflated from XML with attributes. A view built in
            // code keeps the defaults: not selected, location 1001, empty strings.
            var typeArray = mContext.obtainStyledAttributes(it, R.styleable.PaySelectionView)
            mIsSelection = typeArray.getBoolean(R.styleable.PaySelectionView_isSelected, false)
            mLabelLocation =
                    typeArray.getInt(R.styleable.PaySelectionView_labelLocation, 1001)
            mPayLabel = typeArray.getString(R.styleable.PaySelectionView_payLabel)
            mPayNum = typeArray.getString(R.styleable.PaySelectionView_payNum)
            mPayText = typeArray.getString(R.styleable.PaySelectionView_payText)

            typeArray.recycle()
        }

        // The layout must be inflated before renderView, because every setter writes to the
        // inflated child views.
        initDefaultValues()
        renderView()

    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.view_pay_seletion, this, true)
    }


    /**
     * 初始化控件，尤其是和attr相关联的逻辑。
     */
    private fun renderView() {
        setSelection(mIsSelection)
        // Location is applied before setLabelText so the label text lands in the view that is
        // visible.
        setLabelLocation(mLabelLocation)
        setPayText(mPayText)
        setLabelText(mPayLabel)
        setPayNum(mPayNum)

    }

    fun setLabelLocation(location: Int) {
        mLabelLocation = location

        // Any code other than 1001 or 1002 leaves both labels' visibility as it was.
        when (mLabelLocation) {
            1001 -> {
                tv_front_label.visibility = View.VISIBLE
                tv_behind_label.visibility = View.GONE
            }
            1002 -> {
                tv_front_label.visibility = View.GONE
                tv_behind_label.visibility = View.VISIBLE
            }
        }
    }

    fun setLabelText(payLable: String?) {
        mPayLabel = payLable
        // Only the label for the current location gets the text. Switching location afterwards
        // shows the other label with whatever text it already had, so callers should call
        // setLabelText again.
        when (mLabelLocation) {
            1001 -> {
                tv_front_label.text = payLable
            }
            1002 -> {
                tv_behind_label.text = payLable
            }
        }
    }

    fun setPayNum(payNum: String?) {
        mPayNum = payNum
        tv_pay_num.text = payNum
    }

    fun setPayText(payText: String?) {
        mPayText = payText
        tv_pay_selection.text = mPayText
    }


    fun setSelection(selected: Boolean) {
        var themeGray900 = TypedValue()
        // This resolves the gray900 theme attribute to a color resource id, which is then used as
        // the unselected color.
        mContext.theme.resolveAttribute(R.attr.gray900, themeGray900, true)
        // Setting the root's selected state lets state-based backgrounds on it react.
        ll_rootview.isSelected = selected
        tv_front_label.textColor =
            mContext.resources.getColor(
                if (selected) R.color.red_ea6f5a else themeGray900.resourceId
            )
        tv_pay_num.textColor =
            mContext.resources.getColor(
                if (selected) R.color.red_ea6f5a else themeGray900.resourceId
            )
        // Both labels and the number share one color, while the pay-selection text is never
        // recolored.
        tv_behind_label.textColor =
            mContext.resources.getColor(
                if (selected) R.color.red_ea6f5a else themeGray900.resourceId
            )
    }

}
