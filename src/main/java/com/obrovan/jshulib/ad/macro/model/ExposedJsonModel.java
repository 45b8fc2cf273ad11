/*
 * A mutable ad event record that is filled through setters and then serialized by toJson4. Only
 * fields marked @Expose are written, because the Gson instance excludes all others. The Gson
 * output is parsed into an org.json JSONObject and printed again. Any failure along the way is
 * printed and returns an empty string instead of throwing.
 */
package com.obrovan.jshulib.ad.macro.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.List;

import org.json.JSONObject;

public class ExposedJsonModel extends AdEventBase{
    /**
     * Gson omits unset String and List fields, because it drops nulls by default; unset int fields
     * appear as 0.
     */
    @Expose private String traceId;
    @Expose private String placement;
    @Expose private int position;
    @Expose private String extra;
    @Expose private List<String> urls;
    @Expose private String source;
    @Expose private int count;
    @Expose private int duration;
    @Expose private String target;
    @Expose private String referer;

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Nullable
    public String toJson4() {
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            String isnpJson = gson.toJson(this);

            // After the round trip, the returned text is org.json's rendering of the object rather
            // than Gson's raw output.
            JSONObject jsonObject = new JSONObject(isnpJson);

            return jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
