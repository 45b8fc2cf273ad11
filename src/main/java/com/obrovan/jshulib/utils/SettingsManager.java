/*
 * Exposes typed values from a settings JSON cached in preferences and parses it again on every
 * getter call. Each getter catches any exception and falls back to a fixed default, the same one
 * it returns when no model can be parsed.
 */
package com.obrovan.jshulib.utils;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.models.SettingsModel;
import com.google.gson.reflect.TypeToken;

import jianshu.foundation.util.SettingsPrefs;

public class SettingsManager {
    private SettingsManager() {
    }

    /**
     * Lazily created singleton through the holder class; the instance has no fields, so every
     * value is read again each time.
     */
    public static SettingsManager getInstance() {
        return SettingsManagerHolder.instance;
    }

    private static class SettingsManagerHolder {
        private static final SettingsManager instance = new SettingsManager();
    }

    public long getBottomLoopInterval() {
        try {
            SettingsModel settingsModel = getSettingsModel();
            if (settingsModel == null) {
                return 20000;
            }
            return settingsModel.getBottomLoopInterval();
        } catch (Exception e) {
            e.printStackTrace();
            return 20000;
        }
    }

    public String getSettingsJson() {
        return SettingsPrefs.getString2("key_settings_model");
    }

    /**
     * Does not catch parse errors itself; the getters below do.
     */
    public SettingsModel getSettingsModel() {
        return JsonUtils.fromJson2(getSettingsJson(), new TypeToken<SettingsModel>() {
        }.getType());
    }

    public long getTimeout() {
        try {
            SettingsModel settingsModel = getSettingsModel();
            if (settingsModel == null) {
                return 3000;
            }
            return settingsModel.getTimeout();
        } catch (Exception e) {
            e.printStackTrace();
            return 3000;
        }
    }

    /**
     * equalsIgnoreCase matches lanRen in any letter case, and a null adSource gives false.
     */
    public boolean isLanRenSource() {
        try {
            SettingsModel settingsModel = getSettingsModel();
            if (settingsModel == null) {
                return false;
            }
            String adSource = settingsModel.getAdSource();
            return "lanRen".equalsIgnoreCase(adSource);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
