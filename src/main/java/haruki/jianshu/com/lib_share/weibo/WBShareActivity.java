/*
 * Hands text and an optional image to the Weibo client and reports how the share ended. start
 * packs both values as extras, and onCreate reads them, registers with the Weibo SDK and sends the
 * request on a background task, because building the image may download it. Weibo's answer comes
 * back through onNewIntent, or through the launch intent after the activity is recreated, into
 * onResponse, which shows a toast and finishes. onResume also finishes the activity when the user
 * comes back to it, even if no answer arrived.
 */
package haruki.jianshu.com.lib_share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import haruki.jianshu.com.lib_share.R;
import haruki.jianshu.com.lib_share.util.ImageUtils;
import jianshu.foundation.util.Analytics;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {

    /**
     * Extra keys shared by start and readIntentExtras.
     */
    public static String EXTRA_CONTENT = "weibo_content";
    public static String EXTRA_IMAGE_URL = "weibo_image_url";
    private IWeiboShareAPI shareApi = null;
    /**
     * Lets onResume tell the resume right after onCreate apart from the return from the Weibo
     * client.
     */
    private boolean isFirstResume = true;
    private String imageUrl = "";
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        shareApi.registerApp();    // 将应用注册到微博客户端
        // A saved state means the activity was recreated, so Weibo's answer is read from the
        // intent that started it.
        if (savedInstanceState != null) {
            // 2. 接收微博终端发送的请求
            shareApi.handleWeiboResponse(getIntent(), this);
        }

        // Runs off the main thread because createImageObject may download the image; any exception
        // is only printed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    shareToWeibo(content, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 2. 接收微博终端发送的请求
        shareApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            finish();
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (null != baseResp) {
            // The code maps 0 to the success toast, 1 to cancel and 2 to error; any other code
            // shows nothing and does not finish here.
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, getText(R.string.share_success), Toast.LENGTH_LONG).show();
                    // The analytics event is sent only on success.
                    Analytics.trackEvent(null, "mainApps/pointsGetEvent");
                    finish();
                    break;
                case 1:
                    Toast.makeText(this, getText(R.string.share_cancel), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(this, getText(R.string.share_error), Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void shareToWeibo(String content, String imageUrl) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(content))
            weiboMessage.textObject = createTextObject(content);
        // An image URL ending in "gif" is left out, so only the text is shared.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.endsWith("gif"))
            weiboMessage.imageObject = createImageObject(imageUrl);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        shareApi.sendRequest(this, request);
    }

    private TextObject createTextObject(String weiboContent) {
        TextObject textObject = new TextObject();
        textObject.text = weiboContent;
        return textObject;
    }

    private ImageObject createImageObject(String imgUrl) {
        ImageObject imageObject = new ImageObject();
        // "http" also matches https URLs; any other value is used as a local file path.
        if (imgUrl.startsWith("http")) {
            // 当地址为网络图片时
            byte[] imgBytes = ImageUtils.downloadImageBytes(imgUrl);
            // If the download returns null, the image object is still attached but holds no image.
            if (imgBytes != null) {
                // 50 * 1024 is 51200 bytes: an 80 KB download (81920 bytes) is fetched again as a
                // bitmap with 440 and 440, while a 30 KB one is sent as raw bytes.
                if (imgBytes.length > 50 * 1024) { // 表示如果大于50KB
                    imageObject
                            .setImageObject(ImageUtils
                                    .downloadBitmap(imgUrl, 440, 440));
                } else {
                    imageObject.imageData = imgBytes;
                }
            }
        } else {
            // 当地址为图片的本地路径时
            imageObject.imagePath = imgUrl;
        }
        return imageObject;
    }

    /**
     * getStringExtra returns null for a missing extra, and shareToWeibo's isEmpty checks handle
     * that.
     */
    private void readIntentExtras() {
        try {
            content = getIntent().getStringExtra(EXTRA_CONTENT);
            imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Activity activity, String content, String imageUrl) {

        Intent intent = new Intent(activity, WBShareActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        activity.startActivity(intent);
    }
}
