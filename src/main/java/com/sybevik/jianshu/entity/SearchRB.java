/*
 * Search result page: per-kind totals, one Results block of a single kind, and a search token.
 * Results keeps its objects as the raw list Gson produced and turns them into a typed list on
 * demand, with the element class picked by the type field.
 */
package com.sybevik.jianshu.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.core.http.models.UserRB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 *
 */
public class SearchRB extends BaseResponData {
	/**{"results_amount":{"notes":217,"collections":120,"users":32,"notebooks":32},
	 * "results":
	 * {"type":"note",
	 * "objects":[...]},
	 * "search_token ":"based64"}
	 */
	public static enum TYPE {
		note,
		collection,
		notebook,
		user
	}
	public class Results implements Serializable {
		private List objects;
		public TYPE type;
		
		/**
		 * A null list becomes an empty list that is kept. Otherwise the list is written back to
		 * JSON and read again as the class for type; for example, type note gives
		 * List<SearchNote>. On a syntax error the previous list is kept and returned.
		 */
		public List getObjects() {
			if(objects == null) {
				objects = new ArrayList<Object>();
			} else if(objects instanceof BaseResponData) {
				return objects;
			} else {
				Gson gson = new Gson();
				String jsonItem = gson.toJson(objects);
				try {
					switch (type) {
					case note:
						objects = gson.fromJson(jsonItem, new TypeToken<List<SearchNote>>(){}.getType());
						break;
					case notebook:
						objects = gson.fromJson(jsonItem, new TypeToken<List<Notebook>>(){}.getType());
						break;
					case collection:
						objects = gson.fromJson(jsonItem, new TypeToken<List<Collection>>(){}.getType());
						break;
					case user:
						objects = gson.fromJson(jsonItem, new TypeToken<List<UserRB>>(){}.getType());
						break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return objects;
		}
	}
	
	public class ResultsAmount implements Serializable {
		public int notes;
		public int collections;
		public int users;
		public int notebooks;
	}
	
	/**
	 * Counts per result kind, as in results_amount of the sample above.
	 */
	public ResultsAmount results_amount;
	public Results results;
	public String search_token;
	
}
