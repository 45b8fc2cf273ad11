/*
 * Holds one search response split into four lists of users, collections, notebooks and notes,
 * which SearchingResultItem hands out by item type.
 */
package com.sybevik.jianshu.ui.search.entities;

import com.sybevik.jianshu.api.entity.Collection;
import com.sybevik.jianshu.api.entity.CommonUser;
import com.sybevik.jianshu.api.entity.Notebook;
import com.sybevik.jianshu.api.entity.SearchNote;

import java.util.List;

public class SearchingResult {
	public List<CommonUser> users;
	public List<Collection> collections;
	public List<Notebook> notebooks;
	public List<SearchNote> notes;
}
