/*
 * Shows a list of text menu items in a cancelable dialog. Items given to addItems collect in a
 * lazily created adapter, which onCreate attaches to a RecyclerView. A tap on a row passes that
 * row's item and the dialog to the listener, if one is set.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovan.haruki.R;

import java.util.ArrayList;

/**
 * 通用弹窗菜单
 */
public class ContextMenuDialog extends BaseDialog {

    protected OnContextMenuItemClickListener mMenuClickListener;


    public ContextMenuDialog(Context context, OnContextMenuItemClickListener listener) {
        super(context);
        mMenuClickListener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Runs before onCreate calls setContentView, so this 40 dp margin replaces BaseDialog's 20
        // dp default.
        setLeftRightMargin(40);
    }

    /**
     * Can be called before the dialog is shown, because the adapter is created on first use rather
     * than in onCreate.
     */
    public void addItems(@NonNull ArrayList<ContextMenuItem> items) {
        getAdapter().addItems(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_context_menu);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAnimation(null);
        rv.setAdapter(getAdapter());
    }

    /**
     * The dialog does not dismiss itself here, so closing it after a choice is left to the
     * listener.
     */
    protected void onItemClicked(ContextMenuItem item) {
        if (mMenuClickListener != null) {
            mMenuClickListener.onContextMenuItemClicked(item, ContextMenuDialog.this);
        }
    }

    public void setOnContextMenuItemClickListener(OnContextMenuItemClickListener listener) {
        mMenuClickListener = listener;
    }


    public interface OnContextMenuItemClickListener {
        void onContextMenuItemClicked(ContextMenuItem item, Dialog dialog);
    }

    /**
     * 菜单项。其中 menuId 可用于表示某个具体的菜单行为
     */
    public static class ContextMenuItem {
        /**
         * Lets the listener tell menu actions apart regardless of the displayed text.
         */
        public int menuId;
        public String text;
        public Object extraData;
    }


    private ContextMenuAdapter mAdapter;

    /**
     * Both addItems and onCreate go through this method, so items added before showing land in the
     * instance the RecyclerView later displays.
     */
    protected ContextMenuAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ContextMenuAdapter();
        }
        return mAdapter;
    }

    public class ContextMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

        private ArrayList<ContextMenuItem> items = new ArrayList<>();

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_context_menu_item, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            final ContextMenuItem item = getItem(position);
            // The cast requires the root of the item layout to be a TextView.
            TextView txt = (TextView) holder.itemView;
            txt.setText(item.text);
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured final item makes each row report its own entry, even after its
                    // holder is rebound.
                    onItemClicked(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ContextMenuItem getItem(int pos) {
            return items.get(pos);
        }

        /**
         * Appends in order and keeps duplicates; no change notification is sent here.
         */
        public void addItems(@NonNull ArrayList<ContextMenuItem> items) {
            this.items.addAll(items);
        }
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public MenuItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
