/*
 * Shows a report dialog where the user picks one of three reason rows and may type a reason. A row
 * click moves the single selected switch and records its position, which getReportType turns into
 * an enum constant by ordinal, while getReportContent reads the editor text. The positive button
 * checks the text when the third row is chosen, then hides the keyboard, notifies its listener and
 * dismisses. The negative button notifies its listener, hides the keyboard and dismisses.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.ToastUtils;

import jianshu.foundation.util.KeyboardHelper;

public class ReportDialog extends Dialog implements View.OnClickListener{

    // 举报类型
    public enum ReportType {
        REPORT_TYPE_AD, REPORT_TYPE_PLAGIARISM, REPORT_TYPE_OTHER,
    }

    public interface ReportPositiveListener {

        void onClick(View view);
    }

    public interface ReportNegativeListener {

        void onClick();
    }

    /**
     * Position of the selected row, from 0 to 2. It starts at 0 to match the switch that
     * makeAdDefault marks.
     */
    private int indexOfSelectedRow = 0;
    private EditText editor;
    /**
     * When true, the plagiarism row and its divider are hidden, so only positions 0 and 2 can be
     * chosen.
     */
    private boolean reportComment;
    private Context mContext;
    private ReportPositiveListener mPositiveListener;
    private ReportNegativeListener mNegativeListener;

    public ReportDialog(Context context) {
        super(context, R.style.MySimpleDialog);
        this.mContext = context;
    }

    public ReportDialog(Context context, boolean reportComment) {
        super(context, R.style.MySimpleDialog);
        this.reportComment = reportComment;
        this.mContext = context;
    }

    /**
     * Example: after the third row is tapped, the position is 2 and this returns
     * REPORT_TYPE_OTHER.
     */
    public ReportType getReportType() {
        return ReportType.values()[indexOfSelectedRow];
    }

    /**
     * Reads the editor, so it needs onCreate to have run first; until then editor is null.
     */
    public String getReportContent() {
        return getReportContentViaEditText();
    }

    public void setmPositiveListener(ReportPositiveListener mPositiveListener) {
        this.mPositiveListener = mPositiveListener;
    }

    public void setNegativeListener(ReportNegativeListener negativeListener) {
        this.mNegativeListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report_view);
        initView();
    }

    private void initView() {
        if (reportComment) {
            findViewById(R.id.row_plagiarism).setVisibility(View.GONE);
            findViewById(R.id.line_below_copy).setVisibility(View.GONE);
        }
        bindOnClickListener(R.id.row_ad, this);
        bindOnClickListener(R.id.row_plagiarism, this);
        bindOnClickListener(R.id.row_other, this);
        bindOnClickListener(R.id.tv_negative, this);
        bindOnClickListener(R.id.tv_positive, this);
        editor =  (EditText) findViewById(R.id.report_content);
        // Only the switch view is marked here; indexOfSelectedRow already holds 0, so the view and
        // the field agree without a call to setCurrentRowSelected.
        makeAdDefault();
    }

    private void bindOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }

    private void makeAdDefault() {
        findViewById(R.id.tv_switch_ad).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // The hint is reset on every click, so leaving the plagiarism row restores the plain hint;
        // only the plagiarism branch overrides it.
        editor.setHint("请输入举报原因");
        int id = v.getId();
        if (id == R.id.row_ad) {
            setCurrentRowSelected(0);
        } else if (id == R.id.row_plagiarism) {
            editor.setHint("请输入举报原因和原文链接");
            setCurrentRowSelected(1);
        } else if (id == R.id.row_other) {
            setCurrentRowSelected(2);
        } else if (id == R.id.tv_negative) {
            onNegativeClicked();
        } else if (id == R.id.tv_positive) {
            // A reason is required only when the third switch is selected. In that case text
            // shorter than 2 characters shows a toast and keeps the dialog open: "a" is rejected
            // and "ab" passes.
            if (findViewById(R.id.tv_switch_other).isSelected() && editor.getText().toString().length() < 2) {
                ToastUtils.showToast(mContext, "举报原因过短（最短为2个字符）", Toast.LENGTH_SHORT);
                return;
            }
            onPositiveClicked(v);
        }
    }

    private void setCurrentRowSelected(int newPosition) {
        // Tapping the row that is already selected changes nothing.
        if (isDuplicate(newPosition)) {
            return;
        }
        setAllSwitchViewSelected(false);
        getSwitchViewByPosition(newPosition).setSelected(true);
        indexOfSelectedRow = newPosition;
    }

    private boolean isDuplicate(int newPosition) {
        return indexOfSelectedRow == newPosition;
    }

    /**
     * set 3 simultaneously
     */
    private void setAllSwitchViewSelected(boolean isSelected) {
        getSwitchViewByPosition(0).setSelected(isSelected);
        getSwitchViewByPosition(1).setSelected(isSelected);
        getSwitchViewByPosition(2).setSelected(isSelected);
    }

    /**
     * Any position other than 0 or 1 falls through to the third switch.
     */
    private View getSwitchViewByPosition(int newPosition) {
        return newPosition == 0 ? findViewById(R.id.tv_switch_ad) : newPosition == 1 ? findViewById(R.id.tv_switch_plagiarism) : findViewById(R.id.tv_switch_other);
    }


    /**
     * The listener runs before the keyboard is hidden and the dialog is dismissed.
     */
    private void onNegativeClicked() {
        if (this.mNegativeListener != null) {
            this.mNegativeListener.onClick();
        }
        KeyboardHelper.hideKeyboard(editor);
        dismiss();
    }

    private void onPositiveClicked(View view) {
        // Hides the keyboard through the editor's window token, then passes the tapped button view
        // to the listener before dismissing.
        hideSoftInputMethod(findViewById(R.id.report_content));
        if (this.mPositiveListener != null) {
            this.mPositiveListener.onClick(view);
        }
        dismiss();
    }


    private String getReportContentViaEditText() {
        return editor.getText().toString();
    }

    private void hideSoftInputMethod(View view) {
        // Uses the context given to the constructor.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
