/*
 * Renders a bind-account button as a FrameLayout that inflates view_bind_sns into itself and then
 * styles it for one of five account types. Construction runs in a fixed order: it inflates the
 * children, reads snsType into btnType, then applies that type. The order matters because
 * setBtnStatus looks up child views that exist only after inflation. Callers can later restyle the
 * button by passing one of the companion constants to setBtnStatus.
 */
package com.obrovan.jshulib.bind.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obrovan.jshulib.R

/**
 * 绑定第三方账号的按钮
 */
class BindSNSButton @JvmOverloads constructor(
        private val mContext: Context,
        var attributes: AttributeSet?,
        defStyleAttr: Int) : FrameLayout(mContext, attributes, defStyleAttr) {
    private val inflater = LayoutInflater.from(mContext)
    /**
     * Stays as the WeChat type when no AttributeSet is given or snsType is absent.
     */
    private var btnType = TYPE_WECHAT

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    init {
        inflateView()
        applyAttributes(attributes)
        refreshBtnStatus()
    }


    /**
     * Codes that setBtnStatus compares against; they are also the integers read from the snsType
     * attribute.
     */
    companion object {
        const val TYPE_SINA = 1002
        const val TYPE_WECHAT = 1001
        const val TYPE_QQ = 1003
        const val TYPE_DOUBAN = 1004
        const val TYPE_EMAIL = 1005
    }


    private fun inflateView() {
        inflater.inflate(R.layout.view_bind_sns, this, true)
    }

    /**
     * 根据前端传入的参数获得按钮状态
     */
    private fun applyAttributes(attributes: AttributeSet?) {
        if (attributes != null) {
            // The TypedArray must be recycled once read; with a null AttributeSet (one-argument
            // constructor) this block is skipped and btnType keeps its default.
            val typedArray = mContext.obtainStyledAttributes(attributes, R.styleable.BindSNSButton)
            btnType = typedArray.getInt(R.styleable.BindSNSButton_snsType, TYPE_WECHAT)
            typedArray.recycle()
        }
    }

    private fun refreshBtnStatus() {
        setBtnStatus(btnType)
    }


    /**
     * 设置按钮状态
     */
    fun setBtnStatus(currentBtnType: Int) {
        // Three parallel whens pick background, icon and label from the same code, and every else
        // branch gives the WeChat resources, so an unknown code such as 0 renders as WeChat
        // instead of failing.
        val backRoundRes = when (currentBtnType) {
            TYPE_WECHAT -> R.drawable.shape_bind_hepler_wechat
            TYPE_SINA -> R.drawable.shape_bind_hepler_weibo
            TYPE_QQ -> R.drawable.shape_bind_hepler_qq
            TYPE_DOUBAN -> R.drawable.shape_bind_hepler_douban
            TYPE_EMAIL -> R.drawable.shape_bind_hepler_phone
            else -> R.drawable.shape_bind_hepler_wechat
        }

        val leftDrawableRes = when (currentBtnType) {
            TYPE_WECHAT -> R.drawable.icon_sns_weixin
            TYPE_SINA -> R.drawable.icon_sns_weibo
            TYPE_QQ -> R.drawable.icon_sns_qq
            TYPE_DOUBAN -> R.drawable.icon_sns_douban
            TYPE_EMAIL -> R.drawable.icon_sns_phone
            else -> R.drawable.icon_sns_weixin
        }

        val bind_weixin = when (currentBtnType) {
            TYPE_WECHAT -> R.string.bind_weixin
            TYPE_SINA -> R.string.bind_weibo
            TYPE_QQ -> R.string.bind_qq
            TYPE_DOUBAN -> R.string.bind_douban
            TYPE_EMAIL -> R.string.bind_phone
            else -> R.string.bind_weixin
        }

        // These ids must exist in view_bind_sns, or findViewById yields null and the assignment
        // throws; setBtnStatus does not update btnType.
        findViewById<LinearLayout>(R.id.bind_sns_root).background = mContext.resources.getDrawable(backRoundRes)
        findViewById<TextView>(R.id.bind_sns_btn).text = mContext.getText(bind_weixin)
        findViewById<ImageView>(R.id.bind_sns_img).setImageResource(leftDrawableRes)
    }
}
