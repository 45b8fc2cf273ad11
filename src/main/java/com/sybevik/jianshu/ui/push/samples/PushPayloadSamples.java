/*
 * Swaps an incoming chat-message push for one of a fixed set of canned JSON push payloads, picked
 * by the exact text of the chat's last message, and otherwise hands the push back unchanged. The
 * static payload strings are read only by resolvePushPayload. That method parses the incoming JSON
 * into XiaoMiNotificationChatModel, walks data, then chat, then last_message_content, and picks a
 * sample through a string switch. The samples come in two shapes: most carry carson, type, push_id
 * and a data object with title and message, while the rest are records with id, notifiable and
 * created_at. Nothing is ever written after class initialisation, so calls need no particular
 * order.
 */
package com.sybevik.jianshu.ui.push.samples;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.models.notification.XiaoMiNotificationChatModel;

/**
 * Every member is static, so callers go through the class name, e.g.
 * PushPayloadSamples.resolvePushPayload(json), and never need an instance.
 */
public class PushPayloadSamples {

    /**
     * Returned for the keyword chat_message. It is the only sample with the
     * data.chat.last_message_content path that resolvePushPayload inspects, and its value there,
     * "111", matches no case, so feeding this sample back in would leave it unchanged.
     */
    private static String chatMessagePayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"push_id\": \"chat_message:0325728e-ab33-4ef2-8313-f490c08a00cf\", \n" +
            "        \"type\": 17, \n" +
            "        \"data\": {\n" +
            "            \"chat\": {\n" +
            "                \"id\": 257010374, \n" +
            "                \"last_message_content\": \"111\", \n" +
            "                \"last_message_created_at\": 1531298553825, \n" +
            "                \"unread_messages_count\": 6, \n" +
            "                \"user\": {\n" +
            "                    \"id\": 7347307, \n" +
            "                    \"nickname\": \"demo_user_01\", \n" +
            "                    \"slug\": \"d5a5ea70bbab\", \n" +
            "                    \"avatar\": \"/assets/default_avatar/2.jpg\", \n" +
            "                    \"is_blocking_user\": false\n" +
            "                }\n" +
            "            }, \n" +
            "            \"title\": \"收到一条新简信\", \n" +
            "            \"message\": \"demo_user_01给你发送了一条新简信\"\n" +
            "        }\n" +
            "    }";
    /**
     * Reached through the keyword h5_test, not a keyword that echoes the field name. Its data
     * carries a url alongside title and message.
     */
    private static String anniversaryPayload = "{\n" +
            "    \"carson\": 1,\n" +
            "    \"type\": 1,\n" +
            "    \"push_id\": \"174139655:notification\", \n" +
            "    \"data\": {\n" +
            "        \"url\": \"https://www.app.example/mobile/notifications?type=others\",\n" +
            "        \"title\": \"周年纪念日\",\n" +
            "        \"message\": \"今天是你加入本站的第X年，快来看看这一年你与本站的故事\"\n" +
            "    }\n" +
            "}";

    /**
     * Identical to anniversaryPayload, including push_id and every data field, except that type is
     * 2 instead of 1. The two samples differ only in that number. Returned for other_notify.
     */
    private static String otherNotifyPayload = "{\n" +
            "    \"carson\": 1,\n" +
            "    \"type\": 2,\n" +
            "    \"push_id\": \"174139655:notification\", \n" +
            "    \"data\": {\n" +
            "        \"url\": \"https://www.app.example/mobile/notifications?type=others\",\n" +
            "        \"title\": \"周年纪念日\",\n" +
            "        \"message\": \"今天是你加入本站的第X年，快来看看这一年你与本站的故事\"\n" +
            "    }\n" +
            "}";

    /**
     * Returned for sell_note_gift. Like the other sale and reward samples that follow, its data
     * holds only title and message, with no url or nested objects.
     */
    private static String sellNoteGiftPayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"push_id\": \"174139655:notification\", \n" +
            "        \"type\": 14, \n" +
            "        \"data\": {\n" +
            "            \"title\": \"恭喜\", \n" +
            "            \"message\": \"demo_user_02购买了1份你的文章《要死的人都后悔些什么》\"\n" +
            "        }\n" +
            "    }";

    /**
     * Returned for sell_paid_note. It has the same layout as the gift sample above, with type 16
     * and its own push_id.
     */
    private static String sellPaidNotePayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"push_id\": \"204146001:notification\", \n" +
            "        \"type\": 16, \n" +
            "        \"data\": {\n" +
            "            \"title\": \"恭喜\", \n" +
            "            \"message\": \"demo_user_03购买了你的文章《测试111111 音频》\"\n" +
            "        }\n" +
            "    }";

    /**
     * Returned for sell_paid_book. Its type is 15, which sits between the gift sample's 14 and the
     * paid-note sample's 16.
     */
    private static String sellPaidBookPayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"push_id\": \"174139668:notification\", \n" +
            "        \"type\": 15, \n" +
            "        \"data\": {\n" +
            "            \"title\": \"恭喜\", \n" +
            "            \"message\": \"demo_user_04购买了你的连载《iOS》\"\n" +
            "        }\n" +
            "    }";
    /**
     * Returned for reward_user. Its title and message text are identical to gotRewardPayload, so
     * only type (13 against 12) and push_id tell the two apart.
     */
    private static String rewardUserPayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"push_id\": \"174138941:notification\", \n" +
            "        \"type\": 13, \n" +
            "        \"data\": {\n" +
            "            \"title\": \"收到一笔打赏\", \n" +
            "            \"message\": \"您收到了一笔打赏\"\n" +
            "        }\n" +
            "    }";

    /**
     * Returned for received_by_user. Unlike the carson-style samples, this is a record with id,
     * notifiable and created_at, and it has no title, message, type number or push_id. Its
     * notifiable.object.target is null, and its source is a Promotion object holding only an id.
     */
    private static String receivedByUserPayload = "{\n" +
            "    \"id\": 174139904,\n" +
            "    \"notifiable\": {\n" +
            "        \"type\": \"data\",\n" +
            "        \"object\": {\n" +
            "            \"event\": \"received_by_user\",\n" +
            "            \"source\": {\n" +
            "                \"type\": \"Promotion\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 1\n" +
            "                }\n" +
            "            },\n" +
            "            \"target\": null\n" +
            "        }\n" +
            "    },\n" +
            "    \"created_at\": 1516247110,\n" +
            "    \"n_cat\": 0\n" +
            "}";
    /**
     * Returned for got_reward. Its push_id number is shorter than the others, but the layout
     * matches the other title-and-message samples.
     */
    private static String gotRewardPayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"push_id\": \"5363295:notification\", \n" +
            "        \"type\": 12, \n" +
            "        \"data\": {\n" +
            "            \"title\": \"收到一笔打赏\", \n" +
            "            \"message\": \"您收到了一笔打赏\"\n" +
            "        }\n" +
            "    }";

    /**
     * Returned for editors_pick_daily. It is the only sample with image_url directly under data.
     * Its push_id ends in carson_admin_push, where most carson-style samples end in notification.
     */
    private static String editorsPickPayload = "{\n" +
            "    \"carson\": 1,\n" +
            "    \"type\": 3,\n" +
            "    \"push_id\": \"174139655:carson_admin_push\", \n" +
            "    \"data\": {\n" +
            "        \"url\": \"https://www.app.example/p/2b2f221bfd95\",\n" +
            "        \"title\": \"精选推送\",\n" +
            "        \"message\": \"精选推送测试\",\n" +
            "        \"image_url\": \"http://upload-images.app.example/upload_images/259-f9a53d80a57d9674.jpg\"\n" +
            "    }\n" +
            "}";

    /**
     * Returned for collection_updates. Its data nests collection and note objects, each with id
     * and slug, plus a list_image. The push_id suffix 308875 repeats the collection id.
     */
    private static String collectionUpdatesPayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"type\": 25, \n" +
            "        \"push_id\": \"collection_update:308875\", \n" +
            "        \"data\": {\n" +
            "            \"collection\": {\n" +
            "                \"id\": 308875, \n" +
            "                \"slug\": \"3d232f686fa1\"\n" +
            "            }, \n" +
            "            \"note\": {\n" +
            "                \"id\": 11560555, \n" +
            "                \"slug\": \"a3a906322358\"\n" +
            "            }, \n" +
            "            \"list_image\": \"http://upload.app.example/collections/images/308875/2017-08-22_at_2.25_PM.png\", \n" +
            "            \"title\": \"测试专题 更新了《dgjj》等 1 篇新文章\", \n" +
            "            \"message\": \"ghjj\"\n" +
            "        }\n" +
            "    }";

    /**
     * Returned for note_updated. Here list_image sits inside data.note rather than directly under
     * data, and the push_id has two numeric parts after the user_update prefix.
     */
    private static String noteUpdatedPayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"type\": 19, \n" +
            "        \"push_id\": \"user_update:7347276:29692258\", \n" +
            "        \"data\": {\n" +
            "            \"note\": {\n" +
            "                \"id\": 30126218, \n" +
            "                \"list_image\": \"http://upload-images.app.example/upload_images/259-f9a53d80a57d9674.jpg\"\n" +
            "            }, \n" +
            "            \"title\": \"更新了新文章\", \n" +
            "            \"message\": \"demo_user_05 更新了新文章《2018-06-26》\"\n" +
            "        }\n" +
            "    }";

    /**
     * Returned for collection_submission. The number after the colon in push_id, 12773953, equals
     * data.submission.id. The submission also carries state, collection_id, note_id and
     * created_at.
     */
    private static String collectionSubmissionPayload = "{\n" +
            "        \"carson\": 1, \n" +
            "        \"push_id\": \"collection_submission:12773953\", \n" +
            "        \"type\": 18, \n" +
            "        \"data\": {\n" +
            "            \"submission\": {\n" +
            "                \"id\": 12773953, \n" +
            "                \"state\": \"approved\", \n" +
            "                \"collection_id\": 1627016, \n" +
            "                \"note_id\": 26072289, \n" +
            "                \"created_at\": 1529031505\n" +
            "            }, \n" +
            "            \"title\": \"一篇新投稿\", \n" +
            "            \"message\": \"demo_user_06向你的专题《本站FM ——十万个冷热知识》投递了一篇文章\"\n" +
            "        }\n" +
            "    }";


    /**
     * Returned for user_like_something_user. This sample and the three after it use compact
     * spacing, but whitespace between JSON tokens does not change how a JSON parser reads them.
     */
    private static String likeUserPayload = "{  \n" +
            "      \"carson\":1,\n" +
            "      \"push_id\":\"174145506:notification\",\n" +
            "      \"type\":6,\n" +
            "      \"data\":{  \n" +
            "         \"title\":\"关注\",\n" +
            "         \"message\":\"demo_user_07关注了你\"\n" +
            "      }\n" +
            "   }";

    /**
     * Returned for user_like_something_note. It differs from the two neighbouring like samples in
     * type (5), push_id and message text.
     */
    private static String likeNotePayload = "{  \n" +
            "      \"carson\":1,\n" +
            "      \"push_id\":\"174145440:notification\",\n" +
            "      \"type\":5,\n" +
            "      \"data\":{  \n" +
            "         \"title\":\"喜欢\",\n" +
            "         \"message\":\"demo_user_08喜欢了你的文章《xxx》\"\n" +
            "      }\n" +
            "   }";

    /**
     * Returned for user_like_something_comment. Its type is 4, one below the note-like sample's 5.
     */
    private static String likeCommentPayload = "{  \n" +
            "      \"carson\":1,\n" +
            "      \"push_id\":\"174145479:notification\",\n" +
            "      \"type\":4,\n" +
            "      \"data\":{  \n" +
            "         \"title\":\"喜欢\",\n" +
            "         \"message\":\"demo_user_09喜欢了你的评论\"\n" +
            "      }\n" +
            "   }";

    /**
     * Returned for user_comment_on_note_comment. Its type is 8, and its title and message differ
     * from the like samples.
     */
    private static String commentOnNotePayload = "{  \n" +
            "      \"carson\":1,\n" +
            "      \"push_id\":\"174145522:notification\",\n" +
            "      \"type\":8,\n" +
            "      \"data\":{  \n" +
            "         \"title\":\"一条评论\",\n" +
            "         \"message\":\"你在《2018-01-30》中收到一条 demo_user_10 的评论\"\n" +
            "      }\n" +
            "   }";
    /**
     * Returned for user_like_something_collection. It is a feed record whose event is
     * like_something, with a User as source and a Collection, carrying title and slug, as target.
     * Both created_at values match.
     */
    private static String likeCollectionPayload = "{\n" +
            "    \"id\": 111665242,\n" +
            "    \"notifiable\": {\n" +
            "        \"type\": \"feed\",\n" +
            "        \"object\": {\n" +
            "            \"id\": 99139437,\n" +
            "            \"event\": \"like_something\",\n" +
            "            \"source\": {\n" +
            "                \"type\": \"User\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 530882,\n" +
            "                    \"nickname\": \"demo_user_11\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"target\": {\n" +
            "                \"type\": \"Collection\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 226423,\n" +
            "                    \"title\": \"彪悍的名字\",\n" +
            "                    \"slug\": \"6220b89d2d77\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"created_at\": 1487142543\n" +
            "        }\n" +
            "    },\n" +
            "    \"created_at\": 1487142543\n" +
            "}";
    /**
     * Returned for user_like_something_notebook. It has the same source User (id 530882) as the
     * collection sample, but the target is a Notebook with a name and a nested owning user.
     */
    private static String likeNotebookPayload = "{\n" +
            "    \"id\": 111666247,\n" +
            "    \"notifiable\": {\n" +
            "        \"type\": \"feed\",\n" +
            "        \"object\": {\n" +
            "            \"id\": 99140227,\n" +
            "            \"event\": \"like_something\",\n" +
            "            \"source\": {\n" +
            "                \"type\": \"User\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 530882,\n" +
            "                    \"nickname\": \"demo_user_11\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"target\": {\n" +
            "                \"type\": \"Notebook\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 6830560,\n" +
            "                    \"name\": \"nice\",\n" +
            "                    \"user\": {\n" +
            "                        \"id\": 195385,\n" +
            "                        \"nickname\": \"demo_user_12\"\n" +
            "                    }\n" +
            "                }\n" +
            "            },\n" +
            "            \"created_at\": 1487142711\n" +
            "        }\n" +
            "    },\n" +
            "    \"created_at\": 1487142711\n" +
            "}";
    /**
     * Returned for collection_add_editor_user. Source and target are the reverse of the like
     * samples: the Collection is the source and the User is the target, under event add_editor.
     */
    private static String addCollectionEditorPayload = "{\n" +
            "    \"id\": 111667959,\n" +
            "    \"notifiable\": {\n" +
            "        \"type\": \"feed\",\n" +
            "        \"object\": {\n" +
            "            \"id\": 99141561,\n" +
            "            \"event\": \"add_editor\",\n" +
            "            \"source\": {\n" +
            "                \"type\": \"Collection\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 316944,\n" +
            "                    \"title\": \"测试专题_1\",\n" +
            "                    \"slug\": \"faf7134a088e\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"target\": {\n" +
            "                \"type\": \"User\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 195385,\n" +
            "                    \"nickname\": \"demo_user_12\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"created_at\": 1487142998\n" +
            "        }\n" +
            "    },\n" +
            "    \"created_at\": 1487142998\n" +
            "}";

    /**
     * Returned for collection_remove_editor_user. It has the same layout as the add-editor sample
     * under event remove_editor; only the indentation inside the string is deeper.
     */
    private static String removeCollectionEditorPayload = "{\n" +
            "        \"id\": 75954,\n" +
            "        \"notifiable\": {\n" +
            "            \"type\": \"feed\",\n" +
            "            \"object\": {\n" +
            "                \"id\": 197229,\n" +
            "                \"event\": \"remove_editor\",\n" +
            "                \"source\": {\n" +
            "                    \"type\": \"Collection\",\n" +
            "                    \"object\": {\n" +
            "                        \"id\": 109,\n" +
            "                        \"title\": \"活法\",\n" +
            "                        \"slug\": \"475ce99c07d4\"\n" +
            "                    }\n" +
            "                },\n" +
            "                \"target\": {\n" +
            "                    \"type\": \"User\",\n" +
            "                    \"object\": {\n" +
            "                        \"id\": 18920,\n" +
            "                        \"nickname\": \"demo_user_13\"\n" +
            "                    }\n" +
            "                },\n" +
            "                \"created_at\": 1396342751\n" +
            "            }\n" +
            "        },\n" +
            "        \"created_at\": 1396342751\n" +
            "    }";
    /**
     * Returned for note_locked_by_editor. The source is a Note with a nested notebook and owning
     * user, target is null, and both desc and list_image are empty strings.
     */
    private static String lockedByEditorPayload = "{\n" +
            "    \"id\": 40993,\n" +
            "    \"notifiable\": {\n" +
            "        \"type\": \"feed\",\n" +
            "        \"object\": {\n" +
            "            \"id\": 134404,\n" +
            "            \"event\": \"locked_by_editor\",\n" +
            "            \"source\": {\n" +
            "                \"type\": \"Note\",\n" +
            "                \"object\": {\n" +
            "                    \"id\": 91821,\n" +
            "                    \"title\": \"你有没有等过人\",\n" +
            "                    \"slug\": \"24d81974f597\",\n" +
            "                    \"desc\": \"\",\n" +
            "                    \"notebook\": {\n" +
            "                        \"id\": 57264,\n" +
            "                        \"name\": \"作业本\",\n" +
            "                        \"user\": {\n" +
            "                            \"id\": 30305,\n" +
            "                            \"nickname\": \"demo_user_14\"\n" +
            "                        }\n" +
            "                    },\n" +
            "                    \"list_image\": \"\"\n" +
            "                }\n" +
            "            },\n" +
            "            \"target\": null,\n" +
            "            \"created_at\": 1392810843\n" +
            "        }\n" +
            "    },\n" +
            "    \"created_at\": 1392810843\n" +
            "}";

    // If the push is a chat message whose last message content is one of the keywords below,
    // the matching sample payload is returned instead; otherwise the input is returned unchanged.
    public static String resolvePushPayload(String pushJson) {
        // Parsing is delegated to JsonUtils.fromJsonOrNull. Whenever that yields null, the
        // original string goes back as is, so the caller gets its own payload rather than nothing.
        XiaoMiNotificationChatModel model = JsonUtils.fromJsonOrNull(pushJson, XiaoMiNotificationChatModel.class);
        if (model == null) return pushJson;
        // These checks must precede the switch, which dereferences both data and chat. A model
        // missing either one is passed through unchanged instead of being matched.
        if (model.getData() == null || model.getData().getChat() == null) {
            return pushJson;
        }
        // Matching is exact and case-sensitive, because a String switch compares with equals. For
        // example, "got_reward" returns gotRewardPayload, while "Got_Reward" or "got_reward "
        // falls to default. last_message_content is expected to be non-null here, since switching
        // on a null String throws NullPointerException.
        switch (model.getData().getChat().last_message_content) {
            case "chat_message":
                // Each case returns the shared static String itself. Because String is immutable,
                // no caller can alter the sample for later calls.
                return chatMessagePayload;
            case "h5_test":
                // The keyword here does not match the field's name, unlike most cases that follow.
                return anniversaryPayload;
            case "other_notify":
                return otherNotifyPayload;
            case "sell_note_gift":
                return sellNoteGiftPayload;
            case "sell_paid_note":
                return sellPaidNotePayload;
            case "sell_paid_book":
                return sellPaidBookPayload;
            case "reward_user":
                return rewardUserPayload;
            case "received_by_user":
                // From this case on, several keywords return feed-style records with id,
                // notifiable and created_at in place of carson, type and push_id.
                return receivedByUserPayload;
            case "got_reward":
                return gotRewardPayload;
            case "editors_pick_daily":
                return editorsPickPayload;
            case "collection_updates":
                return collectionUpdatesPayload;
            case "note_updated":
                return noteUpdatedPayload;
            case "collection_submission":
                return collectionSubmissionPayload;
            case "user_like_something_user":
                return likeUserPayload;
            case "user_like_something_note":
                return likeNotePayload;
            case "user_like_something_comment":
                return likeCommentPayload;
            case "user_comment_on_note_comment":
                // This key ends in note_comment while the sample's name says comment on note. The
                // key string, not the field name, decides the match.
                return commentOnNotePayload;
            case "user_like_something_collection":
                return likeCollectionPayload;
            case "user_like_something_notebook":
                return likeNotebookPayload;
            case "collection_add_editor_user":
                return addCollectionEditorPayload;
            case "collection_remove_editor_user":
                return removeCollectionEditorPayload;
            case "note_locked_by_editor":
                return lockedByEditorPayload;
            // An unmatched keyword breaks out instead of returning, so control reaches the final
            // return of the untouched input.
            default:
                break;
        }
        // Reached only through default, since every case above returns directly. The result is
        // therefore either one of the samples or the exact string passed in.
        return pushJson;
    }

}
