package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class BuyRespModel implements Serializable {
    private int amount;

    public int getAmount() {
        return amount;
    }
    private int giftNum;

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }
    private String guid;

    public String getGuid() {
        return guid;
    }
}
