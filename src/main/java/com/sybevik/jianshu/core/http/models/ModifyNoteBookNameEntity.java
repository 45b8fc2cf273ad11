/*
 * Two fields: the notebook's id and the name to set.
 */
package com.sybevik.jianshu.core.http.models;

/**
 * 只是修改名字接口用的
 */
public class ModifyNoteBookNameEntity {
    public long id;
    public String name;
}
