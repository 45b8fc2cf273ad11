/*
 * Shows a report dialog with three exclusive reason rows (ad, plagiarism, other), a text box, and
 * cancel and confirm buttons. onClick moves the selection by setting the matching switch view
 * selected and storing its index. Confirm checks the input, hides the keyboard, calls the positive
 * listener and dismisses. Callers read getReportType and getReportContent for the chosen reason
 * and text.
 */
package com.sybevik.jianshu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sybevik.jianshu.util.ToastUtil;
import com.obrovan.haruki.R;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private EditText editor;

    /**
     * Stores the ordinal of the selected ReportType. It starts at 0 (ad), which matches the switch
     * that makeAdDefault selects.
     */
    private int indexOfSelectedRow = 0;

    private ReportPositiveListener mPositiveListener;

    private Context mContext;
    /**
     * When true, the plagiarism row and its divider are hidden, so only ad and other can be
     * chosen.
     */
    private boolean reportComment;

    public ReportDialog(Context context) {
        super(context, R.style.MySimpleDialog);
        mContext = context;
    }

    public ReportDialog(Context context, boolean reportComment) {
        super(context, R.style.MySimpleDialog);
        this.reportComment = reportComment;
        mContext = context;
    }

    public ReportType getReportType() {
        // Maps the stored index back through the enum order; for example, index 2 gives
        // REPORT_TYPE_OTHER.
        return ReportType.values()[indexOfSelectedRow];
    }

    public String getReportContent() {
        return getReportContentViaEditText();
    }

    public void setmPositiveListener(ReportPositiveListener mPositiveListener) {
        this.mPositiveListener = mPositiveListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_view);
        initView();
    }

    private void initView() {
        // Comment reports leave out the plagiarism reason, so both its row and the line below it
        // are removed from the layout.
        if (reportComment) {
            findViewById(R.id.row_plagiarism).setVisibility(View.GONE);
            findViewById(R.id.line_below_copy).setVisibility(View.GONE);
        }
        bindOnClickListener(R.id.row_ad, this);
        bindOnClickListener(R.id.row_plagiarism, this);
        bindOnClickListener(R.id.row_other, this);
        bindOnClickListener(R.id.tv_negative, this);
        bindOnClickListener(R.id.tv_positive, this);
        editor = (EditText) findViewById(R.id.report_content);
        // Only the view is marked here; indexOfSelectedRow is already 0, so the two agree from the
        // start.
        makeAdDefault();
    }

    private void bindOnClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    private void makeAdDefault() {
        findViewById(R.id.tv_switch_ad).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Every tap first resets the hint to the general tip, and only the plagiarism row then
        // replaces it with its own tip.
        editor.setHint(mContext.getString(R.string.report_content_tip));
        switch (v.getId()) {
            case R.id.row_ad:
                setCurrentRowSelected(ReportType.REPORT_TYPE_AD.ordinal());
                break;
            case R.id.row_plagiarism:
                editor.setHint(mContext.getString(R.string.report_content_plagiarism_tip));
                setCurrentRowSelected(ReportType.REPORT_TYPE_PLAGIARISM.ordinal());
                break;
            case R.id.row_other:
                setCurrentRowSelected(ReportType.REPORT_TYPE_OTHER.ordinal());
                break;
            case R.id.tv_negative:
                onNegativeClicked();
                break;
            case R.id.tv_positive:
                // The other reason needs at least two characters. With text "a" the toast is
                // shown, the break leaves the switch, and the dialog stays open.
                if (findViewById(R.id.tv_switch_other).isSelected()) {
                    if (editor.getText().toString().length() < 2) {
                        ToastUtil.show(mContext, R.string.report_error, Toast.LENGTH_SHORT);
                        break;
                    }
                }
                onPositiveClicked(v);
                break;
        }
    }

    private void setCurrentRowSelected(int newPosition) {
        // Tapping the row that is already selected returns early and leaves the switch views as
        // they are.
        if (isDuplicate(newPosition)) {
            return;
        }
        setAllSwitchViewSelected(false);
        getSwitchViewByPosition(newPosition).setSelected(true);
        indexOfSelectedRow = newPosition;
    }

    private boolean isDuplicate(int newPosition) {
        return (indexOfSelectedRow == newPosition);
    }

    /**
     * Clears positions 0 to 2, which are all three reason switches.
     */
    private void setAllSwitchViewSelected(boolean isSelected) {
        getSwitchViewByPosition(0).setSelected(isSelected);
        getSwitchViewByPosition(1).setSelected(isSelected);
        getSwitchViewByPosition(2).setSelected(isSelected);
    }

    /**
     * Positions follow the ReportType ordinals; any value other than 0 or 1 falls through to the
     * other switch.
     */
    private View getSwitchViewByPosition(int position) {
        if (position == 0) {
            return findViewById(R.id.tv_switch_ad);
        }
        if (position == 1) {
            return findViewById(R.id.tv_switch_plagiarism);
        }
        return findViewById(R.id.tv_switch_other);
    }

    private void onNegativeClicked() {
        dismiss();
    }

    /**
     * The keyboard is hidden while the view still has its window token. The listener runs before
     * dismiss, and dismiss follows whether or not a listener is set.
     */
    private void onPositiveClicked(View view) {
        hideSoftInputMethod(findViewById(R.id.report_content));
        if (mPositiveListener != null) {
            mPositiveListener.onClick(view);
        }
        dismiss();
    }

    private String getReportContentViaEditText() {
        return editor.getText().toString();
    }

    private void hideSoftInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public enum ReportType {REPORT_TYPE_AD, REPORT_TYPE_PLAGIARISM, REPORT_TYPE_OTHER}

    public interface ReportPositiveListener {
        void onClick(View view);
    }
}
