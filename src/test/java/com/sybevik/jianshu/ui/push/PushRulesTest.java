package com.sybevik.jianshu.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.ui.push.util.PushSettingUtil;
import com.sybevik.jianshu.ui.push.util.PushSettingUtil.PUSH_TYPES;
import com.sybevik.jianshu.ui.push.xiaomi.XiaoMiMessageParser;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void serverTypesMapToTheirPushSetting() {
        assertEquals(PUSH_TYPES.editors_pick_daily, PushSettingUtil.toPushType("editors-pick-daily"));
        assertEquals(PUSH_TYPES.likes, PushSettingUtil.toPushType(NotificationTypes.type_user_like_something_note));
        assertEquals(PUSH_TYPES.comments, PushSettingUtil.toPushType(NotificationTypes.type_user_comment_on_note_comment));
        assertEquals(PUSH_TYPES.follows, PushSettingUtil.toPushType(NotificationTypes.type_user_like_something_user));
        assertEquals(PUSH_TYPES.requests, PushSettingUtil.toPushType(NotificationTypes.type_collection_contribute_note_collectionsubmission));
        assertEquals(PUSH_TYPES.chat_messages, PushSettingUtil.toPushType(NotificationTypes.type_chat_message));
        assertEquals(PUSH_TYPES.money, PushSettingUtil.toPushType(NotificationTypes.type_user_got_reward_lineitem));
        assertNull(PushSettingUtil.toPushType("no-such-type"));
    }

    @Test
    public void miPushIntentGivesItsDecodedPayload() {
        MiPushMessage message = new MiPushMessage();
        message.setContent("%7B%22title%22%3A%22%E4%BD%A0%E5%A5%BD%22%7D");
        Intent intent = new Intent().putExtra("key_message", message);
        assertEquals("{\"title\":\"你好\"}", XiaoMiMessageParser.extractContent(intent));
        assertNull(XiaoMiMessageParser.extractContent(new Intent().putExtra("key_message", "text")));
        assertNull(XiaoMiMessageParser.extractContent(null));
    }

    @Test
    public void aMiNotificationOfAnUnknownTypeGivesNoChat() {
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"notifiable\":{\"type\":\"poll\",\"object\":{\"id\":1}}}");
        assertNull(XiaoMiMessageParser.getChat(message));
    }
}
