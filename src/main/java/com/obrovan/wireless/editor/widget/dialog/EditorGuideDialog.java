/*
 * A translucent guide dialog that closes on a tap anywhere over its content; the dismiss listener
 * given to the constructor then runs, so the caller learns when the guide is gone.
 */
package com.obrovan.wireless.editor.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.sybevik.jianshu.common.widget.dialogs.TranslucentDialog;
import com.sybevik.jianshu.jseditor.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EditorGuideDialog extends TranslucentDialog {

    public EditorGuideDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        super(context);
        // Registered at construction, so the listener runs on every dismissal, including back
        // press and cancel.
        this.setOnDismissListener(onDismissListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_editor_19_guide);
        // The click listener sits on the android.R.id.content frame, so any tap that no child view
        // consumes reaches it.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
