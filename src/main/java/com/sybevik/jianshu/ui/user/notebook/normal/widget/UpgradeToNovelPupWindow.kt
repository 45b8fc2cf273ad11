/*
 * Shows a full-screen popup that offers to upgrade a notebook to a serial, with up to two price
 * buttons. Picking a price opens a CommonPayingPopupWindow and closes this popup. The constructor
 * inflates the layout, sets the fixed rule text and wires the close icon. updateWindowInfo fills
 * the title and the price buttons. The companion's show creates the popup, fills it, sets the
 * paying callback and shows it. The callback is read only when a price is clicked, so setting it
 * after updateWindowInfo still reaches the paying window.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.widget

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.models.CommonPayingModel
import com.sybevik.jianshu.core.http.models.MerchandisesInfo
import com.sybevik.jianshu.core.http.models.MerchandisesPriceModel
import com.sybevik.jianshu.jspay.tools.CommonPayRelatedModelFactory
import com.sybevik.jianshu.jspay.widget.CommonPayingPopupWindow
import com.sybevik.jianshu.ui.user.collection.widget.UpgradePriceView
import com.obrovan.haruki.R
import jianshu.foundation.util.SettingsUtil.PAY_METHOD

class UpgradeToNovelPupWindow(var mActivity: Activity) : PopupWindow() {
    /**
     * This is a no-op by default. It is copied into the paying window each time showPayWindow
     * runs.
     */
    var mProcessPayTypeOrderListener: (PAY_METHOD, CommonPayingModel) -> Unit = { _, _ -> }

    init {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_upgrade_to_novel, null)
        // Set popupwindow soft input, we should set this attribute.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = com.sybevik.jianshu.R.style.PopupAnimationFadeInFast

        // The trailing Unit makes the run block return Unit rather than the last listener call.
        contentView?.run {
            findViewById<TextView>(R.id.tv_upgrade_info).text = CONST_UPGRADE_NOVEL_RULE
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                this@UpgradeToNovelPupWindow.dismiss()
            }
            Unit
        }
    }

    fun showWindow(parentView: View) {
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0)
    }

    fun updateWindowInfo(merchandisesInfo: MerchandisesInfo) {
        // Opens the paying window for the chosen price
        fun showPayWindow(merchandisesPriceModel: MerchandisesPriceModel) {
            // This requires mActivity to be a BaseJianShuActivity; otherwise the cast throws when
            // a price is clicked.
            CommonPayingPopupWindow(mActivity as BaseJianShuActivity).apply {
                mProcessPayingOrderListener = mProcessPayTypeOrderListener
                // The paying window gets a view status only when the factory builds a model. A
                // null result leaves it as constructed.
                CommonPayRelatedModelFactory.buildPayingModel(null, merchandisesPriceModel)?.run {
                    updateViewStatus(this)
                }
                // The window is anchored to the first child of the activity's content frame. If
                // that view is missing or is not a ViewGroup, the chain stops and nothing is
                // shown.
                mActivity?.findViewById<View>(android.R.id.content)
                        ?.run {
                            this as? ViewGroup
                        }
                        ?.run {
                            this.getChildAt(0)
                        }
                        ?.run {
                            this@apply.showWindow(this)
                        }
            }
        }

        contentView?.run {
            // A fixed Chinese title is used when the merchandise info has none.
            findViewById<TextView>(R.id.tv_title).text = merchandisesInfo.title ?: "将文集升级为连载"
            // Each price is matched by index: index 0 fills the price_jsb_payment view and index 1
            // fills price_rmb_payment. For any other index takeIf returns null, so with three
            // prices the third is ignored. With one price, the second view keeps its layout
            // visibility.
            merchandisesInfo.payment_prices?.forEachIndexed { index, merchandisesPriceModel ->
                (findViewById<UpgradePriceView>(R.id.price_jsb_payment).takeIf { index == 0 })?.run {
                    // A null price entry hides its view, but updateInfo and the click listener
                    // still receive that null.
                    visibility = if (merchandisesPriceModel != null) View.VISIBLE else View.GONE
                    updateInfo(merchandisesPriceModel)
                    this.setOnClickListener {
                        showPayWindow(merchandisesPriceModel)
                        // The paying window is opened before this popup is dismissed.
                        this@UpgradeToNovelPupWindow.dismiss()
                    }
                }
                (findViewById<UpgradePriceView>(R.id.price_rmb_payment).takeIf { index == 1 })?.run {
                    visibility = if (merchandisesPriceModel != null) View.VISIBLE else View.GONE
                    updateInfo(merchandisesPriceModel)
                    this.setOnClickListener {
                        showPayWindow(merchandisesPriceModel)
                        this@UpgradeToNovelPupWindow.dismiss()
                    }
                }
            }
            Unit
        }
    }

    companion object {
        const val CONST_UPGRADE_NOVEL_RULE = "1.升级为连载后，你可以设置连载封面；\n2.升级为连载后，文章页带有连载目录；"
        const val CONST_UPGRADE_INFO = "《什么是连载》"

        fun show(
                activity: Activity?,
                view: View,
                merchandisesInfo: MerchandisesInfo,
                payingListener: (PAY_METHOD, CommonPayingModel) -> Unit = { _, _ -> }) {
            // A null activity makes show do nothing.
            activity?.run {
                UpgradeToNovelPupWindow(activity).apply {
                    updateWindowInfo(merchandisesInfo)
                    // The listener is set after updateWindowInfo. This works because it is read
                    // only on click.
                    mProcessPayTypeOrderListener = payingListener
                    showWindow(view)
                }
            }
        }
    }
}
