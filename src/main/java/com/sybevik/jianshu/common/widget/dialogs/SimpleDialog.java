/*
 * Builds a cancelable dialog whose body is either a message (alert and confirm modes) or a text
 * field (input mode), with an optional title, up to three buttons and regex checking of the typed
 * text. Callers chain the setters, which only store strings and listeners. onCreate then inflates
 * the layout, and initViews copies those stored values into the views, so every setter must run
 * before the dialog is first shown. The positive button and the keyboard's done action both pass
 * through onConfirm, and the regex watcher can block it through inputValid.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Pattern;

/**
 * 通用对话框，内容可以是一段消息或一个输入框，
 * 输入框可以用正则校验输入内容
 */
public class SimpleDialog extends Dialog {
    /**
     * Mode codes passed to the constructor; any other value matches no case in setupContent, so
     * the content frame stays empty.
     */
    private static final int ALERT = 1;
    private static final int CONFIRM = 2;
    private static final int INPUT = 3;

    private View rootView;
    private TextView titleView;
    private TextView errorView;
    private TextView negativeButton;
    private TextView positiveButton;
    private EditText inputView;
    private TextView middleButton;
    private FrameLayout contentFrame;

    private String title;
    private String message;
    private String hint;
    private String inputText;
    private String errorText;
    private String regex;
    private String negativeText;
    private String positiveText;
    private String middleText;
    /**
     * Always overwritten by the constructor argument.
     */
    private int mode = 2;

    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private View.OnClickListener middleListener;

    /**
     * Only the text watcher writes this flag. With a regex, confirm stays blocked until the user
     * edits the text into a match, even if the prefilled text already matches.
     */
    private boolean inputValid = false;
    private boolean hasRegex = false;

    private Pattern pattern;
    private Context context;
    private View contentView;

    public SimpleDialog(Context context, int mode) {
        // Back press and outside touch close the dialog in every mode without calling any button
        // listener.
        super(context, R.style.MySimpleDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        this.mode = mode;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_dialog_layout);
        rootView = findViewById(R.id.rootView);

        // rootView must be set before any button click, since hideKeyboard takes its window token.
        initViews();
    }

    /**
     * ALERT and CONFIRM both show the message view. ALERT also hides the negative button, and the
     * positive click handler closes the dialog only in ALERT mode.
     */
    private void setupContent() {
        switch (mode) {
            case ALERT:
                // hide the cancel button in alert mode
                negativeButton.setVisibility(View.GONE);
                // so user can still touch canceledOnTouchOutside in alert mode
                setCanceledOnTouchOutside(true);
                addMessageView();
                break;
            case CONFIRM:
                addMessageView();
                break;
            case INPUT:
                addInputView();
                break;
        }
    }

    public SimpleDialog setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public SimpleDialog setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public SimpleDialog setNegativeTextRes(int res) {
        // The string is resolved now from the dialog context, but it reaches the button only if
        // this runs before onCreate.
        this.negativeText = getContext().getString(res);
        return this;
    }

    public SimpleDialog setPositiveTextRes(int res) {
        this.positiveText = getContext().getString(res);
        return this;
    }

    public SimpleDialog setTitleRes(int res) {
        this.title = getContext().getString(res);
        return this;
    }

    /**
     * Null and "" are treated alike, so an empty string leaves the layout's default text in place.
     */
    private boolean isEmpty(String text) {
        return text == null || text.equals("");
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Every stored string is read once here; setters called after this point do not update the
     * views.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        errorView = findViewById(R.id.tv_error);
        negativeButton = findViewById(R.id.tv_negative);
        middleButton = findViewById(R.id.tv_middle);
        positiveButton = findViewById(R.id.tv_positive);
        contentFrame = findViewById(R.id.frame_content);

        //setup title
        if (!isEmpty(title)) {
            titleView.setText(title);
        }

        // setup error msg
        if (!isEmpty(errorText)) {
            errorView.setText(errorText);
        }

        // setup regex for input
        if (!isEmpty(regex)) {
            hasRegex = true;
            // The pattern is compiled here, before setupContent calls addInputView, which checks
            // hasRegex to decide whether to attach the watcher. A malformed regex makes
            // Pattern.compile throw here.
            pattern = Pattern.compile(regex);
        } else {
            hasRegex = false;
        }

        // setup buttons
        if (!isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
        if (!isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The negative and middle buttons always close the dialog before their listener
                // runs.
                hideKeyboard();
                dismiss();
                if(negativeListener != null) {
                    negativeListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // In CONFIRM and INPUT modes the dialog stays open, so the positive listener must
                // dismiss it if needed. In ALERT mode onConfirm still runs after the dismiss, so
                // the listener fires too.
                if (mode == ALERT) {
                    dismiss();
                }
                onConfirm();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The middle button appears only when middleText is set; setting a listener alone leaves
        // it hidden.
        if (!isEmpty(middleText)) {
            middleButton.setVisibility(View.VISIBLE);
            middleButton.setText(middleText);
            middleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    hideKeyboard();
                    dismiss();
                    if(middleListener != null) {
                        middleListener.onClick(v);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        if (contentView == null) {
            setupContent();
        } else {
            // A custom content view replaces the mode-specific content and fills the frame.
            contentFrame.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public SimpleDialog setTitleText(String titleText) {
        this.title = titleText;
        return this;
    }

    private void onConfirm() {
        // The action is blocked only in INPUT mode with a regex. Otherwise the keyboard is hidden
        // and the listener receives the positive button, not the input field, so it cannot read
        // the text from its argument.
        if (mode == INPUT && hasRegex && !inputValid) {
            /*
             * Ignore the confirm action while the input
             * does not match the pattern
             */
        } else {
            hideKeyboard();
            if (positiveListener != null) {
                positiveListener.onClick(positiveButton);
            }
        }
    }

    public SimpleDialog setMiddleListener(View.OnClickListener listener) {
        this.middleListener = listener;
        return this;
    }

    public SimpleDialog setMiddleTextRes(int res){
        this.middleText = getContext().getString(res);
        return this;
    }

    private void addMessageView() {
        // The frame is passed as parent only so its layout params apply; attachToRoot is false,
        // and the view is added explicitly below.
        TextView message = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dialog_content_msg, contentFrame, false);
        if (!isEmpty(this.message)) {
            message.setText(this.message);
        }
        contentFrame.addView(message);
    }

    public SimpleDialog setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public SimpleDialog setMessageRes(int res){
        this.message = getContext().getString(res);
        return this;
    }

    private void addInputView() {
        inputView = (EditText) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dialog_content_input, contentFrame, false);
        if (!isEmpty(hint)) {
            inputView.setHint(hint);
        }
        if (!isEmpty(inputText)) {
            inputView.setText(inputText);
            // Puts the cursor after the prefilled text, e.g. "abc" places it at index 3.
            inputView.setSelection(inputText.length());
        }
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action is consumed; any other action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    onConfirm();
                }
                return handled;
            }
        });
        if (hasRegex) {
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every change: the error view is shown while the text fails and
                    // hidden once it matches.
                    if (matchesInput(s)) {
                        inputValid = true;
                        if (errorView.getVisibility() == View.VISIBLE) {
                            errorView.setVisibility(View.GONE);
                        }
                    } else {
                        inputValid = false;
                        if (errorView.getVisibility() == View.GONE) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override public void afterTextChanged(Editable s) {

                }
            });
        }
        setFocusBehavior(inputView);
        contentFrame.addView(inputView);
    }

    private void setFocusBehavior(EditText inputField) {
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard visible whenever the field gains focus; losing
                    // focus changes nothing.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    private boolean matchesInput(CharSequence input) {
        // matches() requires the whole text to fit, so "\\d+" accepts "123" but not "12a". With no
        // pattern, every input passes.
        return pattern != null ? pattern.matcher(input).matches() : true;
    }
}
