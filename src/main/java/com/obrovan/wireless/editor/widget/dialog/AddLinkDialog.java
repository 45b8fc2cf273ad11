/*
 * A dialog for entering a link and its title. Values given to setTitleText, setLinkText and
 * setInputTitleText are held in fields and copied into the views only when onCreate runs, so they
 * must be set before the dialog is created. The getters read the edit fields directly and so need
 * onCreate to have run. Cancel and confirm taps go through onClick to callbacks inherited from
 * BaseDialog2. The inherited message and title fields supply the button labels.
 */
package com.obrovan.wireless.editor.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialog2;
import com.sybevik.jianshu.jseditor.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AddLinkDialog extends BaseDialog2 implements View.OnClickListener {
    private EditText inputLinkView;
    private EditText inputTitleView;
    private String inputTitle;
    private String inputLink;
    private TextView titleView;
    /**
     * Heading text for the dialog. It is kept apart from the inherited title field, which here
     * labels the confirm button.
     */
    private String title2;

    public AddLinkDialog(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both buttons share this listener, and the view id tells them apart.
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            onCancelClicked(v);

        } else if (i == R.id.tv_confirm) {
            onConfirmClicked(v);

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_content_add_link);
        applyDefaultMargin();

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        if (title2 != null) {
            titleView.setText(title2);
        }
        inputTitleView = (EditText) findViewById(R.id.dialog_input_title);
        if (inputTitle != null) {
            inputTitleView.setText(inputTitle);
        }

        inputLinkView = (EditText) findViewById(R.id.dialog_input_link);
        if (inputLink != null) {
            inputLinkView.setText(inputLink);
        }

        bindButtons();

        // The soft keyboard is asked to be visible as soon as the dialog opens, so typing can
        // start right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    private void bindButtons() {
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        // The inherited message labels cancel and title labels confirm; when either is null, the
        // layout's text stays.
        if (message != null) {
            cancel.setText(message);
        }

        TextView confirm = (TextView) findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(this);
        if (title != null) {
            confirm.setText(title);
        }


    }

    private void onCancelClicked(View v) {
        // When an actionCallback is set it fully replaces the default: the dialog neither touches
        // the keyboard nor dismisses itself.
        if (actionCallback != null) {
            actionCallback.onAction(v);

        } else {
            toggleLinkKeyboard();
            dismiss();
        }


    }

    private void onConfirmClicked(View v) {
        // Confirm never dismisses the dialog. The content callback is expected to read the inputs
        // and close it, and with no callback the tap does nothing.
        if (contentCallback != null) {
            contentCallback.onContentClick(v);
        }

    }

    public void setTitleText(String text) {
        title2 = text;
    }

    public String getInputLinkText() {
        // inputLinkView is assigned in initViews, so calling this before onCreate throws
        // NullPointerException; the same holds for getInputTitleText.
        return inputLinkView.getText().toString();
    }

    public String getInputTitleText() {
        return inputTitleView.getText().toString();
    }

    public void setLinkText(String text) {
        inputLink = text;
    }

    public void setInputTitleText(String text) {
        inputTitle = text;
    }


    public void toggleLinkKeyboard() {
        // Passes inputLinkView, which is still null until onCreate has run.
        DeviceUiUtils.toggleKeyboardForContext(getContext(), inputLinkView, false);
    }

}
