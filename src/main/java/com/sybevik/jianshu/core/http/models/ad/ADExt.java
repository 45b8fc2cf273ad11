/*
 * Keeps an ad's tracking URL lists plus an int type. replaceClickId(String) swaps the click-id
 * placeholder for a real id in each of the five lists, building new lists instead of editing the
 * old ones.
 */
package com.sybevik.jianshu.core.http.models.ad;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.CollectionUtils;

public class ADExt implements Serializable {
    private static final String CLICK_ID = "__CLICK_ID__";
    public List<String> ds;
    public List<String> df;
    public List<String> is;
    public int ptype;
    public List<String> inst;
    public List<String> open;


    /**
     * Returns a new list and leaves the given one unchanged; null or empty input yields null, so
     * an empty list comes back as null. E.g. "x?c=__CLICK_ID__" with id "42" gives "x?c=42".
     */
    public List<String> replaceClickId(List<String> listUrl, String clickId) {
        if (CollectionUtils.isEmpty(listUrl)) {
            return null;
        }
        ArrayList<String> retList = new ArrayList<>();
        for (String url : listUrl) {
            retList.add(url.replace(CLICK_ID, clickId));
        }
        return retList;
    }

    /**
     * Does nothing for a null or empty id, leaving the placeholder in place; otherwise each of the
     * five lists is replaced by a new instance.
     */
    public void replaceClickId(String clickId) {
        if (TextUtils.isEmpty(clickId)) {
            return;
        }
        ds = replaceClickId(ds, clickId);
        df = replaceClickId(df, clickId);
        is = replaceClickId(is, clickId);
        inst = replaceClickId(inst, clickId);
        open = replaceClickId(open, clickId);
    }
}
