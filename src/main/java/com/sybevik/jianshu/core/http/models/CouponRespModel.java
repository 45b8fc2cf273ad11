/*
 * Coupon data with a title, description, validity flag, start and expiry times and a final amount.
 * All fields are private and reached through plain getters and setters.
 */
package com.sybevik.jianshu.core.http.models;

public class CouponRespModel extends ResponseBean {

    private String description;
    private long expire_at;
    private int final_amount;
    private boolean is_valid;
    private long start_at;
    private String title;

    public String getDescription() {
        return description;
    }

    public long getExpire_at() {
        return expire_at;
    }

    /**
     * final_amount is an int, unlike the long time fields.
     */
    public int getFinal_amount() {
        return final_amount;
    }

    public long getStart_at() {
        return start_at;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Getter name follows the is_valid field, which gives the doubled isIs_ prefix.
     */
    public boolean isIs_valid() {
        return is_valid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpire_at(long expire_at) {
        this.expire_at = expire_at;
    }

    public void setFinal_amount(int final_amount) {
        this.final_amount = final_amount;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
