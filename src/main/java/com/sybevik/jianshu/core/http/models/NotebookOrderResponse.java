/*
 * Response that adds one int, seq, to the inherited message and id.
 */
package com.sybevik.jianshu.core.http.models;

public class NotebookOrderResponse extends ResponseBean{
    public int seq;
}
