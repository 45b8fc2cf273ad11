/*
 * Image metadata reply: status code, pixel size, frame count, color model, format and error text.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;

/**
 * 七牛图片信息 
 *
 */
public class QiniuImageInfo implements Serializable{
	public int code;
	public int width;
	public int height;
	public int frameNumber;
	
	public String colorModel;
	public String format;
	public String error;
	
}
