/*
 * Takes a MiPushMessage out of an Intent's key_message extra and decodes its content with
 * StringCodecUtil.decodeWithUTF8. The decoded text is then parsed as JSON5 into
 * XiaoMiNotificationBaseModel or NotificationRB. In debug builds the decoded payload is first
 * passed through PushPayloadSamples.resolvePushPayload. The parsing methods return null instead of
 * throwing when the message or its content is missing or parsing fails, and they report caught
 * exceptions over BusinessBus.
 */
package com.sybevik.jianshu.ui.push.xiaomi;

import android.content.Intent;
import android.util.Log;

import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.core.http.models.notification.XiaoMiNotificationBaseModel;
import com.sybevik.jianshu.ui.push.samples.PushPayloadSamples;
import com.xiaomi.mipush.sdk.MiPushMessage;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.StringCodecUtil;

/**
 * 用于解析Intent
 * <p>
 * 来自小米PUSH
 */

public class XiaoMiMessageParser {


    public static MiPushMessage parsePushMessage(Intent intent) {
        if (null == intent) {
            return null;
        }
        Object serializable = null;
        try {
            // Reading a serializable extra can throw while unmarshalling. In that case the value
            // stays null and the instanceof check below returns null.
            serializable = intent.getSerializableExtra("key_message");
        } catch (Exception e) {
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }

        // Rejects both a missing extra and an extra of any other type.
        if (!(serializable instanceof MiPushMessage)) {
            return null;
        }
        return (MiPushMessage) serializable;
    }


    /**
     * 提取原生字符串,原始内容
     */
    public static String extractContent(Intent intent) {
        if (null == intent) {
            return null;
        }
        Object serializableExtra = null;
        try {
            serializableExtra = intent.getSerializableExtra("key_message");
        } catch (Exception e) {
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }

        if (!(serializableExtra instanceof MiPushMessage)) {
            return null;
        }
        //提取原始的字符串数据
        Log.e("JASON", "MiPushMessage = " + serializableExtra);
        String pushContent = ((MiPushMessage) serializableExtra).getContent();
        Log.e("JASON", "mi push pushContent = " + pushContent);
        String decodeWithUTF8 = StringCodecUtil.decodeWithUTF8(pushContent);
        Log.e("JASON", "mi push pushContent decodeWithUTF8 string = " + decodeWithUTF8);
        return decodeWithUTF8;
    }

    /**
     * In debug builds the resolved payload is written back with setContent, so later readers of
     * this same message see the replaced content. parseNotificationRB does not write it back.
     */
    public static XiaoMiNotificationBaseModel decodeModel(MiPushMessage message) {
        if (message == null) {
            return null;
        }
        String pushContent = message.getContent();
        if (pushContent == null) {
            return null;
        }
        try {
            String json = StringCodecUtil.decodeWithUTF8(pushContent);
            if (BuildTypeChecker.isDebug()) {
                json = PushPayloadSamples.resolvePushPayload(json);
                message.setContent(json);
            }

            return GsonUtil.fromJson5(json, XiaoMiNotificationBaseModel.class);
        } catch (Throwable e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        return null;
    }


    public static NotificationTypes.TYPES getNotificationType(NotificationRB notificationRB) {
        return NotificationTypes.getNotificationType(notificationRB);
    }

    public static Chat getChat(MiPushMessage miNotificationBaseModel) {
        NotificationRB rb = parseNotificationRB(miNotificationBaseModel);
        Object notifiable = rb != null ? rb.notifiable.getObject() : null;
        // The notifiable object is returned only when it is a Chat; any other kind gives null.
        return notifiable instanceof Chat ? (Chat) notifiable : null;
    }


    public static NotificationRB parseNotificationRB(MiPushMessage message) {
        // String.valueOf renders a null message as the text "null", so this log line runs before
        // the null check below.
        String messageString = String.valueOf(message);
        LogUtil.logVerboseFor(XiaoMiMessageParser.class, " message = " + messageString);
        if (message == null) {
            return null;
        }
        String pushContent = message.getContent();
        if (pushContent == null) {
            return null;
        }
        try {
            String json = StringCodecUtil.decodeWithUTF8(pushContent);
            if (BuildTypeChecker.isDebug()) {
                json = PushPayloadSamples.resolvePushPayload(json);
            }

            return GsonUtil.fromJson5(json, NotificationRB.class);
        } catch (Throwable e) {
            e.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        return null;
    }
}
