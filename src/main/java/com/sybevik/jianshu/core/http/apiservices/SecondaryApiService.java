package com.sybevik.jianshu.core.http.apiservices;

import java.util.Map;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Calls to the tracking host (ApiHost.trackBaseUrl) rather than the API host.
 */
public interface SecondaryApiService {

    /**
     * One tracking event, {event, event_data}, sent as a JSON body.
     */
    @POST("v1/events")
    Observable<ResponseBody> uploadMetrics(@Body Map<String, Object> params);
}
