/*
 * Represents one row of a search result list tagged with a type code. Each getter returns its data
 * only when the row's type matches, and otherwise returns null.
 */
package com.sybevik.jianshu.ui.search.entities;

import com.sybevik.jianshu.api.entity.Collection;
import com.sybevik.jianshu.api.entity.CommonUser;
import com.sybevik.jianshu.api.entity.Notebook;
import com.sybevik.jianshu.api.entity.SearchNote;

import java.util.List;

/**
 * 对应于列表的一个条目
 */
public class SearchingResultItem {
	public static final int TYPE_USER = 0x0101;
	public static final int TYPE_COLLECTION = 0x0102;
	public static final int TYPE_NOTE_BOOK = 0x0103;
	public static final int TYPE_NOTE = 0x0104;
	public static final int TYPE_NOTE_HEAD = 0x0105;
	
	public static final int TYPE_DIVIDER = 0x0106;
	public static final int TYPE_VIEW_ALL = 0x0107;

	public static final int MAX_NOTE_ROW = 3;
	
	/**
	 * -1 matches no TYPE_ constant, though both constructors overwrite it.
	 */
	public int mType = -1;
	
	private final SearchingResult mResult;
	
	private String mSearchKey = null;
	
	private SearchNote mNote;
	
	public SearchingResultItem(SearchingResult result, int type) {
		mResult = result;
		mType = type;
	}
	
	/**
	 * With no result attached, getUsers, getCollections and getNotebooks return null whatever the
	 * type.
	 */
	public SearchingResultItem(int type){
		mResult = null;
		mType = type;
	}
	
	public void setSearchKey(String key){
		mSearchKey = key;
	}
	
	public String getSearchKey(){
		return mSearchKey;
	}
	
	public void setNote(SearchNote note){
		mNote = note;
	}
	
	/**
	 * Example: an item built with TYPE_COLLECTION returns null here even when mResult.users is
	 * filled.
	 */
	public List<CommonUser> getUsers(){
		return (mResult !=null && equalType(TYPE_USER)) ? mResult.users : null;
	}
	
	public List<Collection> getCollections(){
		return (mResult !=null && equalType(TYPE_COLLECTION)) ? mResult.collections : null;
	}
	
	public List<Notebook> getNotebooks(){
		return (mResult !=null && equalType(TYPE_NOTE_BOOK)) ? mResult.notebooks : null;
	}
	
	/**
	 * Ignores mResult, so the note is null until setNote is called.
	 */
	public SearchNote getNote(){
		return equalType(TYPE_NOTE)? mNote : null;
	}

	private boolean equalType(int type) {
		return mType == type;
	}
	
	public int getType(){
		return mType;
	}
}
