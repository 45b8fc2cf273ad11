package com.sybevik.jianshu.core.http.models.ad;

import java.io.Serializable;

/**
 * A banner ad from the Beiye ad network; it records when it was ready to be shown.
 */
public class BeiYeADResponse extends IADEntity implements Serializable {
    private long readyTime;

    public void setReadyTime(long readyTime) {
        this.readyTime = readyTime;
    }

    @Override
    public long getADReadyTime() {
        return readyTime;
    }

    @Override
    public String getVendor() {
        return "beiye";
    }
}
