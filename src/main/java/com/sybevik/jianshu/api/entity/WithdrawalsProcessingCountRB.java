/*
 * Holds a single int count, which is zero until assigned.
 */
package com.sybevik.jianshu.api.entity;

public class WithdrawalsProcessingCountRB {
    public int count;
}
