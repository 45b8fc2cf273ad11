/*
 * Shows a title and a text with a single button that closes the dialog. The Builder collects both
 * strings and hands them to the dialog, which only puts them on screen in onCreate after the
 * layout is set.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SpecialRecommendDialog extends MarginDialog {
    private String title;
    private String content;

    public static final class Builder {
        private Context context;
        private String content;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Both values are stored before the dialog is returned; a null leaves the matching text
         * view empty.
         */
        public SpecialRecommendDialog build() {
            SpecialRecommendDialog dialog = new SpecialRecommendDialog(this.context);
            dialog.setTitle(this.title);
            dialog.setContent(this.content);
            return dialog;
        }
    }

    protected SpecialRecommendDialog(Context context) {
        super(context);
    }

    /**
     * The text views are filled after the click handler is bound; the button dismisses without any
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_specail_recommend);
        TextView titleTv = findViewById(R.id.title);
        TextView contentTv = findViewById(R.id.content);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleTv.setText(title);
        contentTv.setText(content);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String and only stores the value; it does not
     * set a window title.
     */
    private void setTitle(String title) {
        this.title = title;
    }

    private void setContent(String content) {
        this.content = content;
    }
}
