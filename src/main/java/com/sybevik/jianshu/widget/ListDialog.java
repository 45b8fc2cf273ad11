/*
 * Builds a dialog that lists strings as clickable rows, with an optional left icon per row and an
 * optional title above them. The constructors keep the items, icons and listener. setTitle and
 * setLayoutRes only store values, which onCreate reads once to fill the title and pick the row
 * layout. setupView then inflates one row per string. Tapping a row dismisses the dialog and then
 * reports the row's view and index.
 */
package com.sybevik.jianshu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.haruki.R;

public class ListDialog extends Dialog {
    /**
     * -1 marks no custom row layout; onCreate uses a custom layout only when this is above zero.
     */
    private int layoutResId = -1;
    private int textViewResourceId;
    private String[] data;
    /**
     * Optional. Index i gives the icon for row i, and rows past the end of the array get no icon.
     */
    private int[] drawableResId;
    private Context context;
    private DisplayMetrics dm;
    private CharSequence title;

    public ListDialog(Context context, String[] data, int[] resId, OnItemClickListener itemClickListener) {
        super(context, R.style.MySimpleDialog);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
        this.data = data;
        drawableResId = resId;
        menuItemClickListener = itemClickListener;
        dm = context.getResources().getDisplayMetrics();
    }

    public ListDialog(Context context, String[] data, OnItemClickListener itemClickListener) {
        this(context, data, null, itemClickListener);

    }

    public ListDialog(Context context, @StringRes int[] strRes, OnItemClickListener itemClickListener) {
        this(context, convertToStrings(context, strRes), itemClickListener);
    }

    public void setLayoutRes(int layoutResId, int textViewResourceId) {
        this.layoutResId = layoutResId;
        this.textViewResourceId = textViewResourceId;
    }

    /**
     * Stores the title instead of setting the window title; onCreate is the only place that reads
     * it.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(final int titleId) {
        title = getContext().getString(titleId);
    }

    private OnItemClickListener menuItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setContentView(R.layout.menu_editor_list);
        LinearLayout container = (LinearLayout) findViewById(R.id.linear_container);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        if (title != null) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        } else {
            textTitle.setVisibility(View.GONE);
        }
        int realLayoutResId;
        int realTextViewResId;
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
            // Each inflate appends a row to the container, and the lookup below returns the first
            // view in the container with that ID.
            mInflater.inflate(layoutResId, container, true);
            final TextView textView = (TextView) container.findViewById(textViewResourceId);
            final int finalI = i;
            // Renumbering the found view to its index keeps earlier rows from matching the next
            // lookup; without this, every lookup would find row 0 again. Once row 0 has ID 0,
            // inflating row 1 leaves a single view with the item ID.
            textView.setId(finalI);
            textView.setText(data[i]);
            // Left alignment and extra left padding apply whenever icons were given, including
            // rows that get no icon.
            if (drawableResId != null) {
                bindDrawableLeftOf(textView, i);
                setTextViewGravityAndLeftMargin(textView);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; the listener gets the
                    // row's text view and its index.
                    dismiss();
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onItemClick(textView, finalI);
                    }
                }
            });
        }
    }

    private void bindDrawableLeftOf(TextView tv, int i) {
        if (i >= 0 && i < drawableResId.length) {
            int resId = drawableResId[i];
            Drawable drawableLeft = getContext().getResources().getDrawable(resId);
            tv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            // 12 dp converted with the screen metrics; at density 2.0 this is 24 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            tv.setCompoundDrawablePadding(padding);
        }
    }

    private void setTextViewGravityAndLeftMargin(TextView tv) {
        tv.setGravity(Gravity.CENTER | Gravity.LEFT);
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        tv.setPadding(paddingLeft, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
    }

    @NonNull
    private static String[] convertToStrings(Context context, @NonNull @StringRes int[] data) {
        String[] strings = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            strings[i] = context.getString(data[i]);
        }
        return strings;
    }
}
