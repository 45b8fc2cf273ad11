package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * An order made for a purchase: its guid and amount in fen, and for gifts how many.
 */
public class BuyRespModel implements Serializable {
    private String guid;
    private int amount;
    private int giftNum;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }
}
