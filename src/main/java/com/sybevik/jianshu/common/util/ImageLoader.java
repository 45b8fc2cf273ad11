package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Priority;

/**
 * Image loading under the util name: the methods of the Glide ImageLoader plus the older names
 */
public class ImageLoader extends com.sybevik.jianshu.common.glide.ImageLoader {

    public interface ImageLoadCallback {
        void onResourceReady(Bitmap resource);
    }

    public static void display(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public static void displayImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public static void loadImage(Context context, ImageView imageView, String url, Priority priority, int placeholder, int error) {
        loadImageWithPriority(context, imageView, url, 0, 0, priority, placeholder, error);
    }

    /**
     * The callback gets the bitmap, or the error image when loading fails
     */
    public static void loadBitmap(Context context, String url, int placeholder, int error, final ImageLoadCallback callback) {
        loadBitmapWithCallback(context, url, 0, 0, placeholder, error, new BitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                callback.onResourceReady(bitmap);
            }
        });
    }
}
