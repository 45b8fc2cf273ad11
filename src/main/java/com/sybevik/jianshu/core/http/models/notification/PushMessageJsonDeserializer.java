/*
 * Gson deserializer attached to PushMessageModel by that class's JsonAdapter annotation. It passes
 * the element, as a JSON object, to the model's constructor, which does all the field parsing.
 */
package com.sybevik.jianshu.core.http.models.notification;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PushMessageJsonDeserializer implements JsonDeserializer<PushMessageModel> {

    @Override
    public PushMessageModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new PushMessageModel(json.getAsJsonObject());
    }
}
