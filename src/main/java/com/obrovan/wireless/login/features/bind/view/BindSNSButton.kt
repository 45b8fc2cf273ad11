/*
 * Custom FrameLayout that draws one of five account-binding button styles, choosing a background
 * shape, an icon and a label from an integer type code. Construction follows a fixed order. It
 * inflates R.layout.view_bind_sns into the view itself, then reads the optional snsType XML
 * attribute, then applies that type. Inflation must come first because setBtnStatus finds its
 * child views by id inside the inflated layout. Callers can restyle the button later through
 * setBtnStatus, which sets the resources directly and does not update the stored type.
 */
package com.obrovan.wireless.login.features.bind.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.jslogin.R

/**
 * 三方绑定按钮
 */
class BindSNSButton @JvmOverloads constructor(
    private val mContext: Context,
    var attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {
    private var mInfalter: LayoutInflater

    /**
     * Type read from the snsType attribute at construction. It stays SNS_TYPE_WECHAT when no
     * AttributeSet is given or the attribute is absent, and only renderView reads it.
     */
    private var mCurrentBtnType = SNS_TYPE_WECHAT

    /**
     * Type codes matched by setBtnStatus, and expected as the integer value of the snsType
     * attribute.
     */
    companion object {
        const val SNS_TYPE_WECHAT = 1001
        const val SNS_TYPE_WEIBO = 1002
        const val SNS_TYPE_QQ = 1003
        const val SNS_TYPE_DOUBAN = 1004
        const val PHONE = 1005
    }

    init {
        mInfalter = LayoutInflater.from(mContext)
        initDefaultValues()
        extractAttrs(attributes)
        renderView()
    }

    private fun extractAttrs(attributes: AttributeSet?) {
        attributes?.let {
            val ta = mContext.obtainStyledAttributes(attributes, R.styleable.BindSNSButton)
            mCurrentBtnType = ta.getInt(R.styleable.BindSNSButton_snsType, SNS_TYPE_WECHAT)
        }
    }

    private fun initDefaultValues() {
        mInfalter.inflate(R.layout.view_bind_sns, this, true)
    }

    private fun renderView() {
        setBtnStatus(mCurrentBtnType)
    }


    /**
     * Maps the type through three parallel when expressions to a shape, an icon and a string, then
     * applies them to the inflated children. Any code outside 1001 to 1005, for example 0, falls
     * to the else branches and gets the SNS_TYPE_WECHAT resources in all three.
     */
    fun setBtnStatus(currentBtnType: Int) {
        val shape: Int = when (currentBtnType) {
            SNS_TYPE_WECHAT -> {
                R.drawable.shape_bind_hepler_wechat
            }
            SNS_TYPE_WEIBO -> {
                R.drawable.shape_bind_hepler_weibo
            }
            SNS_TYPE_QQ -> {
                R.drawable.shape_bind_hepler_qq
            }
            SNS_TYPE_DOUBAN -> {
                R.drawable.shape_bind_hepler_douban
            }
            PHONE -> {
                R.drawable.shape_bind_hepler_phone
            }

            else -> {
                R.drawable.shape_bind_hepler_wechat
            }
        }

        val icon: Int = when (currentBtnType) {
            SNS_TYPE_WECHAT -> {
                R.drawable.icon_sns_weixin
            }
            SNS_TYPE_WEIBO -> {
                R.drawable.icon_sns_weibo
            }
            SNS_TYPE_QQ -> {
                R.drawable.icon_sns_qq
            }
            SNS_TYPE_DOUBAN -> {
                R.drawable.icon_sns_douban
            }
            PHONE -> {
                R.drawable.icon_sns_phone
            }

            else -> {
                R.drawable.icon_sns_weixin
            }
        }

        val text: Int = when (currentBtnType) {
            SNS_TYPE_WECHAT -> {
                R.string.bind_weixin
            }
            SNS_TYPE_WEIBO -> {
                R.string.bind_weibo
            }
            SNS_TYPE_QQ -> {
                R.string.bind_qq
            }
            SNS_TYPE_DOUBAN -> {
                R.string.bind_douban
            }
            PHONE -> {
                R.string.bind_phone
            }

            else -> {
                R.string.bind_weixin
            }
        }

        findViewById<LinearLayout>(R.id.bind_sns_root).background = mContext.resources.getDrawable(shape)
        findViewById<TextView>(R.id.bind_sns_btn).text = mContext.getText(text)
        findViewById<ImageView>(R.id.bind_sns_img).setImageResource(icon)
    }
}
