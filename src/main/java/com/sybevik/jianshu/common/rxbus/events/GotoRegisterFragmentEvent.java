package com.sybevik.jianshu.common.rxbus.events;

/**
 * 从登录转到注册，带上已填的手机号和密码
 */
public class GotoRegisterFragmentEvent {

    private final String phoneNumber;
    private final String password;

    public GotoRegisterFragmentEvent(String phoneNumber, String password) {
        this.phoneNumber = phoneNumber;
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPassword() {
        return password;
    }
}
