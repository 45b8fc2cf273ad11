package com.sybevik.jianshu.core.http.models.h5;

import java.io.Serializable;

/**
 * A page's request to reward a user.
 */
public class RewardUserH5Object implements Serializable {
    public RewardUserRb args;

    /**
     * The amount and the user.
     */
    public static class RewardUserRb implements Serializable {
        private int amount;
        private long user_id;

        public int getAmount() {
            return amount;
        }

        public long getUser_id() {
            return user_id;
        }
    }
}
