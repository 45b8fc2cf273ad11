/*
 * Nested model of a reward notification. notifiable holds an event object that links a source user
 * to a target. The target's object carries amount, quantity, buyer, a reward message, and giftable
 * and merchandisable details.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class RewardNotification implements Serializable {
    public long id;
    public boolean is_read;
    public long created_at;
    public RewardNotifiable notifiable;

    /**
     * A static nested class that does not implement Serializable, unlike the outer
     * RewardNotification.
     */
    public static class RewardNotifiable{
        public String type;
        public RewardObject object;

        public static class RewardObject{
            public long id;
            public long created_at;
            public String event;
            public Source source;
            public Target target;
        }

        public static class Target{
            public String type;
            public TargetObject object;

            public static class TargetObject{
                public String uuid;
                /**
                 * amount and quantity are longs. No unit is recorded here.
                 */
                public long amount;
                public long created_at;
                public String settlement_desc;

                public Gift giftable;
                public Merchandisable merchandisable;
                public long quantity;
                public Buyer buyer;
                public String reward_message;
            }

            /**
             * Gift and Merchandisable have the same shape, a type string plus a
             * MerchandisableObject, so both share one payload class.
             */
            public static class Gift{
                public String type;
                public MerchandisableObject object;
            }

            public static class Merchandisable{
                    public MerchandisableObject object;
                    public String type;
            }


            public static class Buyer{
                public long id;
                public String avatar;
                public String nickname;
            }

            /**
             * One payload shape shared by Gift and Merchandisable, so it holds the fields of
             * several kinds of item. Any field the incoming data lacks stays null or 0.
             */
            public static class MerchandisableObject{
                public String slug;
                public long id;
                public UserRB user;
                public String desc;
                public String name;
                public String list_image;
                public String nickname;
                public long notebook_id;
                public String title;
            }
        }

        /**
         * Who caused the event: a type string and a minimal user object with id, nickname, avatar
         * and slug.
         */
        public static class Source{
            public String type;
            public SourceObject object;
            public static class SourceObject{
                public long id;
                public String nickname;
                public String avatar;
                public String slug;
            }
        }
    }
}
