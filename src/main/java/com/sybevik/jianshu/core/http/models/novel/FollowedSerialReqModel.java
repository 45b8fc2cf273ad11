/*
 * Holds the parameters for a request for followed serials: an item count, a refresh flag and two
 * last-updated bounds. The fields are public and are also exposed through getters and setters, so
 * callers may use either way.
 */
package com.sybevik.jianshu.core.http.models.novel;

import com.sybevik.jianshu.core.http.models.RequestBean;

public class FollowedSerialReqModel extends RequestBean{

    public int count; //获取条数
    /**
     * Both last-updated bounds are longs and stay 0 until set, the same as count; refresh stays
     * false until set.
     */
    public long max_last_updated_at;
    public boolean refresh;
    public long since_last_updated_at;

    public int getCount() {
        return count;
    }

    public long getMax_last_updated_at() {
        return max_last_updated_at;
    }

    public long getSince_last_updated_at() {
        return since_last_updated_at;
    }

    public boolean isRefresh() {
        return refresh;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setMax_last_updated_at(long max_last_updated_at) {
        this.max_last_updated_at = max_last_updated_at;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setSince_last_updated_at(long since_last_updated_at) {
        this.since_last_updated_at = since_last_updated_at;
    }
}
