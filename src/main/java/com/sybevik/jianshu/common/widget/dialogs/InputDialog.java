/*
 * Custom Dialog on my_simple_dialog_layout whose mode, given at construction, chooses between a
 * message with one button, a confirm with two buttons, and an edit field that passes the typed
 * text to the positive listener. The builder-style setters only fill fields, and bindViews reads
 * them once in onCreate, so they must be called before the first show. The edit modes manage the
 * soft keyboard, and modes 2 and 4 refuse empty input and show an error line. Any other mode only
 * gets the texts and the closing negative button.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class InputDialog extends Dialog {
    private EditText edit_info;
    private View.OnClickListener mainListener;
    private View.OnClickListener negativeListener;
    private boolean autoDismiss = true;
    private TextView tv_content;

    /**
     * mode selects the view setup in applyMode. Back-key cancel is allowed; cancelling by an
     * outside touch is not.
     */
    public InputDialog(Context context, int mode) {
        super(context, R.style.MySimpleDialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        // Kept for string lookups, the input method service and the TextViews built to carry the
        // input.
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views exist only after setContentView, so all view work starts from here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_simple_dialog_layout);
        findViewById(R.id.rootView);

        bindViews();
    }

    public InputDialog setOutsideTouchCancel(boolean bool_value) {

        return this;
    }

    public InputDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public InputDialog setPositiveListener(View.OnClickListener mainListener) {
        this.mainListener = mainListener;
        return this;
    }

    /** whether the positive button closes the dialog (it does unless set false) */
    public InputDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** setPositiveListener under the name some screens use */
    public InputDialog setOnPositiveClickListener(View.OnClickListener mainListener) {
        return setPositiveListener(mainListener);
    }

    public InputDialog setPositiveText(String mainText) {
        this.positiveText = mainText;
        return this;
    }

    public InputDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public InputDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    /**
     * Returns null until onCreate has bound the views; afterwards it returns the field's current
     * text, even when the field is hidden.
     */
    public String getInputText() {
        return edit_info == null ? null : edit_info.getText().toString();
    }

    private void bindViews() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_error = (TextView) findViewById(R.id.tv_error);
        edit_info = (EditText) findViewById(R.id.edit_info);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_negative = (TextView) findViewById(R.id.tv_negative);
        tv_positive = (TextView) findViewById(R.id.tv_positive);

        // Without a title, the layout's own title text stays.
        if ( !isEmpty(titleText) ) {
            tv_title.setText(titleText);
        }
        // Missing button texts become blank rather than keeping the layout's text.
        tv_negative.setText(isEmpty(negativeText) ? "" : negativeText);
        tv_positive.setText(!isEmpty(positiveText) ? positiveText : "");

        tv_negative.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           @SensorsDataInstrumented
                                           public void onClick(View view) {
                                               // The keyboard is hidden before dismiss, while
                                               // edit_info still has a window token.
                                               hideKeyboard();
                                               InputDialog.this.dismiss();
                                               if ( negativeListener != null )
                                                   negativeListener.onClick(view);
                                               SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                           }
                                       }
        );
        // Runs after the shared setup so a mode can override it, as tip mode does with the
        // negative text.
        applyMode();
    }

    private void applyMode() {
        // Modes 2 and 4 share one setup. Any other value, including 0, leaves only the texts and
        // the negative button.
        switch (mode) {
            case 1://提示模式
                this.setupTipMode();
                break;
            case 2://输入模式
            case 4:
                this.setupTextEditMode();
                break;
            case 3://确认模式
                this.setupConfirmMode();
                break;
            case 5://提示内容编辑
                this.setupHintEditMode();
                break;
        }
    }


    private void setupConfirmMode() {
        tv_error.setVisibility(View.GONE);//隐藏错误
        edit_info.setVisibility(View.GONE);//隐藏编辑
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(isEmpty(hintText) ? "" : hintText);

        // Dismisses first (when autoDismiss is set) and then passes the clicked button view to
        // mainListener; no input is read.
        tv_positive.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           @SensorsDataInstrumented
                                           public void onClick(View view) {
                                               if (autoDismiss) InputDialog.this.dismiss();
                                               if ( mainListener != null )
                                                   mainListener.onClick(view);
                                               SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                           }
                                       }
        );
    }

    private void setupTipMode() {
        tv_error.setVisibility(View.GONE);//隐藏错误
        edit_info.setVisibility(View.GONE);//隐藏编辑
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(isEmpty(hintText) ? "" : hintText);

        // The negative button becomes the only button, labelled with que_ding, and it closes the
        // dialog.
        tv_negative.setText(context.getString(R.string.que_ding));
        tv_positive.setVisibility(View.GONE);
    }

    private void setupHintEditMode() {
        tv_content.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        edit_info.setVisibility(View.VISIBLE);
        // In this mode hintText is shown as the field's hint, not as its text.
        if ( hintText != null && !hintText.equals("") ) {
            edit_info.setHint(hintText);
        }
        setupFocusListener();
        // Any text is accepted, including empty text. With no mainListener the click does nothing
        // and the dialog stays open. The listener receives a new TextView holding the input, not
        // the clicked button.
        tv_positive.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           @SensorsDataInstrumented
                                           public void onClick(View view) {
                                               if ( mainListener != null ) {
                                                   TextView tempView = new TextView(context);
                                                   tempView.setText(edit_info.getText().toString());
                                                   hideKeyboard();
                                                   if (autoDismiss) InputDialog.this.dismiss();
                                                   mainListener.onClick(tempView);
                                               }
                                               SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                           }
                                       }
        );
        edit_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard acts like the positive button, and the action is consumed
                // even when there is no listener.
                if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                    if ( mainListener != null ) {
                        TextView tempView = new TextView(context);
                        tempView.setText(edit_info.getText().toString());
                        hideKeyboard();
                        if (autoDismiss) InputDialog.this.dismiss();
                        mainListener.onClick(tempView);

                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void setupTextEditMode() {
        tv_content.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        edit_info.setVisibility(View.VISIBLE);
        // In this mode hintText prefills the field and the cursor moves to its end; for example,
        // "abc" puts the selection at 3.
        if ( hintText != null && !hintText.equals("") ) {
            edit_info.setText(hintText);
            edit_info.setSelection(edit_info.getText().length());
        }
        setupFocusListener();
        tv_positive.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           @SensorsDataInstrumented
                                           public void onClick(View view) {
                                               submitInput();
                                               SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                           }
                                       }
        );
        // Hides the error line once the text is non-empty again. An empty edit only updates the
        // error text; showing the error is left to submitInput.
        edit_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if ( validateInput(charSequence) ) {
                    if ( tv_error.getVisibility() == View.VISIBLE )
                        tv_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                    submitInput();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupFocusListener() {
        edit_info.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if ( b ) {
                    // Once the field gains focus, the window asks for the keyboard to stay
                    // visible.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        return;
    }

    private void hideKeyboard() {
        // Needs edit_info's window token, so it must be called while the dialog is attached.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_info.getWindowToken(), 0);
    }

    private boolean isEmpty(String string) {
        if ( string == null || string.equals("") )
            return true;
        else
            return false;
    }

    /**
     * validateInput sets inputValid, so the else branch fires only for empty text: "" has length
     * 0, inputValid becomes false, and the error is shown. Non-empty text with no mainListener
     * does nothing.
     */
    private void submitInput() {
        if ( validateInput(edit_info.getText()) && mainListener != null ) {
            TextView tempView = new TextView(context);
            tempView.setText(edit_info.getText().toString());
            hideKeyboard();
            if (autoDismiss) InputDialog.this.dismiss();
            mainListener.onClick(tempView);
        } else if ( !inputValid ) {
            tv_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only length 0 is rejected. A failure also writes the nickname_too_short text into tv_error,
     * and the result is kept in inputValid for submitInput.
     */
    private boolean validateInput(CharSequence t) {

        if ( t.length() == 0 ) {
            tv_error.setText(context.getString(R.string.nickname_too_short));
            inputValid = false;
        } else {
            inputValid = true;
        }
        return inputValid;
    }

    private Context context;
    /**
     * Starts true, so the error line stays hidden until an empty check fails.
     */
    private boolean inputValid = true;
    private String negativeText;
    private String positiveText;
    private String titleText;
    private String hintText;
    private TextView tv_error;
    private TextView tv_title;
    private TextView tv_negative;
    private TextView tv_positive;

    /**
     * Overwritten by the constructor.
     */
    private int mode = 0;
}
