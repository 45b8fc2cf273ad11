/*
 * Base for Weibo Open API calls, holding the context, app key and OAuth token; subclasses build a
 * URL, parameters and HTTP method and hand them to sendRequest.
 */
package haruki.jianshu.com.jsshare.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

abstract class WeiboApiBase {

    protected Context context;

    protected String appKey;

    protected Oauth2AccessToken accessToken;

    public WeiboApiBase(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    /**
     * Returns silently, without calling the listener, if the token, URL, parameters, method or
     * listener is missing; otherwise adds the token's access_token value to the parameters and
     * runs the request asynchronously.
     */
    protected void sendRequest(String url, WeiboParameters weiboParameters, String httpMethod,
                               RequestListener requestListener) {
        if (accessToken == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (weiboParameters == null) {
            return;
        }

        if (TextUtils.isEmpty(httpMethod)) {
            return;
        }

        if (requestListener == null) {
            return;
        }

        weiboParameters.put("access_token", accessToken.getToken());
        new AsyncWeiboRunner(context).requestAsync(url, weiboParameters, httpMethod, requestListener);
    }

}
