/*
 * Gson deserializer that passes the raw JSON object straight to FlowGroupObject's constructor, so
 * that constructor does all field mapping and typeOfT and context go unused.
 */
package com.sybevik.jianshu.core.http.models.deserializer;

import com.sybevik.jianshu.core.http.models.flow.FlowGroupObject;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FlowGroupObjJsonDeserializer implements JsonDeserializer<FlowGroupObject> {
    @Override
    public FlowGroupObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException if the element is an array, primitive or
        // JSON null.
        return new FlowGroupObject(json.getAsJsonObject());
    }
}
