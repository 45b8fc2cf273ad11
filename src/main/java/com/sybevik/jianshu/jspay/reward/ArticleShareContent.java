/*
 * Builds share content for gifting a paid article, adapting an ArticleDetailModel and a source tag
 * to ShareData. getContent picks its text from the channel stored by setChannel. The title states
 * the retail price, converted from cents. The description is the article title. The URL fills
 * noteGiftUrlFormat with the article id and the source. Because channel starts at -1, setChannel
 * must run before getContent or getTitle to get channel-specific output.
 */
package com.sybevik.jianshu.jspay.reward;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

import haruki.jianshu.com.jsshare.share.model.ShareData;
import jianshu.foundation.util.ImageUrlUtil;

public class ArticleShareContent implements ShareData {

    private ArticleDetailModel article;

    /**
     * -1 means no channel has been chosen yet; getContent returns null for it.
     */
    private int channel = -1;

    private String source;

    public ArticleShareContent(ArticleDetailModel article, String source) {
        this.article = article;
        this.source = source;
    }

    /**
     * Returns an empty string rather than null when there is no list image, so getThumbImage
     * always has a string to pass to ImageUrlUtil.
     */
    private String imageUrl() {
        if (article.getListImage() != null) {
            return article.getListImage();
        }
        return "";
    }

    /**
     * Builds the title, a dash, the description in bracket characters, then the URL with a space
     * on each side; getContent uses it for channel 7.
     */
    public String buildShortShareText() {
        String artTitle = getTitle();
        String bookTitle = "\u300A" + getDesc() + "\u300B";
        String url = " " + getUrl() + " ";

        return artTitle + " \u2014" + bookTitle + url;
    }

    /** 微博分享使用 */
    public String buildLongShareText() {
        String artTitle = getTitle();
        String bookTitle = "\u300A" + getDesc() + "\u300B";
        String url = " " + getUrl();
        String downloadAds = "\uFF08\u4E0B\u8F7D@\u58A8\u9875 App\uFF0C\u521B\u4F5C\u4F60\u7684\u521B\u4F5C https://social.example/moye\uFF09";

        return artTitle + " \u2014" + bookTitle + url + downloadAds;
    }

    /**
     * Only channels 7 and 3 have text content; every other channel, including the initial -1,
     * yields null.
     */
    @Override public Object getContent() {
        switch (channel) {
            case 7:
                return buildShortShareText();
            case 3:
                return buildLongShareText();
            default:
                return null;
        }
    }

    @Override public String getDesc() {
        return article.getTitle();
    }

    @Override public String getImage() {
        return imageUrl();
    }

    @Override public String getThumbImage() {
        return ImageUrlUtil.fittedImageUrl(getImage(), 105, 105);
    }

    @Override public String getTitle() {
        // The retail price is in cents and is formatted with two decimals, e.g. 1990 / 100f gives
        // 19.90.
        String originTitle = "我送给你一篇价值" + "\u00A5" + String.format("%.2f", article.getRetail_price() / 100f) + "的墨页优质付费文章，快来免费读！";
        // Only channels 2 and 4 also append the article title after a dash.
        if (channel == 2 || channel == 4) {
            originTitle += " \u2014 " + article.getTitle();
        }
        return originTitle;
    }

    @Override public String getUrl() {
        // The format arguments are the article id first, then the source tag.
        return String.format(noteGiftUrlFormat, article.getId(), source);
    }

    @Override public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override public String getAnalysisType() {
        return "付费文章赠礼";
    }

    @Override public String getShareType() {
        return "share_type_url";
    }
}
