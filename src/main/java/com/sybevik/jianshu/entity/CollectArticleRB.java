/*
 * Response wrapping a single Note; serialVersionUID pins its serialized form.
 */
package com.sybevik.jianshu.entity;

public class CollectArticleRB extends BaseResponData {
	private static final long serialVersionUID = 1L;

	public Note note;

}
