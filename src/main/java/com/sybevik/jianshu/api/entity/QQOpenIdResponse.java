/*
 * Holds client_id and openid strings, which default to empty rather than null.
 */
package com.sybevik.jianshu.api.entity;

public class QQOpenIdResponse extends BaseResponData {
	public String client_id = "";
	public String openid = "";
}
