/*
 * Lets Gson build FlowObject instances: it logs the raw JSON, then passes it as a JsonObject to
 * FlowObject's constructor, which does all the type-based parsing. JSON that is not an object
 * fails in getAsJsonObject.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import jianshu.foundation.util.TraceLog;

public class FlowObjectJsonDeserializer implements JsonDeserializer<FlowObject> {

    @Override
    public FlowObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        TraceLog.traceDefault("json:" + json);
        return new FlowObject(json.getAsJsonObject());
    }

}
