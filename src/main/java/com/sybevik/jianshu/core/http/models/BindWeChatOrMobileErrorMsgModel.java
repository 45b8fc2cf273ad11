/*
 * Serializable pair of mobile number and wechat strings, set together by the constructor and each
 * changeable through its own setter.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class BindWeChatOrMobileErrorMsgModel implements Serializable {
    private String mobile_number;
    private String wechat;

    /**
     * There is no no-argument constructor, so both values must be supplied up front, though either
     * may be null.
     */
    public BindWeChatOrMobileErrorMsgModel(String mobile_number, String wechat) {
        this.mobile_number = mobile_number;
        this.wechat = wechat;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getWechat() {
        return wechat;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
