package com.sybevik.jianshu.common.widget.window.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 锚定在一个 View 下方的文字菜单；点击项交给监听，监听返回 false 时菜单关闭
 */
public class MenuPopupWindow extends PopupWindow {

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open
         */
        boolean onClick(int position, String text);
    }

    private final Context context;

    public MenuPopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void showMenu(View anchor, String[] items, final OnMenuItemClickListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            final String text = items[i];
            TextView item = new TextView(context);
            item.setText(text);
            item.setTextColor(0xFF333333);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || !listener.onClick(position, text)) {
                        dismiss();
                    }
                }
            });
            list.addView(item);
        }
        setContentView(list);
        showAsDropDown(anchor);
    }
}
