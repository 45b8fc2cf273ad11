/*
 * Holds a single token string, with no other fields or behaviour.
 */
package com.sybevik.jianshu.api.entity;

public class TokenUpdated {

    public String token;
}
