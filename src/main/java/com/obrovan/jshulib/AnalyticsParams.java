package com.obrovan.jshulib;

import com.obrovan.wireless.tracker.AnalysisParams;

import java.util.HashMap;

/**
 * Property maps of share events: each names the shared object, as AnalysisParams.buildObjParams does.
 */
public class AnalyticsParams {

    public static HashMap<String, String> buildChannelParams(String item) { return AnalysisParams.buildObjParams(item); }
    public static HashMap<String, String> buildShareParams(String item) { return AnalysisParams.buildObjParams(item); }
    public static HashMap<String, String> buildTypeParams(String item) { return AnalysisParams.buildObjParams(item); }
    public static HashMap<String, String> shareParams(String item) { return AnalysisParams.buildObjParams(item); }
    public static HashMap<String, String> createSourceParams(String item) { return AnalysisParams.buildObjParams(item); }
    public static HashMap<String, String> fromOrigin(String item) { return AnalysisParams.buildObjParams(item); }
    public static HashMap<String, String> forShareType(String item) { return AnalysisParams.buildObjParams(item); }
    public static HashMap<String, String> getShareParams(String item) { return AnalysisParams.buildObjParams(item); }
}
