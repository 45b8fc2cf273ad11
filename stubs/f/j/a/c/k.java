// Stand-in for the Qiniu upload SDK's UploadManager (under the obfuscated name the code imports; the SDK is not on Maven Central): no upload service here, so a.(...) stores the file under a local folder and answers at once with its key and a file URL.
package f.j.a.c;

import com.qiniu.android.http.h;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

public class k {

    /** Where uploaded files are kept. */
    public static File storeDir() {
        return new File(System.getProperty("java.io.tmpdir"), "qiniu-stand-in");
    }

    public void a(File file, String key, String token, f.j.a.c.h handler, l options) {
        if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
            handler.complete(key, new h(-2, "cancelled by user"), null);
            return;
        }
        try {
            File dir = storeDir();
            dir.mkdirs();
            File stored = new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
            Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (options != null && options.progressHandler != null) {
                options.progressHandler.progress(key, 1.0);
            }
            JSONObject response = new JSONObject().put("key", key).put("url", stored.toURI().toString());
            handler.complete(key, new h(200, null), response);
        } catch (Exception e) {
            handler.complete(key, new h(-1, String.valueOf(e.getMessage())), null);
        }
    }
}
