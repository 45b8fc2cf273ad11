/*
 * Base class for the page cache models. It holds only the time the data was fetched, as a long
 * that stays 0 until setCacheTime is called.
 */
package com.sybevik.jianshu.core.http.models.pagecache;

import java.io.Serializable;

public class PageCacheBean implements Serializable {
    //获取数据的时间
    private long cacheTime;

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
