/*
 * Recommendation entry that wraps a Collection source with its id, type and update time.
 */
package com.sybevik.jianshu.api.entity;

public class RecommendCollection {
	public long id;
	public String source_type;
	public long last_updated_at;
	public Collection source;
}
