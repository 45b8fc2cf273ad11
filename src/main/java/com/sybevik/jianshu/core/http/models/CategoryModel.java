package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A serial category: its name and the list URL of its serials.
 */
public class CategoryModel implements Serializable {
    public long id;
    public String name;
    public String url;
    public String keyword;
}
