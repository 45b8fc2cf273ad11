package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * The author of an article as the article page shows it.
 */
public class UserModel implements Serializable {
    private long id;
    private String nickname;
    private String avatar;
    private String avatar_widget;
    private SnsNicknames snsNicknames;
    public String mobile_number;
    public boolean sms_verified;
    public boolean wechat_verified;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_widget() {
        return avatar_widget;
    }

    public SnsNicknames getSnsNicknames() {
        return snsNicknames;
    }

    /**
     * The author's names on other networks.
     */
    public static class SnsNicknames implements Serializable {
        private String weibo;

        public String getWeibo() {
            return weibo;
        }
    }
}
