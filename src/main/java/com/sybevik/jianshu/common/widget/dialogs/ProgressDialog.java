/*
 * Dialog that shows the pop_progress layout in the MySimpleDialog style. The constructor sets
 * whether an outside touch cancels it and which listener hears any cancellation.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sybevik.jianshu.common.R;

public class ProgressDialog extends Dialog {
	public ProgressDialog(Context context, boolean cancel, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.MySimpleDialog);
		this.setCanceledOnTouchOutside(cancel);
		// The listener also fires on a back-key cancel, and null is accepted.
		this.setOnCancelListener(cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_progress);
	}
}
