// Stand-in for the Qiniu upload SDK's UploadManager (under the obfuscated name the code imports; the SDK is not on Maven Central): no upload service here, so a.(...) stores the file under a local folder off the main thread and answers on the main thread with its key and a file URL.
package f.j.a.c;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.h;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class k {

    /** Where uploaded files are kept. */
    public static File storeDir() {
        return new File(System.getProperty("java.io.tmpdir"), "qiniu-stand-in");
    }

    /** Set by a test's own call: the next upload is refused, as a dropped connection (code -1) would end it. */
    public static volatile boolean refuseNext;

    /** Set by a test's own call: uploads wait until it is counted down, so the test sees them pending. */
    public static volatile CountDownLatch hold = new CountDownLatch(0);

    public void a(final File file, final String key, String token, final f.j.a.c.h handler, final l options) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    return;
                }
                if (refuseNext) {
                    refuseNext = false;
                    answer(main, handler, key, new h(-1, "connection dropped"), null);
                    return;
                }
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    answer(main, handler, key, new h(-2, "cancelled by user"), null);
                    return;
                }
                try {
                    File dir = storeDir();
                    dir.mkdirs();
                    File stored = new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
                    Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    if (options != null && options.progressHandler != null) {
                        main.post(() -> options.progressHandler.progress(key, 1.0));
                    }
                    answer(main, handler, key, new h(200, null), new JSONObject().put("key", key).put("url", stored.toURI().toString()));
                } catch (Exception e) {
                    answer(main, handler, key, new h(-1, String.valueOf(e.getMessage())), null);
                }
            }
        }).start();
    }

    private static void answer(Handler main, final f.j.a.c.h handler, final String key, final h info, final JSONObject response) {
        main.post(() -> handler.complete(key, info, response));
    }
}
