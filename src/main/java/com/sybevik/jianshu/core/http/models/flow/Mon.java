/*
 * Carries the tracking payload attached to a feed item: video play tracking entries, click and
 * impression URL lists, a title, a uuid and a TrackingData object.
 */
package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

public class Mon implements Serializable{
    private List<FlowVideoPlayTacking> video_tracking;
    private String title;
    /**
     * click_urls and impression_urls have getters but no setters, so in this class they are filled
     * only by field-based deserialization such as Gson's.
     */
    private List<String> click_urls;
    private List<String> impression_urls;
    private String uuid;
    private TrackingData tracking_data;

    /**
     * The getter names differ from the field names, and Gson maps JSON by field, not by these
     * methods.
     */
    public List<String> getClickUrls() {
        return click_urls;
    }

    public List<String> getImpressionUrls() {
        return impression_urls;
    }

    public String getTitle() {
        return title;
    }

    public TrackingData getTracking_data() {
        return tracking_data;
    }

    public String getUuid() {
        return uuid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTracking_data(TrackingData tracking_data) {
        this.tracking_data = tracking_data;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<FlowVideoPlayTacking> getVideo_tracking() {
        return video_tracking;
    }

    public void setVideo_tracking(List<FlowVideoPlayTacking> video_tracking) {
        this.video_tracking = video_tracking;
    }
}
