package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class RewardUserResp implements Serializable {
    private String guid;

    public String getGuid() {
        return guid;
    }
}
