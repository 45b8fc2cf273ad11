/*
 * Carrier for a single token string after an update.
 */
package com.sybevik.jianshu.core.http.models;

public class TokenUpdated {
	public String token;
}
