/*
 * Wraps one feed entry: a FlowObject carrying the typed payload, plus optional menu, tag and Mon
 * parts. It implements IStatisticsData by delegating to mon. When mon is absent, the tracking data
 * and URL lists come back null and the impression id comes back as an empty string. Type and
 * note-id queries go through object and fall back to -1 when it is null.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.IStatisticsData;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Flow implements Serializable, IStatisticsData {

    /**
     * Defaults to an empty FlowObject whose type is -1, so getFlowType reports -1 until a parsed
     * one is set. A null object is also tolerated by the readers below.
     */
    private FlowObject object = new FlowObject();
    private Menu menu;
    private Mon mon;
    private Tag tag;

    public FlowObject getFlowObject() {
        return object;
    }

    public void setFlowObject(FlowObject object) {
        this.object = object;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Mon getMon() {
        return mon;
    }

    public void setMon(Mon mon) {
        this.mon = mon;
    }

    public int getFlowType() {
        if (null == object) {
            return -1;
        }
        return object.getType();
    }

    public boolean menuIsExits() {
        return menu != null;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }


    public boolean isHomepageSupportType() {
        return object != null && object.isHomepageSupportType();
    }

    @Override
    @Nullable
    public TrackingData getStatisticsData() {
        return mon != null ? mon.getTracking_data() : null;
    }

    @Override
    @Nullable
    public List<String> getClickUrls() {
        return mon != null ? mon.getClickUrls() : null;
    }

    @Override
    @Nullable
    public List<String> getImpUrls() {
        return mon != null ? mon.getImpressionUrls() : null;
    }

    @NotNull
    @Override
    public String getImpId() {
        return mon != null ? mon.getUuid() : "";
    }

    /**
     * Also returns -1 when data is not a FlowNoteV2, such as a type 1 note, which parses as
     * FlowNote.
     */
    public int getNoteId() {
        if (object == null) return -1;
        return object.getFlowNoteV2() != null ? object.getFlowNoteV2().getId() : -1;
    }
}
