// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.dl.model;

public class JADSlot {
    private final String slotId;

    private JADSlot(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotID() {
        return slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotID(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setImageSize(float width, float height) {
            return this;
        }

        public Builder setSize(float width, float height) {
            return this;
        }

        public Builder setAdType(int type) {
            return this;
        }

        public Builder setTolerateTime(float seconds) {
            return this;
        }

        public Builder setSkipTime(int seconds) {
            return this;
        }

        public JADSlot build() {
            return new JADSlot(slotId);
        }
    }
}
