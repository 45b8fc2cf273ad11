/*
 * Shows one selected picture, bound from its path string, and lets the user delete it. A tap opens
 * a ContextMenu2 with a single delete entry. Choosing that entry dismisses the menu, runs the base
 * removeMySelf and then notifies the OnPictureRemovedListener. FeedbackActivity sets that listener
 * to restore the add tile and refresh the picture counter.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Dialog;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.obrovan.haruki.R;

import java.util.ArrayList;

public class PictureViewHolder extends AbsViewHolder<String> implements View.OnClickListener {
    private ImageView mImageView;
    private OnPictureRemovedListener mOnRemovedListener;

    public PictureViewHolder(ViewGroup parentView) {
        super(parentView, R.layout.view_holder_picture);
    }

    @Override
    protected void initView(View itemView) {
        super.initView(itemView);

        mImageView = (ImageView) findViewById(R.id.image_view);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ArrayList<ContextMenu2.MenuItem2> items = new ArrayList<>();

        ContextMenu2.MenuItem2 itemDelete = new ContextMenu2.MenuItem2();
        // onItemClick checks for this id, so the two values must stay equal.
        itemDelete.id = 1;
        itemDelete.title = "删除";
        items.add(itemDelete);

        ContextMenu2 dialog = new ContextMenu2(getContext(), new ContextMenu2.MenuItemListener() {
            @Override
            public void onItemClick(ContextMenu2.MenuItem2 menuItem2, Dialog dialog2) {
                dialog2.dismiss();
                // Any other id only closes the menu.
                if (menuItem2.id == 1) {
                    removeMySelf();
                }
            }
        });

        dialog.addItems(items);
        dialog.show();
    }

    public void setOnRemovedListener(OnPictureRemovedListener listener) {
        mOnRemovedListener = listener;
    }

    @Override
    protected void removeMySelf() {
        // The base removal runs first, then the listener. With no listener set, only the base
        // removal happens.
        super.removeMySelf();

        if (mOnRemovedListener != null) {
            mOnRemovedListener.onPictureRemoved();
        }
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {

    }

    @Override
    protected void bindData(String data, int position) {
        // Loads the picture from its path string with two drawable resources, taken from two
        // different R classes.
        ImageLoader.loadImage(getContext(), mImageView, data, R.drawable.placeholder_card, com.sybevik.jianshu.R.drawable.image_list);
    }

    public interface OnPictureRemovedListener {
        void onPictureRemoved();
    }
}
