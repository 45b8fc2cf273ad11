/*
 * Response carrying one seq value for notebook ordering.
 */
package com.sybevik.jianshu.api.entity;

public class NotebookOrderResponse extends BaseResponData {
    public int seq;
}
