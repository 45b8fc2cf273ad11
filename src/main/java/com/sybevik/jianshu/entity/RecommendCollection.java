/*
 * Recommended collection entry with its source collection and update time.
 */
package com.sybevik.jianshu.entity;

public class RecommendCollection {

	public Collection source;
	public long id;
	public String source_type;
	public long last_updated_at;
}
