/*
 * Asks whether to keep playing or cancel. onCreate inflates the layout, makes the window 80% of
 * the screen width and routes both controls to onClick. onClick dismisses the dialog and then
 * reports the choice to the listener set through setOnDialogListener. Continuing also stores the
 * "no_wifi_tip" preference as true. A listener must be set before either control is tapped, since
 * onClick calls it without a null check.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.haruki.R;

import jianshu.foundation.util.PreferenceUtil;

/**
 * 无WiFi网络下弹窗Dialog
 */
public class NoWifiWarnDialog extends Dialog implements View.OnClickListener {
    private Button btnGoOnPlay;
    private TextView tvCancel;


    public static NoWifiWarnDialog newInstance(Context context) {
        return new NoWifiWarnDialog(context);
    }

    public NoWifiWarnDialog(@NonNull Context context) {
        this(context, R.style.NoWifiWarnDialog);
    }

    public NoWifiWarnDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_wifi_warn);
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // On a 1080 px wide screen this gives 864 px; the attributes object is changed in place.
        getWindow().getAttributes().width = (int) (width * 0.8); // 设置对话框宽度为屏幕宽度的0.8
        btnGoOnPlay = (Button) findViewById(R.id.btn_go_on_play);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        btnGoOnPlay.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public NoWifiWarnDialog setOnDialogListener(OnNoWifiWarnDialogListener onNoWifiWarnDialogListener) {
        this.onNoWifiWarnDialogListener = onNoWifiWarnDialogListener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Dismisses first for either control, then dispatches by view id.
        dismiss();
        int id = view.getId();
        if (id == R.id.btn_go_on_play) {
            // 保存本次用户操作设置
            PreferenceUtil.putBoolean(getContext(), "no_wifi_tip", true);
            onNoWifiWarnDialogListener.onGoOnPlay();
        } else if (id == R.id.tv_cancel) {
            onNoWifiWarnDialogListener.onCancel();
        }
    }

    public interface OnNoWifiWarnDialogListener {
        void onGoOnPlay();

        void onCancel();
    }

    private OnNoWifiWarnDialogListener onNoWifiWarnDialogListener;
}
