/*
 * Membership info: a tier type string and an expires_at timestamp. Named constants are given for
 * six tier strings.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * 一般用户看到的会员信息
 */
public class MemberBean implements Serializable {
    /**
     * Tier strings that the type field can be compared against.
     */
    public static final String TYPE_ORDINARY = "ordinary";
    public static final String TYPE_BRONZE = "bronze";
    public static final String TYPE_SILVER = "silver";
    public static final String TYPE_GOLD = "gold";
    public static final String TYPE_PLATINA = "platina";
    public static final String TYPE_DISTINGUISHED = "distinguished";

    public long expires_at;
    public String type;
}
