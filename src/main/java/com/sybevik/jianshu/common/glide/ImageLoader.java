package com.sybevik.jianshu.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sybevik.jianshu.common.JSContextHolder;
import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DeviceUiUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import io.reactivex.functions.Consumer;
import jianshu.foundation.callback.ResultCallback;

/**
 * 图片加载（Glide）。给了 Context 的方法用它绑定生命周期，没给的用 ImageView 的 Context；
 * 页面已经结束时不加载。placeholder / error 为 0 表示不设。
 */
public class ImageLoader {

    /** 默认占位图 */
    static final int DEFAULT_PLACEHOLDER = R.drawable.ic_image_placeholder_c;
    /** 默认头像 */
    static final int DEFAULT_AVATAR = R.drawable.ic_avatar_placeholder_c;

    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    public interface ResourceListener {
        void onResourceReady(Bitmap resource);
    }

    // ---- plain images ----

    public static void load(String url, ImageView imageView) {
        loadImage(url, imageView);
    }

    public static void load(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public static void loadImage(String url, ImageView imageView) {
        into(request(contextOf(imageView), url, new RequestOptions()), imageView);
    }

    public static void loadImage(String url, ImageView imageView, int placeholder) {
        into(request(contextOf(imageView), url, placeholders(new RequestOptions(), placeholder, placeholder)), imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        into(request(context, url, new RequestOptions()), imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder, int error) {
        into(request(context, url, placeholders(new RequestOptions(), placeholder, error)), imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int width, int height, int placeholder, int error) {
        into(request(context, url, sized(placeholders(new RequestOptions(), placeholder, error), width, height)), imageView);
    }

    public static void loadImageDefaultPlaceholder(String url, ImageView imageView) {
        loadImage(url, imageView, DEFAULT_PLACEHOLDER);
    }

    /**
     * 没有网络时只显示占位图
     */
    public static void loadImageIfConnected(String url, ImageView imageView, int placeholder) {
        if (imageView == null) {
            return;
        }
        if (NetworkConnectChangedManager.getInstance().isConnected()) {
            loadImage(url, imageView, placeholder);
        } else if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
    }

    public static void loadImageWithPriority(Context context, ImageView imageView, String url, int width, int height,
                                             Priority priority, int placeholder, int error) {
        into(request(context, url, sized(placeholders(new RequestOptions(), placeholder, error), width, height).priority(priority)), imageView);
    }

    /**
     * 不用内存和磁盘缓存。两个整数是资源 id 时作占位图和错误图，否则作宽高（0 为原图大小）
     */
    public static void loadImageNoCache(Context context, ImageView imageView, String url, int first, int second) {
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        if (isResourceId(first) || isResourceId(second)) {
            options = placeholders(options, first, second);
        } else {
            options = sized(options, first, second);
        }
        into(request(context, url, options), imageView);
    }

    static boolean isResourceId(int value) {
        return (value >>> 24) != 0;
    }

    // ---- rounded corners ----

    public static void loadImageWithPlaceholder(String url, ImageView imageView, int radius) {
        loadImageWithSizes(url, imageView, radius, DEFAULT_PLACEHOLDER);
    }

    public static void loadImageWithSizes(String url, ImageView imageView, int radius, int defaultImageRes) {
        into(request(contextOf(imageView), url, rounded(placeholders(new RequestOptions(), defaultImageRes, defaultImageRes), radius)), imageView);
    }

    public static void loadImageWithStrategy(String url, ImageView imageView, int radius, int placeholder, DiskCacheStrategy strategy) {
        into(request(contextOf(imageView), url, rounded(placeholders(new RequestOptions(), placeholder, placeholder), radius).diskCacheStrategy(strategy)), imageView);
    }

    public static void loadRoundedCornerImage(Context context, String url, int radius, ImageView imageView) {
        into(request(context, url, rounded(new RequestOptions(), radius)), imageView);
    }

    public static void loadRoundedCornerImageWithPlaceholder(Context context, String url, int radius, int placeholder, ImageView imageView) {
        into(request(context, url, rounded(placeholders(new RequestOptions(), placeholder, placeholder), radius)), imageView);
    }

    public static void loadRoundedImage(Context context, String url, int radius, ImageView imageView) {
        loadRoundedCornerImage(context, url, radius, imageView);
    }

    public static void loadRoundedImage(String url, ImageView imageView, int radius) {
        loadImageWithSizes(url, imageView, radius, 0);
    }

    public static void loadRoundedImage(String url, ImageView imageView, int radius, int placeholder) {
        loadImageWithSizes(url, imageView, radius, placeholder);
    }

    // ---- round views (RoundedImageView clips itself) ----

    public static void loadRoundedImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, DEFAULT_PLACEHOLDER, DEFAULT_PLACEHOLDER);
    }

    public static void loadRoundedImageSimple(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url);
    }

    public static void loadRoundedImageResource(Context context, ImageView imageView, int resId) {
        if (imageView != null && valid(context)) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    public static void loadRoundedImageWithPlaceholderSize(Context context, ImageView imageView, String url, int placeholder) {
        loadImage(context, imageView, url, placeholder, placeholder);
    }

    public static void loadRoundedImageWithSize(Context context, ImageView imageView, String url, int width, int height, int placeholder, int error) {
        loadImage(context, imageView, url, width, height, placeholder, error);
    }

    public static void loadRoundedImageWithSizeAndPlaceholder(Context context, ImageView imageView, String url, int width, int height) {
        loadImage(context, imageView, url, width, height, DEFAULT_PLACEHOLDER, DEFAULT_PLACEHOLDER);
    }

    // ---- avatars and circles ----

    public static void loadAvatar(Context context, ImageView imageView, String url) {
        loadAvatarWithPlaceholder(context, imageView, url, DEFAULT_AVATAR);
    }

    public static void loadAvatarWithPlaceholder(Context context, ImageView imageView, String url, int placeholder) {
        into(request(context, url, placeholders(new RequestOptions(), placeholder, placeholder).circleCrop()), imageView);
    }

    public static void loadCropCircleImage(String url, ImageView imageView) {
        into(request(contextOf(imageView), url, placeholders(new RequestOptions(), DEFAULT_AVATAR, DEFAULT_AVATAR).circleCrop()), imageView);
    }

    // ---- blur ----

    public static void loadBlurImage(Context context, ImageView imageView, String url, Priority priority, int placeholder, int error) {
        into(request(context, url, placeholders(new RequestOptions(), placeholder, error).priority(priority)
                .transform(new CenterCrop(), new BlurTransformation())), imageView);
    }

    /**
     * 把模糊后的图片设为 view 的背景
     */
    public static void setBlurredBackground(String url, final View view) {
        if (view == null || TextUtils.isEmpty(url) || !valid(view.getContext())) {
            return;
        }
        Glide.with(view.getContext()).asBitmap().load(url).apply(new RequestOptions().transform(new BlurTransformation()))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        view.setBackground(new BitmapDrawable(view.getResources(), resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    // ---- bitmaps and files ----

    public static void load(Context context, String url, int width, int height, final ResourceListener listener) {
        if (!valid(context) || listener == null) {
            return;
        }
        Glide.with(context).asBitmap().load(url).apply(sized(new RequestOptions(), width, height))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        listener.onResourceReady(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    public static void loadBitmapAsync(Context context, String url, final ResultCallback<Bitmap> callback) {
        loadBitmapWithSizeAndCallback(context, url, 0, 0, callback);
    }

    /**
     * 成功时 success(图片)；失败时 fail(错误图，没有则为 null)
     */
    public static void loadBitmapWithSizeAndCallback(final Context context, String url, int placeholder, final int error,
                                                     final ResultCallback<Bitmap> callback) {
        if (!valid(context) || callback == null) {
            return;
        }
        Glide.with(context).asBitmap().load(url).apply(placeholders(new RequestOptions(), placeholder, error))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callback.success(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.fail(bitmapOf(context, error));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * 成功和失败都回调 onResult：失败时给错误图（没有则为 null）
     */
    public static void loadBitmapWithCallback(final Context context, String url, int width, int height, int placeholder, final int error,
                                              final BitmapCallback callback) {
        if (!valid(context) || callback == null) {
            return;
        }
        Glide.with(context).asBitmap().load(url).apply(sized(placeholders(new RequestOptions(), placeholder, error), width, height))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callback.onResult(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onResult(bitmapOf(context, error));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    public static void loadBitmapWithTarget(Context context, String url, Target<Bitmap> target) {
        if (valid(context) && target != null) {
            Glide.with(context).asBitmap().load(url).into(target);
        }
    }

    /**
     * 把图片下载到 Glide 的磁盘缓存，完成后把文件交给 consumer
     */
    public static void downloadFile(Context context, String url, final Consumer<File> consumer) {
        if (!valid(context) || consumer == null) {
            return;
        }
        Glide.with(context).asFile().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                try {
                    consumer.accept(resource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * 在后台线程清掉 Glide 的磁盘缓存
     */
    public static void clearDiskCache() {
        final Context context = JSContextHolder.getContext();
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }, "glide-clear-disk-cache").start();
    }

    // ---- helpers ----

    private static Context contextOf(View view) {
        return view != null ? view.getContext() : null;
    }

    private static boolean valid(Context context) {
        return context != null && !ActivityUtils.isActivityInvalid(context);
    }

    private static RequestBuilder<Drawable> request(Context context, String url, RequestOptions options) {
        if (!valid(context)) {
            return null;
        }
        return Glide.with(context).load(url).apply(options);
    }

    private static void into(RequestBuilder<Drawable> request, ImageView imageView) {
        if (request != null && imageView != null) {
            request.into(imageView);
        }
    }

    private static RequestOptions placeholders(RequestOptions options, int placeholder, int error) {
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        if (error != 0) {
            options = options.error(error);
        }
        return options;
    }

    private static RequestOptions sized(RequestOptions options, int width, int height) {
        return width > 0 && height > 0 ? options.override(width, height) : options;
    }

    private static RequestOptions rounded(RequestOptions options, int radius) {
        return radius > 0 ? options.transform(new CenterCrop(), new RoundedCorners(radius)) : options.centerCrop();
    }

    private static Bitmap bitmapOf(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawable != null ? DeviceUiUtils.drawableToBitmap(drawable) : null;
    }

    /**
     * 缩小 8 倍再放大回原尺寸，得到模糊效果
     */
    static class BlurTransformation extends BitmapTransformation {
        private static final int SAMPLING = 8;
        private static final String ID = "com.sybevik.jianshu.common.glide.ImageLoader.BlurTransformation";

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = Math.max(1, toTransform.getWidth() / SAMPLING);
            int height = Math.max(1, toTransform.getHeight() / SAMPLING);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
            if (small != blurred) {
                small.recycle();
            }
            return blurred;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        }
    }
}
