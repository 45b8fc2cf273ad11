/*
 * Plain result holding one message string. It does not extend ResponseBean.
 */
package com.sybevik.jianshu.core.http.models;

public class PushEnableEntity {

    public String message;

}
