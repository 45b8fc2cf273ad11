/*
 * Balance response with a linked payment account's name and uid, a mobile number and a
 * recharge-disabled flag.
 */
package com.sybevik.jianshu.api.entity;

public class JianShuBalanceResponse {
    public AlipayInfo alipay;
    public long balance;
    public String mobile_number;
    public boolean recharge_disabled;

    public static class AlipayInfo{
        public String name; //alipay 的真实姓名
        public String uid; //alipay 的用户id
    }
}
