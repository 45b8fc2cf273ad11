/*
 * Shows a list of menu items in a RecyclerView inside a margin-sized dialog and reports taps to a
 * listener. addItems appends items into an adapter that getAdapter creates lazily, and onCreate
 * attaches that same adapter. A subclass that overrides getAdapter therefore changes both paths. A
 * tap passes the item and this dialog to the listener, which decides whether to close it.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class ContextMenuDialog extends MarginDialog {
    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public MenuItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner, not static, so its click handlers can call the dialog's onItemClicked.
     */
    public class ContextMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
        private ArrayList<MenuItem2> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            // The item view's root is cast to TextView, so the item layout's root must be one.
            final MenuItem2 item = getItem(position);
            TextView TextView = (TextView) holder.itemView;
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

        public MenuItem2 getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_context_menu_item, parent, false);
            return new MenuItemViewHolder(view);
        }

        public void addItems2(@NonNull ArrayList<MenuItem2> list) {
            items.addAll(list);
        }
    }

    /**
     * Menu entry: code and data are carried to the listener untouched; only title is shown.
     */
    public static class MenuItem2 {
        public int code;
        public String title;
        public Object data;
    }

    protected MenuClickListener mMenuClickListener;

    private ContextMenuAdapter mAdapter;

    /**
     * Cancelable by back and by touching outside, with a 40 margin on each side in place of
     * MarginDialog's default.
     */
    public ContextMenuDialog(Context context, MenuClickListener listener) {
        super(context);
        mMenuClickListener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setLeftRightMargin(40);
    }

    /**
     * Appends after any existing items; duplicates are kept.
     */
    public void addItems(@NonNull ArrayList<MenuItem2> list) {
        getAdapter().addItems2(list);
    }

    /**
     * Created on first use, so addItems may run before onCreate and fill the adapter that is
     * attached later.
     */
    protected ContextMenuAdapter getAdapter() {
        if (mAdapter == null)
            mAdapter = new ContextMenuAdapter();
        return mAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_context_menu);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAnimation(null);
        recyclerView.setAdapter(getAdapter());
    }

    /**
     * The dialog is not dismissed here; the listener receives it and closes it if it wants.
     */
    protected void onItemClicked(MenuItem2 item) {
        if (mMenuClickListener != null) {
            mMenuClickListener.onContextMenuItemClicked(item, this);
        }
    }

    public void setOnContextMenuItemClickListener(MenuClickListener listener) {
        mMenuClickListener = listener;
    }


    public interface MenuClickListener {
        void onContextMenuItemClicked(MenuItem2 item, Dialog dialog);
    }
}
