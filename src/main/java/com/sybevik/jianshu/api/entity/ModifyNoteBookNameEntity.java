/*
 * Carries a notebook id together with a name.
 */
package com.sybevik.jianshu.api.entity;

public class ModifyNoteBookNameEntity {
	public long id;
	public String name;
}
