package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class OrderStatusRespModel implements Serializable {
    private boolean paid;

    public boolean isPaid() {
        return paid;
    }
}
