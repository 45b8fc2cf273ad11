/*
 * Builds event maps of the form {"event": name, "event_data": props} and uploads them through
 * ApiManager. reportEngagement stamps a TrackingData object and uploads it as an Engagement event,
 * while the QianEventBuilder factories assemble reading, audio, app-open, push, share and feedback
 * events as prop maps. A builder made with an empty name holds no maps and counts as invalid,
 * which lets factories return empty() to mean "nothing to send" without callers checking for null.
 * Failed uploads through uploadEvent are logged via EventUploader under one key.
 */
package com.obrovan.wireless.tracker;

import android.text.TextUtils;

import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.Base64Decoder;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.flow.TrackingData;
import com.sybevik.jianshu.core.utils.JshuLocationManager;
import com.obrovan.wireless.tracker.event.EventUploader;

import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.JsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil;
import jianshu.foundation.util.ScreenUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QianEventReporter {

    public static void reportEngagement(TrackingData data) {
        // Whole seconds, truncated: 5,999 ms becomes 5.
        data.setLocal_time(System.currentTimeMillis() / 1000);
        // The TrackingData object itself becomes event_data, and its action is passed on as the
        // upload's type argument.
        HashMap<String, Object> engagement = QianEventBuilder.create("com.obrovan.event.Engagement")
                .buildWithData(data);
        uploadEvent(engagement, data.getAction());
    }

    public static void upload(HashMap<String, Object> event) {
        uploadEvent(event, "其他");
    }

    public static void uploadEvent(HashMap<String, Object> event, String type) {
        if (event == null) {
            return;
        }
        ApiManager.getInstance().uploadMetrics(event, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
            }

            @Override
            public void onFailure(int code, String msg) {
                // onSuccess ignores the body, so only failures leave a trace; an example of the
                // logged value is "code:500 msg:Server Error".
                String errorInfo = String.format(Locale.getDefault(), "code:%d msg:%s", code, msg);
                EventUploader.getInstance().logKeyValue("upload_qian_event_error", errorInfo);
            }
        });
    }

    public static class QianEventBuilder {

        private HashMap<String, Object> eventMap;
        private HashMap<String, Object> propsMap;

        /**
         * An empty or null name leaves both maps null, making the builder invalid: putProp then
         * does nothing, buildWithData returns null, and send() returns early.
         */
        public QianEventBuilder(String eventName) {
            if (!TextUtils.isEmpty(eventName)) {
                eventMap = new HashMap<>();
                eventMap.put("event", eventName);

                propsMap = new HashMap<>();
            }
        }

        public static QianEventBuilder create(String eventName) {
            return new QianEventBuilder(eventName);
        }

        public static QianEventBuilder empty() {
            return new QianEventBuilder(null);
        }

        private HashMap<String, Object> getProps() {
            return propsMap;
        }

        /**
         * Like putLocalTime and putNoteId, this writes to propsMap without a null check, so it
         * needs a builder created with a non-empty name; the factories below call it only after
         * create() with a fixed name.
         */
        public QianEventBuilder setReadTime(long readTime) {
            propsMap.put("read_time", readTime);
            return this;
        }

        public void send() {
            if (isInvalid()) {
                return;
            }
            // build() attaches propsMap as event_data before the map is uploaded.
            build();
            ApiManager.getInstance().uploadMetricsSilently(eventMap);
        }

        public boolean isInvalid() {
            return eventMap == null || propsMap == null;
        }

        public QianEventBuilder putProp(String key, Object value) {
            if (null != propsMap) {
                propsMap.put(key, value);
            }
            return this;
        }

        public QianEventBuilder putLocalTime() {
            propsMap.put("local_time", ParseUtil.currentTimeSeconds());
            return this;
        }

        // Builds an Engagement event from a Base64-encoded JSON payload
        public static QianEventBuilder parse(String v) {
            // Any failure while decoding, turning bytes into text or reading the JSON lands in the
            // catch, so callers get a builder and not null; an undecodable payload yields the
            // empty one.
            QianEventBuilder eventBuilder = null;
            try {
                if (null == v) {
                    eventBuilder = QianEventBuilder.empty();
                } else {
                    byte[] decode = Base64Decoder.decode(v);
                    String text = "";
                    JSONObject root = null;
                    text = new String(decode, "utf-8");
                    root = JsonUtil.parseJson(text);
                    String batchId = JsonUtil.getString("batch_id", root);
                    String placement = JsonUtil.getString("placement", root);
                    JSONObject props = JsonUtil.getJsonObject("props", root);
                    JSONObject hydra = JsonUtil.getJsonObject("hydra", root);

                    // placement and batch_id are put even when the JSON lacks them, as whatever
                    // JsonUtil.getString returns; hydra and props are added only when present,
                    // converted to plain maps by GsonUtil.fromJsonMap.
                    eventBuilder = QianEventBuilder
                            .create("com.obrovan.event.Engagement")
                            .putProp("placement", placement)
                            .putProp("batch_id", batchId);
                    if (hydra != null) {
                        eventBuilder.putProp("hydra", GsonUtil.fromJsonMap(hydra.toString()));
                    }
                    if (props != null) {
                        eventBuilder.putProp("props", GsonUtil.fromJsonMap(props.toString()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventUploader.getInstance().logKeyValue("qian_event_parse_error", e.getMessage());
                eventBuilder = QianEventBuilder.empty();
            }
            return eventBuilder;
        }

        public HashMap<String, Object> build() {
            // event_data holds the live propsMap, not a copy, so props added after build() also
            // appear in the returned map.
            return buildWithData(propsMap);
        }

        public HashMap<String, Object> buildWithData(Object data) {
            // With null data, the map is returned without event_data; an empty builder returns
            // null. Each call also logs the whole event as JSON.
            if (null != eventMap && null != data) {
                eventMap.put("event_data", data);
                LogUtil.logInfo("QianEvent", "event---:" + GsonUtil.toJson(eventMap));
            }
            return eventMap;
        }

        public QianEventBuilder putNoteId(long noteId) {
            propsMap.put("note_id", noteId);
            return this;
        }

        /**
         * Length of "v=", so the substring starts just after the marker.
         */
        private static final int VERSION_PREFIX_LENGTH = 2;

        // Returns the part of the url after "v="
        public static String extractVersion(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // The first "v=" anywhere in the string counts: for "a?x=1&v=abc", indexOf gives 6 and
            // substring(8) gives "abc"; no match returns null.
            int vIndex = url.indexOf("v=");
            return vIndex == -1 ? null : url.substring(vIndex + VERSION_PREFIX_LENGTH);
        }

        public static HashMap<String, Object> noteReadingRecord(long noteId,
                                                                long readTime,
                                                                boolean readAll,
                                                                int scrollCount) {
            int screenHeight = ScreenUtils.getScreenHeight();
            // Scroll is measured in screen heights: 3840 px scrolled on a 1920 px screen gives
            // 2.0, and a height of 0 or below yields 0.0 instead of dividing by zero.
            float scroll = screenHeight > 0 ? (float) scrollCount / screenHeight : 0.0F;
            return QianEventBuilder
                    .create("com.obrovan.event.NoteReadingRecord")
                    .putNoteId(noteId)
                    .setReadTime(readTime)
                    .putProp("read_all", readAll)
                    .putLocalTime()
                    .putProp("scroll_count", scroll)
                    .build();
        }

        public static QianEventBuilder noteCommentReading(long noteId, long readTime) {
            // A zero or negative read time returns the empty builder, so a caller's send() uploads
            // nothing.
            if (readTime <= 0) {
                return empty();
            } else {
                return QianEventBuilder.create("com.obrovan.event.NoteReadingRecord")
                        .putNoteId(noteId)
                        .setReadTime(readTime)
                        .putProp("section", "COMMENT")
                        .putLocalTime();
            }
        }

        public static HashMap<String, Object> audioPlayingRecord(AudioModel audio, long playTime) {
            return QianEventBuilder.create("com.obrovan.event.AudioPlayingRecord")
                    .putNoteId(audio.getNoteId())
                    .putProp("audio_id", audio.id)
                    .putProp("play_time", playTime)
                    .putLocalTime()
                    .build();
        }

        public static HashMap<String, Object> openApp(String state) {
            // Passes 0 as the request time, which is read only for the ENTER_BG state.
            return openAppEvent(state, 0);
        }

        public static HashMap<String, Object> openAppEvent(String state, long requestTime) {
            QianEventBuilder record = QianEventBuilder.create("com.obrovan.event.OpenApp")
                    .putProp("device_id", DeviceIdUtil.getDeviceId())
                    .putProp("activity", state)
                    .putLocalTime();

            if ("ENTER_BG".equals(state)) {
                // Seconds since requestTime, truncated: a requestTime 95,400 ms in the past gives
                // 95.
                long activeTime = (System.currentTimeMillis() - requestTime) / 1000;
                record.putProp("active_time", activeTime);
            }
            Map<String, Long> locationMap = JshuLocationManager.Companion.getInstance().getLocationMap();
            // Location entries are merged last, so a location key with the same name as an earlier
            // prop replaces it.
            record.getProps().putAll(locationMap);
            return record.build();
        }

        public static QianEventBuilder logPush(String pushId, String state) {
            String pushChannel = AppPreferences.getPushChannel();
            // An empty or "none" push channel yields the empty builder, so no LogPush event is
            // sent; otherwise the channel goes out upper-cased, so "abc" becomes "ABC".
            if ((TextUtils.isEmpty(pushChannel)) || ("none".equals(pushChannel))) {
                return QianEventBuilder.empty();
            }
            return QianEventBuilder.create("com.obrovan.event.LogPush")
                    .putProp("push_channel", pushChannel.toUpperCase())
                    .putProp("push_token", AppPreferences.getPushId())
                    .putProp("push_id", pushId)
                    .putProp("state", state)
                    .putLocalTime();
        }

        public static QianEventBuilder shareNote(long noteId, String channel, String medium) {
            return QianEventBuilder.create("com.obrovan.event.ShareNote")
                    .putNoteId(noteId)
                    .putProp("channel", channel)
                    .putProp("medium", medium)
                    .putLocalTime();
        }

        public static QianEventBuilder feedback(String v,
                                                HashMap<String, String> tags) {
            // A null url, or one without "v=", gives a null version, which parse turns into the
            // empty builder, on which putProp does nothing; null tags also give an empty builder.
            QianEventBuilder eventBuilder = parse(extractVersion(v));
            if (null != tags) {
                eventBuilder.putProp("feedbacks", tags);
            } else {
                return empty();
            }
            return eventBuilder;
        }

    }
}
