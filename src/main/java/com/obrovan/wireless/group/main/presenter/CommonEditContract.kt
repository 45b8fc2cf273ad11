/*
 * Contract for a single-text edit screen: the presenter supplies the current text, labels and
 * length limit and submits edits, and the view shows progress and receives the saved text.
 */
package com.obrovan.wireless.group.main.presenter

import android.content.Context

interface CommonEditContract {

    interface Presenter {

        fun getContent(): String?

        fun getTitle(): String

        fun getEditTextHint(): String

        fun getTips(): String

        fun getMaxTextCount(): Int

        fun edit(content: String?)
    }

    interface View {

        fun onEditSuccess(content: Any?)

        fun showProgressDlg()

        fun dismissProgressDlg()

        fun getContext(): Context
    }
}
