/*
 * Posts a Weibo status through the statuses/share.json endpoint, relying on
 * WeiboApiBase.sendRequest to add the access token and send it as POST.
 */
package haruki.jianshu.com.jsshare.weibo;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.util.LinkedHashMap;

/**
 * 利用 WebSDK 进行分享的API
 *
 */
public class WeiboShareRequest extends WeiboApiBase {
  public WeiboShareRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
    super(context, appKey, accessToken);
  }

  /**
   * content is always put as status, even when null, and pic is added only when given. If the
   * token is null, sendRequest drops the call and requestListener is never invoked.
   */
  public void shareStatus(String content, Bitmap pic, String longitude, String latitude,
      RequestListener requestListener) {
    String url = "https://api.weibo.com/2/statuses/share.json";

    WeiboParameters weiboParameters = new WeiboParameters(appKey);
    // The map holds status, and pic when an image is given.
    LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
    parameters.put("status", content);
    if (pic != null) {
      parameters.put("pic", pic);
    }
    weiboParameters.setParams(parameters);
    String httpMethod = "POST";

    sendRequest(url, weiboParameters, httpMethod, requestListener);
  }
}
