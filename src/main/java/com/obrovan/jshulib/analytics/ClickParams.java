package com.obrovan.jshulib.analytics;

import com.obrovan.wireless.tracker.AnalysisParams;
import com.sybevik.jianshu.core.http.models.BannerRB;

import java.util.Map;

/**
 * Click properties of a banner.
 */
public class ClickParams {

    public static Map<String, String> build(BannerRB banner, int position, String origin) {
        return AnalysisParams.buildBannerParams(banner, position, origin);
    }
}
