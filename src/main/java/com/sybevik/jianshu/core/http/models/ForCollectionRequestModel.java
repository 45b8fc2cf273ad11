/*
 * Carries the fields for creating or editing a collection: text, tag list, contribution and audit
 * switches, editor ids and an image path.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class ForCollectionRequestModel {
    public String id;
    public String title; //标题
    public String content; //描述
    public String tag_list; //收录标签，多个标签用逗号分隔，如 “ruby,rails”
    public boolean can_contribute; //投稿开关 true: 开启 false: 关闭
    public boolean audit_contribute;	//审稿开关 true: 开启 false: 关闭
    public List<Long> editors; //编辑用户ID列表
    public String imagePath;



    /**
     * Creation-style constructor: it sets the editors list but leaves id null.
     */
    public ForCollectionRequestModel(String title, String content, String tag_list, boolean can_contribute, boolean audit_contribute, List<Long> editors, String imagePath) {
        this.title = title;
        this.content = content;
        this.tag_list = tag_list;
        this.can_contribute = can_contribute;
        this.audit_contribute = audit_contribute;
        this.editors = editors;
        this.imagePath = imagePath;
    }

    /**
     * Edit-style constructor: it takes the id but no editors, so that list stays null.
     */
    public ForCollectionRequestModel(String id,String title, String content, String tag_list, boolean can_contribute, boolean audit_contribute, String imagePath) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.tag_list = tag_list;
        this.can_contribute = can_contribute;
        this.audit_contribute = audit_contribute;
        this.imagePath = imagePath;
    }
}
