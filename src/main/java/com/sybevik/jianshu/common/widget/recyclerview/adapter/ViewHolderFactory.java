/*
 * Builds holders of type N for model type M inside a parent view, and names that holder class.
 */
package com.sybevik.jianshu.common.widget.recyclerview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

public interface ViewHolderFactory<M, N extends AbsViewHolder<M>> {

    N create(ViewGroup parent);

    @NonNull Class<N> getHolderClass();

}
