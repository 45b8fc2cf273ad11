/*
 * Mutable pair of a display index and a display count, with plain accessors and no bounds checks.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

public class LuckyPrizeOrder {

    /**
     * Both values are 0 until they are set.
     */
    private int displayIndex;
    private int displayCount;

    public int getDisplayIndex() {
        return displayIndex;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }
}
