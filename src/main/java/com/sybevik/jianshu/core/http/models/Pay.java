/*
 * Groups the reward and trade payload shapes as static nested classes. Pay itself has no fields or
 * methods, and none of the nested classes extends ResponseBean.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Pay {
    public static class TradeRecordResponse {
        public String html;
    }

    public static class RewardSetting {
        public int default_amount;
        public boolean enabled;
        public String description;
    }

    public static class RewardRecord {
        public long created_at;
        public String amount_type;
        public int amount;
        public Buyer buyer;
        public String reward_message;
    }

    /**
     * The only nested class here that implements Serializable. RewardRecord refers to it through
     * its buyer field.
     */
    public static class Buyer implements Serializable {
        public long id;
        public String nickname;
        public String avatar;
    }

    public static class RewardResponse {
        public String message;
    }

    public static class RewardErrorInfo {
        public int code;
        public String message;
    }

    /**
     * Holds a list of code and message pairs, so one reward error response can carry several
     * errors.
     */
    public static class RewardError {
        public ArrayList<RewardErrorInfo> error;
    }
}
