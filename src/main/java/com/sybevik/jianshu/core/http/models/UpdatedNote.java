/*
 * Response bean with a note's update and share timestamps and its shared flag.
 */
package com.sybevik.jianshu.core.http.models;

public class UpdatedNote extends ResponseBean {

	public long content_updated_at;
	
	public long last_compiled_at;
	
	public long first_shared_at;
	
	public boolean shared;
}
