/*
 * Wallet response: balance, linked payment account, mobile number and whether recharge is
 * disabled.
 */
package com.sybevik.jianshu.core.http.models;

/**
 * 钱包信息实体类
 */
public class JianShuBalanceResponse {
    // 钱包可用余额
    public long balance;
    // 支付宝账号
    public AlipayInfo alipay;
    public String mobile_number;

    public boolean recharge_disabled;

    public static class AlipayInfo {
        public String name;
        public String uid;
    }
}
