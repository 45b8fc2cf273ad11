/*
 * Shows a list of titles in a RecyclerView that the user can reorder by dragging and shorten by
 * dismissing rows. Drag gestures reach it through the ItemTouchAdapter callbacks, which edit the
 * list in place and notify the view. Pressing a row's drag icon asks the OnStartDragListener to
 * start dragging that row. The constructor keeps the caller's list itself, so every move or
 * removal shows up in that list.
 */
package com.sybevik.jianshu.ui.home.main.follow.orderfollowtab;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.ItemTouchAdapter;
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.ItemTouchViewHolder;
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderFollowTabAdapter extends RecyclerView.Adapter<OrderFollowTabAdapter.ItemViewHolder> implements ItemTouchAdapter {

    /**
     * The empty list here is replaced by the constructor.
     */
    private List<String> items = new ArrayList<>();
    private final OnStartDragListener dragHelper;

    public OrderFollowTabAdapter(OnStartDragListener dragHelper, List<String> titles) {
        // The caller's list is stored directly rather than copied, so a null list would fail on
        // the first getItemCount.
        items = titles;
        this.dragHelper = dragHelper;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemDismiss(int pos) {
        // Removes and notifies at the same index so only that row animates away and the positions
        // after it shift up by one.
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries rather than shifting a range: moving 0 to 2 exchanges the first
        // and third titles and leaves the second in place. Returning true accepts the move.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        private final TextView titleView;
        private final View bottomDividerView;
        private final ImageView dragIconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.sybevik.jianshu.R.id.title);
            dragIconView = (ImageView) itemView.findViewById(R.id.drag_icon);
            bottomDividerView = itemView.findViewById(com.sybevik.jianshu.R.id.bottom_divider);
        }

        /**
         * Selection and clearing cause no visual change for these rows.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.titleView.setText(items.get(position));
        // The divider is shown on every row, including the last.
        holder.bottomDividerView.setVisibility(View.VISIBLE);
        // A new listener is attached on each bind so it captures the holder currently being bound.
        holder.dragIconView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Dragging starts on the initial press, without waiting for a long press;
                        // returning false leaves the event for other handlers.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            dragHelper.onStartDrag(holder);
                        }
                        return false;
                    }
                });

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reorder_notebooklist_listview, parent, false);
        return new ItemViewHolder(inflatedView);
    }
}
