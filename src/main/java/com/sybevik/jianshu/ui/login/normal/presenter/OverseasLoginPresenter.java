package com.sybevik.jianshu.ui.login.normal.presenter;

/**
 * The login presenter of the country-code login screen, which signs in the same ways.
 */
public class OverseasLoginPresenter extends LoginPresenter {

    public OverseasLoginPresenter(LoginCallback callback) {
        super(callback);
    }
}
