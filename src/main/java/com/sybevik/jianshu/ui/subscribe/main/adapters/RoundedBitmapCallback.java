/*
 * Gives the loaded bitmap rounded corners and asks the adapter to create a shortcut with it, using
 * the code, id and name kept by the originating menu listener.
 */
package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.graphics.Bitmap;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;

class RoundedBitmapCallback implements ImageLoader.BitmapCallback {

    final MenuItemClickListener listener;

    RoundedBitmapCallback(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        RoundedBitmapDrawable rid = RoundedBitmapDrawableFactory.create(listener.adapter.context.getResources(), bitmap);
        rid.setCornerRadius(30.0F);
        // The rounding exists only in the drawable, so it is rendered back into a Bitmap before
        // being handed to createShortcut.
        Bitmap bitmap2 = DeviceUiUtils.drawableToBitmap(rid);
        listener.adapter.createShortcut(listener.code, listener.id, listener.name, bitmap2);
    }

}
