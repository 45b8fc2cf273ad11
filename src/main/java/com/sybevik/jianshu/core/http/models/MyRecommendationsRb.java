/*
 * Serializable pair of a recommendation's integer id and its title.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class MyRecommendationsRb implements Serializable {
    public int id;
    public String title;
}
