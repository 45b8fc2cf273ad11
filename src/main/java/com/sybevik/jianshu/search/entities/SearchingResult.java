/*
 * Holds the four lists returned by one search: users, collections, notebooks and notes, each
 * exposed as a public field.
 */
package com.sybevik.jianshu.search.entities;

import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.CommonUser;
import com.sybevik.jianshu.entity.Notebook;
import com.sybevik.jianshu.entity.SearchNote;

import java.util.List;

public class SearchingResult {
    public List<CommonUser> users;
    public List<Collection> collections;
    public List<Notebook> notebooks;
    public List<SearchNote> notes;
}
