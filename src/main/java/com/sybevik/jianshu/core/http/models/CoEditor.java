package com.sybevik.jianshu.core.http.models;

/**
 * User整个字段和coEditor一致
 */
public class CoEditor extends UserRB {
}
