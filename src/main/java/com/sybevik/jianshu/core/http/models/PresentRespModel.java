package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * What is left after giving a gift.
 */
public class PresentRespModel implements Serializable {
    private int remaining_count;

    public int getRemaining_count() {
        return remaining_count;
    }
}
