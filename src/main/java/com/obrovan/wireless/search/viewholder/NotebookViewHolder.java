/*
 * Shows a notebook title in search results and recolours its background, top line and title text
 * from the current theme when the holder is recycled.
 */
package com.obrovan.wireless.search.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.search.R;

public class NotebookViewHolder extends BaseViewHolder {
    private TextView notebookText;

    /**
     * The title view is found once here. setNotebookTitle uses it without a null check, while
     * onRecycled looks up the same id again and skips it if absent.
     */
    public NotebookViewHolder(View itemView) {
        super(itemView);
        notebookText = (TextView) itemView.findViewById(R.id.note_book_root);
    }

    public void setNotebookTitle(String title) {
        notebookText.setText(title);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        // Each lookup is guarded, so a layout without view_root or top_line leaves that step out.
        // The shared TypedValue is read right after each resolve.
        View root = getViewById(R.id.view_root);
        if (root != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            root.setBackgroundResource(typedValue.resourceId);
        }

        View topLine = getViewById(R.id.top_line);
        if (topLine != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            topLine.setBackgroundResource(typedValue.resourceId);
        }

        TextView notebook = (TextView) getViewById(R.id.note_book_root);
        if (notebook != null) {
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            notebook.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
    }
}
