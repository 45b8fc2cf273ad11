package com.sybevik.jianshu.core.http.models;

/**
 * Response with payment-password settings: whether password-free payment is on, whether a password
 * exists, the current limit, and the maximum limit held under defaults.
 */
public class WalletSetting extends ResponseBean {
    public boolean password_free_enabled;   // 是否开通免密支付
    public boolean has_password;   // 是否已设置支付密码
    public long password_free_limit;   // 免密支付金额
    public DefaultsBean defaults;

    public static class DefaultsBean {
        public long max_password_free_limit;   // 可免密支付的最大金额
    }
}
