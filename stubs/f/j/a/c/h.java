// Stand-in for the Qiniu upload SDK's completion handler (UpCompletionHandler, under the obfuscated name the code imports; the SDK is not on Maven Central).
package f.j.a.c;

import org.json.JSONObject;

public interface h {
    void complete(String key, com.qiniu.android.http.h info, JSONObject response);
}
