/*
 * Extends the common user model with a purchase time, stored as a long and exposed through plain
 * accessors.
 */
package com.sybevik.jianshu.core.http.models.paid;

import com.sybevik.jianshu.core.http.models.CommonUser;

public class BoughtUser extends CommonUser {
    private long purchased_at;

    public long getPurchased_at() {
        return purchased_at;
    }

    public void setPurchased_at(long purchased_at) {
        this.purchased_at = purchased_at;
    }
}
