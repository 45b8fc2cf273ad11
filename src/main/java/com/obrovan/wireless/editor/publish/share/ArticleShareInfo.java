/*
 * Turns an ArticleDetailModel into share data for the share library's ShareData interface. The
 * caller sets a channel number, and getContent then picks the payload for it: the model itself or
 * one of three text forms built from title, description and link. Title and description swap in
 * the book name and a fixed recommendation for serial articles that are free in a paid book. The
 * link comes from ShareData's article or gift URL format, depending on customUrl.
 */
package com.obrovan.wireless.editor.publish.share;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;

import haruki.jianshu.com.jsshare.share.model.ShareData;

public class ArticleShareInfo implements ShareData {

    private String customUrl;
    protected ArticleDetailModel article;
    /**
     * Stays -1 until setChannel runs, so getContent returns null before that.
     */
    protected int channel = -1;

    public ArticleShareInfo(ArticleDetailModel article){
        this.article= article;
    }

    @Override
    public void setChannel(int type) {
        channel = type;
    }

    @Override
    public String getShareType() {
        return "share_type_url";
    }

    @Override
    public String getAnalysisType() {
        // 空判逻辑
        String noteType = article.getNoteType();
        // Falls back to 文章 when the note type is null or empty.
        if (TextUtils.isEmpty(noteType)) {
            noteType = "文章";
        }
        return noteType;
    }

    @Override
    public Object getContent() {
        Object content;
        // Channels 0 and 1 get the raw model, 3 the full share text, 7 title plus description and
        // link, and 10 title plus link; any other value gives null.
        switch (channel) {
            case 0:
            case 1:
                content = article;
                break;
            case 3:
                content = buildShareText();
                break;
            case 7:
                content = buildDescLink();
                break;
            case 10:
                content = buildTitleLink();
                break;
            default:
                content = null;
        }

        return content;
    }

    private String buildTitleLink() {
        return "《" + article.getTitle() + "》" + getUrl();
    }

    private String buildDescLink() {
        StringBuilder result = new StringBuilder();
        result.append("《");
        result.append(article.getTitle());
        result.append("》");
        result.append(" ---- ");
        if (article.getDesc() != null
                && article.getDesc().length() > 50) {
            result.append(article.getDesc().substring(0, 50));
        } else {
            result.append(article.getDesc());
        }
        result.append(" ");
        result.append(getUrl());
        result.append(" ");
        return result.toString();
    }

    @Override
    public String getDesc() {
        if (!article.isSerial()) {
            return article.getDesc();
        }

        // Only serial articles that are free in a paid book get the fixed recommendation; every
        // other article, serial or not, uses its own description.
        if (article.isFree_in_paid_book()) {
            return "我在墨笺发现了一部很不错的作品，推荐给你哦~";
        } else {
            return article.getDesc();
        }
    }

    @Override
    public String getImage() {
        return getCoverImageUrl();
    }

    @Override
    public String getThumbImage() {
        return getImage();
    }

    @Override
    public String getTitle() {
        if (!article.isSerial()) {
            return article.getTitle();
        }

        // Mirrors getDesc: the book name replaces the article title only for serial articles that
        // are free in a paid book.
        if (article.isFree_in_paid_book()) {
            return article.getBook().getName();
        } else {
            return article.getTitle();
        }
    }

    private String getCoverImageUrl() {
        String imageUrl = null;
        // Returns the list image, or null when the article has none; getImage and getThumbImage
        // both go through here.
        if (article.getListImage() != null) {
            imageUrl = article.getListImage();
        }
        return imageUrl;
    }

    @Override
    public String getUrl() {
        // With no custom URL the link is built from the slug; otherwise it is built from the
        // article id and customUrl in the gift format.
        return TextUtils.isEmpty(customUrl) ?
                String.format(ShareData.articleUrlFormat, article.getSlug())
                : String.format(ShareData.noteGiftUrlFormat, article.getId(), customUrl);
    }

    private String buildSerialShareText() {
        return getTitle()+ " " + getUrl() + "（下载@墨笺 App，创作你的创作 https://moqian.example/app）";
    }

    private String getWeiboNickname() {
        if (article.getUser() != null && article.getUser().getSnsNicknames() != null) {
            return article.getUser().getSnsNicknames().getWeibo();
        }
        return null;
    }

    public String getAuthorPrefix() {
        return "推荐墨笺作者：";
    }

    public String buildShareText() {
        // Serial articles skip both author branches and return only the title, link and app
        // promotion.
        if (article.isSerial()) {
            return buildSerialShareText();
        }

        StringBuilder result = new StringBuilder();
        // Compares the article author's id with the session's current user to choose the
        // self-published wording over the recommend-author wording.
        if (article.getUser().getId() == UserSessionManager.getInstance().getCurrentUserId()) {
            result.append("我在墨笺新发表了文章《");

            // Own titles over 50 characters are cut to 50 with no ellipsis, while the other branch
            // appends ... after the same cut.
            if (article.getTitle().length() > 50) {
                result.append(article.getTitle().substring(0, 50));
            } else {
                result.append(article.getTitle());
            }

            result.append("》");
            result.append(getUrl());
        } else {
            result.append(getAuthorPrefix());
            result.append(article.getUser().getNickname());
            String weiboName = getWeiboNickname();
            // The Weibo handle is added only when the author's user and SNS nicknames exist and
            // the handle is non-empty.
            if (!TextUtils.isEmpty(weiboName)) {
                result.append("（ @").append(weiboName).append("）");
            }
            result.append("的文章");
            result.append("《");
            if (article.getTitle().length() > 50) {
                result.append(article.getTitle().substring(0, 50));
                result.append("...");
            } else {
                result.append(article.getTitle());
            }
            result.append("》");
            result.append(getUrl());
        }
        // Both non-serial branches end with the same app promotion suffix.
        result.append("（下载@墨笺 App，创作你的创作 https://moqian.example/app）");

        return result.toString();
    }
}
