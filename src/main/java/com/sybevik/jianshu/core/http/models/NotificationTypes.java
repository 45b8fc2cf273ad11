/*
 * Classifies raw notification type strings into the coarse TYPES categories by checking which
 * static list holds each string; the lists are filled once when the class loads.
 * parseNotificationCount reads a JSON object of type-to-count pairs and sums the counts per
 * category, while getType classifies a single string. The two getNotificationType overloads
 * resolve a notification's payload: a TimelineRB goes through its combined name into getType, and
 * a Chat maps to MESSAGE. Strings that belong to no list are ignored by the parser and make
 * getType return null.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTypes {

    /**
     * Categories that the type strings below collapse into; several strings can map to one
     * category.
     */
    public enum TYPES {
        COMMENT, LIKE, FOLLOW, REQUEST, OTHER,MESSAGE,MONEY
    }

    /**
     * Raw type strings compared against JSON keys and TimelineRB combined names; the lists below
     * copy these values when the class loads, so reassigning a field later does not change
     * classification.
     */
    public static String type_chat_message = "chat_message";
    public static String type_user_comment_on_note_comment = "user-comment_on_note-comment";
    public static String type_comment_mention_somebody_user = "comment-mention_somebody-user";
    /**
     * type_comment_on_note, type_mention_somebody and the prom invitation string are added to no
     * list, so getType returns null for them and parseNotificationCount skips their counts.
     */
    public static String type_comment_on_note = "comment_on_note";
    public static String type_mention_somebody = "mention_somebody";
    public static String type_user_like_something_note = "user-like_something-note";
    public static String type_user_like_something_comment = "user-like_something-comment";
    public static String type_user_like_something_user = "user-like_something-user";
    public static String type_collection_contribute_note_collectionsubmission = "collection-contribute_note-collectionsubmission";
    public static String type_user_got_reward_lineitem = "user-got_reward-lineitem";
    public static String type_user_got_prom_invitation_bonus_prominvitationreg = "user-got_prom_invitation_bonus-prominvitationreg";
    public static String type_user_like_something_collection = "user-like_something-collection";
    public static String type_user_like_something_notebook = "user-like_something-notebook";
    public static String type_note_recommend_by_editor = "note-recommend_by_editor";
    public static String type_collection_approve_note_collectionsubmission = "collection-approve_note-collectionsubmission";
    public static String type_collection_decline_note_collectionsubmission = "collection-decline_note-collectionsubmission";
    public static String type_collection_add_editor_user = "collection-add_editor-user";
    public static String type_collection_remove_editor_user = "collection-remove_editor-user";
    /**
     * Only typeNotificationSettingOther holds this string; typeOther holds
     * type_collection_remove_editor_user instead, so getType returns null here.
     */
    public static String type_self_collection_remove_editor_user = "collection-self_remove_editor-user";
    public static String type_note_locked_by_editor = "note-locked_by_editor";

    public static String type_collection_add_note_collectionnote="collection-add_note-collectionnote";

    /**
     * Constructor arguments are capacity hints only; typeOther ends up with nine entries and
     * typeComment with two.
     */
    public static ArrayList<String> typeComment = new ArrayList<String>(2);
    public static ArrayList<String> typeLike = new ArrayList<String>(1);
    public static ArrayList<String> typeFollow = new ArrayList<String>(1);
    public static ArrayList<String> typeRequest = new ArrayList<String>(1);
    public static ArrayList<String> typeOther = new ArrayList<String>(10);
    /**
     * Matches typeOther except that it holds the self-removal string in place of
     * type_collection_remove_editor_user.
     */
    public static ArrayList<String> typeNotificationSettingOther = new ArrayList<String>(10);
    public static ArrayList<String> typeMessage = new ArrayList<String>(1);
    public static ArrayList<String> typeMoney = new ArrayList<String>(1);

    static {
        // Runs once when the class is initialised, before any static method, so every lookup sees
        // fully populated lists; the lists used for classification share no string, so the order
        // of checks in getType and the parser does not change the result.
        typeMessage.add(type_chat_message);

        typeComment.add(type_user_comment_on_note_comment);
        typeComment.add(type_comment_mention_somebody_user);

        typeLike.add(type_user_like_something_note);
        typeLike.add(type_user_like_something_comment);

        // The follow category is fed by the user-like_something-user key, not by any string
        // containing the word follow.
        typeFollow.add(type_user_like_something_user);

        typeRequest.add(type_collection_contribute_note_collectionsubmission);

        typeMoney.add(type_user_got_reward_lineitem);

        typeOther.add(type_user_like_something_collection);
        typeOther.add(type_user_like_something_notebook);

        typeOther.add(type_note_recommend_by_editor);
        typeOther.add(type_collection_approve_note_collectionsubmission);
        typeOther.add(type_collection_decline_note_collectionsubmission);
        typeOther.add(type_collection_add_editor_user);
        typeOther.add(type_collection_remove_editor_user);
        typeOther.add(type_note_locked_by_editor);
        typeOther.add(type_collection_add_note_collectionnote);

        typeNotificationSettingOther.add(type_user_like_something_collection);
        typeNotificationSettingOther.add(type_user_like_something_notebook);

        typeNotificationSettingOther.add(type_note_recommend_by_editor);
        typeNotificationSettingOther.add(type_collection_approve_note_collectionsubmission);
        typeNotificationSettingOther.add(type_collection_decline_note_collectionsubmission);
        typeNotificationSettingOther.add(type_collection_add_editor_user);

        typeNotificationSettingOther.add(type_self_collection_remove_editor_user);
        typeNotificationSettingOther.add(type_note_locked_by_editor);

        typeNotificationSettingOther.add(type_collection_add_note_collectionnote);
    }

    /**
     * @return 返回一个map，key-消息的类型，评论、喜欢、请求、系统消息；Integer-每种消息的条数
     */
    public static HashMap<TYPES, Integer> parseNotificationCount(String json) {
        // Categories that had no matching key get no entry, so callers see null rather than zero
        // for them.
        HashMap<TYPES, Integer> map = new HashMap<NotificationTypes.TYPES, Integer>();

        try {
            // Example:
            // {"user-like_something-note":2,"user-like_something-comment":3,"chat_message":1}
            // gives LIKE=5 and MESSAGE=1, because each branch adds the new value to what is
            // already stored for that category.
            JSONObject j = new JSONObject(json);
            Iterator<String> iter = j.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getInt throws JSONException for a non-numeric value; the catch below then ends
                // the loop, and categories summed from earlier keys stay in the returned map.
                int value = j.getInt(key);

                if (typeMessage.contains(key)) {
                    Integer old = map.get(TYPES.MESSAGE);
                    if (old != null) {
                        value += old;
                    }
                    map.put(TYPES.MESSAGE, value);
                } else if (typeLike.contains(key)) {
                    Integer old = map.get(TYPES.LIKE);
                    if (old != null) {
                        value += old;
                    }
                    map.put(TYPES.LIKE, value);
                } else if (typeFollow.contains(key)) {
                    Integer old = map.get(TYPES.FOLLOW);
                    if (old != null) {
                        value += old;
                    }
                    map.put(TYPES.FOLLOW, value);
                } else if (typeRequest.contains(key)) {
                    Integer old = map.get(TYPES.REQUEST);
                    if (old != null) {
                        value += old;
                    }
                    map.put(TYPES.REQUEST, value);
                } else if (typeComment.contains(key)) {
                    Integer old = map.get(TYPES.COMMENT);
                    if (old != null) {
                        value += old;
                    }
                    map.put(TYPES.COMMENT, value);
                } else if (typeOther.contains(key)) {
                    Integer old = map.get(TYPES.OTHER);
                    if (old != null) {
                        value += old;
                    }
                    map.put(TYPES.OTHER, value);
                }else if (typeMoney.contains(key)){
                    Integer old = map.get(TYPES.MONEY);
                    if (old != null) {
                        value += old;
                    }
                    map.put(TYPES.MONEY, value);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * Returns null when the notification is null, its payload object is null, or the payload is
     * neither a TimelineRB nor a Chat.
     */
    public static TYPES getNotificationType(NotificationRB notificationRB) {
        if (notificationRB != null) {
            Object obj = notificationRB.notifiable.getObject();
            if (obj != null) {
                if (obj instanceof TimelineRB) {
                    TimelineRB rb = (TimelineRB) obj;
                    return getNotificationType(rb);
                } else if (obj instanceof Chat) {
                    return TYPES.MESSAGE;
                }
            }
        }
        return null;
    }

    /**
     * Checks each list in turn and returns null for an unknown or null string, since no list
     * contains null.
     */
    public static TYPES getType(String typeStr) {
        TYPES type;
        if (typeLike.contains(typeStr)) {
            type = TYPES.LIKE;
        } else if (typeFollow.contains(typeStr)) {
            type = TYPES.FOLLOW;
        } else if (typeRequest.contains(typeStr)) {
            type = TYPES.REQUEST;
        } else if (typeComment.contains(typeStr)) {
            type = TYPES.COMMENT;
        } else if (typeOther.contains(typeStr)) {
            type = TYPES.OTHER;
        } else if (typeMessage.contains(typeStr)) {
            type = TYPES.MESSAGE;
        } else if (typeMoney.contains(typeStr)) {
            type = TYPES.MONEY;
        } else {
            type = null;
        }

        return type;
    }

    public static TYPES getNotificationType(TimelineRB rb) {

        // The combined name is classified exactly as a raw type string would be.
        String typeStr = rb.getNotifyCombineName();

        return getType(typeStr);
    }
}
