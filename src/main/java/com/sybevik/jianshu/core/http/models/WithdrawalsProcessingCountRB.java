package com.sybevik.jianshu.core.http.models;

/**
 * <p>待处理的提现数量</p>
 */
public class WithdrawalsProcessingCountRB {

    public int count;
}
