/*
 * Plain holder for a payment credential: a string field named object plus an OrderModel kept under
 * wx, read and written through accessors.
 */
package com.sybevik.jianshu.core.http.models.pay;

public class CredentialModel {
    private String object;

    public String getObject() {
        return object;
    }

    public OrderModel getWx() {
        return wx;
    }

    private OrderModel wx;

    public void setObject(String object) {
        this.object = object;
    }

    public void setWx(OrderModel wx) {
        this.wx = wx;
    }
}
