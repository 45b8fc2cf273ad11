/*
 * Holds one recommended serial book as read from JSON: two ids, a name, a cover image, a
 * subscription flag, its categories and a FlowRecommendItemUser.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.Notebook;

import java.io.Serializable;
import java.util.List;

public class FlowRecommendItemBook implements Serializable {

    /**
     * id and notebook_id are independent fields filled from separate JSON keys, and nothing here
     * keeps them in step.
     */
    private int id;
    private int notebook_id;
    private String name;
    private String image;
    /**
     * The subscription flag, categories and user are protected, so subclasses can read and change
     * them directly without going through the setters.
     */
    protected boolean is_subscribed;

    protected List<Notebook.CategoryModel> categories;

    protected FlowRecommendItemUser user;

    public List<Notebook.CategoryModel> getCategories() {
        return categories;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getNotebook_id() {
        return notebook_id;
    }

    public FlowRecommendItemUser getUser() {
        return user;
    }

    public boolean isIs_subscribed() {
        return is_subscribed;
    }

    public void setCategories(List<Notebook.CategoryModel> categories) {
        this.categories = categories;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_subscribed(boolean is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotebook_id(int notebook_id) {
        this.notebook_id = notebook_id;
    }

    public void setUser(FlowRecommendItemUser user) {
        this.user = user;
    }
}
