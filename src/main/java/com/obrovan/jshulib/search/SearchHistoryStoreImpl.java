/*
 * Keeps search history as a JSON string array in SettingsPrefs under "search_words", newest first.
 * Saving reads the list, moves or inserts the word at the front and writes the list back.
 */
package com.obrovan.jshulib.search;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import jianshu.foundation.util.SettingsPrefs;

public class SearchHistoryStoreImpl implements SearchHistoryStore {
    @Override
    public List<String> loadHistory(Context context) {
         return readHistory(context, "search_words");
    }

    public List<String> readHistory(Context context, String key) {
        // A missing key defaults to "[]", giving an empty list. A parse failure returns null,
        // which addHistoryWord treats as nothing to save. The context argument is not read.
        String json = SettingsPrefs.getString3(key, "[]");
        try {
            return (List<String>) JsonUtils.fromJson2(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void saveHistory(Context context, String keyword) {
        addHistoryWord(context, "search_words", keyword);
    }

    public void addHistoryWord(Context context, String key, String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        List<String> searchWords = readHistory(context, key);
        if (searchWords != null) {
            // Only one trailing entry is dropped, and only above 20, so 21 stored words drop to 20
            // before the new word makes 21 again.
            if (searchWords.size() > 20) {
                searchWords.remove(searchWords.size() - 1);
            }
            int index = searchWords.indexOf(word);
            // Index 0 means the word is already newest, so nothing is written; otherwise an older
            // copy is removed first so the word is never stored twice.
            if (index != 0) {
                if (index > 0) {
                    searchWords.remove(index);
                }
                searchWords.add(0, word);
                SettingsPrefs.setString(key, JsonUtils.toJson2(searchWords, new TypeToken<List<String>>() {
                }.getType()));
            }
        }
    }
}
