/*
 * Result of an image-token request; isSuccess treats error_code 0, the default, as success.
 */
package com.sybevik.jianshu.entity.editor;

public class ImageTokenEntity {

	public int error_code = 0;// 0密钥获取成功
	public String error_message;
	public String token;
	public String url;
	public String key;
	public String slug;
	public String filename;

	public boolean isSuccess() {
		return error_code == 0;
	}

}
