/*
 * Serializable image metadata: a code, format, width, height, frame number, color model and error
 * string.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;

public class QiniuImageInfo implements Serializable {
	public int code;
	
	public String format;
	public int width;
	public int height;
	public int frameNumber;
	
	public String colorModel;
	
	public String error;
}
