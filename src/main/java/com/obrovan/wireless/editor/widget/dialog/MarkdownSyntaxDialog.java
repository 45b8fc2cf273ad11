/*
 * A reference dialog with a content text view and a confirm button. Both the confirm button and a
 * touch outside close it, and it returns nothing to the caller.
 */
package com.obrovan.wireless.editor.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.widget.dialogs.MarginDialog;
import com.sybevik.jianshu.jseditor.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MarkdownSyntaxDialog extends MarginDialog {
    public MarkdownSyntaxDialog(Context context) {
        super(context);
        // A touch outside the dialog cancels it, and cancelling also dismisses it.
        setCanceledOnTouchOutside(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_markdown_syntax_refer);

        TextView textView = (TextView) findViewById(R.id.tv_content);
        textView.setText("");

        View confirmView = findViewById(R.id.tv_confirm);
        // The confirm button only dismisses the dialog.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
