package com.sybevik.jianshu.core.http.models;

/**
 * Response with three integer wallet figures, the withdrawable balance, income amount and
 * promotions count. They are exposed both as public fields and through plain getters and setters,
 * so either path reads and writes the same value.
 */
public class WalletInfoRb extends ResponseBean {
    public int balance;  //可提现
    public int income_amount;
    public int promotions_count;

    public int getBalance() {
        return balance;
    }

    public int getIncome_amount() {
        return income_amount;
    }

    public int getPromotions_count() {
        return promotions_count;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setIncome_amount(int income_amount) {
        this.income_amount = income_amount;
    }

    public void setPromotions_count(int promotions_count) {
        this.promotions_count = promotions_count;
    }
}
