/*
 * Request body carrying a notebook id and a name.
 */
package com.sybevik.jianshu.entity;

/**
 * 修改笔记本名称与[设置密码]使用的Reqeust
 */

public class ModifyNoteBookNameEntity {
    public long id;
    public String name;
}
