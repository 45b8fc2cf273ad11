/*
 * Negative-button dialog callback with an empty handler, as a stateless singleton.
 */
package com.obrovan.jshulib.widget.comment

import com.sybevik.jianshu.common.widget.dialogs.DialogUtils

internal object DeleteCommentNegativeCallback : DialogUtils.NegativeCallback {
    override fun onNegativeCallback() {}
}
