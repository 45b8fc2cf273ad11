/*
 * Supplies the text, images and links used when an article is shared, through the ShareData
 * interface. A caller sets a channel id with setChannel and then reads getContent, which returns
 * either the article model or one of the private text builders' output for that channel. getTitle,
 * getDesc, getImage and getUrl are also read directly. Every text builder ends with getUrl, whose
 * link form depends on whether a share source was given to the constructor, and serial articles
 * get their own title, description and share text.
 */
package com.obrovan.wireless.articleV2.share.sharecontent;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;

import haruki.jianshu.com.jsshare.share.model.ShareData;

public class ArticleShareContent implements ShareData {

    private static final String DEFAULT_IMG_URL = "https://static.app.example/assets/default_logo.png";
    private static final String SUFFIX = "（下载@青笺 App，创作你的创作 https://social.example/p/1000000000000）";

    /**
     * Starts at -1, which matches no case in getContent, so content is null until setChannel is
     * called.
     */
    protected int channel = -1;
    protected ArticleDetailModel article;
    /**
     * When empty, links are built from the article slug; otherwise from the article id plus this
     * value.
     */
    private String shareSource;

    public ArticleShareContent(ArticleDetailModel article, String shareSource) {
        this.article = article;
        this.shareSource = shareSource;
    }


    /**
     * Falls back to the fixed default image when the article has no list image, so the image and
     * the thumbnail always have a URL.
     */
    private String getCoverImage() {
        return !TextUtils.isEmpty(article.getListImage()) ? article.getListImage() : DEFAULT_IMG_URL;
    }

    private String buildTitleAndUrl() {
        return "《" + article.getTitle() + "》" + getUrl();
    }

    private String buildDescAndUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("《");
        builder.append(article.getTitle());
        builder.append("》");
        builder.append(" ---- ");
        // Keeps at most the first 50 characters of the description, with no ellipsis; an
        // 80-character description contributes characters 0 to 49.
        if (article.getDesc() != null && article.getDesc().length() > 50) {
            builder.append(article.getDesc().substring(0, 50));
        } else {
            builder.append(article.getDesc());
        }
        builder.append(" ");
        builder.append(getUrl());
        builder.append(" ");
        return builder.toString();
    }

    /**
     * Used only for serial articles: the title from getTitle (the book name for a free chapter in
     * a paid book), a space, the link, then the fixed suffix.
     */
    private String buildSerialShareText() {
        String title = getTitle();
        String url = " " + getUrl();
        return title + url + SUFFIX;
    }


    private String getWeiboNickname() {
        if (article.getUser() != null && article.getUser().getSnsNicknames() != null) {
            return article.getUser().getSnsNicknames().getWeibo();
        }
        return null;
    }

    public String getShareText() {
        if (article.isSerial()) {
            return buildSerialShareText();
        }
        StringBuilder builder = new StringBuilder();
        // Compares the author id with the signed-in user to choose first-person wording for one's
        // own article and an author recommendation otherwise.
        if (article.getUser().getId() == UserSessionManager.getInstance().getCurrentUserId()) {
            builder.append("我在青笺新发表了文章《");
            // Own-article titles are cut to 50 characters with no ellipsis, while the other-author
            // branch below adds "..." after the cut; a 60-character title becomes 50 characters
            // plus "..." only there.
            if (article.getTitle().length() > 50) {
                builder.append(article.getTitle().substring(0, 50));
            } else {
                builder.append(article.getTitle());
            }
            builder.append("》");
            builder.append(getUrl());
        } else {
            builder.append(getAuthorPrefix());
            builder.append(article.getUser().getNickname());
            String weiboNickname = getWeiboNickname();
            // The Weibo handle is added in parentheses only when the user and its nickname data
            // exist and the handle is non-empty.
            if (!TextUtils.isEmpty(weiboNickname)) {
                builder.append("（ @");
                builder.append(weiboNickname);
                builder.append("）");
            }
            builder.append("的文章");
            builder.append("《");
            if (article.getTitle().length() > 50) {
                builder.append(article.getTitle().substring(0, 50));
                builder.append("...");
            } else {
                builder.append(article.getTitle());
            }
            builder.append("》");
            builder.append(getUrl());
        }
        builder.append(SUFFIX);

        return builder.toString();
    }

    @Override
    public String getAnalysisType() {
        String noteType = article.getNoteType();
        if (TextUtils.isEmpty(noteType)) {
            return "文章";
        } else {
            return noteType;
        }
    }

    @Override
    public Object getContent() {
        // channel ids as passed to setChannel
        switch (channel) {
            // Channels 0 and 1 receive the model itself rather than text; channel 3 gets the full
            // share text, 7 the description form and 10 the title plus link.
            case 0:
            case 1:
                return article;
            case 3:
                return getShareText();
            case 7:
                return buildDescAndUrl();
            case 10:
                return buildTitleAndUrl();
            default:
                return null;
        }
    }

    @Override
    public String getDesc() {
        if (!article.isSerial()) {
            return article.getDesc();
        } else {
            // Only serial chapters that are free in a paid book swap the description for a fixed
            // recommendation sentence; getTitle uses the same condition to return the book name.
            if (article.isFree_in_paid_book()) {
                return "我在青笺发现了一部很不错的作品，推荐给你哦~";
            } else {
                return article.getDesc();
            }
        }
    }

    @Override
    public String getImage() {
        return getCoverImage();
    }

    @Override
    public String getShareType() {
        return "share_type_url";
    }

    @Override
    public String getThumbImage() {
        return getImage();
    }

    @Override
    public String getTitle() {
        if (!article.isSerial()) {
            return article.getTitle();
        } else {
            if (article.isFree_in_paid_book()) {
                return article.getBook().getName();
            } else {
                return article.getTitle();
            }
        }
    }

    @Override
    public String getUrl() {
        // articleUrlFormat is filled with the slug; ShareData.noteGiftUrlFormat is filled with the
        // article id and then the share source, in that order.
        if (TextUtils.isEmpty(shareSource)) {
            return String.format(articleUrlFormat, article.getSlug());
        } else {
            return String.format(ShareData.noteGiftUrlFormat, article.getId(), shareSource);
        }
    }

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Public and non-final, so a subtype can change the prefix placed before the author's nickname
     * in getShareText.
     */
    public String getAuthorPrefix() {
        return "推荐青笺作者：";
    }
}
