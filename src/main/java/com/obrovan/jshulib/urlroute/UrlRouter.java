/*
 * Sends a URL to an in-app page, a shop page or a browser. matchUrl normalises the URL to https
 * form, requires it to be an app H5 URL, and matches its path segment by segment against route
 * patterns from JSUrlModelManager; the executor for the first matching pattern performs the
 * navigation. When no route handles the URL, shouldOpenInBrowser gives the update-check router a
 * turn and otherwise signals a browser fallback. Youzan pages skip routing and go straight to the
 * mall. With isLaunchAnim false, matching only reports whether a route exists and runs nothing.
 */
package com.obrovan.jshulib.urlroute;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.youzan.androidsdk.tool.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtils;

public class UrlRouter {

    public static void openDefaultPage(Context context) {
        openUrl(context, ApiUrls.clubSplash);
    }

    public static void openUrlWithTrace(Context context, String openUrl, TraceEventMessage eventMessage) {
        openUrlWithTraceMessage(context, openUrl, eventMessage);
    }

    public static void openUrlWithTraceMessage(Context context, String openUrl, TraceEventMessage eventMessage) {
        // Youzan pages are checked first so they never reach in-app routing.
        if (WebUtil.isYouzanPage(openUrl)) {
            BusinessBus.post(context, "mainApps/startYouzanMall", openUrl, eventMessage);
        } else if (shouldOpenInBrowser(context, openUrl, eventMessage)) {
            BusinessBus.post(context, "mainApps/callBrowserActivityWithTraceMsg", openUrl, eventMessage);
        }
    }

    /**
     * url跳转
     *
     * @param context
     * @param openUrl
     */
    public static void openUrl(Context context, String openUrl) {
        // openUrl uses an empty trace message, and its browser fallback posts startBrowser without
        // any trace data.
        TraceEventMessage eventMessage = new TraceEventMessage();
        if (WebUtil.isYouzanPage(openUrl)) {
            BusinessBus.post(context, "mainApps/startYouzanMall", openUrl, eventMessage);
        } else if (shouldOpenInBrowser(context, openUrl, eventMessage)) {
            BusinessBus.post(context, "mainApps/startBrowser", openUrl);
        }
    }

    public static void open(Context context, String openUrl) {
        openUrl(context, openUrl);
    }

    public static boolean route(String url, Context context) {
        return routeWithTraceMessage(url,context,new TraceEventMessage());
    }

    /**
     * This is not a pure check: it runs in-app routing with launching enabled and may post an
     * update check. It returns true only when neither handled the URL. An empty URL returns false,
     * so nothing opens.
     */
    public static boolean shouldOpenInBrowser(Context context, String openUrl, TraceEventMessage eventMessage) {
        if (!TextUtils.isEmpty(openUrl) && !routeWithTraceMessage(openUrl, context, eventMessage)) {
            AppUpdateRouter updateRouter = AppUpdateRouter.getInstance();
            updateRouter.setUriFromString(openUrl);
            return !updateRouter.handleUpdateCheck(context);
        }
        return false;
    }

    public static boolean isRoutableUrl(String url, Context context) {
        return isMatchedUrl(url, context);
    }

    public static boolean isMatchedUrl(String url, Context context) {
        // Passing false means only the match is tested and no executor runs.
        return matchUrl(url, context, new TraceEventMessage(),false);
    }

    public static boolean routeUrl(Context context, String url, TraceEventMessage traceEventMessage) {
        return routeWithTraceMessage(url, context, traceEventMessage);
    }

    public static boolean matchUrl(String url, Context context, TraceEventMessage traceEventMessage) {
        return matchUrl(url, context, traceEventMessage, true);
    }

    public static boolean routeWithTraceMessage(String url, Context context, TraceEventMessage traceEventMessage) {
        return matchUrl(url, context, traceEventMessage,true);
    }

    /**
     * 匹配url对应的路由；isLaunchAnim为false时只做匹配，不执行
     */
    public static boolean matchUrl(String url, Context noLaunchActivity, TraceEventMessage traceEventMessage, boolean isLaunchAnim) {
        LogUtils.debug(UrlRouter.class, "matchUrl : url = " + url);

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (RoutesUtil.Companion.isJianShuUrl(url)) {
            url = toWebUrl(url);
        } else if (!RoutesUtil.Companion.isHttpUrl(url)) {
            url = "https://" + url;
            if (LogUtils.isDebug()) {
                LogUtils.debug(UrlRouter.class, "after append scheme : url = " + url);
            }
        }
        if (!JsBridgeUtil.INSTANCE.isJianshuAppH5Url(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String auth = uri.getAuthority();
        if (LogUtils.isDebug()) {
            LogUtils.debug(UrlRouter.class, "scheme = " + scheme + " host = " + host + " path = " + path + " auth = " + auth);
        }

        // A null trace message is replaced so executors always receive a non-null one.
        if (traceEventMessage == null) {
            traceEventMessage = new TraceEventMessage();
        }

        String luckyPrizeSource = uri.getQueryParameter("from");
        String is_business = uri.getQueryParameter("is_business");
        // The from value is copied only when is_business is exactly "1". For example,
        // ?from=feed&is_business=1 sets the source to feed, while is_business=0 leaves it unset.
        if (!TextUtils.isEmpty(luckyPrizeSource) && !TextUtils.isEmpty(is_business) && is_business.equals("1")) {
            traceEventMessage.setLuckyPrizeSource(luckyPrizeSource);
        }

        // Only the path takes part in pattern matching; the full Uri is passed along for the
        // executor.
        return matchRoute(noLaunchActivity, path, uri, traceEventMessage,isLaunchAnim);
    }

    private static String toWebUrl(String url) {
        String suff = url.replaceAll("(?i)jianshu://", "");
        return "https://www.notes.example/" + suff;
    }

    private static boolean matchRoute(Context context, String uri, Uri realUri, TraceEventMessage traceEventMessage,boolean isLaunchAnim) {
        HashMap<String, String> map = JSUrlModelManager.Companion.getInstance().getRoutesUrlMap();
        // Patterns are tried in HashMap key order, so when two patterns fit the same path, which
        // one wins does not depend on registration order.
        ArrayList<String> routes = new ArrayList<>(map.keySet());
        // The path /p/abc splits into "", "p" and "abc"; the leading empty segment lines up with
        // the pattern's own leading empty segment. The path / splits into nothing and returns
        // false.
        List<String> realSegments = Arrays.asList(uri.split("/"));
        if (realSegments.isEmpty()) {
            return false;
        }
        for (int i = 0; i < routes.size(); i++) {
            String routeUrl = routes.get(i);
            List<String> currentSegments = Arrays.asList(routeUrl.split("/"));
            ArrayList<String> routeArgs = new ArrayList<>();
            if (matchSegments(routeArgs, currentSegments, realSegments)) {
                if (isLaunchAnim) {
                    String modelFullName = map.get(routeUrl);
                    IJSUrlExecutor urlModel = JSUrlModelManager.Companion.getInstance().getUrlModel(modelFullName);
                    // The first matching pattern decides the result. If its executor is missing or
                    // returns false, the method returns false without trying later patterns.
                    return urlModel != null && urlModel.execute(context,realUri,routeArgs,traceEventMessage);
                }else{
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 逐段匹配路由，含 : 的段视为参数并收集到 routeArgs
     */
    public static boolean matchSegments(ArrayList<String> routeArgs, List<String> currentSegments, List<String> realSegments) {
        // Recursion ends with true once every real segment has been consumed. Sizes are compared
        // at each step, so the pattern and the path must have the same number of segments.
        if (realSegments.isEmpty()) {
            return true;
        } else {
            if (currentSegments.size() == realSegments.size()) {
                String realSegment = realSegments.get(0);
                String currentSegment = currentSegments.get(0);
                // Literal equality is checked before the colon test, so a path segment that equals
                // the pattern text is never collected as an argument.
                if (TextUtils.equals(currentSegment, realSegment)) {
                    return matchSegments(routeArgs, currentSegments.subList(1, currentSegments.size()), realSegments.subList(1, realSegments.size()));
                } else if (currentSegment.contains(":")) {
                    // For example, pattern /p/:id against /p/abc collects "abc" as an argument.
                    // routeArgs is fresh for each pattern, so arguments left over from a failed
                    // attempt are discarded.
                    routeArgs.add(realSegment);
                    return matchSegments(routeArgs, currentSegments.subList(1, currentSegments.size()), realSegments.subList(1, realSegments.size()));
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
