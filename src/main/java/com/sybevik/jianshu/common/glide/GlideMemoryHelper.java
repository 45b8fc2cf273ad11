package com.sybevik.jianshu.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.sybevik.jianshu.common.JSContextHolder;

/**
 * 图片加载与 Glide 内存缓存的清理（在主线程调用）
 */
public class GlideMemoryHelper extends ImageLoader {

    public static void clearMemory() {
        Context context = JSContextHolder.getContext();
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
