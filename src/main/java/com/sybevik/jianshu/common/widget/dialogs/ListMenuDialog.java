/*
 * Dialog listing text items, optionally with left icons and a title, that closes and reports the
 * tapped index to an ItemClickListener. The constructors store the items, icons and listener, and
 * setTitle only stores text. onCreate then builds one view per item from a layout, so the title
 * and items must be set before the first show.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ListMenuDialog extends Dialog {
    private String[] items;
    private int[] iconResIds;
    private DisplayMetrics displayMetrics;
    private ItemClickListener itemClickListener;
    private CharSequence title;
    private int itemLayoutResId = -1;
    private int itemTextResId;

    public ListMenuDialog(Context context, String[] items, ItemClickListener itemClickListener) {
        this(context, items, null, itemClickListener);
    }

    /**
     * The string resource ids are resolved to text at construction, keeping their order.
     */
    public ListMenuDialog(Context context, @StringRes int[] itemTextResIds, ItemClickListener itemClickListener) {
        this(context, resolveStrings(context, itemTextResIds), itemClickListener);
    }

    private static String[] resolveStrings(Context context, @StringRes int[] itemTextResIds) {
        String[] items = new String[itemTextResIds.length];
        for (int i = 0; i < itemTextResIds.length; i ++) {
            items[i] = context.getString(itemTextResIds[i]);
        }
        return items;
    }

    public ListMenuDialog(Context context, String[] items, int[] iconResIds, ItemClickListener itemClickListener) {
        super(context, R.style.MySimpleDialog);
        // Touching outside closes the menu.
        this.setCanceledOnTouchOutside(true);
        this.items = items;
        this.iconResIds = iconResIds;
        this.itemClickListener = itemClickListener;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_editor_list);

        LinearLayout root = (LinearLayout) findViewById(R.id.linear_container);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        if (title != null) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        } else {
            textTitle.setVisibility(View.GONE);
        }

        int layoutResId = itemLayoutResId;
        int resId = itemTextResId;
        // A non-positive itemLayoutResId (−1 by default) selects item_list_dialog and its
        // text_item_name view.
        if (layoutResId <= 0) {
            layoutResId = R.layout.item_list_dialog;
            resId = R.id.text_item_name;
        }
        addItemViews(inflater, root, layoutResId, resId);
    }

    private void addItemViews(LayoutInflater inflater, LinearLayout root, int layoutResId, int resId) {
        for (int i = 0; i < items.length; i++) {
            // Each inflation appends to root, and findViewById returns the first match. Renaming
            // each TextView to its index below therefore leaves the newly added one as the only
            // view with resId on the next pass.
            inflater.inflate(layoutResId, root, true);
            final TextView textView = (TextView) root.findViewById(resId);
            textView.setId(i);
            textView.setText(items[i]);
            // With an icon array, every item gets the 18 dp left padding, including items past the
            // array's end that get no icon.
            if (iconResIds != null) {
                setItemIcon(textView, i);
                setItemPadding(textView);
            }

            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Dismisses before the callback; the listener gets the TextView and its index.
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(textView, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Listener invoked when a list item is clicked.
     */
    public interface ItemClickListener {
        /**
         * @param which The index of the clicked item
         */
        void onItemClick(View view, int which);
    }

    /**
     * Overrides Dialog's title handling: the text is only kept for onCreate. onCreate shows it in
     * text_title, or hides text_title when it is null.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int titleId) {
        this.title = getContext().getString(titleId);
    }

    private void setItemIcon(TextView textView, int position) {
        // Items beyond the end of the icon array get no icon.
        if (position < 0 || position >= iconResIds.length) {
            return;
        }
        int iconResId = iconResIds[position];
        textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(iconResId),
                null, null, null);
        // Sets a 12 dp gap between icon and text, converted with the screen density; for example,
        // 36 px at density 3.
        textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, displayMetrics));
    }

    private void setItemPadding(TextView textView) {
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // 18 dp, for example 54 px at density 3; the other paddings are kept.
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                18, displayMetrics);
        textView.setPadding(paddingLeft, textView.getPaddingTop(), textView.getPaddingRight(),
                textView.getPaddingBottom());
    }
}
