package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * A video ad of the feed: the video, its texts, action button and bottom label.
 */
public class FlowVideoAd implements Serializable {
    private int id;
    private String title;
    private String desc;
    private String coverUrl;
    private String playUrl;
    private long duration;
    private boolean autoPlay;
    private String actionButtonText;
    private String actionButtonUrl;
    private String click_text_url;
    private Label bottom_label;
    private UserBean user;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }

    public String getActionButtonUrl() {
        return actionButtonUrl;
    }

    public String getClick_text_url() {
        return click_text_url;
    }

    public Label getBottom_label() {
        return bottom_label;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * The author shown on the card.
     */
    public static class UserBean implements Serializable {
        private long id;
        private String nickname;
        private String avatar;

        public long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * A text link under the video.
     */
    public static class Label implements Serializable {
        private String text;
        private String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
