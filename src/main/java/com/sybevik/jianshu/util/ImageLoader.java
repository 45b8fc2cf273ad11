package com.sybevik.jianshu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * The app's Glide image loader ({@link com.sybevik.jianshu.common.glide.ImageLoader}) under the name and
 * forms that older screens use.
 */
public class ImageLoader extends com.sybevik.jianshu.common.glide.ImageLoader {

    /** Told of the loaded bitmap (or the error image, or null); callers override the form they use. */
    public abstract static class ImageLoadCallback {
        public void onLoaded(Bitmap bitmap) {
        }

        public void onImageLoaded(Bitmap bitmap) {
        }
    }

    public static void display(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public static void display(Context context, ImageView imageView, String url, int width, int height) {
        loadImage(context, imageView, url, width, height, 0, 0);
    }

    /** An animated (GIF) avatar shows in {@code gifView}, any other in {@code avatarView}; the other view hides. */
    public static void display(Context context, ImageView gifView, ImageView avatarView, String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        boolean gif = path != null && path.toLowerCase().endsWith(".gif");
        gifView.setVisibility(gif ? View.VISIBLE : View.GONE);
        avatarView.setVisibility(gif ? View.GONE : View.VISIBLE);
        loadImage(context, gif ? gifView : avatarView, url);
    }

    public static void displayAvatar(Context context, ImageView gifView, ImageView avatarView, String url) {
        display(context, gifView, avatarView, url);
    }

    public static void displayImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public static void displayImage(Context context, ImageView imageView, String url, int width, int height, int placeholder, int error) {
        loadImage(context, imageView, url, width, height, placeholder, error);
    }

    public static void loadImageResized(Context context, ImageView imageView, String url, int width, int height) {
        loadImage(context, imageView, url, width, height, 0, 0);
    }

    public static void loadBitmap(Context context, String url, int width, int height, int placeholder, int error,
                                  final ImageLoadCallback callback) {
        loadBitmapWithCallback(context, url, width, height, placeholder, error, new BitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                callback.onLoaded(bitmap);
                callback.onImageLoaded(bitmap);
            }
        });
    }

    public static void loadBitmap(Context context, String url, int placeholder, int error, ImageLoadCallback callback) {
        loadBitmap(context, url, 0, 0, placeholder, error, callback);
    }

    public static void load(Context context, String url, int placeholder, int error, ImageLoadCallback callback) {
        loadBitmap(context, url, placeholder, error, callback);
    }
}
