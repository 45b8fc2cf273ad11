/*
 * Holds an empty-content list row and, in onRecycled, passes the row's view to the stored
 * BlankPageBuilder via applyIconTo; with a null builder the call is skipped.
 */
package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.view.View;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.jshulib.widget.BlankPageBuilder;

public class EmptyContentVH extends BaseViewHolder {

    private BlankPageBuilder listener;

    public EmptyContentVH(View itemView, BlankPageBuilder listener) {
        super(itemView);
        this.listener = listener;
    }

    @Override
    public void onRecycled() {
        View itemView = getItemView();
        if (listener != null) {
            listener.applyIconTo(itemView);
        }
    }
}
