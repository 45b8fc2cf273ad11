/*
 * Reacts to a context-menu choice for one subscription entry: the edit choice loads the entry's
 * image at 128 by 128 and passes it to a RoundedBitmapCallback, which reads this listener's
 * fields.
 */
package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.app.Dialog;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog;

class MenuItemClickListener implements ContextMenuDialog.MenuClickListener {

    final String image;
    final int code;
    final String id;
    final String name;
    final SubscribeAdapter adapter;

    MenuItemClickListener(SubscribeAdapter adapter, String image, int code, String id, String name) {
        this.adapter = adapter;
        this.image = image;
        this.code = code;
        this.id = id;
        this.name = name;
    }

    @Override
    public void onContextMenuItemClicked(ContextMenuDialog.MenuItem2 item, Dialog dialog) {
        if(item.code == R.id.menu_edit) {
            ImageLoader.loadBitmapWithCallback(adapter.context, image, 128, 128, R.drawable.jianshu_icon,
                    R.drawable.jianshu_icon, new RoundedBitmapCallback(this));
        }
        // Reached for every choice, so the menu closes even when no image load is started.
        dialog.dismiss();
    }
}
