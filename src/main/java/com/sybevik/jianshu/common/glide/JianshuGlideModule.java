/*
 * Glide module that replaces the default disk cache and bitmap pool while Glide builds its
 * instance. registerComponents adds nothing, so loading components stay as Glide provides them.
 */
package com.sybevik.jianshu.common.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.sybevik.jianshu.common.util.CacheUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

/**
 * custom glide config
 */
public class JianshuGlideModule implements GlideModule {

    /**
     * Resolved once when the class loads, from the primary external storage directory.
     */
    public static final String externalStorageDir = Environment
            .getExternalStorageDirectory().getPath();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // The disk cache lives in a "glide" folder under the external storage path joined with the
        // app's cache directory name. It is capped at 1024 * 1024 * 5 = 5,242,880 bytes.
        DiskLruCacheFactory diskLruCacheFactory = new DiskLruCacheFactory(externalStorageDir + File.separator + CacheUtil.getCacheDirName(context),
                "glide", 1024 * 1024 * 5);
        builder.setDiskCache(diskLruCacheFactory);
        // LruBitmapPool takes its size argument in bytes.
        builder.setBitmapPool(new LruBitmapPool(2));
    }

    @Override
    public void registerComponents(Context context, Glide glide, com.bumptech.glide.Registry registry) {
    }
}
