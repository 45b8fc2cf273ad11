/*
 * Gson deserializer bound through SplashSetting's JsonAdapter. It requires the element to be a
 * JSON object and passes it straight to SplashSetting's JsonObject constructor, ignoring the type
 * and context arguments.
 */
package com.sybevik.jianshu.core.http.models.splash;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SplashSettingModelDeserializer implements JsonDeserializer<SplashSetting> {
    @Override
    public SplashSetting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new SplashSetting(json.getAsJsonObject());
    }
}
