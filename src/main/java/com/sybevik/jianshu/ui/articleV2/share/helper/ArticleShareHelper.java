package com.sybevik.jianshu.ui.articleV2.share.helper;

import android.app.Activity;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.obrovan.wireless.articleV2.share.sharecontent.ArticleShareContent;

import haruki.jianshu.com.jsshare.share.ShareController;

/**
 * Shares one note to a channel through the share library's controller (0 picture, 1 WeChat,
 * 2 moments, 3 Weibo, 5 QQ).
 */
public class ArticleShareHelper {

    private final ShareController controller;

    public ArticleShareHelper(ArticleDetailModel article, Activity activity, String source) {
        controller = new ShareController(activity, new ArticleShareContent(article, source));
    }

    public void sharePicture() {
        controller.shareToChannel(0);
    }

    public void shareWechat() {
        controller.shareToChannel(1);
    }

    public void shareMoments() {
        controller.shareToChannel(2);
    }

    public void shareWeibo() {
        controller.shareToChannel(3);
    }

    public void shareQq() {
        controller.shareToChannel(5);
    }
}
