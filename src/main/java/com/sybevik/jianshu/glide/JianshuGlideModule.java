/*
 * Glide module that sets the disk cache and the bitmap pool while Glide builds itself;
 * registerComponents adds nothing.
 */
package com.sybevik.jianshu.glide;

import android.content.Context;
import android.os.Environment;

import com.sybevik.jianshu.base.storage.DiskCacheHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class JianshuGlideModule implements GlideModule {
    /**
     * Computed once when the class loads, from the external storage root; the cache path below is
     * built under it.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        //配置Glide的Cache
        final DiskLruCacheFactory diskLruCacheFactory = new DiskLruCacheFactory(externalStorageDir + File.separator + DiskCacheHelper.getDiskCacheDir(context), "glide", 5 * 1024 * 1024);
        // The factory puts the cache in a "glide" folder under externalStorageDir joined with
        // DiskCacheHelper's directory, capped at 5 * 1024 * 1024 = 5,242,880 bytes.
        glideBuilder.setDiskCache(diskLruCacheFactory);
        // LruBitmapPool's size argument is a maximum in bytes.
        glideBuilder.setBitmapPool(new LruBitmapPool(2));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
