package com.sybevik.jianshu.core.http.models.novel;

import com.sybevik.jianshu.core.http.models.UserRB;

import java.io.Serializable;
import java.util.List;

/**
 * The serials the user follows.
 */
public class FollowedSerialRespModel implements Serializable {
    private List<SubscriptionsBean> subscriptions;

    public List<SubscriptionsBean> getSubscriptions() {
        return subscriptions;
    }

    /**
     * A followed serial and what is new in it.
     */
    public static class SubscriptionsBean implements Serializable {
        private long notebook_id;
        private String name;
        private String image;
        private String latest_note_title;
        private int unread_count;
        private boolean has_update;
        private boolean paid;
        private long last_updated_at;
        private long last_viewed_at;
        private String source_identity;
        private UserRB author;

        public long getNotebook_id() {
            return notebook_id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getLatest_note_title() {
            return latest_note_title;
        }

        public int getUnread_count() {
            return unread_count;
        }

        public boolean isHas_update() {
            return has_update;
        }

        public void setHas_update(boolean has_update) {
            this.has_update = has_update;
        }

        public boolean isPaid() {
            return paid;
        }

        public long getLast_updated_at() {
            return last_updated_at;
        }

        public long getLast_viewed_at() {
            return last_viewed_at;
        }

        public String getSource_identity() {
            return source_identity;
        }

        public UserRB getAuthor() {
            return author;
        }
    }
}
