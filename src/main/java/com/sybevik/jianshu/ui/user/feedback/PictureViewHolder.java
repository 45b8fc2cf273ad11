/*
 * Shows one attached picture from its file path and lets the user delete it through a single-entry
 * context menu. Deletion goes through removeMySelf, which runs the base behavior and then calls an
 * optional listener so the owner can react, for example by updating counts and slots.
 */
package com.sybevik.jianshu.ui.user.feedback;

import android.app.Dialog;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.common.widget.recyclerview.adapter.AbsViewHolder;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class PictureViewHolder extends AbsViewHolder<String> implements View.OnClickListener {

    private ImageView mImageView;
    /**
     * Optional; when null, removal happens without notifying anyone.
     */
    private OnPictureRemovedListener mOnRemovedListener;

    public PictureViewHolder(ViewGroup parent) {
        super(parent, R.layout.view_holder_picture);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mImageView = (ImageView) findViewById(R.id.image_view);
        view.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The menu has one entry with code 1; the switch below ignores any other code.
        ArrayList<ContextMenuDialog.MenuItem2> menuItems = new ArrayList<>();

        ContextMenuDialog.MenuItem2 deleteItem = new ContextMenuDialog.MenuItem2();
        deleteItem.code = 1;
        deleteItem.title = "删除";
        menuItems.add(deleteItem);

        ContextMenuDialog dialog = new ContextMenuDialog(getContext(), new ContextMenuDialog.MenuClickListener() {
            @Override
            public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 menu, Dialog dialog) {
                // The dialog is closed first, so it goes away whichever entry was picked.
                dialog.dismiss();
                switch (menu.code) {
                    case 1:
                        removeMySelf();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.addItems(menuItems);
        dialog.show();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void removeMySelf() {
        // The base behavior runs before the listener is notified, so the owner reacts after it has
        // finished.
        super.removeMySelf();
        if (mOnRemovedListener != null) {
            mOnRemovedListener.onRemoved();
        }
    }

    @Override
    protected void bindData(String data, int position) {
        // The bound string is the picked file path, loaded without caching and given two drawable
        // resources for the loading states.
        ImageLoader.loadImageNoCache(getContext(), mImageView, data, R.drawable.placeholder_card, R.drawable.image_list);
    }

    @Override
    public void switchTheme(@NonNull TypedValue value, Resources.Theme curTheme) {

    }

    public void setOnRemovedListener(OnPictureRemovedListener listener) {
        this.mOnRemovedListener = listener;
    }

    public interface OnPictureRemovedListener {
        void onRemoved();
    }
}
