/*
 * Response carrying a ranking string and an integer wordage count.
 */
package com.sybevik.jianshu.api.entity;

public class ReadRankRB extends BaseResponData {
	public String ranking;
	public int wordage;
}
