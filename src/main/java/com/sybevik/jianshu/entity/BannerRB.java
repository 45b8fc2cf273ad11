/*
 * Banner data: name, key, image, link, slot and a start/end time window.
 */
package com.sybevik.jianshu.entity;

public class BannerRB extends BaseResponData {
	public String name, key, app_image, link;

	/**
	 * app banner的展示位置标识
	 */
	public int slot;
	public long start_time,end_time;
}
