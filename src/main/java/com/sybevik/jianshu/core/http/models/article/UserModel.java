package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;
import java.util.List;

public class UserModel implements Serializable {
    public String mobile_number;
    public String sms_verified;
    public String wechat_verified;
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
    private String avatar_widget;

    public String getAvatar_widget() {
        return avatar_widget;
    }
    private List<Object> id;

    public List<Object> getId() {
        return id;
    }
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    private String snsNicknames;

    public String getSnsNicknames() {
        return snsNicknames;
    }
}
