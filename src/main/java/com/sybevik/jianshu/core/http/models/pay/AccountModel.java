/*
 * Pairs an account balance with a list of coupons as a plain data holder. Both fields start as
 * null and are only filled through the setters.
 */
package com.sybevik.jianshu.core.http.models.pay;

import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;

import java.util.List;

public class AccountModel {
    private JianShuBalanceResponse balance;

    public JianShuBalanceResponse getBalance() {
        return balance;
    }

    public List<CouponRespModel> getCoupons() {
        return coupons;
    }

    private List<CouponRespModel> coupons;

    public void setBalance(JianShuBalanceResponse balance) {
        this.balance = balance;
    }

    public void setCoupons(List<CouponRespModel> coupons) {
        this.coupons = coupons;
    }
}
