/*
 * Single-field holder for a token string.
 */
package com.sybevik.jianshu.entity;

public class TokenUpdated {
    public String token;
}
