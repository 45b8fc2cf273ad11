package com.welvodor.overseas.ad.impl.bradsdk.model;

/**
 * ADX 请求中的用户信息
 */
public class BRUserModel {
    private String id;
    private String gender;
    private long registrationTs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getRegistrationTs() {
        return registrationTs;
    }

    public void setRegistrationTs(long registrationTs) {
        this.registrationTs = registrationTs;
    }
}
