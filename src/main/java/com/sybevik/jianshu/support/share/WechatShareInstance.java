/*
 * Shares content to WeChat in two ways. shareImg checks the network and WeChat registration, then
 * share loads a thumbnail asynchronously and callWechatSDK sends a web page message with it
 * through the WeChat SDK, either to a chat or to the timeline. The thumbnail must compress below
 * 32 KB; otherwise the code falls back to a bundled logo and then to a remote default logo.
 * shareLargeImgToWechat instead hands a local screenshot file to WeChat's own share screens
 * through an explicit intent.
 */
package com.sybevik.jianshu.support.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.sybevik.jianshu.JianshuApp;
import com.sybevik.jianshu.common.util.BitmapLoader;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.report.ImageSizeReporter;
import com.sybevik.jianshu.ui.user.tracker.event.UserEventTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obrovan.haruki.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import haruki.jianshu.com.lib_share.util.ShareUtil;
import haruki.jianshu.com.lib_share.wechat.ShareManager;

/**
 * 微信截屏分享功能类
 */
public class WechatShareInstance {
    /**
     * Single shared instance, created on the first INSTANCE() call.
     */
    private static WechatShareInstance sMWechatShareInstance;

    private WechatShareInstance() {
    }

    public static WechatShareInstance INSTANCE() {
        if (sMWechatShareInstance == null) {
            sMWechatShareInstance = new WechatShareInstance();
        }
        return sMWechatShareInstance;
    }

    /**
     * 分享链接到微信
     *
     * @param isShareFriend true-朋友，false-朋友圈
     */
    public boolean shareImg(final Activity activity, final boolean isShareFriend, final String url, final String title,
                            final String des, final String imgUrl) {
        // 网络不可用时返回
        if (!ShareUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Returns true as soon as the share is started; the thumbnail is fetched asynchronously,
        // so true does not mean WeChat received a message. Without network a toast is shown and
        // false is returned, and false is also returned when ShareManager reports the API as not
        // registered.
        if (ShareManager.INTANCE.checkRegistered(activity, ShareManager.INTANCE.getWxApi(activity, false), null)) {
            share(activity, isShareFriend, url, title, des, imgUrl);

            // 分享事件
            UserEventTracker.track(JianshuApp.getInstance().getAppContext(), "share_sth");
            return true;
        } else {
            return false;
        }
    }

    private void share(final Activity activity, final boolean isShareFriend, final String url, final String title, final String des, final String imgUrl) {
        String s;
        // A null or empty image URL falls back to the default logo URL.
        if (TextUtils.isEmpty(imgUrl)) {
            s = "http://baijii-common.b0.upaiyun.com/logos/jianshu_logo_80.png";
        } else {
            s = imgUrl;
        }

        // The target receives a Bitmap; both the success and the failure callbacks can end up
        // loading the remote default logo.
        Glide.with(activity).load(s)
                .j().a().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A null bitmap is treated like a failed load.
                if (resource == null) {
                    BitmapLoader.loadBitmap(activity, "http://baijii-common.b0.upaiyun.com/logos/jianshu_logo_80.png", new BitmapLoader.OnBitmapLoadedListener() {
                        @Override
                        public void onResourceReady(Bitmap resource) {
                            byte[] iconBytes = ShareUtil.compressBitmap(resource, true);
                            // 32 * 1024 = 32768 bytes is the thumbnail cap used throughout; a
                            // larger result means nothing is sent, with no message to the user.
                            if (iconBytes.length < 32 * 1024) {
                                callWechatSDK(activity, isShareFriend, url, title, des, iconBytes);
                            }
                        }
                    });
                } else {
                    byte[] iconBytes = ShareUtil.compressBitmap(resource, true);
                    if (iconBytes.length < 32 * 1024) {
                        callWechatSDK(activity, isShareFriend, url, title, des, iconBytes);
                    } else {
                        Bitmap iconRes = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_logo_with_white_corner);
                        iconBytes = ShareUtil.compressBitmap(iconRes, true);

                        if (iconBytes.length < 32 * 1024) {
                            callWechatSDK(activity, isShareFriend, url, title, des, iconBytes);
                        } else {
                            // Reports the size of the bundled logo, the one that failed the cap,
                            // before trying the remote logo.
                            ImageSizeReporter.report(iconBytes.length);
                            BitmapLoader.loadBitmap(activity, "http://baijii-common.b0.upaiyun.com/logos/jianshu_logo_80.png", new BitmapLoader.OnBitmapLoadedListener() {
                                @Override
                                public void onResourceReady(Bitmap resource) {
                                    byte[] iconBytes = ShareUtil.compressBitmap(resource, true);
                                    if (iconBytes.length < 32 * 1024) {
                                        callWechatSDK(activity, isShareFriend, url, title, des, iconBytes);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // On load failure the remote default logo is used directly, skipping the bundled one.
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                BitmapLoader.loadBitmap(activity, "http://baijii-common.b0.upaiyun.com/logos/jianshu_logo_80.png", new BitmapLoader.OnBitmapLoadedListener() {
                    @Override
                    public void onResourceReady(Bitmap resource) {
                        byte[] iconBytes = ShareUtil.compressBitmap(resource, true);
                        if (iconBytes.length < 32 * 1024) {
                            callWechatSDK(activity, isShareFriend, url, title, des, iconBytes);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a web page message with the compressed thumbnail and sends it through the API
     * obtained from ShareManager.
     */
    private void callWechatSDK(Activity activity, boolean isShareFriend, String url, String title, String des, byte[] iconBytes) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Titles longer than 100 characters are cut: a 150-character title becomes its first 100
        // characters plus three dots, 103 in all.
        if (title.length() > 100) {
            msg.title = title.substring(0, 100) + "...";
        } else {
            msg.title = title;
        }
        msg.description = des;
        msg.thumbData = iconBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // true targets a chat session and false the timeline, matching the shareImg parameter.
        req.scene = isShareFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        IWXAPI api = ShareManager.INTANCE.getWxApi(activity, false);
        api.sendReq(req);
    }

    /**
     * 分享截屏图片
     */
    public void shareLargeImgToWechat(Activity activity, String screenShotPath, boolean isWechatFriend) {
        // Bypasses the SDK message API and uses the SDK handle only to check that WeChat is
        // installed before launching it.
        IWXAPI mWxapi = ShareManager.INTANCE.getWxApi(activity, false);
        if (!mWxapi.isWXAppInstalled()) {
            ToastUtil.show(activity, R.string.wechat_not_install_picture, Toast.LENGTH_SHORT);
            return;
        }
        try {
            Intent wechatIntent = new Intent();
            ComponentName cop;

            // true opens WeChat's send-to-chat screen, false its timeline screen.
            if (isWechatFriend) {
                cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

            } else {
                cop = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            }

            wechatIntent.setComponent(cop);
            wechatIntent.setAction(Intent.ACTION_SEND);
            wechatIntent.setType("image/*");
            wechatIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + "/" + screenShotPath));

            // The success toast only confirms that WeChat's screen was launched; any exception,
            // such as a missing activity, shows the failure toast instead.
            activity.startActivity(wechatIntent);
            ToastUtil.show(activity, "分享到微信", Toast.LENGTH_SHORT);
        } catch (Exception e) {
            ToastUtil.show(activity, "分享到微信失败", Toast.LENGTH_SHORT);
        }
    }
}
