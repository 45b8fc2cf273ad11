/*
 * Bind request that adds can_transfer_to_user, defaulting to true.
 */
package com.sybevik.jianshu.core.http.models;

public class CheckBindSocialAccountRequestModel extends BindSocialAccountRequestModel {
    public boolean can_transfer_to_user = true;
}
