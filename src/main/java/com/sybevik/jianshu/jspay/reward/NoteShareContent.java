/*
 * Builds share content for an article the user has rewarded, adapting ArticleDetailModel to
 * ShareData. getContent selects by the channel stored by setChannel: the raw article for 0 and 1,
 * the full share text for 3, a title-plus-description text for 7, a bracketed title with URL for
 * 10, and null otherwise. Every text variant calls getUrl. getUrl uses the slug-based article URL
 * unless sourceTag is non-empty, in which case it uses the gift URL built from the id and that
 * tag.
 */
package com.sybevik.jianshu.jspay.reward;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;

import haruki.jianshu.com.jsshare.share.model.ShareData;

public class NoteShareContent implements ShareData {
    protected ArticleDetailModel article;
    protected int channel = -1;
    private String sourceTag;

    public NoteShareContent(ArticleDetailModel article) {
        this.article = article;
    }

    /**
     * Returns null when there is no list image, and getThumbImage passes that same value on.
     */
    private String imageUrl() {
        if (article.getListImage() != null) {
            return article.getListImage();
        }
        return null;
    }

    /**
     * Used for channel 10: the bracketed title followed directly by the URL, with no separator.
     */
    private String buildTitleUrlText() {
        return "\u300A" + article.getTitle() + "\u300B" + getUrl();
    }

    /**
     * Used for channel 7. A description longer than 50 characters is cut to its first 50 with no
     * ellipsis, e.g. 80 characters become 50.
     */
    private String buildDetailedText() {
        StringBuilder shareTextBuiler = new StringBuilder();
        shareTextBuiler.append("\u300A");
        shareTextBuiler.append(article.getTitle());
        shareTextBuiler.append("\u300B");
        shareTextBuiler.append(" ---- ");
        if (article.getDesc() != null && article.getDesc().length() > 50) {
            shareTextBuiler.append(article.getDesc().substring(0, 50));
        } else {
            shareTextBuiler.append(article.getDesc());
        }
        shareTextBuiler.append(" ");
        shareTextBuiler.append(getUrl());
        shareTextBuiler.append(" ");
        return shareTextBuiler.toString();
    }

    /**
     * Used for serial articles: the reward title from getTitle, a space, the URL, then the fixed
     * download advert.
     */
    private String buildSerialText() {
        String artTitle = getTitle();
        String url = " " + getUrl();
        String downloadAds = "\uFF08\u4E0B\u8F7D@\u58A8\u9875 App\uFF0C\u521B\u4F5C\u4F60\u7684\u521B\u4F5C https://social.example/moye\uFF09";
        return artTitle + url + downloadAds;
    }

    /**
     * Returns null when the author or the author's SNS nicknames are missing, so buildShareText
     * leaves the handle out.
     */
    private String getWeiboNickname() {
        if (article.getUser() != null
                && article.getUser().getSnsNicknames() != null) {
            return article.getUser().getSnsNicknames().getWeibo();
        }
        return null;
    }

    /**
     * Text for channel 3. Serial articles take the serial template. For other articles, the
     * wording depends on whether the current session user wrote the article.
     */
    public String buildShareText() {
        if (article.isSerial()) {
            return buildSerialText();
        }

        StringBuilder shareTextBuiler = new StringBuilder();
        // Requires article.getUser() to be non-null. Matching the session user's id gives the
        // own-article wording; any other id gives the reward wording.
        if (article.getUser().getId() == UserSessionManager.getInstance().getCurrentUserId()) {
            shareTextBuiler.append("我在墨页新发表了文章《");
            // The own-article branch truncates to 50 characters with no ellipsis, while the reward
            // branch below adds "...".
            if (article.getTitle().length() > 50) {
                shareTextBuiler.append(article.getTitle().substring(0, 50));
            } else {
                shareTextBuiler.append(article.getTitle());
            }
            shareTextBuiler.append("》");
            shareTextBuiler.append(getUrl());
        } else {
            shareTextBuiler.append(buildAuthorPrefix());
            shareTextBuiler.append(article.getUser().getNickname());
            String weiboNickname = getWeiboNickname();
            // The Weibo handle is added only when it is neither null nor empty.
            if (!TextUtils.isEmpty(weiboNickname)) {
                shareTextBuiler.append("\uFF08 @").append(weiboNickname).append("\uFF09");
            }
            shareTextBuiler.append("\u7684\u6587\u7ae0");                 // 的文章
            shareTextBuiler.append("\u300A");                             // 《
            if (article.getTitle().length() > 50) {
                shareTextBuiler.append(article.getTitle().substring(0, 50)).append("...");
            } else {
                shareTextBuiler.append(article.getTitle());
            }
            shareTextBuiler.append("\u300B");                             // 》
            shareTextBuiler.append(getUrl());
        }

        // Both branches end with the same download advert.
        shareTextBuiler.append("\uFF08\u4E0B\u8F7D@\u58A8\u9875 App\uFF0C\u521B\u4F5C\u4F60\u7684\u521B\u4F5C https://social.example/moye\uFF09");

        return shareTextBuiler.toString();
    }

    @Override public String getAnalysisType() {
        String noteType = article.getNoteType();
        // Falls back to a fixed label when the note type is null or empty.
        return TextUtils.isEmpty(noteType) ? "文章" : noteType;
    }

    @Override public Object getContent() {
        switch (channel) {
            // Channels 0 and 1 fall through to return the model itself rather than a string.
            case 0:
            case 1:
                return article;
            case 3:
                return buildShareText();
            case 7:
                return buildDetailedText();
            case 10:
                return buildTitleUrlText();
            default:
                return null;
        }
    }

    @Override public String getDesc() {
        // A purchased paid chapter in a paid serial gets a serial-prefixed title instead of the
        // article description.
        if (article.isPurchasedPaidInPaidSerial()) {
            return String.format("墨页连载：%s", article.getTitle());
        } else {
            return article.getDesc();
        }
    }

    @Override public String getImage() {
        return imageUrl();
    }

    @Override public String getThumbImage() {
        // No resizing is applied here, so the thumbnail is the full image URL or null.
        return getImage();
    }

    @Override public String getTitle() {
        return String.format("我在墨页赞赏了：%s", article.getTitle());
    }

    @Override public String getUrl() {
        // TextUtils.isEmpty treats null and "" alike, so the slug URL is used whenever no tag is
        // set.
        if (TextUtils.isEmpty(sourceTag)) {
            return String.format(articleUrlFormat, article.getSlug());
        } else {
            return String.format(noteGiftUrlFormat, article.getId(), sourceTag);
        }
    }

    @Override public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Only the reward branch of buildShareText calls this. Because it is public and not final, a
     * subclass can change the prefix.
     */
    public String buildAuthorPrefix() {
        return "我在墨页赞赏了作者：";
    }

    @Override public String getShareType() {
        return "share_type_url";
    }
}
