/*
 * Measures and clears the app's on-disk caches inside RxJava Observables composed with
 * RxSchedulers.applySchedulers. calculateCacheSize adds up only those subfolders of the internal
 * and external cache folders whose names are in cacheDirNames, while clearAllCaches deletes both
 * cache folders whole and then the download, article detail, clicked article and reader caches.
 * trimOversizedCache chains the two and clears everything once the measured size passes 100 MB.
 * Errors from either job are posted to BusinessBus instead of reaching the callback, and
 * clearCookies empties the WebView cookie store separately.
 */
package com.sybevik.jianshu.appstate;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.db.helper.ArticleDetailDaoHelper;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.jshulib.manager.ReaderCacheManager;
import com.obrovan.jshulib.utils.DownloadUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DefaultObserver;

import java.io.File;
import java.util.ArrayList;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.FileSizeUtil;
import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.StorageUtil;

/**
 * 缓存管理类
 */

public class CacheManager {

    private volatile static CacheManager instance = null;

    // 参与计算大小的缓存目录名
    private static ArrayList<String> cacheDirNames = new ArrayList<>(10);

    static {
        cacheDirNames.add("webview-img");

        cacheDirNames.add("httpCache");

        cacheDirNames.add("glide");

        cacheDirNames.add("imageCompress");
    }

    private CacheManager() {

    }

    /**
     * Double-checked locking on a volatile field, so racing threads still create only one
     * instance.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Emits the total once and passes it to callback.onGetCacheSize; a failure anywhere goes to
     * onError and the callback is not called.
     */
    public void calculateCacheSize(final CacheCallback callback) {

        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                try {
                    long internalCache = 0L;
                    final File internalCacheDir = AppContext.getContext().getCacheDir();
                    if (internalCacheDir != null) {
                        for (File file : internalCacheDir.listFiles()) {
                            // Only direct subfolders are tested, so loose files at the top of a
                            // cache folder are not counted.
                            if (file != null && file.isDirectory() && cacheDirNames.contains(file.getName())) {

                                internalCache += FileSizeUtil.getDirSize(file);
                            }
                        }
                    }

                    long externalCache = 0L;
                    // The external part is added only while storage is mounted; otherwise it stays
                    // 0 and the total is the internal size alone.
                    if (StorageUtil.isExternalStorageMounted()) {
                        final File cacheDir = AppContext.getContext().getExternalCacheDir();
                        if (cacheDir != null) {
                            for (File file : cacheDir.listFiles()) {
                                if (file != null && file.isDirectory() && cacheDirNames.contains(file.getName())) {

                                    externalCache += FileSizeUtil.getDirSize(file);
                                }
                            }
                        }
                    }

                    // Example: 30 MB internal plus 80 MB external emits 110 MB, which
                    // trimOversizedCache would clear.
                    long size = internalCache + externalCache;
                    emitter.onNext(size);

                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        callback.onGetCacheSize(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {

                        BusinessBus.post(null,"mainApps/postException2Bugly",e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * 清除缓存目录及各类缓存数据
     *
     * @param context  上下文
     * @param callback 清除完成的回调, 可为null
     */
    public void clearAllCaches(final Context context, final CacheCallback callback) {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                try {
                    final File cacheDir = context.getCacheDir();

                    LogUtil.logWarnFor(this, "getCacheDir() = " + cacheDir.getAbsolutePath() );
                    // The whole folder is deleted, not just the names in cacheDirNames, so
                    // clearing can free more than calculateCacheSize reported.
                    FileUtil.deleteDir(cacheDir.getPath());

                    if (StorageUtil.isExternalStorageMounted()) {
                        final File sdCache = context.getExternalCacheDir();
                        if (sdCache != null) {
                            FileUtil.deleteDir(sdCache.getPath());
                        }
                    }

                    // These run in order after the folders; if one throws, the rest are skipped
                    // and onError fires instead of onComplete.
                    DownloadUtil.clearDownloads();
                    ArticleDetailDaoHelper.clearAll();
                    ArticleClickedCache.getInstance().clear();

                    //清除所有文章缓存数据
                    ReaderCacheManager.getInstance().clearAll();

                    // Nothing goes through onNext, so completion alone triggers the callback.
                    emitter.onComplete();

                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new DefaultObserver<Long>() {

                    @Override
                    public void onComplete() {
                        // A null callback is allowed and simply gets no notice.
                        if (callback != null) {
                            callback.onClearCache();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        BusinessBus.post(null,"mainApps/postException2Bugly",e);

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }
                });

    }

    public void trimOversizedCache() {

        calculateCacheSize(new CacheCallback() {
            @Override
            public void onGetCacheSize(long size) {

                // The limit is 100 * 1024 * 1024 = 104,857,600 bytes: a total of exactly that is
                // kept, one byte more clears everything.
                if (size > 100 * 1024 * 1024) {// 100M
                    // Uses the application context and no callback, so the caller of
                    // trimOversizedCache is not told when clearing ends.
                    clearAllCaches(AppContext.getContext(), null);
                }
            }

            @Override
            public void onClearCache() {
            }

        });
    }

    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Lollipop and later remove cookies asynchronously, and the result is logged only when
        // logging is enabled.
        if (DeviceUiUtils.isAtLeastLollipop()) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.logVerboseFor(this, "removeAllCookies : " + value);

                    }
                }
            });
        } else {
            // createInstance must run before CookieSyncManager.getInstance, and sync writes the
            // removal out on older versions.
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Implementers must supply both methods even when they use one result, as trimOversizedCache
     * does.
     */
    public interface CacheCallback {

        void onGetCacheSize(long cacheSize);

        void onClearCache();
    }


}
