package com.welvodor.overseas.ad.impl.bradsdk.model;

import java.util.List;

/**
 * 广告事件上报链接
 */
public class BRReportLink {
    /**
     * 每次事件都上报的链接
     */
    private String brEventLink;
    private List<VideoEventTracks> eventTracks;

    public String getBrEventLink() {
        return brEventLink;
    }

    public List<VideoEventTracks> getEventTracks() {
        return eventTracks;
    }

    /**
     * 一种事件的上报链接
     */
    public static class VideoEventTracks {
        private int trackType;
        private List<String> trackLink;
        public boolean hasTrack;

        public int getTrackType() {
            return trackType;
        }

        public void setTrackType(int trackType) {
            this.trackType = trackType;
        }

        public List<String> getTrackLink() {
            return trackLink;
        }

        /**
         * Whether this event has been reported already.
         */
        public boolean getTracked() {
            return hasTrack;
        }
    }
}
