package com.sybevik.jianshu.common.base.dialog;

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
import com.sybevik.jianshu.common.widget.dialogs.MarginDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu shown as a list of MenuItem2 rows with 40 dp side margins. A click is passed to the
 * MenuItemListener together with this dialog.
 */
public class ContextMenu2 extends MarginDialog {

    public static class MenuItem2 {
        public int id;
        public String title;
        public Object tag;
    }

    /**
     * A row was clicked (several names; implement one)
     */
    public interface MenuItemListener {
        default void onMenuItemClick(MenuItem2 item, Dialog dialog) {
        }

        default void onItemClick(MenuItem2 item, Dialog dialog) {
        }

        default void onContextMenuItemClick(MenuItem2 item, Dialog dialog) {
        }
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public MenuViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        private final ArrayList<MenuItem2> items = new ArrayList<>();

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_context_menu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            final MenuItem2 item = getItem(position);
            // The row layout's root is a TextView.
            TextView text = (TextView) holder.itemView;
            text.setText(item.title);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item);
                }
            });
        }

        public MenuItem2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void addAll(List<MenuItem2> list) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    private final MenuItemListener listener;
    private MenuAdapter mAdapter;

    public ContextMenu2(Context context, MenuItemListener listener) {
        super(context);
        this.listener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setLeftRightMargin(40);
    }

    public void addItems(@NonNull List<MenuItem2> list) {
        getAdapter().addAll(list);
    }

    /**
     * Created lazily so addItems works before onCreate. Subclasses override this to supply their
     * own adapter.
     */
    protected MenuAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new MenuAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_context_menu);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(getAdapter());
    }

    protected void onItemClicked(MenuItem2 item) {
        if (listener != null) {
            listener.onMenuItemClick(item, this);
            listener.onItemClick(item, this);
            listener.onContextMenuItemClick(item, this);
        }
    }
}
