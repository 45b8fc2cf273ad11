package com.sybevik.jianshu.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sybevik.jianshu.core.http.models.UserRB;

import org.junit.Test;

public class SearchRBTest {

    @Test
    public void resultObjectsAreReadAsTheTypeTheResultNames() {
        String json = "{\"results_amount\":{\"users\":1},\"results\":{\"type\":\"user\",\"objects\":[{\"id\":7,\"nickname\":\"林一\"}]}}";
        SearchRB result = new Gson().fromJson(json, SearchRB.class);

        Object first = result.results.getObjects().get(0);
        assertTrue(first instanceof UserRB);
        assertEquals("林一", ((UserRB) first).nickname);
        assertEquals(1, result.results_amount.users);
    }
}
