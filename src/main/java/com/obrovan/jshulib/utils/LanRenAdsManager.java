/*
 * Reads ad slot configuration that is cached as JSON in settings preferences and looks up the
 * source code entry for each numbered position. Each getSourceCodeAt call parses the cached JSON
 * again through getAdModelList and scans it in findSourceCode, so nothing is kept in memory
 * between calls. Timeout, source and bottom loop interval are forwarded to SettingsManager, with
 * fixed defaults if that call throws.
 */
package com.obrovan.jshulib.utils;

import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.models.LanRenAdsModel;
import com.sybevik.jianshu.core.http.models.SourceCodeModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import jianshu.foundation.util.SettingsPrefs;

public class LanRenAdsManager {
    /**
     * Returns the first SourceCodeModel of the first model whose posId equals adsId, skipping
     * models that are null or have a null or empty source code list. Returns null when the list is
     * null or empty or no position matches, e.g. adsId 1003 when only positions 1001 and 1002 are
     * cached.
     */
    private SourceCodeModel findSourceCode(int adsId) {
        List<LanRenAdsModel> models = getAdModelList();
        if (models != null && !models.isEmpty()) {
            for (LanRenAdsModel model : models) {
                if (model != null && model.getSourceCode() != null && !model.getSourceCode().isEmpty() && adsId == model.getPosId()) {
                    return model.getSourceCode().get(0);
                }
            }
        }
        return null;
    }

    private LanRenAdsManager() {
    }

    /**
     * Holder idiom: the instance is created when LanRenAdsManagerHolder is first loaded, which the
     * JVM does once and thread-safely.
     */
    public static LanRenAdsManager getInstance() {
        return LanRenAdsManagerHolder.instance;
    }

    public SourceCodeModel getSourceCodeAt1003() {
        try {
            return findSourceCode(1003);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getMaxDisplayCount() {
        return 7;
    }

    public SourceCodeModel getSourceCodeAt1006() {
        try {
            return findSourceCode(1006);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public SourceCodeModel getSourceCodeAt1002() {
        try {
            return findSourceCode(1002);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getLoopCount() {
        return 2;
    }

    public SourceCodeModel getSourceCodeAt1004() {
        try {
            return findSourceCode(1004);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class LanRenAdsManagerHolder {
        private static final LanRenAdsManager instance = new LanRenAdsManager();
    }

    /**
     * The returned value is the cached JSON text itself, which getAdModelList parses.
     */
    public String getCacheKey() {
        return SettingsPrefs.getString2("key_lan_ren_ads_model");
    }

    /**
     * Parse failures are printed and turned into null instead of propagating, so callers only need
     * a null check.
     */
    public List<LanRenAdsModel> getAdModelList() {
        try {
            String cacheKey = getCacheKey();
            return JsonUtils.fromJson2(cacheKey, new TypeToken<List<LanRenAdsModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public SourceCodeModel getSourceCodeAt1005() {
        try {
            return findSourceCode(1005);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public SourceCodeModel getSourceCodeAt1001() {
        try {
            return findSourceCode(1001);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getTimeout() {
        try {
            return SettingsManager.getInstance().getTimeout();
        } catch (Exception e) {
            e.printStackTrace();
            return 3000;
        }
    }

    public boolean isLanRenSource() {
        try {
            return SettingsManager.getInstance().isLanRenSource();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public long getBottomLoopInterval() {
        try {
            return SettingsManager.getInstance().getBottomLoopInterval();
        } catch (Exception e) {
            e.printStackTrace();
            return 20000;
        }
    }
}
