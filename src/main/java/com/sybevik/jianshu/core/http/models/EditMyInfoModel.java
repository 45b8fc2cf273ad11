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
    private int gender;
    private String birthdate;
    private List<Accesses> accesses;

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

    public List<Accesses> getAccesses() {
        return accesses;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getGenderText() {
        return getGenderText(gender);
    }

    /**
     * 1 男, 2 女, 3 保密; any other code (not set) has no text.
     */
    public static String getGenderText(int gender) {
        switch (gender) {
            case 1:
                return "男";
            case 2:
                return "女";
            case 3:
                return "保密";
            default:
                return "";
        }
    }

    /**
     * A bound third-party account as the profile lists it (provider and username in Accesses).
     */
    public static class AccessesBean extends Accesses {
        private String name;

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
