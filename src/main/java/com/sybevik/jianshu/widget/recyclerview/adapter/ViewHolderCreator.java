/*
 * Factory that pairs a view holder class with a method building an instance of it for a given
 * parent ViewGroup.
 */
package com.sybevik.jianshu.widget.recyclerview.adapter;

import androidx.annotation.NonNull;
import android.view.ViewGroup;

/**
 * 根据ViewGroup创建指定类型的ViewHolder
 */
public interface ViewHolderCreator<ViewHolderType extends AbsViewHolder<?>> {
    @NonNull
    Class<ViewHolderType> getViewHolderClass();           //ViewHolder的类型

    ViewHolderType create(ViewGroup parent);           //创建ViewHolder
}
