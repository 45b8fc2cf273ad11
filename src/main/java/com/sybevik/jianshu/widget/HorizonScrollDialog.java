/*
 * Shows a row of text items in a dialog, one per string, optionally with an icon to the left of
 * each. Items can be given as strings or as string resource ids, which convertToStrings resolves
 * first. When the dialog is created it inflates one item layout per string into the container. It
 * uses the default layout or the one set through setLayoutRes, and wires each item to dismiss the
 * dialog and report its index to the listener.
 */
package com.sybevik.jianshu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.haruki.R;

public class HorizonScrollDialog extends Dialog {

    /**
     * Has one entry per item, and its length sets how many items are built.
     */
    private String[] data;
    private Context context;
    //默认的两个布局资源id
    private int layoutResId = -1, textViewResourceId;
    private OnItemClickListener menuItemClickListener;
    //显示item的一些资源id
    private int[] drawableResId;
    private DisplayMetrics dm;

    /**
     * Outside touches cancel the dialog. dm is captured here for the dp-to-pixel conversions used
     * when items are built.
     */
    public HorizonScrollDialog(Context context, String[] data, int[] resId, OnItemClickListener itemClickListener) {
        super(context, R.style.MySimpleDialog);
        this.context = context;

        setCanceledOnTouchOutside(true);

        this.data = data;
        this.drawableResId = resId;
        this.menuItemClickListener = itemClickListener;
        dm = context.getResources().getDisplayMetrics();
    }

    public HorizonScrollDialog(Context context, String[] data, OnItemClickListener itemClickListener) {
        this(context, data, null, itemClickListener);
    }

    public HorizonScrollDialog(Context context, @StringRes int[] strRes, OnItemClickListener itemClickListener) {
        this(context, convertToStrings(context, strRes), itemClickListener);
    }

    /**
     * Must be called before the dialog is first created, because onCreate reads these fields once.
     * A layout id of zero or less keeps the default layout.
     */
    public void setLayoutRes(int layoutResId, int textViewResourceId) {
        this.layoutResId = layoutResId;
        this.textViewResourceId = textViewResourceId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_horizontal_menu);
        LinearLayout container = (LinearLayout) findViewById(R.id.linear_container);
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        int realLayoutResId, realTextViewResId;
        //假如没有传入开发者 resid
        if (layoutResId > 0) {
            realLayoutResId = layoutResId;
            realTextViewResId = textViewResourceId;
        } else {
            realLayoutResId = R.layout.item_list_dialog;
            realTextViewResId = R.id.text_item_name;
        }
        setupView(mInflater, container, realLayoutResId, realTextViewResId);
    }

    private void setupView(LayoutInflater mInflater, LinearLayout container, int layoutResId, int textViewResourceId) {
        for (int i = 0; i < data.length; i++) {
            // Inflating with attach set to true appends each item to the container, so items
            // appear in data order.
            mInflater.inflate(layoutResId, container, true);
            // findViewById returns the first match. The previous item's text view has already been
            // renamed to its index, so this lookup reaches the newly inflated view.
            final TextView textView = (TextView) container.findViewById(textViewResourceId);
            // Renaming the view to its index is what lets the next iteration find the next item.
            // The click handler reports this same index.
            textView.setId(i);
            textView.setText(data[i]);
            if (drawableResId != null) {
                //假如说dialog发现图片资源，那么进行处理
                bindDrawableLeftOf(textView, i);
                setTextViewGravityAndLeftMargin(textView);
            }
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed even when no listener is set, and it is dismissed
                    // before the listener runs.
                    HorizonScrollDialog.this.dismiss();
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onItemClick(textView, finalI);
                    }
                }
            });
        }
    }

    private void bindDrawableLeftOf(TextView tv, int position) {
        if (position < 0 || position >= drawableResId.length) {
            return;
        }
        int resId = drawableResId[position];
        Drawable drawableLeft = getContext().getResources().getDrawable(resId);
        tv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        //设置图标的padding
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        // The padding is 12dp scaled by screen density, for example 36 pixels at density 3.
        tv.setCompoundDrawablePadding(padding);
    }

    private void setTextViewGravityAndLeftMargin(TextView tv) {
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linear_lp = (LinearLayout.LayoutParams) lp;
            // Adds an 18dp left margin, applied only when the item sits in a LinearLayout. Other
            // layout params are left untouched.
            int leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 18, dm);
            linear_lp.leftMargin = leftMargin;
            tv.setLayoutParams(linear_lp);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Resolves each resource id in order. An empty array yields a dialog with no items.
     */
    private static String[] convertToStrings(Context context, int[] data) {
        String[] strings = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            strings[i] = context.getString(data[i]);
        }
        return strings;
    }
}
