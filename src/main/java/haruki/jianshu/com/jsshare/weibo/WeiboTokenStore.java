/*
 * Saves, loads and clears the Weibo OAuth token in the private preferences file
 * "com_weibo_sdk_android", storing uid, access_token, refresh_token and expires_in as separate
 * keys that saveToken and loadToken share.
 */
package haruki.jianshu.com.jsshare.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 授权信息
 *
 */

public class WeiboTokenStore {

    /**
     * Nothing is written if either argument is null; apply updates the in-memory preferences at
     * once and writes to disk in the background, so a loadToken right after sees the new values.
     */
    public static void saveToken(Context context, Oauth2AccessToken oauth2AccessToken) {
        if (context == null || oauth2AccessToken == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", oauth2AccessToken.getUid());
        editor.putString("access_token", oauth2AccessToken.getToken());
        editor.putString("refresh_token", oauth2AccessToken.getRefreshToken());
        editor.putLong("expires_in", oauth2AccessToken.getExpiresTime());
        editor.apply();
    }

    /**
     * Never returns null for a non-null context: missing keys give empty strings and an expiry of
     * 0.
     */
    public static Oauth2AccessToken loadToken(Context context) {
        if (context == null) {
            return null;
        }

        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }

    public static void clearToken(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in the file, not only the four written by saveToken.
        editor.clear();
        editor.apply();
    }
}
