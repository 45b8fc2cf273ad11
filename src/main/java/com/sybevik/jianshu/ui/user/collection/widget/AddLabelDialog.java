/*
 * Dialog that collects one text label and hands it to a registered listener. onCreate inflates the
 * layout, then widens the window, wires the keyboard Done action and the cancel and confirm views,
 * and forces the soft keyboard visible once the field gains focus. Done and confirm both go
 * through submitLabel, which passes a non-empty label to the listener or shows an empty-input
 * toast, and clears the field either way. With a listener set, a successful add does not close the
 * dialog; closing it is left to the listener.
 */
package com.sybevik.jianshu.ui.user.collection.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.ScreenUtils;

/**
 * 类简介：添加标签弹出框
 */

public class AddLabelDialog extends Dialog implements View.OnClickListener {
    /**
     * Assigned in bindListeners during onCreate and null before that, so setupFocusListener has to
     * run after bindListeners.
     */
    private EditText editLabel;
    private OnLabelAddListener listener;

    /**
     * Passes theme 0, but the two-argument constructor ignores its theme argument and always uses
     * MySimpleDialog.
     */
    public AddLabelDialog(Context context) {
        this(context, 0);
    }

    private void bindListeners() {
        editLabel = (EditText) findViewById(R.id.edit_label);
        editLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action submits; returning false for other actions leaves them
                // to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLabel();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    private void setDialogWidth() {
        int screenWidth = ScreenUtils.getScreenWidth();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Leaves a 20dp margin on each side: for example, a 1080px screen with dpToPx(20) giving
        // 60px yields 1080 - 120 = 960px.
        params.width = screenWidth - DeviceUiUtils.dpToPx(20.0F) * 2;
        window.setAttributes(params);
    }

    private void setupFocusListener() {
        editLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_confirm) {
            submitLabel();
        }
        // Runs for every click, after the cancel or confirm handling.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_label);
        // setContentView must come first so the findViewById calls in the following steps find the
        // views.
        setDialogWidth();
        bindListeners();
        setupFocusListener();
    }

    public AddLabelDialog(Context context, int theme) {
        // The theme argument is ignored; every instance uses MySimpleDialog and can be cancelled
        // by back or by touching outside.
        super(context, R.style.MySimpleDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setListener(OnLabelAddListener listener) {
        this.listener = listener;
    }

    private void submitLabel() {
        String label = editLabel.getText().toString();
        // The length is checked without trimming, so a label of only spaces passes and reaches the
        // listener.
        if (isNotEmpty(label)) {
            notifyListener(label);
        } else {
            showToast(R.string.input_cannot_be_empty);
        }
        // Runs in both branches, so an empty submit also resets the field and restores the hint.
        editLabel.setText(null);
        editLabel.setHint(R.string.add_label_hint);
    }

    private void notifyListener(String label) {
        if (listener != null) {
            listener.onLabelAdded(label);
        } else {
            // Without a listener the label is dropped and the dialog just closes.
            dismiss();
        }
    }

    private boolean isNotEmpty(String label) {
        return label != null && label.length() > 0;
    }

    private void showToast(int resId) {
        SafeToast.showResId(getContext(), resId);
    }

    public interface OnLabelAddListener {
        void onLabelAdded(String label);
    }

}
