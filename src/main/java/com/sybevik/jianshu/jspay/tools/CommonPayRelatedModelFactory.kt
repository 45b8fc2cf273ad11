/*
 * Builds the payment option rows and the confirmation model for several purchasable items: a
 * function card, share-template price tiers, an H5 bei order and a merchandise price. The two
 * build methods turn source data into pairs of CommonPayTypeModel options: a cash option (payType
 * 2001, label location 1001) and a bei option (payType 2002, label location 1002), each carrying
 * the product slug. buildPayingModel later takes the option the user chose, plus the same source
 * object, and dispatches on its runtime type to a private lambda that fills a CommonPayingModel.
 * Cash amounts are divided by 100 for display, and bei amounts go through
 * PriceUtils.formatBeiKeep1.
 */
package com.sybevik.jianshu.jspay.tools

import android.text.TextUtils

import com.sybevik.jianshu.core.http.models.CommonPayTypeModel
import com.sybevik.jianshu.core.http.models.CommonPayingModel
import com.sybevik.jianshu.core.http.models.FunctionCardInfoModel
import com.sybevik.jianshu.core.http.models.MerchandisesPriceModel
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel
import com.sybevik.jianshu.core.http.models.h5.CommonBeiPayH5Obj
import com.sybevik.jianshu.jspay.util.PriceUtils

object CommonPayRelatedModelFactory {
    /**
     * Always returns exactly two options, with cash first and selected. For example, amount 1990
     * gives payAmount "19.9", and a null jsb_amount is formatted as "0".
     */
    fun buildFunctionPayTypeModel(model: FunctionCardInfoModel): List<CommonPayTypeModel> {
        return mutableListOf<CommonPayTypeModel>(
                CommonPayTypeModel().apply {
                    labelLocation = 1001
                    labelText = "¥"
                    payText = "现金支付"
                    payAmount = (model.amount / 100f).toString()
                    isSlected = true
                    payType = 2001
                    paySlug = model.product_slug
                },
                CommonPayTypeModel().apply {
                    labelLocation = 1002
                    labelText = "贝"
                    payText = "简书贝支付"
                    payAmount = PriceUtils.formatBeiKeep1(model.jsb_amount ?: "0")
                    isSlected = false
                    payType = 2002
                    paySlug = model.product_slug
                }
        )
    }

    /**
     * Adds a cash option and then a bei option for each tier, so n tiers give 2n entries and an
     * empty list gives an empty result. Only the cash option of the first tier starts selected.
     */
    fun buildSencilPayTypeModel(prices: List<ShareTemplateRespModel.PriceModel>): List<CommonPayTypeModel> {
        val payTypeModelList = mutableListOf<CommonPayTypeModel>()

        prices
                .forEach { item ->
                    payTypeModelList.add(
                            CommonPayTypeModel().apply {
                                labelLocation = 1001
                                labelText = "¥"
                                payText = "有效期${item.period}个月"
                                payAmount = (item.amount / 100f).toString()
                                isSlected = (prices.indexOf(item) == 0)
                                payType = 2001
                                paySlug = item.slug
                            }
                    )
                    payTypeModelList.add(
                            CommonPayTypeModel().apply {
                                labelLocation = 1002
                                labelText = "贝"
                                payText = "有效期${item.period}个月"
                                payAmount = PriceUtils.formatBeiKeep1(item.jsb_amount18)
                                isSlected = false
                                payType = 2002
                                paySlug = item.slug
                            }
                    )
                }


        return payTypeModelList
    }

    /**
     * 尝试构建currentPayType对应的CommonPayingModel
     */
    fun buildPayingModel(currentPayType: CommonPayTypeModel?, payTypeModels: Any?): CommonPayingModel? {
        // The MutableList branch matches any mutable list, and its elements are filtered later in
        // priceModelsToPaying. currentPayType is ignored for order info and merchandise, and null
        // or any other type returns null.
        return when (payTypeModels) {
            is FunctionCardInfoModel -> functionCardToPaying(currentPayType, payTypeModels) // 功能卡
            is MutableList<*> -> priceModelsToPaying(currentPayType, payTypeModels) // 分享模板
            is CommonBeiPayH5Obj.OrderInfo -> orderInfoToPaying(payTypeModels)
            is MerchandisesPriceModel -> merchandiseToPaying(payTypeModels)
            else -> null
        }
    }

    /**
     * The result is bei-only, so payingType is always 2002. A null order gives an empty title and
     * slug, and shows "0.0贝" if the formatter returns null.
     */
    private val orderInfoToPaying = { it: CommonBeiPayH5Obj.OrderInfo? ->
        CommonPayingModel().apply {
            payingTypeTitle = it?.title ?: ""
            payAmountText = (PriceUtils.formatBeiKeep1(it?.amount) ?: "0.0") + "贝"
            jsbAmount = it?.amount
            productSlug = it?.slug ?: ""
            payingType = 2002
        }
    }

    /**
     * The display text follows the chosen option's payType, and a null choice shows "0.0" while
     * payingType falls back to cash (2001). Both cash and bei amounts are stored whichever option
     * is chosen.
     */
    private val functionCardToPaying = { payModel: CommonPayTypeModel?, it: FunctionCardInfoModel ->
        CommonPayingModel().apply {
            payingTypeTitle = "购买${it.name ?: "功能卡"}权限 - 1次"
            payAmountText = when (payModel?.payType) {
                2001 -> "¥" + it.amount / 100f
                2002 -> PriceUtils.formatBeiKeep1(it.jsb_amount) + "贝"
                else -> "0.0"
            }
            cashAmount = it.amount
            jsbAmount = it.jsb_amount
            productSlug = it.product_slug
            payingType = payModel?.payType ?: 2001
        }
    }

    /**
     * Takes the first PriceModel whose slug equals the chosen option's paySlug and returns null
     * when no element matches. productSlug is copied from the chosen option, not from the tier.
     */
    private val priceModelsToPaying = { payModel: CommonPayTypeModel?, list: List<*> ->
        var findItem: ShareTemplateRespModel.PriceModel? =
                list.firstOrNull { it is ShareTemplateRespModel.PriceModel && TextUtils.equals(it.slug, payModel?.paySlug) }
                        as? ShareTemplateRespModel.PriceModel

        val updatePayingModel: CommonPayingModel? = findItem?.let {
            CommonPayingModel().apply {
                payingTypeTitle = "购买图片分享模版"
                payAmountText = when (payModel?.payType) {
                    2001 -> "¥" + it.amount / 100f
                    2002 -> PriceUtils.formatBeiKeep1(it.jsb_amount18) + "贝"
                    else -> "0.0"
                }
                cashAmount = it.amount
                jsbAmount = it.jsb_amount18
                productSlug = payModel?.paySlug ?: ""
                payingType = payModel?.payType ?: 2001
            }
        }

        updatePayingModel
    }

    /**
     * amount_type picks the currency. With 1, amount "1500" shows "¥15.0", sets cashAmount to 1500
     * and payingType to 2001. With 2, the raw amount becomes jsbAmount and payingType is 2002. Any
     * other value, or null, shows "0.0" and is treated as bei with zero amounts.
     */
    private val merchandiseToPaying = { it: MerchandisesPriceModel? ->
        CommonPayingModel().apply {
            payingTypeTitle = it?.title ?: "升级为连载"
            payAmountText = when (it?.amount_type) {
                1 -> "¥${it.amount?.toFloat()?.div(100) ?: 0f}"
                2 -> PriceUtils.formatBeiKeep1(it.amount) + "贝"
                else -> "0.0"
            }
            cashAmount = if (it != null && it.amount_type == 1) it.amount?.toLong() ?: 0L else 0L
            jsbAmount = if (it != null && it.amount_type == 2) it.amount ?: "0" else "0"
            productSlug = it?.slug
            payingType = if (it != null && it.amount_type == 1) 2001 else 2002
        }
    }
}
