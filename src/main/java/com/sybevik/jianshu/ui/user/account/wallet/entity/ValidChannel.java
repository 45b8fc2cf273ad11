/*
 * Response data holding email and sms channel values as strings.
 */
package com.sybevik.jianshu.ui.user.account.wallet.entity;

import com.sybevik.jianshu.api.entity.BaseResponData;

public class ValidChannel extends BaseResponData {

    public String email;
    public String sms;
}
