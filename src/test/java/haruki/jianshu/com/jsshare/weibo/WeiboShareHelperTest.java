package haruki.jianshu.com.jsshare.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareHelperTest {

    private final List<String> results = new ArrayList<>();

    private final WeiboShareHelper.ShareCallback callback = new WeiboShareHelper.ShareCallback() {
        @Override public void onSuccess() {
            results.add("success");
        }

        @Override public void onAuthCancel() {
            results.add("cancel");
        }

        @Override public void onError(WeiboException error) {
            results.add("error");
        }
    };

    @Before
    public void setUp() {
        // as the app's Application does at start
    }

    @Test
    public void withoutATokenItAuthorizesFirstAndWithATokenItPostsTheStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(WeiboShareHelper.isWeiboAppInstalled2(activity));
        assertFalse(WeiboTokenStore.loadToken(activity).isSessionValid());

        // No token saved: web authorization runs, and it is cancelled (no Weibo sign-in here).
        WeiboShareHelper.share(activity, "text", null, callback);

        // A saved, unexpired token is read back valid, so the status is posted directly; the
        // Weibo open API answers that no session is signed in.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid("42");
        token.setToken("tok");
        token.setExpiresTime(System.currentTimeMillis() + 60_000);
        WeiboTokenStore.saveToken(activity, token);
        Oauth2AccessToken loaded = WeiboTokenStore.loadToken(activity);
        assertTrue(loaded.isSessionValid());
        assertEquals("42", loaded.getUid());
        WeiboShareHelper.share(activity, "text", null, callback);

        WeiboTokenStore.clearToken(activity);
        assertFalse(WeiboTokenStore.loadToken(activity).isSessionValid());
        assertEquals("[cancel, error]", results.toString());
    }
}
