/*
 * Access-check response that adds one flag to ResponseBean's fields.
 */
package com.sybevik.jianshu.core.http.models.article;

import com.sybevik.jianshu.core.http.models.ResponseBean;

public class CanAccessModel extends ResponseBean {

    /**
     * 是否只能查看
     */
    public boolean only_access;

}
