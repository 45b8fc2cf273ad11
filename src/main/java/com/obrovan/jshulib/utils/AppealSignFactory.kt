/*
 * Builds the banned-account notice in a TextView, making two fragments of the fixed message into
 * tappable links to the explanation article and the appeal page, and shows or hides the view.
 */
package com.obrovan.jshulib.utils

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.view.UrlClickSpan
import com.sybevik.jianshu.core.utils.ApiUrls

object AppealSignFactory {

    private const val CONST_LOCK_INFO = "账号被封禁,查看《为什么会被封号》,还可点此申诉"
    private const val CONST_LOCK_INFO_REASON = "《为什么会被封号》"
    private const val CONST_LOCK_INFO_APPEAL = "点此申诉"

    fun initAppealFunction(view: TextView?, needShow: Boolean = false) {
        view?.let {
            it.visibility = if (needShow) View.VISIBLE else View.GONE
            it.movementMethod = LinkMovementMethod.getInstance()

            val spannableStringBuilder = SpannableStringBuilder(CONST_LOCK_INFO)
            // Both fragment constants occur inside CONST_LOCK_INFO. The LinkMovementMethod set
            // above lets the click spans react to taps.
            SpanUtils.setClickable(spannableStringBuilder, CONST_LOCK_INFO, CONST_LOCK_INFO_REASON, UrlClickSpan(ApiUrls.articlePageEleven))
            SpanUtils.setClickable(spannableStringBuilder, CONST_LOCK_INFO, CONST_LOCK_INFO_APPEAL, UrlClickSpan(ApiUrls.appealAccount))

            it.text = spannableStringBuilder
        }
    }
}
