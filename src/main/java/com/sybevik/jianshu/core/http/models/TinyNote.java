/*
 * Response bean holding a note title and its first share time.
 */
package com.sybevik.jianshu.core.http.models;

public class TinyNote extends ResponseBean {

	public String title;
	public long first_shared_at;
	
}
