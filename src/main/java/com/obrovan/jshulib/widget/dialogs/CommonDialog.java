/*
 * A two-button prompt dialog configured through setters before it is shown. The setters only store
 * values in fields. onCreate inflates dialog_prompt_base and calls initViews, which copies those
 * values into the views, so later setter calls do not update views already built. A subclass can
 * override getContentLayoutId to hide the message text and inflate its own layout into
 * content_container. Cancel notifies its listener and always dismisses. Confirm only notifies its
 * listener, which must dismiss the dialog itself.
 */
package com.obrovan.jshulib.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.ScreenUtils;

public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        this(context, R.style.MySimpleDialog);
    }

    @Override
    public void setTitle(@NonNull CharSequence title) {
        // Overrides Dialog.setTitle without calling super, so the text is only stored and appears
        // in tv_title when initViews runs.
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {

        // Any positive layout id selects custom-content mode: the message view is hidden and the
        // layout is inflated with attachToRoot true, so it is added to the container.
        if(getContentLayoutId() > 0) {
            (findViewById(R.id.tv_message)).setVisibility(View.GONE);
            FrameLayout layout = (FrameLayout) findViewById(R.id.content_container);
            LayoutInflater.from(getContext()).inflate(getContentLayoutId(), layout, true);
        } else {
            TextView messageTV = (TextView) findViewById(R.id.tv_message);
            messageTV.setVisibility(View.VISIBLE);
            // A positive messageResId takes precedence over message text; null or empty text
            // becomes an empty string.
            CharSequence messageText = messageResId > 0 ? getContext().getString(messageResId) : !TextUtils.isEmpty(message) ? message : "";
            messageTV.setText(messageText);
        }
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        CharSequence title1 = TextUtils.isEmpty(title) ? "" : title;
        titleView.setText(title1);

        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        // Null or empty cancel text falls back to the qu_xiao string resource; confirm text falls
        // back to que_ding the same way.
        cancelView.setText(TextUtils.isEmpty(cancelText) ? getContext().getString(R.string.qu_xiao) : cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                // Dismisses after the optional cancel callback, so cancelling always closes the
                // dialog.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setText(TextUtils.isEmpty(confirmText) ? getContext().getString(R.string.que_ding) : confirmText);
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // No dismiss here: a confirm listener that does not call dismiss leaves the dialog
                // open, as the subclasses' listeners show by dismissing themselves.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id and
        // would otherwise get null.
        setContentView(R.layout.dialog_prompt_base);
        setWidthPadding(20);
        initViews();
    }

    /**
     * Window width is the screen width minus the padding on each side; if dpToPx(20) is 60 on a
     * 1080 px screen, the dialog is 1080 - 120 = 960 px wide.
     */
    protected void setWidthPadding(int padding) {
        int screenWidth = ScreenUtils.getScreenWidth();
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = screenWidth - DeviceUiUtils.dpToPx(padding) * 2;
        window.setAttributes(wlp);
    }

    /**
     * Zero means the plain message text is shown; subclasses return a layout id to supply their
     * own content.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    private CharSequence title;
    private CharSequence message;
    private int messageResId;
    private CharSequence cancelText;
    private CharSequence confirmText;

    private CancelListener cancelListener;
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
