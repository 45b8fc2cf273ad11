package com.sybevik.jianshu.entity;

/**
 * 专题管理员
 */
@Deprecated
public class CoEditor extends CommonUser {

}
