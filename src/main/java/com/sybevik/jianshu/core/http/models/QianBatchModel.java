/*
 * Wraps a list of string-keyed maps under the name batch.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QianBatchModel {

    private List<HashMap<String, Object>> batch;

    /**
     * Copies the entries into a new ArrayList, so later adds to or removals from bat leave batch
     * unchanged. Because addAll is called on bat, a null bat throws NullPointerException.
     */
    public QianBatchModel(List<HashMap<String, Object>> bat){
        batch = new ArrayList<>();
        batch.addAll(bat);
    }

    public  List<HashMap<String, Object>> getBatch(){
        return  batch;
    }

    /**
     * Stores the given list itself, without the copy the constructor makes.
     */
    public void setBatch(List<HashMap<String, Object>> bat){
        batch = bat;
    }
}
