/*
 * Gson adapter for VendorAdModel that keeps only the vendor string. deserialize hands the JSON
 * object to VendorAdModel's JsonObject constructor, and serialize emits an object whose single
 * property is "vendor". Ad data, click location, vendor code id and the feed ad object are
 * therefore lost on a round trip.
 */
package com.sybevik.jianshu.core.http.models.ad;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class VendorAdModelSerializer implements JsonSerializer<VendorAdModel>, JsonDeserializer<VendorAdModel> {

    @Override
    public VendorAdModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws if the element is not a JSON object, such as an array or a
        // primitive.
        return new VendorAdModel(json.getAsJsonObject());
    }

    @Override
    public JsonElement serialize(VendorAdModel src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("vendor", src.getVendor());
        return jsonObject;
    }
}
