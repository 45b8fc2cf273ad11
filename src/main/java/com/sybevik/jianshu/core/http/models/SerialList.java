/*
 * Response bean for a positioned list of selections: position_name and type describe the list,
 * selection_items holds the entries, and each Selections entry can carry its own list of Items.
 * Plain fields only, filled by whatever deserializes the response.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class SerialList extends ResponseBean {
    public List<Selections> selection_items;
    public String position_name;
    public String type;

    public static class Selections {

        public String col_slug;
        public long notebook_id;
        public String url;
        public String type;
        public int id;
        public String name;
        public String title;
        public String image;
        public String image_url;


        public List<Selections.Items> items;

        public static class Items {
            public long id;
            public String name;
            public String url;
            public String author_name;
            public String image_url;
            public String public_title;
            public String note_slug;

        }
    }
}
