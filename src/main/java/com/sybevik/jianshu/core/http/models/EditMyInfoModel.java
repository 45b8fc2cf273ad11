package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user's own profile as the account and edit screens show it, with the
 * third-party accounts bound to it.
 */
public class EditMyInfoModel implements Serializable {
    private long id;
    private String nickname;
    private String avatar;
    private String intro;
    private String homepage;
    private String mobile_number;
    private List<AccessesBean> accesses;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public List<AccessesBean> getAccesses() {
        return accesses;
    }

    public static class AccessesBean implements Serializable {
        private long id;
        private String provider;
        private String name;
        private String username;

        public long getId() {
            return id;
        }

        public String getProvider() {
            return provider;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }
    }
}
