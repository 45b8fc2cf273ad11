/*
 * Adapter over SerialTagRespModel items whose rows are empty View objects built in code, not
 * inflated from a layout. Binding adds nothing beyond the base adapter's own handling.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.novel.SerialTagRespModel;

public class SerialTagAdapter extends BaseRecyclerViewAdapter<SerialTagRespModel> {

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        // Only delegates to the base class, and no item field is read.
        super.onBindItemViewHolder(holder, position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The plain View gets the parent's context and has no child views.
        return new SerialTagViewHolder(new View(parent.getContext()));
    }

    public static class SerialTagViewHolder extends ThemeViewHolder {

        public SerialTagViewHolder(View itemView) {
            super(itemView);

            int widthPixels = itemView.getResources().getDisplayMetrics().widthPixels;
        }
    }
}
