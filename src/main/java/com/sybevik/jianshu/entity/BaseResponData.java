/*
 * Base response fields inherited by the entities: a numeric id and a server error message.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;

@Deprecated
public class BaseResponData implements Serializable{
	private static final long serialVersionUID = 1L;
	public long id;
    /** 用于服务器返回错误信息 */
    public String message;
}
