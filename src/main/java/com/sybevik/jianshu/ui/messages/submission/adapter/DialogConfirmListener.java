/*
 * Runs when the decline dialog's send button is tapped: declines the stored position with the text
 * in the adapter's declineInput, then dismisses the dialog and reports the click to analytics.
 */
package com.sybevik.jianshu.ui.messages.submission.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class DialogConfirmListener implements View.OnClickListener {

	final AlertDialog dialog;
	final DialogShowListener dialogShowListener;

	DialogConfirmListener(DialogShowListener dialogShowListener, AlertDialog dialog) {
		this.dialogShowListener = dialogShowListener;
		this.dialog = dialog;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {

		dialogShowListener.adapter.declineSubmission(
				dialogShowListener.view,
				dialogShowListener.position,
				dialogShowListener.adapter.declineInput.getText().toString());
		// Dismissing here is needed because this listener replaces the button's default handler,
		// which would otherwise close the dialog.
		dialog.dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
