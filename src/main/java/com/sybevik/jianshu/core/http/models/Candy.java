/*
 * Plain pair of a count string and a type number, both set by the constructor.
 */
package com.sybevik.jianshu.core.http.models;

public class Candy{

    public String count;
    public int type;

    public Candy(String count, int type) {
        this.count = count;
        this.type = type;
    }
}
