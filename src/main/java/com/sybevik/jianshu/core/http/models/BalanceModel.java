/*
 * Serializable balance record that can be zeroed, and that decides whether to remind the user from
 * how long a positive balance has gone without an update.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class BalanceModel implements Serializable {
    private long updateAt;
    private long balance;
    private long userId;
    private long amount;

    //金额过期时间
    private String expiry_date;
    /**
     * One week in milliseconds: 7*24*60*60*1000 = 604,800,000, which fits in an int.
     */
    private static final int REMIND_INTERVAL = 7 * 24 * 60 * 60 * 1000;//一周

    /**
     * Zeroes the balance and stamps updateAt with the current time, so isNeedRemind returns false
     * right afterwards.
     */
    public void clear(){
        balance = 0;
        updateAt = System.currentTimeMillis();
    }

    public long getAmount() {
        return amount;
    }

    public long getBalance() {
        return balance;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isNeedRemind() {
        // True once a positive balance's updateAt is more than a week old; updated 8 days ago with
        // balance 5 gives true, with balance 0 gives false.
        return balance > 0 && System.currentTimeMillis() - updateAt  > REMIND_INTERVAL;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
