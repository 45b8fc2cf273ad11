/*
 * Collects a report: the user picks one of five reason types, may type a description, then submits
 * or cancels. Type rows index the ReportType enum by position. selectType keeps selectedType in
 * step with the selected state of the matching switch view. initViews hides or shows optional rows
 * according to the constructor flags. Submit and cancel each hide the keyboard, call their
 * listener if set, and dismiss.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.KeyboardUtil;

public class ReportDialog extends Dialog implements View.OnClickListener {


    public interface OnSubmitListener {
        void onClick(View V);
    }

    public interface OnCancelListener {
        void onClick();
    }

    public enum ReportType {
        REPORT_TYPE_AD, REPORT_TYPE_PLAGIARISM, REPORT_TYPE_OTHER, REPORT_TYPE_ABUSE, REPORT_TYPE_UNDER_AGE
    }

    /**
     * When true, initViews hides the plagiarism, abuse and under-age rows.
     */
    private boolean hideCopyrightRows;
    /**
     * When true, the abuse and under-age rows are shown again after any hiding, so this flag wins
     * over hideCopyrightRows for them.
     */
    private boolean showSpecialRows;
    private OnSubmitListener reportListener;
    private OnCancelListener negativeListener;
    private EditText contentEditText;
    private Context context;
    /**
     * Index into ReportType.values(); 0 is the ad type, matching the switch that selectDefaultType
     * marks.
     */
    private int selectedType = 0;

    public ReportDialog(Context context) {
        super(context, R.style.MySimpleDialog);
        this.context = context;
    }

    /**
     * Maps a type index to its switch view; any value other than 0 to 3 gives the under-age
     * switch.
     */
    private View getSwitchView(int type) {
        if (type == 0) {
            return findViewById(R.id.tv_switch_ad);
        } else if (type == 1) {
            return findViewById(R.id.tv_switch_plagiarism);
        } else if (type == 2) {
            return findViewById(R.id.tv_switch_other);
        } else if (type == 3) {
            return findViewById(R.id.tv_switch_abuse);
        } else {
            return findViewById(R.id.tv_under_age);
        }
    }

    /**
     * Re-selecting the current type returns early. Otherwise all five switches are cleared before
     * the target is marked, so exactly one stays selected.
     */
    private void selectType(int type) {
        if (isTypeSelected(type)) {
            return;
        } else {
            setAllTypesSelected(false);
            View targetView = getSwitchView(type);
            targetView.setSelected(true);
        }
        selectedType = type;
    }

    private void setAllTypesSelected(boolean selected) {
        getSwitchView(0).setSelected(selected);
        getSwitchView(1).setSelected(selected);
        getSwitchView(2).setSelected(selected);
        getSwitchView(3).setSelected(selected);
        getSwitchView(4).setSelected(selected);
    }

    /**
     * Runs after setContentView. Each bound id must exist in the layout, since a missing view
     * makes setOnClickListener throw.
     */
    private void initViews() {
        if (hideCopyrightRows) {
            findViewById(R.id.row_plagiarism).setVisibility(View.GONE);
            findViewById(R.id.line_below_copy).setVisibility(View.GONE);
            findViewById(R.id.row_abuse).setVisibility(View.GONE);
            findViewById(R.id.line_below_abuse).setVisibility(View.GONE);
            findViewById(R.id.row_under_age).setVisibility(View.GONE);
            findViewById(R.id.tv_under_age).setVisibility(View.GONE);
        }
        if (showSpecialRows) {
            findViewById(R.id.row_abuse).setVisibility(View.VISIBLE);
            findViewById(R.id.line_below_abuse).setVisibility(View.VISIBLE);
            findViewById(R.id.row_under_age).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_under_age).setVisibility(View.VISIBLE);
        }
        bindClickListener(R.id.row_ad, this);
        bindClickListener(R.id.row_plagiarism, this);
        bindClickListener(R.id.row_abuse, this);
        bindClickListener(R.id.row_under_age, this);
        bindClickListener(R.id.row_other, this);
        bindClickListener(R.id.tv_negative, this);
        bindClickListener(R.id.tv_positive, this);
        contentEditText = findViewById(R.id.report_content);
        selectDefaultType();
    }

    /**
     * Marks only the ad switch; selectedType already starts at 0, so the state and the view agree.
     */
    private void selectDefaultType() {
        View targetView = findViewById(R.id.tv_switch_ad);
        targetView.setSelected(true);
    }

    /**
     * Calls the cancel listener, if any, before hiding the keyboard and dismissing.
     */
    private void onCancelClicked() {
        if (negativeListener != null) {
            negativeListener.onClick();
        }
        KeyboardUtil.hideKeyboard(contentEditText);
        dismiss();
    }

    public ReportDialog(Context context, boolean hideCopyrightRows) {
        super(context, R.style.MySimpleDialog);
        this.hideCopyrightRows = hideCopyrightRows;
        this.context = context;
    }

    public ReportDialog(Context context, boolean hideCopyrightRows, boolean showSpecialRows) {
        super(context, R.style.MySimpleDialog);
        this.hideCopyrightRows = hideCopyrightRows;
        this.showSpecialRows = showSpecialRows;
        this.context = context;
    }

    private boolean isTypeSelected(int type) {
        return selectedType == type;
    }

    public String getContent() {
        return getInputText();
    }

    private String getInputText() {
        return contentEditText.getText().toString();
    }

    /**
     * The enum order matches the indices used in onClick: tapping row_abuse calls selectType(3),
     * which yields REPORT_TYPE_ABUSE.
     */
    public ReportType getReportType() {
        return ReportType.values()[selectedType];
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every click first resets the hint to the default text; only the plagiarism row then
        // replaces it.
        contentEditText.setHint("请输入举报原因");
        if (v.getId() == R.id.row_ad) {
            selectType(0);
        } else if (v.getId() == R.id.row_plagiarism) {
            contentEditText.setHint("请输入举报原因和原文链接");
            selectType(1);
        } else if (v.getId() == R.id.row_other) {
            selectType(2);
        } else if (v.getId() == R.id.row_abuse) {
            selectType(3);
        } else if (v.getId() == R.id.row_under_age) {
            selectType(4);
        } else if (v.getId() == R.id.tv_negative) {
            onCancelClicked();
        } else if (v.getId() == R.id.tv_positive) {
            // Only when the other type is selected must the description have at least 2
            // characters. A shorter one shows a toast, records the click and returns without
            // submitting.
            if (findViewById(R.id.tv_switch_other).isSelected()
                    && contentEditText.getText().toString().length() < 2) {
                SafeToast.showShort(context,"举报原因过短（最短为2个字符）");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            onSubmitClicked(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group_report);
        initViews();
    }

    /**
     * Hides the soft keyboard for the window that holds v, using the context passed to the
     * constructor.
     */
    private void hideKeyboard(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void setReportListener(OnSubmitListener reportListener) {
        this.reportListener = reportListener;
    }

    private void bindClickListener(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        view.setOnClickListener(listener);
    }

    /**
     * The listener runs before dismiss, so it can still read getReportType and getContent.
     */
    private void onSubmitClicked(View v) {
        hideKeyboard(findViewById(R.id.report_content));
        if (reportListener != null) {
            reportListener.onClick(v);
        }
        dismiss();
    }
}
