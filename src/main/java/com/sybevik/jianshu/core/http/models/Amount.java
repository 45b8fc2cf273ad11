/*
 * Response data holding an integer amount and a guid string.
 */
package com.sybevik.jianshu.core.http.models;

public class Amount extends BaseResponData {

    public int amount;
    public String guid;
}
