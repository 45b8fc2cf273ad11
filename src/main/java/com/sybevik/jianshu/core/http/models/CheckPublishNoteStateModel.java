/*
 * Read-only answer on whether paid notes may be published, together with the required diamond
 * level; it has getters but no setters.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class CheckPublishNoteStateModel implements Serializable {
    private boolean can_publish_paid_note;
    private DiamondLevelModel jsd_level_for_paid_note;

    public boolean isCanPublishPaidNote() {
        return can_publish_paid_note;
    }

    public DiamondLevelModel getDiamondLevelModel() {
        return jsd_level_for_paid_note;
    }

    /**
     * Static nested class, so it serializes without needing an enclosing instance.
     */
    public static class DiamondLevelModel implements Serializable {
        public long min_score;
        public String name;
    }
}
