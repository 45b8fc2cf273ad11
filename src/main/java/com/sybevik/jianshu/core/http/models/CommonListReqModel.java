package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class CommonListReqModel implements Serializable {
    private int count;

    public void setCount(int count) {
        this.count = count;
    }
    private int page;

    public void setPage(int page) {
        this.page = page;
    }
    private List<String> seen_ids;

    public void setSeen_ids(List<String> seen_ids) {
        this.seen_ids = seen_ids;
    }
}
