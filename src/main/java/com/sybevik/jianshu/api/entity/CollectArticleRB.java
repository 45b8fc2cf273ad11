/*
 * Response body that wraps one Note under the note key.
 */
package com.sybevik.jianshu.api.entity;

public class CollectArticleRB extends BaseResponData{

	private static final long serialVersionUID = 1L;
	public Note note;
}
