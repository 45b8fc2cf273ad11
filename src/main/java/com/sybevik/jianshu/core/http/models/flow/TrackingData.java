/*
 * Holds an analytics tracking record: action, batch id, user id, placement, two free-form maps
 * named hydra and props, and read and local time fields. Instances come from JSON through the
 * JsonObject constructor or the annotated adapter, or from the post, group and ad factories.
 * Setters then write further keys into props, which getItemId and getItemType read back.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.flow.deserializer.TrackingDataJsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.ParseUtil;

@JsonAdapter(TrackingDataJsonDeserializer.class)
public class TrackingData implements Serializable {
    private String action;
    private String batch_id;
    private String user_id;
    private String placement;
    private Map<String, Object> hydra;
    private Map<String, Object> props;
    private Long read_time;
    private Boolean read_all;
    /**
     * Primitive, so it reads 0 until setLocal_time is called, while read_time and read_all are
     * boxed and stay null instead.
     */
    private long local_time;

    public TrackingData() {

    }

    public TrackingData(String placement) {
        this.placement = placement;
    }

    /**
     * Only the four strings and the two maps are read, so read_time, read_all and local_time keep
     * their defaults. Each map is turned back into a JSON string for GsonUtil.fromJsonMap, and a
     * missing or JSON-null key passes null to that call.
     */
    @SuppressWarnings("unchecked")
    public TrackingData(JsonObject jsonObject) {
        this.action = getString("action", jsonObject);
        this.batch_id = getString("batch_id", jsonObject);
        this.user_id = getString("user_id", jsonObject);
        this.placement = getString("placement", jsonObject);
        String hydraJson = getObjJson("hydra", jsonObject);
        this.hydra = GsonUtil.fromJsonMap(hydraJson);
        String propsJson = getObjJson("props", jsonObject);
        this.props = GsonUtil.fromJsonMap(propsJson);
    }

    /**
     * item_id is stored as a boxed Long, so article 42 gives props with item_type "Post" and
     * item_id 42L. createForGroup builds the same shape with "Group" but sets no batch id.
     */
    public static TrackingData createForPost(String flowBatchId, String placement, long articleId) {
        TrackingData data = new TrackingData(placement);
        data.setBatch_id(flowBatchId);
        Map<String, Object> props = new HashMap<>();
        props.put("item_type", "Post");
        props.put("item_id", articleId);
        data.props = props;
        return data;
    }


    public static TrackingData createForGroup(String placement, long groupId) {
        TrackingData data = new TrackingData(placement);
        Map<String, Object> props = new HashMap<>();
        props.put("item_type", "Group");
        props.put("item_id", groupId);
        data.props = props;
        return data;
    }

    /**
     * entity is dereferenced at once, so it must not be null. The batch id comes from its
     * impression id, and props name the vendor and the vendor's ad id.
     */
    public static TrackingData createAdEngagementEvent(IADEntity entity, String action, String placement, String vendorAdsId) {
        TrackingData trackingData = new TrackingData();
        trackingData.setBatch_id(entity.getImpId());
        trackingData.setAction(action);
        trackingData.setPlacement(placement);
        Map<String, Object> props = new HashMap<>();
        props.put("item_type", "VendorAds");
        props.put("vendor", entity.getVendor());
        props.put("vendor_ads_id", vendorAdsId);
        trackingData.setProps(props);

        return trackingData;

    }

    private String getObjJson(String key, JsonObject mJsonObject) {
        if (mJsonObject.get(key) == null || mJsonObject.get(key).isJsonNull()) {
            return null;
        } else {
            return mJsonObject.get(key).getAsJsonObject().toString();
        }
    }

    /**
     * getAsString handles JSON primitives, so a number 7 comes back as "7", while an object value
     * throws instead.
     */
    private String getString(String key, JsonObject mJsonObject) {
        if (mJsonObject.get(key) == null || mJsonObject.get(key).isJsonNull()) {
            return null;
        } else {
            return mJsonObject.get(key).getAsString();
        }
    }

    /**
     * Copies the four strings and makes fresh HashMap copies of hydra and props, so adding keys
     * here leaves the source untouched, though map values stay shared. A null map in the source
     * keeps this object's own map, and the read and local time fields are not copied.
     */
    public void copy(TrackingData trackingData) {
        this.action = trackingData.getAction();
        this.batch_id = trackingData.getBatch_id();
        this.user_id = trackingData.getUser_id();
        this.placement = trackingData.getPlacement();
        if (trackingData.getHydra() != null) {
            this.hydra = new HashMap<>(trackingData.getHydra());
        }
        if (trackingData.getProps() != null) {
            this.props = new HashMap<>(trackingData.getProps());
        }
    }

    public String getAction() {
        return action;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public Map<String, Object> getHydra() {
        return hydra;
    }

    /**
     * Returns -1 only when props is null; a missing item_id is passed to ParseUtil.toLong as null.
     */
    public long getItemId() {
        if (props != null) {
            return ParseUtil.toLong(props.get("item_id"));
        }
        return -1;
    }

    /**
     * When props is null the result is "", but when props exists without an item_type key,
     * String.valueOf returns the string "null".
     */
    public String getItemType() {
        if (props != null) {
            return String.valueOf(props.get("item_type"));
        }
        return "";
    }

    public long getLocal_time() {
        return local_time;
    }

    public String getPlacement() {
        return placement;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public Long getRead_time() {
        return read_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public Boolean isRead_all() {
        return read_all;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAmount(String amount) {
        setProperty("amount", amount);
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    /**
     * Stores the id as a String, so setCommentId(42) puts "42", unlike the Long item_id the
     * factories store.
     */
    public void setCommentId(long commentId) {
        setProperty("comment_id", String.valueOf(commentId));
    }

    public void setHydra(Map<String, Object> hydra) {
        this.hydra = hydra;
    }

    public void setLocal_time(long local_time) {
        this.local_time = local_time;
    }

    public void setOrderGuid(String orderGuid) {
        setProperty("order_guid", orderGuid);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Creates props on first use, so the convenience setters also work on an instance whose props
     * was never set.
     */
    public void setProperty(String key, Object val) {
        if (props == null) {
            props = new HashMap<>();
        }
        props.put(key, val);
    }

    public void setProps(Map<String, Object> props) {
        this.props = props;
    }

    public void setPropsUserId(long userId) {
        setProperty("user_id", String.valueOf(userId));
    }

    public void setRead_all(Boolean read_all) {
        this.read_all = read_all;
    }

    public void setRead_time(Long read_time) {
        this.read_time = read_time;
    }

    public void setShareChannel(String channel) {
        setProperty("share_channel", channel);
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVendor(String vendor) {
        setProperty("vendor", vendor);
    }

    public void setVendorAdId(String vendorAdId) {
        setProperty("vendor_ads_id", vendorAdId);
    }

}
