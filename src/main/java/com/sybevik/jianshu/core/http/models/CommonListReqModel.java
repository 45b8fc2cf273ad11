package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * Paging of a list request; its public fields become the query parameters.
 */
public class CommonListReqModel implements Serializable {
    public int page;
    public int count;
    public List<String> seen_ids;

    public void setPage(int page) {
        this.page = page;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSeen_ids(List<String> seen_ids) {
        this.seen_ids = seen_ids;
    }
}
