/*
 * Holds one A/B flag, creation_muti_function_on, which starts at 0.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;


public class ABSetting implements Serializable {

    public int creation_muti_function_on=0;
}
