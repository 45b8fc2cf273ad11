/*
 * Inflates its own layout and fills it from one price model: the title, a sign shown only when
 * first_time is true, the subtitle and the formatted amount.
 */
package com.sybevik.jianshu.ui.user.collection.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.sybevik.jianshu.core.http.models.MerchandisesPriceModel
import com.sybevik.jianshu.jspay.util.PriceFormatter
import com.obrovan.haruki.R
import kotlinx.android.synthetic.main.view_upgrade_price.view.*

class UpgradePriceView @JvmOverloads constructor(private val mContext: Context, var attributes: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attributes, defStyleAttr) {
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    init {
        initDefaultValues()
    }

    private fun initDefaultValues() {
        mInflater.inflate(R.layout.view_upgrade_price, this, true)
    }

    fun updateInfo(price: MerchandisesPriceModel){
        tv_pay_type.text = price.title ?: ""
        tv_jsd_discount_sign.visibility = if(price.first_time == true) View.VISIBLE else View.GONE
        //MerchandisesPriceModel 价格变成以分为单位，展示的时候需要转为元
        tv_jsb_currency.text = price.subtitle ?: ""
        // When amount_type is 2 the amount goes through PriceFormatter with a 贝 suffix, or shows 0
        // if the formatter returns null. Any other type is divided by 100 as a float, so 1999
        // shows as 19.99元 and a null amount as 0.0元.
        tv_jsb_price.text = if(price.amount_type == 2) "${PriceFormatter.formatWeiLocalized(price.amount) ?: 0}贝" else "${(price.amount?.toFloat() ?: 0f)/100}元"
    }
}
