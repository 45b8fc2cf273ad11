/*
 * Adds no fields or methods to ResponseBean; it is only a distinct type.
 */
package com.sybevik.jianshu.core.http.models.novel;

import com.sybevik.jianshu.core.http.models.ResponseBean;

public class SerialTagRespModel extends ResponseBean {

}
