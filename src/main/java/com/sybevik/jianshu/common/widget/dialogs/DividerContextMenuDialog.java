/*
 * Context menu dialog whose rows use a layout with dividers, with a 30 side margin instead of 40.
 * It swaps in its own adapter by overriding getAdapter, which the base onCreate and addItems both
 * go through.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DividerContextMenuDialog extends ContextMenuDialog {
    private DividerMenuAdapter mAdapter;

    public DividerContextMenuDialog(Context context, MenuClickListener listener) {
        super(context, listener);
        setLeftRightMargin(30);
    }

    /**
     * Lazily creates the divider adapter in this class's own field, so the base class's addItems
     * and onCreate both receive it.
     */
    @Override
    protected ContextMenuAdapter getAdapter() {
        if (mAdapter == null)
            mAdapter = new DividerMenuAdapter();
        return mAdapter;
    }

    private class DividerMenuAdapter extends ContextMenuAdapter {

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            final MenuItem2 item = getItem(position);
            // Looked up by the id text inside the row rather than cast from the root; the row
            // layout must contain that id.
            TextView TextView = holder.itemView.findViewById(R.id.text);
            TextView.setText(item.title);
            TextView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    onItemClicked(item);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dialog_context_menu_item_with_divider, parent, false);
            return new MenuItemViewHolder(view);
        }
    }
}
