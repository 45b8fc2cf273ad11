/*
 * Response data with one flag telling whether a secure session is active.
 */
package com.sybevik.jianshu.api.entity.password;

import com.sybevik.jianshu.api.entity.BaseResponData;

public class SecureActive extends BaseResponData {

    public boolean in_secure_session;
}
