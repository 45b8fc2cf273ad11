package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * Whether an order has been paid.
 */
public class OrderStatusRespModel implements Serializable {
    private boolean paid;

    public OrderStatusRespModel(boolean paid) {
        this.paid = paid;
    }

    public boolean isPaid() {
        return paid;
    }
}
