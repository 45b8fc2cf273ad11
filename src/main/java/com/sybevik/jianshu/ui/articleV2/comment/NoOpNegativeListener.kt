package com.sybevik.jianshu.ui.articleV2.comment

import com.sybevik.jianshu.widget.dialogs.ReportDialog

/** Negative listener of the report dialog that does nothing. */
internal object NoOpNegativeListener : ReportDialog.ReportNegativeListener {
  /**
   * Cancelling a report triggers nothing further from this listener.
   */
  override fun onClick() { /* no-op */ }
}
