package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * Ad card of feed type 11: like type 9, with the advertiser as a user.
 */
public class FlowAd11 implements Serializable {
    private String title;
    private String desc;
    private String image;
    private String url;
    private String deep_url;
    private UserBean user;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getDeep_url() {
        return deep_url;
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
}
