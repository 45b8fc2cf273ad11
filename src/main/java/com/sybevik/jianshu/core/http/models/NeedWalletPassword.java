/*
 * Response flag telling whether a wallet password is required.
 */
package com.sybevik.jianshu.core.http.models;

public class NeedWalletPassword extends ResponseBean {
    public boolean need_wallet_password;
}
