/*
 * Turns content items and play state into flat string maps of analytics properties, and can also
 * send them as a named event. Most static helpers fill a ParamsBuilder with a few fields and
 * return its build() result. Callers that need other keys chain setters themselves and end with
 * build() or send(). ParamsBuilder keeps each value in a field until build() copies the non-null
 * ones, plus any int or long that is not -1, into its single params map under snake_case keys;
 * values given to putParam go into that map at once, so a field set under the same key replaces
 * them at build() time.
 */
package com.obrovan.wireless.tracker;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.flow.FlowVideoAd;

import jianshu.foundation.AppState;
import jianshu.foundation.util.ParseUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class AnalysisParams {
    public static HashMap<String, String> buildBannerParams(BannerRB banner, int position, @AudioPlayOrigin String orgin) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.title(banner.name);
        builder.position(position);
        // TextUtils.isEmpty is true for both null and "", so the origin key is always written, as
        // "" when no origin was given, while a null banner name simply leaves the title key out.
        orgin = TextUtils.isEmpty(orgin)? "" : orgin;
        builder.origin(orgin);
        return builder.build();
    }

    //origin参数默认给“连载”
    public static HashMap<String, String> buildBannerParams(BannerRB banner, int position) {
        return buildBannerParams(banner, position, "连载");
    }

    /**
     * Same shape as buildBannerParams, but the title comes from the sub-banner's title field, and
     * no overload here supplies a default origin.
     */
    public static HashMap<String, String> buildSubBannerParams(SubBanneRb banner, int position, @AudioPlayOrigin String orgin) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.title(banner.title);
        builder.position(position);
        orgin = TextUtils.isEmpty(orgin)? "" : orgin;
        builder.origin(orgin);
        return builder.build();
    }

    /**
     * Source retention means the marker is dropped at compile time; it only tags origin parameters
     * for readers and tools and has no members to limit the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AudioPlayOrigin {
    }

    public static HashMap<String, String> buildVideoAdParams(FlowVideoAd ad, int currentPlayOffset){
        // Before the ad's duration, the action is the offset with an "s" suffix; otherwise it is
        // the end label. With duration 15, an offset of 6 gives "6s", while 15 or more gives
        // "视频结束".
        String action = currentPlayOffset<ad.getDuration()?String.format("%ds", currentPlayOffset):"视频结束";
        // An ad with an empty or null title is labelled by its id, as converted by ParseUtil,
        // instead.
        String title = TextUtils.isEmpty(ad.getTitle())?ParseUtil.intToString(ad.getId()):ad.getTitle();

        ParamsBuilder builder = new ParamsBuilder();
        builder.title(title);
        builder.action(action);
        return builder.build();
    }

    public static HashMap<String, String> buildObjParams(String item) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.obj(item);
        return builder.build();
    }

    public static String getInfoFlowLabel(Integer orgin, boolean isMore) {
        // orgin is a boxed Integer compared with an int, so it is unboxed first and a null value
        // throws NullPointerException; only 12 chooses between the two list labels, and isMore is
        // ignored for every other value.
        if (orgin == 12) {
            return isMore ? "信息流更多页面" : "信息流列表";
        }
        return "信息流卡片";
    }

    /**
     * One instance owns one params map, which build() returns itself and keeps filling, so using a
     * builder again after build() changes a map already handed out.
     */
    public static class ParamsBuilder {
        private String title;
        private String text;
        private String origin;
        private String action;
        private String noteType;
        private String obj;
        private String genderNew;
        private String result;

        /**
         * -1 marks "not set" for position, page, index and time, so build() leaves those keys out;
         * passing -1 on purpose omits the key as well.
         */
        private int position = -1;
        private String status;
        private int page = -1;
        private int index = -1;
        private long time = -1;
        private String eventName;
        private String from;
        private String vendor;
        private String type;
        private HashMap<String, String> params;

        public ParamsBuilder() {
            params = new HashMap<>();
        }

        public ParamsBuilder(String eventName) {
            this();
            eventName(eventName);
        }

        public ParamsBuilder action(String action) {
            this.action = action;
            return this;
        }

        public ParamsBuilder position(int position) {
            this.position = position;
            return this;
        }

        public ParamsBuilder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public ParamsBuilder from(String from) {
            this.from = from;
            return this;
        }

        public ParamsBuilder genderNew(String genderNew) {
            this.genderNew = genderNew;
            return this;
        }

        public ParamsBuilder noteType(String noteType) {
            this.noteType = noteType;
            return this;
        }

        public ParamsBuilder obj(String obj) {
            this.obj = obj;
            return this;
        }

        public ParamsBuilder origin(String origin) {
            this.origin = origin;
            return this;
        }

        public ParamsBuilder result(String result) {
            this.result = result;
            return this;
        }

        public ParamsBuilder status(String status) {
            this.status = status;
            return this;
        }

        public ParamsBuilder text(String text) {
            this.text = text;
            return this;
        }

        public ParamsBuilder title(String title) {
            this.title = title;
            return this;
        }

        public ParamsBuilder type(String type) {
            this.type = type;
            return this;
        }

        public ParamsBuilder vendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        public ParamsBuilder page(int page) {
            this.page = page;
            return this;
        }

        public ParamsBuilder time(long time) {
            this.time = time;
            return this;
        }

        public ParamsBuilder putParam(String key, String value) {
            // Null or empty values are stored as "", so the key is present even without a value;
            // putParam("content", null) yields "content" -> "".
            params.put(key, TextUtils.isEmpty(value)?"":value);
            return this;
        }

        public ParamsBuilder put(String key, String value) {
            return putParam(key, value);
        }

        public ParamsBuilder setEventName(String eventName) {
            return eventName(eventName);
        }

        public ParamsBuilder setMonTitle(String monTitle) {
            return putParam("mon_title", monTitle);
        }

        public ParamsBuilder setContent(String content) {
            return putParam("content", content);
        }

        public ParamsBuilder ignore(String networkStatus) {
            return this;
        }

        /**
         * build() runs first, so the sent map holds both putParam entries and set fields; the
         * event name is null when neither the constructor nor eventName() supplied one.
         */
        public void send() {
            EventTracker.trackEventMap(AppState.getContext(), eventName, build());
        }

        /**
         * The same as send(); callers use both names.
         */
        public void track() {
            send();
        }

        /**
         * Also ends the chain and sends, as some callers name it.
         */
        public void createAnalysisParams() {
            send();
        }

        /**
         * Fields are written after any putParam entries, so title("b") wins over putParam("title",
         * "a"); unset string fields add nothing, and earlier entries stay because the map is never
         * cleared.
         */
        public HashMap<String, String> build() {
            if (title != null) {
                params.put("title", title);
            }
            if (text != null) {
                params.put("text", text);
            }
            if (origin != null) {
                params.put("origin", origin);
            }
            if (action != null) {
                params.put("action", action);
            }
            if (noteType != null) {
                params.put("note_type", noteType);
            }
            if (obj != null) {
                params.put("obj", obj);
            }
            if (result != null) {
                params.put("result", result);
            }

            // Numbers go out as text via ParseUtil; a position of 0 is written, since only -1 is
            // skipped.
            if (position != -1) {
                params.put("position", ParseUtil.intToString(position));
            }
            if (page != -1) {
                params.put("page", ParseUtil.intToString(page));
            }
            if (index != -1) {
                params.put("index", ParseUtil.intToString(index));
            }

            if (time != -1) {
                params.put("time", ParseUtil.longToString(time));
            }

            if (from != null) {
                params.put("from", from);
            }
            if (vendor != null) {
                params.put("vendor", vendor);
            }
            if (genderNew != null) {
                params.put("gender_new", genderNew);
            }
            if (type != null) {
                params.put("type", type);
            }
            if (status != null) {
                params.put("status", status);
            }
            return params;
        }

    }
}
