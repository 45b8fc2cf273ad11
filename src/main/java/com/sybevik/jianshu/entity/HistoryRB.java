/*
 * One reading-history entry: article slug, title and viewed time.
 */
package com.sybevik.jianshu.entity;

public class HistoryRB extends BaseResponData {
	public String slug;
	public String title;
	public long viewed_at;
}
