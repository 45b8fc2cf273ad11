// Stand-in for the Qiniu upload SDK's upload options (UploadOptions, under the obfuscated name the code imports): keeps the progress handler and cancellation signal.
package f.j.a.c;

import java.util.Map;

public class l {
    final i progressHandler;
    final g cancellationSignal;

    public l(Map<String, String> params, String mimeType, boolean checkCrc, i progressHandler, g cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
