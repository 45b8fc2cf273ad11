package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class EditMyInfoModel implements Serializable {
    public static class AccessesBean implements Serializable {
    }
    private List<Object> accesses;

    public List<Object> getAccesses() {
        return accesses;
    }
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
    private String homepage;

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }
    private long id;

    public long getId() {
        return id;
    }
    private String intro;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
    private String mobile_number;

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
