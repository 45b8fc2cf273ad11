/*
 * Response that adds ranking, as a String, and wordage, as an int, to the inherited fields.
 */
package com.sybevik.jianshu.core.http.models;

public class ReadRankRB extends ResponseBean {

    public String ranking;
    public int wordage;
}
