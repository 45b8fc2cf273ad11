/*
 * Carries the adapter, clicked view and item position into the decline dialog; once given the
 * shown dialog, it swaps the positive button's handler for a DialogConfirmListener that reads
 * these fields back.
 */
package com.sybevik.jianshu.ui.messages.submission.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;

class DialogShowListener implements DialogUtils.DialogShowCallback {

	final SubmissionDetailAdapter adapter;
	final int position;
	final  View view;

	DialogShowListener(SubmissionDetailAdapter adapter,  View view, int position) {
		this.adapter = adapter;
		this.position = position;
		this.view = view;
	}

	@Override
	public void onDialogShowListener(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogConfirmListener(this,dialog));
	}
}
