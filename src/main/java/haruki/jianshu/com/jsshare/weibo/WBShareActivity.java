/*
 * Screen that shares text and an optional image to the Weibo app. onCreate shows a progress
 * dialog, reads content and image URL from the intent, registers the Weibo share API and runs
 * shareToWeibo inside an Observable, which downloads the image when needed and sends the request.
 * The result comes back through onNewIntent into onResponse, which shows a toast and finishes, and
 * onResume also finishes the screen when it is returned to a second time.
 */
package haruki.jianshu.com.jsshare.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import haruki.jianshu.com.jsshare.share.utils.ImageUtils;
import haruki.jianshu.com.lib_share.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DefaultObserver;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.RxSchedulers;

/**
 * 微博分享页面
 *
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response{

  /**
   * Intent keys written by start and read by readIntentExtras.
   */
  public static String EXTRA_CONTENT = "weibo_content";
  public static String EXTRA_IMAGE_URL = "weibo_image_url";

  private IWeiboShareAPI shareApi = null;
  /**
   * Becomes false after the first onResume.
   */
  private boolean firstResume = true;

  /**
   * Both start empty but become null if the intent lacks the extras; shareToWeibo checks them with
   * TextUtils.isEmpty, which accepts null.
   */
  private String imageUrl = "", content = "";
  private CancelableProgressDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadingDialog = new CancelableProgressDialog(this);
    // Stays shown until the share request has been sent, and is dismissed only in onComplete.
    loadingDialog.show();

    readIntentExtras();

    shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    shareApi.registerApp();

    // A non-null bundle means the activity is being recreated, so a result intent may already be
    // waiting.
    if (savedInstanceState != null) {
      shareApi.handleWeiboResponse(getIntent(), this);
    }

    Observable.create(new ObservableOnSubscribe<Object>() {
      @Override public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        try {
          // Any image download in createImageObject runs inside this subscribe call.
          shareToWeibo(content, imageUrl);
        } catch (Throwable error) {
          emitter.onError(error);
        }
        emitter.onComplete();
      }
    }).compose(RxSchedulers.applySchedulers())

        .subscribe(new DefaultObserver<Object>() {
          @Override public void onNext(Object o) {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
          }
        });

  }

  // 接收sina应用请求发送的Intent消息
  @Override
  protected void onNewIntent(Intent intent) {
    PushAutoTrackHelper.onNewIntent(this, intent);
    super.onNewIntent(intent);
    // Routes the returned intent to onResponse through this activity.
    shareApi.handleWeiboResponse(intent, this);
  }

  @Override
  public void onResponse(BaseResponse baseResp) {
    // A null response or an error code other than 0, 1 or 2 is ignored, leaving the screen open.
    if (baseResp != null) {
      // 0 成功，1 取消，2 失败
      switch (baseResp.errCode) {
        case 0:
          SafeToast.showResId(this, R.string.share_success);
          // Posts a null payload under the "mainApps/pointsGetEvent" key on the business bus, only
          // after a successful share.
          BusinessBus.post(null, "mainApps/pointsGetEvent");
          finish();
          break;
        case 1:
          SafeToast.showResId(this, R.string.share_cancel);
          finish();
          break;
        case 2:
          SafeToast.showResId(this, R.string.share_error);
          finish();
          break;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 首次 onResume 不处理，之后回到这个页面时关闭
    if (firstResume) {
      firstResume = false;
    } else {
      finish();
    }
  }

  private TextObject createTextObject(String content) {
    TextObject textObject = new TextObject();
    textObject.text = content;
    return textObject;
  }

  /**
   * Launches this screen from another activity with the text and image URL as extras; either may
   * be null.
   */
  public static void start(Activity activity, String content, String imageUrl) {
    Intent intent = new Intent(activity, WBShareActivity.class);
    intent.putExtra(EXTRA_CONTENT, content);
    intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
    activity.startActivity(intent);

  }

  private void readIntentExtras() {
    try {
      content = getIntent().getStringExtra(EXTRA_CONTENT);
      imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a multi-message with text only when content is non-empty and an image only when the URL
   * is non-empty and does not end with "gif", then sends it; a message with neither part is still
   * sent.
   */
  private void shareToWeibo(String content, String imageUrl) {
    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    if (!TextUtils.isEmpty(content)) {
      TextObject textObject = createTextObject(content);
      weiboMessage.textObject = textObject;
    }

    if (!TextUtils.isEmpty(imageUrl) && !imageUrl.endsWith("gif")) {
      ImageObject imageObject = createImageObject(imageUrl);
      weiboMessage.imageObject = imageObject;
    }
    // 发送请求消息到微博，唤起微博分享界面
    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    // The current time in milliseconds gives each request its transaction string.
    request.transaction = String.valueOf(System.currentTimeMillis());
    request.multiMessage = weiboMessage;
    shareApi.sendRequest(this, request);
  }

  /**
   * URLs starting with "http" are downloaded; any other string is passed on as a local file path.
   * If the download fails the object is returned with no image.
   */
  private ImageObject createImageObject(String imgUrl) {
    ImageObject object = new ImageObject();
    if (imgUrl.startsWith("http")) {
      byte[] bytes = ImageUtils.downloadBytes(imgUrl);
      if (bytes != null) {
        // Images over 51,200 bytes (50 * 1024) are fetched again and decoded downsampled toward
        // 440x440 by loadBitmap; smaller ones are sent as the raw downloaded bytes. For example a
        // 120 KB image takes the bitmap path and a 30 KB one the bytes path.
        if (bytes.length > 50 * 1024) {
          Bitmap bitmap = ImageUtils.loadBitmap(imgUrl, 440, 440);

          object.setImageObject(bitmap);
        } else {
          object.imageData = bytes;
        }
      }
    } else {
      object.imagePath = imgUrl;
    }
    return object;
  }

}
