/*
 * Singleton that builds and sends the ad SDK's HTTP requests and turns their replies into model
 * objects. Request bodies are assembled from AdRequestParamsManager's device, geo, network and
 * user data. BRAdContentKt.isNoEncrypt() decides whether a body is posted as plain JSON or
 * wrapped, either gzipped and encoded with DecodeStrUtils or passed through CryptoUtil, and the
 * reply handlers read the same flag again to decode. Ad-list replies become AdInfoBean objects,
 * which go to an optional listener and are saved through BKAdDataManager. Config replies go to
 * InterstitialAdManager and ADX replies become BRAdModel. All calls share two lazily cached
 * AdApiService instances, one per host.
 */
package com.welvodor.overseas.ad.request;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.config.AppConfigManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.PushingSettingEntity;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.welvodor.overseas.AppInfo;
import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.impl.bradsdk.AdRequestParamsManager;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRAdModel;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdAppConfigBean;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;
import com.welvodor.overseas.manager.InterstitialAdManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jianshu.foundation.util.JsonUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsPrefs;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdMainHttp {

    /**
     * Private so that the holder's instance is the only one.
     */
    private AdMainHttp() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen once even across threads.
     */
    private static class InstanceHolder {
        private final static AdMainHttp instance = new AdMainHttp();
    }

    public static AdMainHttp getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Captured once when the singleton is built. Every request below except the URL-based
     * getAdsApi is passed to its request method together with a callback.
     */
    private final HttpClientManager manager = HttpClientManager.getInstance();

    /**
     * Lazily built services for the main ad host and the log host; null means not built yet. Only
     * resetAPIAdService clears api, and nothing in this class clears apiLog.
     */
    private volatile AdApiService api;
    private volatile AdApiService apiLog;

    /**
     * Reflects the bean's public fields, including inherited and static ones, into a name-to-value
     * map and skips values that look unset: null, empty lists, zero Longs and Doubles, and empty
     * strings. For example, title="ad", size=0L, page=2 gives {title=ad, page=2}. Any reflection
     * or cast failure makes the method return null instead of a partial map.
     */
    private static <T> Map<String, Object> beanToMap(T obj) {
        try {
            Field[] fields = obj.getClass().getFields();
            Map<String, Object> result = new HashMap<>();
            for (Field field : fields) {
                Object value = field.get(obj);
                boolean add = false;
                Class<?> type = field.getType();
                if (null != value) {
                    // A List-typed field is cast to ArrayList and kept only when non-empty.
                    // Another List implementation throws here, and the catch below turns that into
                    // a null result.
                    if (type == List.class) {
                        ArrayList<?> dataList = (ArrayList<?>) value;
                        if (dataList.size() != 0) {
                            add = true;
                        }
                    } else {
                        Class<?> valueClass = value.getClass();
                        if (valueClass == Long.class) {
                            Long valueLong = (Long) value;
                            // getFields also returns a public static serialVersionUID, so it is
                            // excluded by name. Any other Long is dropped only when zero.
                            if (!field.getName().equals("serialVersionUID")) {
                                if (valueLong != 0L) {
                                    add = true;
                                }
                            }
                        } else if (valueClass == Double.class) {
                            Double valueDouble = (Double) value;
                            if (valueDouble != 0) {
                                add = true;
                            }
                        } else if (valueClass == String.class) {
                            String strValue = (String) value;
                            if (!TextUtils.isEmpty(strValue)) {
                                add = true;
                            }
                        } else {
                            // Every other non-null value is kept as it is, so an Integer 0 or
                            // Boolean false is included, unlike a Long 0 or Double 0.0.
                            add = true;
                        }
                    }
                }
                // Keys are the Java field names, so renaming a field changes the map key.
                if (add) {
                    result.put(field.getName(), value);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Multipart twin of beanToMap. It uses the same public-field walk and zero/empty filtering,
     * with three differences: List and Uri fields are never sent, serialVersionUID is not
     * special-cased, and each kept value becomes a text part via String.valueOf. For example,
     * title="ad", size=0L, page=2 gives parts title="ad" and page="2". A reflection failure
     * returns null.
     */
    private <T> Map<String, RequestBody> beanToMultipartMap(T obj) {
        try {
            Field[] fields = obj.getClass().getFields();
            Map<String, RequestBody> result = new HashMap<>();
            for (Field field : fields) {
                Object value = field.get(obj);
                boolean add = false;
                Class<?> type = field.getType();
                if (null != value) {
                    if (type == List.class) {
                        // lists are not sent as parts
                    } else {
                        Class<?> valueClass = value.getClass();
                        if (type == Uri.class) {
                            // Uri fields are not sent as parts
                        } else if (valueClass == Long.class) {
                            Long valueLong = (Long) value;
                            if (valueLong != 0L) {
                                add = true;
                            }
                        } else if (valueClass == Double.class) {
                            Double valueDouble = (Double) value;
                            if (valueDouble != 0) {
                                add = true;
                            }
                        } else if (valueClass == String.class) {
                            String strValue = (String) value;
                            if (!TextUtils.isEmpty(strValue)) {
                                add = true;
                            }
                        } else {
                            add = true;
                        }
                    }
                }
                if (add) {
                    result.put(field.getName(), getStringPart(String.valueOf(value)));
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty content becomes an empty part instead of failing, so callers can pass missing
     * values straight through.
     */
    private static RequestBody getStringPart(String content) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        return RequestBody.create(
                MediaType.parse("multipart/form-data"), content);
    }

    /**
     * Not an ad call: it forwards to the default API service's push-subscription settings endpoint
     * and leaves the result to the caller's callback.
     */
    public void getPushingSetting(HttpCallback<PushingSettingEntity> entityHttpCallback) {
        manager.request(manager.getDefaultApiService().getPushSubscriptionSettings(), entityHttpCallback);
    }

    /**
     * Builds the main ad service against ApiHost.brssBaseUrl on first use and reuses it afterward.
     * A later change to that URL takes effect only after resetAPIAdService.
     */
    private AdApiService getRetrofitManager() {
        String brssBaseUrl = ApiHost.brssBaseUrl;
        if (api == null) {
            api = HttpClientManager.getInstance().getRetrofitForHost(brssBaseUrl).create(AdApiService.class);
        }
        return api;
    }

    /**
     * Same lazy pattern for the log host, but built with getRetrofitForBaseUrl rather than the
     * per-host variant.
     */
    private AdApiService getLogRetrofitManager() {
        String logBaseUrl = ApiHost.adLogBaseUrl;
        if (apiLog == null) {
            apiLog = HttpClientManager.getInstance().getRetrofitForBaseUrl(logBaseUrl).create(AdApiService.class);
        }
        return apiLog;
    }

    /**
     * Sends the ad-list request for a comma-separated string of position ids. In plain mode the
     * JSON from getBodyData is posted as it is. Otherwise the JSON is gzipped, encoded with
     * DecodeStrUtils and wrapped as {apiVersion, data} for the compressed endpoint, and
     * getAdInfoListData undoes those steps in reverse order on the reply.
     */
    private void getAdInfoList(String ids, DefaultHttpCallback<ResponseBody> httpCallback) {
        String bodyData = getBodyData(ids);
        if (BRAdContentKt.isNoEncrypt()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                    bodyData);
            manager.request(getRetrofitManager().getAdInfoList(requestBody), httpCallback);
        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("apiVersion", "1.0");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gzipOutputStream.write(bodyData.getBytes(StandardCharsets.UTF_8));
                // Closing the gzip stream writes its trailer. Reading the byte array before this
                // would yield an incomplete gzip stream.
                gzipOutputStream.close();
                byte[] compressedData = byteArrayOutputStream.toByteArray();
                String encodedData = DecodeStrUtils.encode(compressedData);
                byteArrayOutputStream.close();
                obj.put("data", encodedData);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());
                manager.request(getRetrofitManager().getCompressAdInfoList(requestBody), httpCallback);
            } catch (JSONException | IOException e) {
                // After either exception nothing is sent and the callback is never invoked.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the ADX bid request for one ad position. The inner data object carries position,
     * timestamp, count, versions and the device, user, geo, network and ext sections.
     * CryptoUtil.assembleData turns that object into the envelope's data string. Plain mode posts
     * the inner object alone to the bid endpoint. Otherwise the envelope, with apiVersion,
     * sdkVersion and appVersion, goes to the req endpoint.
     */
    private void getAdsApi(String posid, int adCount, DefaultHttpCallback<ResponseBody> httpCallback) {
        JSONObject baseJsonObj = new JSONObject();
        JSONObject dataJsonObj = new JSONObject();
        try {
            baseJsonObj.put("apiVersion", "1.0");
            baseJsonObj.put("sdkVersion", "1.00.00");
            baseJsonObj.put("appVersion", Tools.getVersionName());
            dataJsonObj.put("posid", posid);
            dataJsonObj.put("ts", System.currentTimeMillis());
            dataJsonObj.put("adCount", adCount);
            dataJsonObj.put("apiVersion", "1.0");
            dataJsonObj.put("sdkVersion", "1.00.00");
            dataJsonObj.put("appVersion", Tools.getVersionName());

            String deviceInfo = AdRequestParamsManager.getInstance().getDeviceInfo();
            // Missing device, network or ext data is sent here as an empty string, whereas
            // getBodyData sends an empty object.
            if (TextUtils.isEmpty(deviceInfo)) {
                dataJsonObj.put("device", "");
            } else {
                dataJsonObj.put("device", new JSONObject(deviceInfo));
            }
            String userInfo = AdRequestParamsManager.getInstance().getUserInfo();
            Trace.d("ad_ad_lm", "【BRAdRequest】userInfo: " + userInfo);
            // The user section is left out entirely when there is no user info.
            if (!TextUtils.isEmpty(userInfo)) {
                dataJsonObj.put("user", new JSONObject(userInfo));
            }
            //如果有位置信息则传值
            String geoInfo = AdRequestParamsManager.getInstance().getGeoInfo();
            if (!TextUtils.isEmpty(geoInfo)) {
                dataJsonObj.put("geo", new JSONObject(geoInfo));
            } else {
                // Without a location the geo key is still present, with lat and lon as JSON nulls.
                dataJsonObj.put("geo", new JSONObject("{\"lat\":null,\"lon\":null}"));
            }
            String networkInfo = AdRequestParamsManager.getInstance().getNetworkInfo();
            if (TextUtils.isEmpty(networkInfo)) {
                dataJsonObj.put("network", "");
            } else {
                dataJsonObj.put("network", new JSONObject(networkInfo));
            }
            String extInfo = AdRequestParamsManager.getInstance().getExtInfo();
            if (TextUtils.isEmpty(extInfo)) {
                dataJsonObj.put("ext", "");
            } else {
                dataJsonObj.put("ext", new JSONObject(extInfo));
            }

            // assembleData runs in both modes, but its result is only sent in the encrypted
            // envelope.
            String dataInfo = CryptoUtil.assembleData(dataJsonObj.toString());
            baseJsonObj.put("data", dataInfo);
        } catch (JSONException e) {
            // A parse error stops filling the objects but not the send, so the request goes out
            // with whatever fields were added before the error.
            e.printStackTrace();
        }
        if (BRAdContentKt.isNoEncrypt()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                    dataJsonObj.toString());
            manager.request(getRetrofitManager().getAdXNotEncryptData(requestBody), httpCallback);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                    baseJsonObj.toString());
            manager.request(getRetrofitManager().getAdXEncryptData(requestBody), httpCallback);
        }
    }

    /**
     * Fetches the app-level ad config using the common body without position ids. The reply's data
     * string is mapped to AdAppConfigBean and handed to InterstitialAdManager. A missing data key
     * throws inside getString and is swallowed, as is any parse error, so the current config stays
     * in place.
     */
    public void getAppConfigRequest() {
        String bodyData = getBodyData("");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                bodyData);
        manager.request(getRetrofitManager().getAppConfig(requestBody), new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                super.onSuccess(body);
                try {
                    // body.string() consumes the response stream, so the body can be read only
                    // once.
                    JSONObject jsonObj = JsonUtil.parseJson(body.string());
                    if (jsonObj == null) {
                        return;
                    }
                    String dataJson = jsonObj.getString("data");
                    if (TextUtils.isEmpty(dataJson)) {
                        return;
                    }
                    Trace.d("LanMsgLog", "dataJson " + dataJson);

                    AdAppConfigBean adAppConfigBean = ToolsGsonCommon.GsonToBean(dataJson, AdAppConfigBean.class);
                    Trace.d("model:" + adAppConfigBean);
                    InterstitialAdManager.Companion.setAdBean(adAppConfigBean);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a raw text log line to the log host, with the X-Client header taken from Tools.
     */
    public void getAdLogRequest(String logInfo, DefaultHttpCallback<ResponseBody> httpCallback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"),
                logInfo);
        manager.request(getLogRetrofitManager().logRequest(Tools.getXClient(), requestBody), httpCallback);
    }

    /**
     * Builds the JSON body shared by the config and ad-list requests: optional adPosStr,
     * timestamp, versions, channel, app id, device, geo, network and a user object. Any error is
     * caught and the partly filled object is still returned, so callers always get a JSON string.
     */
    private String getBodyData(String ids) {
        JSONObject dataJsonObj = new JSONObject();
        try {
            // Empty ids, as passed by getAppConfigRequest, leave out adPosStr.
            if (!TextUtils.isEmpty(ids)) {
                dataJsonObj.put("adPosStr", ids);
            }
            dataJsonObj.put("ts", System.currentTimeMillis());
            dataJsonObj.put("sdkVersion", "1.00.00");
            dataJsonObj.put("appVersion", Tools.getVersionName());
            dataJsonObj.put("channel", AppInfo.getChannel());
            dataJsonObj.put("appId", "YOUR_APP_ID");

            String deviceInfo = AdRequestParamsManager.getInstance().getDeviceInfo();
            if (TextUtils.isEmpty(deviceInfo)) {
                dataJsonObj.put("device", new JSONObject());
            } else {
                dataJsonObj.put("device", new JSONObject(deviceInfo));
            }
            String geoInfo = AdRequestParamsManager.getInstance().getGeoInfo();
            if (!TextUtils.isEmpty(geoInfo)) {
                dataJsonObj.put("geo", new JSONObject(geoInfo));
            } else {
                dataJsonObj.put("geo", new JSONObject("{\"lat\":null,\"lon\":null}"));
            }
            String networkInfo = AdRequestParamsManager.getInstance().getNetworkInfo();
            if (TextUtils.isEmpty(networkInfo)) {
                dataJsonObj.put("network", new JSONObject());
            } else {
                dataJsonObj.put("network", new JSONObject(networkInfo));
            }

            //用户信息
            String userInfo = AdRequestParamsManager.getInstance().getUserInfo();
            Trace.d("ad_ad_lm", "【BRAdRequest】userInfo: " + userInfo);
            JSONObject userObj = new JSONObject();
            // The user object is built here from the stored first-install time, a fixed gender
            // string "0" and the current user id in string form.
            userObj.put("registrationTs", SettingsPrefs.getLong3("first_install_time"));
            userObj.put("gender", "0");
            userObj.put("id", String.valueOf(UserSessionManager.getInstance().getCurrentUserId()));
            dataJsonObj.put("user", userObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dataJsonObj.toString();
    }

    /**
     * Single worker thread used as the callback executor for the URL-based getAdsApi. Those
     * callbacks run one at a time, in order, off the main thread.
     */
    private final ExecutorService mExec = Executors.newFixedThreadPool(1);

    /**
     * Builds a new client on every call; it resolves hosts through HttpDnsUpdated and waits up to
     * 10 seconds for reads.
     */
    private OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .dns(HttpDnsUpdated.INSTANCE)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Returns null for an empty path so that callers can skip the part. Otherwise the file is
     * wrapped as an image/jpeg form field under key, labeled with the file's own name, without
     * checking that the file exists.
     */
    private MultipartBody.Part getFilePart(String key, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/jpeg"),
                        file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData(key, file.getName(), requestFile);
        return body;
    }

    /**
     * Requests ad position 6. If the first wrapper in the reply has levels, it sets the app-wide
     * flag that asks for an ad refresh. Empty or partial replies leave the flag untouched, and
     * failures go unnoticed because getAdInfoListData ignores them.
     */
    public void getSerialAdInfoListData() {
        getAdInfoListData(String.valueOf(6), new RequestListener<AdInfoBean>() {
            @Override
            public void onSuccess(AdInfoBean model) {
                if (model == null || model.getAdInfoList() == null) {
                    return;
                }
                if (model.getAdInfoList().isEmpty()) {
                    return;
                }

                AdInfoBean.AdInfoWrapper adInfoWrapper = model.getAdInfoList().get(0);
                if (adInfoWrapper == null) {
                    return;
                }

                if (adInfoWrapper.getLevels() == null) {
                    return;
                }
                AppConfigManager.getInstance().setNeedRefreshAd(true);
            }
        });
    }

    // 获取adx数据
    public void getAdxData(String posid, int adCount, final RequestListener<BRAdModel> listener) {
        // The data string is used as it is in plain mode or run through CryptoUtil.disassemble
        // otherwise, then mapped to BRAdModel. The listener only ever hears of success: HTTP
        // failures, empty data and any parse exception end silently.
        getAdsApi(posid, adCount, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(ResponseBody body) {
                super.onSuccess(body);
                try {
                    JSONObject jsonObj = JsonUtil.parseJson(body.string());
                    if (jsonObj == null) {
                        return;
                    }
                    String dataJson;
                    // The flag is read again on the reply. If it changes between send and reply,
                    // the payload is decoded the wrong way.
                    if (BRAdContentKt.isNoEncrypt()) {
                        dataJson = jsonObj.getString("data");
                    } else {
                        dataJson = CryptoUtil.disassemble(jsonObj.getString("data"));
                    }
                    if (dataJson == null || dataJson.length() == 0) {
                        return;
                    }
                    BRAdModel adInfoBean = ToolsGsonCommon.GsonToBean(dataJson, BRAdModel.class);
                    if (listener != null) {
                        listener.onSuccess(adInfoBean);
                    }
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * Loads two batches of position ids as two independent requests. Each reply is saved by
     * getAdInfoListData.
     */
    public void getAdInitListData() {
        getAdInfoListData("1,48,5,381,47");
        getAdInfoListData("51,19,382,53,54");
    }

    /**
     * Form without a listener; the reply is still parsed and saved.
     */
    public void getAdInfoListData(String ids) {
        getAdInfoListData(ids, null);
    }

    // 数据解密
    public void getAdInfoListData(String ids, final RequestListener<AdInfoBean> listener) {
        // Logs an ad_pos_req entry for these ids before sending, so every attempt is logged
        // whether or not a reply arrives.
        LogInfoHelper.getInstance().adPosRequestLog("ad_pos_req", ids, "100", "", 0L);
        // In plain mode the data string is parsed straight into AdInfoBean. Otherwise it is
        // decoded with DecodeStrUtils, inflated, parsed, and each price level's sub-levels are
        // sorted. The listener is called before the bean is saved through BKAdDataManager.
        getAdInfoList(ids, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    JSONObject jsonObj = JsonUtil.parseJson(body.string());
                    if (jsonObj == null) {
                        return;
                    }
                    String dataJson = jsonObj.getString("data");
                    if (TextUtils.isEmpty(dataJson)) {
                        return;
                    }
                    Trace.d("LanMsgLog", "dataJson " + dataJson);
                    AdInfoBean adInfoBean = null;
                    if (BRAdContentKt.isNoEncrypt()) {
                        adInfoBean = ToolsGsonCommon.GsonToBean(dataJson, AdInfoBean.class);
                    } else {
                        try (ByteArrayInputStream gzipDataStream =
                                     new ByteArrayInputStream(DecodeStrUtils.decode(dataJson));
                             GZIPInputStream gzipInputStream =
                                     new GZIPInputStream(gzipDataStream);
                             ByteArrayOutputStream outputStream =
                                     new ByteArrayOutputStream()) {
                            // Copies the inflated stream in 1 KB chunks until read returns -1 at
                            // end of stream. The new String below uses the platform default
                            // charset.
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = gzipInputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            outputStream.close();
                            byte[] decompressedData = outputStream.toByteArray();
                            dataJson = new String(decompressedData);
                            Trace.d("LanMsgLog", "dataJson " + dataJson);
                            adInfoBean = ToolsGsonCommon.GsonToBean(dataJson, AdInfoBean.class);
                            if (adInfoBean == null) {
                                return;
                            }
                            Trace.d("LanMsgLog", "adInfoBean " + adInfoBean);
                            // Sorting happens only on this compressed path; plain-mode beans keep
                            // the server's order.
                            List<AdInfoBean.AdInfoWrapper> adInfoList = adInfoBean.getAdInfoList();
                            for (AdInfoBean.AdInfoWrapper adInfoWrapper : adInfoList) {
                                if (adInfoWrapper.getLevels() == null) {
                                    continue;
                                }
                                if (adInfoWrapper.getLevels().getPriceLevel() == null) {
                                    continue;
                                }
                                //设置价格分层下的排序
                                AdInfoBean.PriceLevel priceLevel = adInfoWrapper.getLevels().getPriceLevel();
                                if (priceLevel.getSubLevels() != null) {
                                    Trace.d("LanMsgLog", "排序前 " + priceLevel.getSubLevels().toString());
                                    // Sorts the list in place using the sub-level type's own
                                    // compareTo, so the listener and the saved bean both see the
                                    // sorted order.
                                    Collections.sort(priceLevel.getSubLevels());
                                    Trace.d("LanMsgLog", "排序后 " + priceLevel.getSubLevels().toString());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here is swallowed. If parsing already produced a bean,
                            // that bean is still delivered below, possibly only partly sorted. A
                            // decode or inflate failure leaves the bean null, which ends the
                            // handler.
                            e.printStackTrace();
                        }
                    }

                    if (adInfoBean == null) {
                        return;
                    }
                    if (listener != null) {
                        listener.onSuccess(adInfoBean);
                    }
                    //对广告信息进行本地保存
                    BKAdDataManager.getInstance().saveAdData(adInfoBean);
                    LogUtil.d("LanMsgLog", "adInfoBean:" + adInfoBean);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Errors are dropped, and the listener is never told about them.
            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }

    /**
     * Drops the cached main service and asks the client manager to reset its per-host Retrofit. It
     * then rebuilds the service at once, so the new instance uses the current ApiHost.brssBaseUrl.
     */
    public void resetAPIAdService() {
        api = null;
        HttpClientManager.getInstance().resetRetrofitForHost();
        getRetrofitManager();
    }

    /**
     * Fetches a path under a fixed base with a one-off Retrofit and client and returns the body as
     * text, with callbacks running on mExec. Only successful responses and transport failures
     * reach the caller. A non-2xx response, or an error while reading the body, invokes no
     * callback.
     */
    public void getAdsApi(String url, DefaultHttpCallback<String> callback) {
        Retrofit.Builder builder = new Retrofit.Builder();
        String baseUrl = "ssp.appvendor.example";
        builder.baseUrl(baseUrl);
        builder.client(getClient());
        builder.callbackExecutor(mExec);

        JianshuApiService apiService = builder.build().create(JianshuApiService.class);
        Call<ResponseBody> call = apiService.downloadFileStreaming(baseUrl + url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (LogUtil.isDebug()) {
                    String message = "[onResponse] " + Thread.currentThread().getName();
                }
                if (response.isSuccessful()) {
                    try {
                        byte[] bytes = response.body().bytes();
                        // Decoded with the platform default charset.
                        String respString = new String(bytes);
                        if (LogUtil.isDebug()) {
                            String message = "[onResponse] respString: " + respString;
                        }
                        callback.onSuccess(respString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                String message = "[onFailure] errMsg: " + t.getMessage() + " & url: " + baseUrl;
                // Transport failures are reported with code -1 and the throwable's message.
                callback.onFailure(-1, t.getMessage());
            }
        });
    }

}
