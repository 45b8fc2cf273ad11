/*
 * Shows each String line of diagnosis output as one list row, inflating the adapter_ping layout
 * and setting the line as that row's text.
 */
package com.sybevik.jianshu.ui.user.settings.diagbisus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.obrovan.haruki.R;

public class PingAdapter extends AutoFlipOverRecyclerViewAdapter<String> {
    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // The cast relies on onCreateItemViewHolder in this class returning a PingViewHolder for
        // every view type.
        PingViewHolder pingViewHolder = (PingViewHolder) holder;
        String content = getItem(position);
        pingViewHolder.textView.setText(content);
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ping, parent, false);
        return new PingViewHolder(view);
    }

    /**
     * Keeps the row's TextView so binding needs no layout lookup.
     */
    private static class PingViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

        private TextView textView;

        public PingViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_ping);
        }
    }

}
