/*
 * Turns reader display choices into JavaScript calls on the article page's bridge: "setReadMode"
 * for day or night, and "setFontSize" for text size. Each call passes a small argument object and
 * no callback, and every method does nothing when the bridge is null.
 */
package com.obrovan.wireless.articleV2.util;

import com.sybevik.jianshu.core.http.models.article.X5JsFontSizeArgs;
import com.sybevik.jianshu.core.http.models.article.X5JsReadModeArgs;
import com.obrovan.wireless.articleV2.jsbrige.X5ArticleJsBridge;

import jianshu.foundation.util.SettingsUtil;

public class ArticleDisplayHelper {
    
    public static void setDayMode(X5ArticleJsBridge x5ArticleJsBridge) {
        if (x5ArticleJsBridge != null) {
            x5ArticleJsBridge.callJavascript("setReadMode", new X5JsReadModeArgs("day"), null);
        }
    }

    public static void setNightMode(X5ArticleJsBridge x5ArticleJsBridge) {
        if (x5ArticleJsBridge != null) {
            x5ArticleJsBridge.callJavascript("setReadMode", new X5JsReadModeArgs("night"), null);
        }
    }
    
    /**
     * Maps SMALL to "small", NORMAL to "normal", LARGER to "big" and LARGEST to "large", so the
     * page's labels differ from the enum names; any other value sends nothing. With a non-null
     * bridge, a null fontSize throws NullPointerException in the switch.
     */
    public static void setFontSize(X5ArticleJsBridge x5ArticleJsBridge, SettingsUtil.FONT_SIZE fontSize) {
        
        if (x5ArticleJsBridge != null) {
            switch (fontSize) {
                case SMALL:
                    x5ArticleJsBridge.callJavascript("setFontSize", new X5JsFontSizeArgs("small"), null);
                    break;
                case NORMAL:
                    x5ArticleJsBridge.callJavascript("setFontSize", new X5JsFontSizeArgs("normal"), null);
                    break;
                case LARGER:
                    x5ArticleJsBridge.callJavascript("setFontSize", new X5JsFontSizeArgs("big"), null);
                    break;
                case LARGEST:
                    x5ArticleJsBridge.callJavascript("setFontSize", new X5JsFontSizeArgs("large"), null);
                    break;
            }
        }
    }
}
