/*
 * Names the CommonUser type as an owner; adds no fields or behaviour.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.core.http.models.CommonUser;

public class Owner extends CommonUser {
}
