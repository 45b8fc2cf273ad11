package com.sybevik.jianshu.core.http.models.h5;

import java.io.Serializable;

public class RewardUserH5Object implements Serializable {
    public static class RewardUserRb implements Serializable {
    }
}
