/*
 * Revokes the Weibo authorization by POSTing to the revokeoauth2 endpoint through
 * WeiboApiBase.sendRequest.
 */
package haruki.jianshu.com.jsshare.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 收回授权
 *
 */

public class WeiboRevokeRequest extends WeiboApiBase {

    public WeiboRevokeRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void revokeAuth(RequestListener requestListener) {
        String url = "https://api.weibo.com/oauth2/revokeoauth2";

        // Only the app key goes in here; sendRequest adds access_token, and drops the request if
        // the token is null.
        WeiboParameters weiboParameters = new WeiboParameters(appKey);
        String httpMethod = "POST";

        sendRequest(url, weiboParameters, httpMethod, requestListener);
    }

}
