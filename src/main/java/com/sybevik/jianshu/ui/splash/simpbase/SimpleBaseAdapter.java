/*
 * Shows a list of SimpleBaseItem rows in a RecyclerView, each with a title and a subtitle. Tapping
 * a row posts that item's actionUri to BusinessBus under the key "mainApps/startActionUri" and
 * records the click with the Sensors auto-tracker. The adapter keeps the list it is given rather
 * than a copy, so its size and contents are read again at every count and bind.
 */
package com.sybevik.jianshu.ui.splash.simpbase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class SimpleBaseAdapter extends RecyclerView.Adapter<SimpleBaseAdapter.MyViewHolder>{
    private List<SimpleBaseItem> items;

    public SimpleBaseAdapter(List<SimpleBaseItem> items){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final SimpleBaseItem item = items.get(position);
        holder.titleText.setText(item.title);
        holder.subtitleText.setText(item.subtitle);
        // A fresh listener on every bind keeps a recycled row from posting the URI of the item it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BusinessBus.post(v.getContext(), "mainApps/startActionUri", item.actionUri);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_simplified_base_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Looks up the title and subtitle views once per inflated row, so later binds reuse them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subtitleText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            subtitleText = itemView.findViewById(R.id.subtitle_text);
        }
    }

}
