/*
 * Extends the shared collection model with the fields a recommended collection carries in the
 * feed: a cover image, a subscription flag and a list of recent notes.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.NoteModel;
import com.sybevik.jianshu.core.http.models.article.CollectionsModel;

import java.io.Serializable;
import java.util.List;

public class FlowRecommendItemCollection extends CollectionsModel implements Serializable {

    protected String image;
    protected boolean is_subscribed;
    /**
     * Stays null when the response has no recent_notes key, since nothing here sets a default.
     */
    protected List<NoteModel> recent_notes;

    public String getImage() {
        return image;
    }

    public List<NoteModel> getRecent_notes() {
        return recent_notes;
    }

    public boolean isIs_subscribed() {
        return is_subscribed;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_subscribed(boolean is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public void setRecent_notes(List<NoteModel> recent_notes) {
        this.recent_notes = recent_notes;
    }
}
