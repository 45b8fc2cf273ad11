package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class PresentRespModel implements Serializable {
    private int remaining_count;

    public int getRemaining_count() {
        return remaining_count;
    }
}
