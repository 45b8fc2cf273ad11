package com.sybevik.jianshu.api.entity;

/**
 * 喜欢资料
 */
public class LikeArticleRB extends BaseResponData{
	/**
	 * 喜欢总数
	 */
	public int count;
	/**
	 * 是否喜欢
	 */
	public boolean is_liked;
}
