package com.sybevik.jianshu.jspay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * The pay-method list (WeChat, Alipay, balance) of the reward screen: a ListDialog of the methods and
 * their icons; picking one closes it and tells the listener.
 */
public class PayMethodPicker {

    public interface OnItemClickListener {
        void onItemClick(Dialog dialog, View view, int position);
    }

    public static ListDialog create(Context context, String title, String[] methods, int[] icons,
                                    final OnItemClickListener listener) {
        return ListDialog.createDialog(context, title, methods, icons, new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dialog, View v, int position) {
                listener.onItemClick(dialog, v, position);
            }
        });
    }
}
