/*
 * Turns a channel number chosen by the user into one share action for the wrapped ShareData:
 * WeChat friend or circle, Weibo, QQ, QZone, copy link, system share, open in a browser, save to
 * the album, or a bus post to another module. The public entry is shareToChannel. It records the
 * channel, dispatches to a private helper, and then posts analytics events. Helpers that need a
 * picture go through prepareImage. In sync mode, prepareImage runs the task with the
 * ImageProvider's file; in async mode, it only starts the AsyncImageCreator. dispatchFile routes a
 * ready file by the channel stored in the last shareToChannel call, so it depends on that call
 * having run first.
 */
package haruki.jianshu.com.jsshare.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ImageFileUtils;
import com.sybevik.jianshu.common.util.NotificationHelper;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.core.utils.ExternalUrlOpener;

import haruki.jianshu.com.jsshare.qq.QQInstanceModel;
import haruki.jianshu.com.jsshare.qq.QQShareManager;
import haruki.jianshu.com.jsshare.share.model.ShareData;
import haruki.jianshu.com.jsshare.share.utils.IntentUtils;
import haruki.jianshu.com.jsshare.wechat.model.WeChatInstanceModel;
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatShareInstance;
import haruki.jianshu.com.jsshare.weibo.WBShareActivity;
import haruki.jianshu.com.jsshare.weibo.WeiboShareHelper;
import haruki.jianshu.com.lib_share.R;

import java.io.File;
import java.util.ArrayList;

import jianshu.foundation.bus.BusinessBus;

public class ShareController {
    private Activity activity;
    private ShareData shareData;

    /**
     * Last channel passed to shareToChannel, which dispatchFile reads; it stays 0 until the first
     * call, and dispatchFile ignores 0.
     */
    private int channel;

    /**
     * Decides how prepareImage gets a picture; it starts as sync and is overwritten by whichever
     * setter ran last.
     */
    private String imageCreateType = CREATE_IMAGE_TYPE_SYNC;
    private ImageProvider imageProvider;
    private AsyncImageCreator asyncImageCreator;

    private final static String CREATE_IMAGE_TYPE_SYNC = "create_image_type_sync";
    private final static String CREATE_IMAGE_TYPE_ASYNC = "create_image_type_async";

    public ShareController(Activity activity, ShareData shareData) {
        this.activity = activity;
        this.shareData = shareData;
    }

    public interface ShareTask {
        void run();
    }

    public interface ImageProvider {
        File createImage();
    }

    /**
     * Returns nothing, so in async mode no share happens inside prepareImage; a finished file has
     * to reach this class through dispatchFile.
     */
    public interface AsyncImageCreator {
        void createImage();
    }

    private void saveImage() {
        prepareImage(new ShareTask() {
            @Override
            public void run() {
                saveImageToAlbum(imageProvider.createImage());
            }
        });
    }

    private void startAsPicture() {
        BusinessBus.post(activity, "article/startAsPicture", shareData.getContent());
    }

    private void openUrl() {
        String url = shareData.getUrl();
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            ExternalUrlOpener.open(activity, url);
        }
    }

    private void shareGeneral() {
        shareContent();
    }

    /**
     * Used for channel 5: a picture goes to QQ as an image and a URL as a link card. Any other
     * share type does nothing, and a null type throws, as a switch on a null String does.
     */
    private void shareByType() {
        switch (shareData.getShareType()){
            case "share_type_pic":
                shareImage();
                break;
            case "share_type_url":
                shareUrlToQQ();
                break;
        }
    }

    private void shareImage() {
        prepareImage(new ShareTask() {
            @Override
            public void run() {
                shareImageToQQ(imageProvider.createImage());
            }
        });
    }

    private void shareUrlToQQ() {
        // Each channel passes its own source tag; appendUtmParams decides whether it is joined
        // with ? or &.
        String url = appendUtmParams(shareData.getUrl(), "utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=qq");
        QQShareManager.getInstance(activity).share(QQInstanceModel.Companion.toQQInstanceModel(shareData.getTitle(),
                url, shareData.getDesc(), shareData.getImage()));
    }

    private void shareUrlToQZone() {
        String url = appendUtmParams(shareData.getUrl(), "utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=qzone");
        // The image list stays empty when the share has no image, rather than holding a null or
        // empty entry.
        ArrayList<String> imgUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(shareData.getImage())) {
            imgUrls.add(shareData.getImage());
        }
        QQShareManager.getInstance(activity).share(QQInstanceModel.Companion.toQZoneInstanceModel(shareData.getTitle(),
                shareData.getDesc(), url, imgUrls));
    }

    private void shareToWeibo() {
        // The cast requires getContent to return a String or null; any other type throws
        // ClassCastException.
        final String content = (String) shareData.getContent();
        switch (shareData.getShareType()) {
            case "share_type_pic":
                prepareImage(new ShareTask() {
                    @Override
                    public void run() {
                        // The picture case passes the generated file's path, whereas the URL case
                        // passes shareData.getImage().
                        WBShareActivity.start(activity, content, imageProvider.createImage().getPath());
                    }
                });
                break;
            case "share_type_url":
                // Without the Weibo app, the same content and image go over the bus to an editor
                // screen instead.
                if (WeiboShareHelper.isWeiboAppInstalled2(activity)) {
                    WBShareActivity.start(activity, content, shareData.getImage());
                } else {
                    BusinessBus.post(activity, "mainApps/startShareEdit", content, shareData.getImage(), "weibo", false);
                }
                break;
        }

    }

    private void shareToWechatFriend() {
        switch (shareData.getShareType()){
            case "share_type_pic":
                // The literal "firend" must match the key that shareToWechat and dispatchFile use
                // for the same target.
                shareImageToChannel("firend");
                break;
            case "share_type_url":
                shareToWechat("firend");
                break;
        }
    }

    private void shareToWechatCircle() {
        switch (shareData.getShareType()){
            case "share_type_pic":
                shareImageToChannel("firendcircle");
                break;
            case "share_type_url":
                shareToWechat("firendcircle");
                break;
        }
    }

    private void shareToFriends() {
        BusinessBus.post(activity, "mainApps/shareWithFriends", shareData.getContent());
    }

    private void saveImageToAlbum(File file) {
        // A missing or zero-length file ends the save silently, with no notification, gallery
        // insert or toast.
        if (file == null || file.length() <= 0) {
            return;
        }

        String path = file.getAbsolutePath();

        // The notification opens the saved file in an image viewer when tapped.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtil.Companion.parseFile(file), "image/*");
        NotificationHelper.showNotification("点击查看", path, 1109, intent, activity);
        ImageFileUtils.saveImageToGallery(path, activity);

        SafeToast.showShort(activity, activity.getString(R.string.saved_photo_album));
    }

    private void shareImageToQQ(File file) {
        QQShareManager.getInstance(activity).sharePic(QQInstanceModel.Companion.toQQInstanceImageModel(file));
    }

    private void shareToWechat(String channel) {
        String title = null;
        boolean isFriend = false;
        String url = null;

        // Default falls through to the friend case, so any unknown channel string shares to a
        // friend with the friend source tag; only that case sets isFriend.
        switch (channel) {
            default:
            case "firend":
                title = activity.getString(R.string.share_to_wechat);
                url = appendUtmParams(shareData.getUrl(), "utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=weixin");
                isFriend = true;
                break;
            case "firendcircle":
                title = activity.getString(R.string.share_to_wechat_circle);
                url = appendUtmParams(shareData.getUrl(), "utm_campaign=haruki&utm_content=note&utm_medium=reader_share&utm_source=weixin_timeline");
                break;
        }

        boolean success = WechatShareInstance.Companion.getInstance(activity).
                shareAsUrl(WeChatInstanceModel.Companion.toWeChatShareModel(activity, isFriend, url, shareData.getTitle(),
                        shareData.getDesc(), shareData.getThumbImage(), shareData.getContent()));
        // The confirmation toast appears only when the share call reports success.
        if (success) {
            SafeToast.showShort(activity, title);
        }
    }

    public void shareToChannel(int channel) {
        // Without data, no channel is recorded and no analytics are sent.
        if (shareData == null) {
            return;
        }

        // Stored before dispatch so that a later dispatchFile call can route a finished file to
        // the same channel.
        shareData.setChannel(channel);
        this.channel = channel;

        switch (channel) {
            case 0:
                startAsPicture();
                // Channel 0 returns here and skips both analytics posts; every other value,
                // including unlisted ones such as 8, reaches them.
                return;
            case 1:
                shareToWechatFriend();
                break;
            case 2:
                shareToWechatCircle();
                break;
            case 3:
                shareToWeibo();
                break;
            case 4:
                shareUrlToQZone();
                break;
            case 5:
                shareByType();
                break;
            case 6:
                copyLink();
                break;
            case 7:
                shareGeneral();
                break;
            case 9:
                openUrl();
                break;
            case 10:
                shareToFriends();
                break;
            case 11:
                saveImage();
                break;
        }

        // The per-channel share event is sent only when the data names an analysis type; the
        // points event below is sent regardless.
        String analysisType = shareData.getAnalysisType();
        if (!TextUtils.isEmpty(analysisType)) {
            BusinessBus.post(activity, "middle/send_analysis_envent", "analysis_event_share",
                    ShareItemFactory.getShareTitle(channel), analysisType);
        }
        BusinessBus.post(activity, "middle/send_analysis_envent", "analysis_event_pointsget_share");
    }

    private void copyLink() {
        DeviceUiUtils.copyToClipboard(shareData.getUrl(), activity);
        SafeToast.showShort(activity, activity.getString(R.string.copy_success));
    }

    private void shareFile(File file) {
        IntentUtils.shareGeneral(activity, file.getPath());
    }

    private void shareImageToChannel(String channel) {
        prepareImage(new ShareTask() {
            @Override
            public void run() {
                shareAsPic(channel, imageProvider.createImage());
            }
        });
    }

    private void shareAsPic(String channel, File file) {
        WechatShareInstance.Companion.getInstance(activity).shareAsPic(channel, file);
    }

    /**
     * Switches to sync mode; an async creator set earlier stays stored but is no longer used.
     */
    public void setImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
        this.imageCreateType = CREATE_IMAGE_TYPE_SYNC;
    }

    /**
     * Switches to async mode; an image provider set earlier stays stored but prepareImage stops
     * calling it.
     */
    public void setAsyncImageCreator(AsyncImageCreator asyncCreator) {
        this.asyncImageCreator = asyncCreator;
        this.imageCreateType = CREATE_IMAGE_TYPE_ASYNC;
    }

    //分发已经 ready 的文件
    public void dispatchFile(File file) {
        // Only channels 1, 2, 3, 5, 7 and 11 use the file; any other stored value does nothing.
        // For Weibo, this path checks whether the app is installed before choosing between the
        // share activity and the bus editor.
        switch (channel) {
            case 1:
                shareAsPic("firend", file);
                break;
            case 2:
                shareAsPic("firendcircle", file);
                break;
            case 11:
                saveImageToAlbum(file);
                break;
            case 5:
                shareImageToQQ(file);
                break;
            case 3:
                if (WeiboShareHelper.isWeiboAppInstalled2(activity)) {
                    WBShareActivity.start(activity, (String) shareData.getContent(), file.getPath());
                } else {
                    BusinessBus.post(activity, "mainApps/startShareEdit", shareData.getContent(), file.getPath(), "weibo", false);
                }
                break;
            case 7:
                shareFile(file);
                break;
            default:
        }
    }

    /**
     * Channel 7: a picture is shared through the system chooser by file path, and a URL share
     * sends the title and the content text, under the same String cast rule as shareToWeibo.
     */
    private void shareContent() {
        final String content = (String)shareData.getContent();
        switch (shareData.getShareType()) {
            case "share_type_pic":
                prepareImage(new ShareTask() {
                    @Override
                    public void run() {
                        IntentUtils.shareGeneral(activity, imageProvider.createImage().getPath());
                    }
                });
                break;
            case "share_type_url":
                IntentUtils.shareGeneral(activity, shareData.getTitle(),  content);
                break;
        }
    }

    //同步模式下图片生成成功才执行任务，异步模式只触发图片生成
    private void prepareImage(ShareTask task) {
        // In async mode the task is dropped and nothing is shared here; a missing creator makes
        // the call a no-op.
        switch (imageCreateType) {
            case CREATE_IMAGE_TYPE_ASYNC:
                if (asyncImageCreator != null) {
                    asyncImageCreator.createImage();
                }
                break;
            case CREATE_IMAGE_TYPE_SYNC:
            default:
                // The provider is called here only to check that it yields a file; each task calls
                // createImage again for the file it uses, so the provider runs twice per share.
                if (imageProvider != null && imageProvider.createImage() != null) {
                    task.run();
                }
                break;
        }
    }

    /**
     * For example, .../p/abc becomes .../p/abc?utm_campaign=... and .../p/abc?x=1 becomes
     * .../p/abc?x=1&utm_campaign=...; a null or empty URL returns an empty string, not the
     * parameters alone.
     */
    private String appendUtmParams(String url, String appendUrl) {
        //拼接来源信息
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&" + appendUrl;
            } else {
                url = url + "?" + appendUrl;
            }
        } else {
            url = "";
        }
        return url;
    }

}
