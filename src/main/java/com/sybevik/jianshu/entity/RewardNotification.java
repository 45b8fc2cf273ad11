/*
 * Typed tree for a reward notification: the notifiable object is an event with a Source and a
 * Target, each wrapping an object and its type string. The target object carries the amount, the
 * buyer, the reward message and the merchandisable item by id, slug and title. All nesting is
 * declared as concrete classes, so Gson fills it directly and no later conversion is needed.
 */
package com.sybevik.jianshu.entity;

public class RewardNotification {
    public long created_at;
    public long id;
    public boolean is_read;
    public RewardNotifiable notifiable;
    
    /**
     * The type string names what object holds; no code here reads it.
     */
    public static class RewardNotifiable {
        public RewardObject object;
        public String type;

        public static class Target {
        	public TargetObject object;
        	public String type;
        	public static class TargetObject {
        		public long amount;
        		public Buyer buyer;
        		public long created_at;
        		public Merchandisable merchandisable;
        		public String reward_message;
        	}
        	public static class Buyer {
        		public String avatar;
        		public long id;
        		public String nickname;
        	}
        	public static class Merchandisable {
        		public MerchandisableObject object;
        		public String type;
        		
        		public static class MerchandisableObject {
        			public long id;
        			public String slug;
        			public String title;
        		}
        	}
        }
        public static class Source {
        	public SourceObject object;
        	public String type;
        	public static class SourceObject {
        		public String avatar;
        		public long id;
        		public String nickname;
        		public String slug;
        	}
        }
        
        /**
         * The event itself, with its name, creation time and both ends.
         */
        public static class RewardObject {
        	public long created_at;
        	public String event;
        	public long id;
        	public Source source;
        	public Target target;
        }
    }

    
}
