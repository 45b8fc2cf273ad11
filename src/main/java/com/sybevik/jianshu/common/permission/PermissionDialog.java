package com.sybevik.jianshu.common.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.sybevik.jianshu.common.R;

/**
 * 说明为什么需要权限的对话框：取消 / 去开启，可带“不再提醒”
 */
public class PermissionDialog {

    public static class Builder {
        private final Context context;
        private boolean cancelable;
        private String message;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkedChangeListener = listener;
            return this;
        }

        public Dialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.title_permission_c)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setNegativeButton(R.string.cancel, negativeListener);
            if (positiveListener != null) {
                builder.setPositiveButton(R.string.go_open_permission_c, positiveListener);
            }
            if (checkedChangeListener != null) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(R.string.not_remind_again_c);
                checkBox.setOnCheckedChangeListener(checkedChangeListener);
                builder.setView(checkBox);
            }
            return builder.create();
        }
    }
}
