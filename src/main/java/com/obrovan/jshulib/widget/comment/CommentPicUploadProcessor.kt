/*
 * Turns an upload response of type h into an int result code and shows a short toast for every
 * non-null response. A single lazily created instance is reached through instance.
 */
package com.obrovan.jshulib.widget.comment

import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.SafeToast
import com.obrovan.jshulib.R
import com.qiniu.android.http.h

class CommentPicUploadProcessor {
    companion object {
        const val FORMAT_ERROR = 403
        const val OVERSIZE_ERROR = 413
        var mInstance: CommentPicUploadProcessor? = null
        val instance: CommentPicUploadProcessor
            get() {
                mInstance = mInstance ?: CommentPicUploadProcessor()
                return mInstance as CommentPicUploadProcessor
            }
    }

    // Shows a toast describing the upload response and returns the matching result code
    @Throws(Exception::class)
    fun process(responseInfo: h?): Int {
        if (responseInfo != null) {
            // The branches are tested in order, so when g() returns true the result is 2003 even
            // if a equals 413.
            when {
                responseInfo.g() -> {
                    SafeToast.showShort(AppContext.getContext(), responseInfo.e)
                    return 2003
                }
                // The codes -6, -3, -2 and 403 all give 2001, with e as the toast text.
                mutableListOf(-6, -3, -2, FORMAT_ERROR).contains(responseInfo.a) -> {
                    SafeToast.showShort(AppContext.getContext(), responseInfo.e)
                    return 2001
                }
                OVERSIZE_ERROR == responseInfo.a -> {
                    SafeToast.showShort(AppContext.getContext(), AppContext.getContext().getString(R.string.size_too_large))
                    return 2002
                }
                else -> SafeToast.showShort(AppContext.getContext(), AppContext.getContext().getString(R.string.upload_error))
            }

        }
        // A null response reaches this line with no toast. The else branch reaches it after the
        // generic error toast, so both cases return 2004.
        return 2004
    }
}
