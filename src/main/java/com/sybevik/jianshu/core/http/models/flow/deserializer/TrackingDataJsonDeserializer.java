/*
 * Gson deserializer that hands the whole JSON element, read as an object, to the TrackingData
 * constructor, which decides which fields are read.
 */
package com.sybevik.jianshu.core.http.models.flow.deserializer;

import com.sybevik.jianshu.core.http.models.flow.TrackingData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TrackingDataJsonDeserializer implements JsonDeserializer<TrackingData> {
    @Override
    public TrackingData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, such
        // as an array.
        return new TrackingData(json.getAsJsonObject());
    }
}
