/*
 * Creates a Tencent SDK instance for an activity, using the class's fixed app id constant.
 */
package haruki.jianshu.com.jsshare.qq;

import android.app.Activity;

import com.tencent.tauth.Tencent;

public class TencentFactory {

    private static final String APP_ID = "YOUR_QQ_APP_ID";

    public Tencent createTencent(Activity activity) {
        return Tencent.createInstance(APP_ID, activity);
    }
}
