/*
 * Mutable record of one scroll step: its vertical delta and the uptime in milliseconds at which it
 * happened.
 */
package com.obrovan.wireless.articleV2.view.touch;

public class SpeedItem {

    public SpeedItem(int deltaY, long time) {
        this.deltaY = deltaY;
        this.time = time;
    }

    public int deltaY;
    public long time;

    @Override
    public String toString() {
        return "SpeedItem{" +
                "deltaY=" + deltaY +
                ", time=" + time +
                '}';
    }
}
