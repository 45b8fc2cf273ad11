/*
 * Compresses an image file with the Tiny library and offers the result as an Observable of the
 * output path. One options object is built in the static block and given the absolute path of an
 * "imageCompress" folder inside the cache directory. It is then shared by every compression.
 * compress emits the path and completes on success, or signals an error on failure.
 */
package com.obrovan.jshulib.manager;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.core.k;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

import jianshu.foundation.util.FileUtil;

public class ImageCompressor {
    private static Tiny.b compressOptions;

    static {
        File cacheDir = FileUtil.getCacheDir2();
        File compressCacheDir = new File(cacheDir, "imageCompress");
        compressOptions = new Tiny.b();
        compressOptions.h = compressCacheDir.getAbsolutePath();
    }

    public static Observable<String> compress(final String path) {
        // Each subscription starts a new compression, and nothing runs until something subscribes.
        // The onComplete after onError is ignored, because the emitter has already terminated.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                final long t0 = System.currentTimeMillis();
                compressFile(path, new com.zxy.tiny.b.g() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        if (isSuccess) {
                            String compressCostTime = "压缩耗时：" + (System.currentTimeMillis() - t0) + "ms";
                            emitter.onNext(outfile);
                        } else {
                            emitter.onError(new RuntimeException("compress fail"));
                        }
                        emitter.onComplete();
                    }
                });
            }
        });
    }


    /**
     * Builds a task for the source path, applies the shared options, and passes the callback that
     * receives the success flag and output path.
     */
    public static void compressFile(String path, com.zxy.tiny.b.g callback) {
        k task = Tiny.getInstance().source(path).a();
        task.a(compressOptions);
        task.a(callback);
    }

}
