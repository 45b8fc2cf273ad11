/*
 * Response data for wallet password settings: whether a password exists, whether password-free
 * mode is on and its limit, and a default maximum limit.
 */
package com.sybevik.jianshu.api.entity.password;

import com.sybevik.jianshu.api.entity.BaseResponData;

public class WalletSetting extends BaseResponData {

    public boolean password_free_enabled;
    public long password_free_limit;
    public boolean has_password;
    public DefaultsBean defaults;

    public static class DefaultsBean {

        public long max_password_free_limit;
    }
}
