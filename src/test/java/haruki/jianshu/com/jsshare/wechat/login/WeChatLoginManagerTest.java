package haruki.jianshu.com.jsshare.wechat.login;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginManagerTest {

    @Test
    public void withoutWeChatTheLoginClosesItsLoadingDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(WeChatLoginManager.INTANCE.getWXApi(activity, true).isWXAppInstalled());

        Dialog loading = new Dialog(activity);
        loading.show();
        WeChatLoginManager.INTANCE.login(activity, loading);
        assertFalse(loading.isShowing());
    }
}
