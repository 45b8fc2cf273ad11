/*
 * Posts a status, with an optional image, to Weibo through the web API rather than the Weibo app.
 * share checks the network, then uses the token saved by WeiboTokenStore if it is still valid, or
 * runs web authorization first and saves the new token. shareWithToken loads the image with Glide
 * and sends the status through WeiboShareRequest, and each outcome is reported through
 * ShareCallback.
 */
package haruki.jianshu.com.jsshare.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.SafeToast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import haruki.jianshu.com.lib_share.R;

import jianshu.foundation.util.NetworkUtil;

/**
 * 通过微博 Web 授权分享内容
 *
 */

public class WeiboShareHelper {

  private static IWeiboShareAPI createWeiboApi(Activity activity) {
    return WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
  }

  private static SsoHandler createSsoHandler(Activity activity) {
    return new SsoHandler(activity, createAuthInfo(activity));
  }

  /**
   * Asks the Weibo share SDK whether the Weibo app is installed; share does not call it.
   */
  public static boolean isWeiboAppInstalled2(Activity activity) {
    return createWeiboApi(activity).isWeiboAppInstalled();
  }

  private static WeiboShareRequest createShareRequest(Context context, Oauth2AccessToken token) {
    return new WeiboShareRequest(context, "YOUR_WEIBO_APP_KEY", token);
  }

  public static void share(final Activity activity, final String content, final String imageUrl,
      final ShareCallback callback) {
    // With no network only a toast is shown and the callback is never called.
    if (!NetworkUtil.isNetworkAvailable()) {
      SafeToast.showResId(activity, R.string.network_not_connected);
      return;
    }

    final Context context = activity.getApplicationContext();
    // loadToken returns null only for a null context; otherwise it returns a token built from
    // saved values or empty defaults, and its isSessionValid decides which path runs.
    final Oauth2AccessToken token = WeiboTokenStore.loadToken(context);
    if (token.isSessionValid()) {

      shareWithToken(activity, token, content, imageUrl, callback);
    } else {
      authorizeAndShare(activity, content, imageUrl, callback);
    }
  }

  private static void authorizeAndShare(final Activity activity, final String content,
      final String imageUrl, final ShareCallback callback) {
    SsoHandler ssoHandler = createSsoHandler(activity);
    // Opens the web login page; the listener receives its outcome.
    ssoHandler.authorizeWeb(new WeiboAuthListener() {
      @Override public void onComplete(Bundle values) {
        SafeToast.showResId(activity, R.string.authorize_success);
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        // A token that parses but is not valid is reported as onError with a null exception, so
        // callers must accept a null error.
        if (token.isSessionValid()) {
          // Saved before sharing so later share calls can skip authorization.
          WeiboTokenStore.saveToken(activity, token);
          shareWithToken(activity, token, content, imageUrl, callback);
        } else {
          callback.onError(null);
        }
      }

      @Override public void onCancel() {
        callback.onAuthCancel();
      }

      @Override public void onWeiboException(WeiboException e) {
        callback.onError(e);
      }
    });
  }

  /**
   * Three paths each end in one shareStatus call: no image URL shares text only; with an image URL
   * Glide loads it as a Bitmap, then a failed load shares text only and a loaded image shares text
   * with the picture. Longitude and latitude are always passed as null.
   */
  private static void shareWithToken(final Context context, final Oauth2AccessToken token,
      final String content, String imageUrlReal, final ShareCallback callback) {
    if (!TextUtils.isEmpty(imageUrlReal)) {
      RequestBuilder<Bitmap> request = Glide.with(context)
          .asBitmap()
          .load(imageUrlReal);
      request.dontAnimate();
      request.into(new SimpleTarget<Bitmap>() {
            @Override public void onLoadFailed(Drawable errorDrawable) {
              createShareRequest(context, token).shareStatus(content, null, null, null,
                  new RequestListener() {
                    @Override public void onComplete(String response) {
                      callback.onSuccess();
                    }

                    @Override public void onWeiboException(WeiboException e) {
                      callback.onError(e);
                    }
                  });
            }

            @Override public void onResourceReady(Bitmap resource,
                Transition<? super Bitmap> animation) {
              createShareRequest(context, token).shareStatus(content, resource, null, null, new RequestListener() {
                @Override public void onComplete(String response) {
                  callback.onSuccess();
                }

                @Override public void onWeiboException(WeiboException e) {
                  callback.onError(e);
                }
              });
            }
          });
    } else {
      createShareRequest(context, token).shareStatus(content, null, null, null, new RequestListener() {
        @Override public void onComplete(String response) {
          callback.onSuccess();
        }

        @Override public void onWeiboException(WeiboException e) {
          callback.onError(e);
        }
      });
    }
  }

  /**
   * Builds the web authorization info from the app key, the redirect URL and a comma-separated
   * scope listing the permissions requested.
   */
  private static AuthInfo createAuthInfo(Activity activity) {
    String appKey = "YOUR_WEIBO_APP_KEY";
    String redirectUrl = "http://api.weibo.com/oauth2/default.html";
    String scope =
        "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    return new AuthInfo(activity, appKey, redirectUrl, scope);
  }

  /**
   * Receives the outcome of share. onError may get null when authorization returned a token that
   * is not valid, and onSuccess follows the request's onComplete without the response body being
   * inspected.
   */
  public interface ShareCallback {
    /**
     * 发布成功
     */
    void onSuccess();

    /**
     * 授权页面被取消
     */
    void onAuthCancel();

    /**
     * 出现异常
     */
    void onError(WeiboException error);
  }
}
