package com.sybevik.jianshu.ui.user.usertab.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sybevik.jianshu.core.http.models.VerifiedAuthorModel
import com.obrovan.jshulib.urlroute.UrlRouter

/**
 * The author-verification line under the user's name: the badge text, opening its intro page when
 * tapped. Hidden for a user without a badge.
 */
class UserAuthorVerifyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun updateAuthorVerifyingType(model: VerifiedAuthorModel?) {
        if (model == null || TextUtils.isEmpty(model.text)) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        text = model.text
        setOnClickListener {
            if (!TextUtils.isEmpty(model.intro_url)) {
                UrlRouter.openUrl(context, model.intro_url)
            }
        }
    }
}
