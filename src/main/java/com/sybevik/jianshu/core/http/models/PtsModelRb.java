/*
 * Response that adds a single url string to the inherited message and id.
 */
package com.sybevik.jianshu.core.http.models;

public class PtsModelRb extends ResponseBean {

    public String url;

}
