package com.welvodor.overseas.ad.impl.bradsdk.model;

import java.util.List;

/**
 * 广告创意
 */
public class BRCreative {
    private String title;
    private String description;
    private String iconUrl;
    private boolean vertical;
    /**
     * 开屏倒计时(毫秒)
     */
    private int flashCountdown;
    private List<Imgs> imgs;
    private Video video;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isVertical() {
        return vertical;
    }

    public int getFlashCountdown() {
        return flashCountdown;
    }

    public List<Imgs> getImgs() {
        return imgs;
    }

    public Video getVideo() {
        return video;
    }

    public static class Imgs {
        private String url;
        private int w;
        private int h;

        public String getUrl() {
            return url;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }

    public static class Video {
        private String url;
        private int w;
        private int h;
        /**
         * 时长(秒)
         */
        private int duration;

        public String getUrl() {
            return url;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }

        public int getDuration() {
            return duration;
        }
    }
}
