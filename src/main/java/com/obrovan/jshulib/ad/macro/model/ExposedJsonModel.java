package com.obrovan.jshulib.ad.macro.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.json.JSONObject;

public class ExposedJsonModel extends AdEventBase{
    public void setPlacement(String placement) {
    }

    public void setPosition(int position) {

    }

    public void setExtra(String extra) {
    }


    public void setUrls(List<String> urls) {

    }

    public void setSource(String source) {
    }

    public void setCount(int count) {
    }

    public void setDuration(int duration) {
    }

    public void setTarget(String target) {

    }

    public void setReferer(String referer) {

    }

    @Nullable
    public String toJson4() {
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            String isnpJson = gson.toJson(this);

            JSONObject jsonObject = new JSONObject(isnpJson);

            return jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
