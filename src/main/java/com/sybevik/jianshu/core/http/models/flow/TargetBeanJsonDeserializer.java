/*
 * Gson deserializer that passes the whole JSON element for a FlowFeed.TargetBean to that class's
 * JsonObject constructor. getAsJsonObject throws IllegalStateException when the element is not an
 * object.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TargetBeanJsonDeserializer implements JsonDeserializer<FlowFeed.TargetBean> {
    @Override
    public FlowFeed.TargetBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new FlowFeed.TargetBean(json.getAsJsonObject());
    }
}
