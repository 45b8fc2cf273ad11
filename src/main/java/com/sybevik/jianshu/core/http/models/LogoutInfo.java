package com.sybevik.jianshu.core.http.models;

/**
 * 退出登录之前展示
 */
public class LogoutInfo extends ResponseBean {
    // 草稿数目
    public int notes_count;
    // 疑似当面付未领取的金额
    public int wallet_balance;
    // 疑似提现中的金额
    public int undone_balance;
}
