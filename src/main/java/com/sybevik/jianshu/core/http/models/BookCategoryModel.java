package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category with the first serials in it, as the serial channel shows it.
 */
public class BookCategoryModel implements Serializable {
    public long id;
    public String name;
    public String url;
    public String keyword;
    public List<Notebook> books = new ArrayList<>();

    public CategoryModel toCategory() {
        CategoryModel category = new CategoryModel();
        category.id = id;
        category.name = name;
        category.url = url;
        category.keyword = keyword;
        return category;
    }
}
