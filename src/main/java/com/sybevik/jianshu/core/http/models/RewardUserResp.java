package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * The order made for a reward to a user.
 */
public class RewardUserResp implements Serializable {
    private String guid;

    public RewardUserResp(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }
}
