/*
 * Inflates the load-more footer under the list's parent and leaves theme switching empty, so the
 * view keeps the look it was inflated with.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.multistate.StateProvider;

public class LoadMoreFooterFactory implements StateProvider {
    @Override
    public View create(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_item_load_more, parent, false);
    }

    @Override
    public void switchTheme(View view) {
        //无需主题切换，静态View.
    }
}
