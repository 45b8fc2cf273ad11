/*
 * Models one recommendation block of a feed: a title, an item type, a more button and a list of
 * raw items whose concrete shape the caller decides. getUsers, getCollections and getSerials each
 * read the same raw list as a different typed list. Each converts the list to JSON and parses it
 * back with the wanted generic type. Each then overwrites the contents of items with that typed
 * result, so getItems afterwards returns the typed objects, and a later typed getter parses
 * whatever the previous one left there.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import jianshu.foundation.util.GsonUtil;

public class FlowRecommend extends ResponseBean implements Serializable {

    public static final int TYPE_AUTHOR = 1;
    public static final int TYPE_COLLECTION = 2;
    public static final int TYPE_SERIAL = 3;

    private String title;
    private int item_type;
    private MoreButtonObject more_button_object;
    private List<Object> items;

    /**
     * Returns null when items is null or when parsing yields null, and in the second case items
     * keeps its old contents. The anonymous TypeToken subclass is what keeps the generic element
     * type, which a plain class literal would lose.
     */
    public List<FlowRecommendItem<FlowRecommendItemCollection>> getCollections() {
        if (items == null) {
            return null;
        }
        // Re-parse the raw items into typed entries and keep them in place of the raw ones
        TypeToken<List<FlowRecommendItem<FlowRecommendItemCollection>>> typeToken = new TypeToken<List<FlowRecommendItem<FlowRecommendItemCollection>>>() {
        };
        String json = GsonUtil.toJson(items);
        List<FlowRecommendItem<FlowRecommendItemCollection>> cols = GsonUtil.fromJson(json, typeToken.getType());
        if (cols == null) return null;
        // Clearing and refilling changes the very list passed to setItems, so that list must
        // support clear and addAll, and every other holder of it sees the new typed contents.
        items.clear();
        items.addAll(cols);
        return cols;
    }

    public int getItem_type() {
        return item_type;
    }

    public List<Object> getItems() {
        return items;
    }

    public MoreButtonObject getMore_button_object() {
        return more_button_object;
    }

    public List<FlowRecommendItem<FlowRecommendItemBook>> getSerials() {
        if (items == null) {
            return null;
        }
        // Re-parse the raw items into typed entries and keep them in place of the raw ones
        TypeToken<List<FlowRecommendItem<FlowRecommendItemBook>>> typeToken = new TypeToken<List<FlowRecommendItem<FlowRecommendItemBook>>>() {
        };
        String json = GsonUtil.toJson(items);
        List<FlowRecommendItem<FlowRecommendItemBook>> books = GsonUtil.fromJson(json, typeToken.getType());
        if (books == null) return null;
        this.items.clear();
        items.addAll(books);
        return books;
    }

    public String getTitle() {
        return title;
    }

    public List<FlowRecommendItem<FlowRecommendItemUser>> getUsers() {
        if (items == null) {
            return null;
        }
        // Re-parse the raw items into typed entries and keep them in place of the raw ones
        TypeToken<List<FlowRecommendItem<FlowRecommendItemUser>>> typeToken = new TypeToken<List<FlowRecommendItem<FlowRecommendItemUser>>>() {
        };
        String json = GsonUtil.toJson(items);
        List<FlowRecommendItem<FlowRecommendItemUser>> users = GsonUtil.fromJson(json, typeToken.getType());
        if (users == null) return null;
        items.clear();
        items.addAll(users);
        return users;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setMore_button_object(MoreButtonObject more_button_object) {
        this.more_button_object = more_button_object;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
