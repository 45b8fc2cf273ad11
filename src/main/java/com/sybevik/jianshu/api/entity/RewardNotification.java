/*
 * Nested model of a reward notification. notifiable.object holds the event, a Source whose object
 * describes a user, and a Target whose object holds the amount, message, buyer and merchandisable
 * item. Unlike TimelineRB.Entity, every nested object here has a fixed declared type, so no lazy
 * Gson conversion takes place.
 */
package com.sybevik.jianshu.api.entity;

public class RewardNotification {

	public long id;
	public boolean is_read;
	public long created_at;

	public RewardNotifiable notifiable;

	public static class RewardNotifiable {
		public String type;

		public RewardObject object;

		public static class RewardObject {
			public long id;
			public String event;
			public long created_at;

			public Source source;
			public Target target;
		}
		
		public static class Source {
			public String type;
			public SourceObject object;
			
			public static class SourceObject {
				public long id;
				public String nickname;
				public String avatar;
				public String slug;
			}
		}
		
		public static class Target {
			public String type;
			public TargetObject object;
			
			public static class TargetObject {
				public long created_at;
				/**
				 * A long here, while TimelineRB.LineItem declares amount as an int.
				 */
				public long amount;
				public String reward_message;
				public Buyer buyer;
				public Merchandisable merchandisable;
			}
			
			public static class Buyer {
				public long id;
				public String nickname;
				public String avatar;
			}
			
			public static class Merchandisable {
				public String type;
				public MerchandisableObject object;
				
				public static class MerchandisableObject {
					public long id;
					public String slug;
					public String title;
				}
			}
		}
	}
}
