/*
 * Builds and caches OkHttp clients, Retrofit instances and API service proxies behind a lazily
 * created singleton. The main path is getDefaultApiService, then getRetrofit, then
 * getOkHttpClient, each built on first use and kept in a field. reset drops the main client, the
 * default Retrofit and the default and secondary services, then rebuilds them so new ApiHost base
 * URLs take effect; other cached instances are kept. request and wrapResponse wrap each emitted
 * value in BaseResponseModel and apply the app's schedulers.
 */
package com.sybevik.jianshu.core.http;

import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.apiservices.SecondaryApiService;
import com.sybevik.jianshu.core.http.callback.CallbackSubscriber;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.converter.json.JsonConverterFactory;
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.endpoint.OkHttpEventListener;
import com.sybevik.jianshu.core.http.interceptor.CacheControlInterceptor;
import com.sybevik.jianshu.core.http.interceptor.CommonErrorInterceptor;
import com.sybevik.jianshu.core.http.interceptor.HeaderInterceptor;
import com.sybevik.jianshu.core.http.interceptor.HostFallbackInterceptor;
import com.sybevik.jianshu.core.http.models.BaseResponseModel;
import com.sybevik.jianshu.core.http.ssl.CertificatePinnerFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.TraceLog;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * http client manager with okhttp3 + retrofit2
 */

public class HttpClientManager {

  /**
   * Holder idiom: the JVM creates the instance when the holder class is first initialized by
   * getInstance, without explicit locking.
   */
  private static class SingletonHolder {
    private static final HttpClientManager instance = new HttpClientManager();
  }

  private static final String cacheDir;
  private static final Interceptor cacheInterceptor;

  static {
    // Resolved once at class load, so the cache directory stays fixed for the rest of the process.
    cacheDir = FileUtil.getCacheDir2().getAbsolutePath() + "/httpCache";
    cacheInterceptor = new CacheControlInterceptor();
  }

  /**
   * ConnectionPool 连接池
   */
  public static final ConnectionPool connectionPool = new ConnectionPool(7, 5, TimeUnit.MINUTES);

  /**
   * These fields are filled lazily on first use. Most getters don't lock, so two racing threads
   * may each build an instance, and the last write wins.
   */
  private volatile Retrofit retrofit;
  private volatile Retrofit retrofitForHost;
  private volatile Retrofit retrofitForBaseUrl;
  private volatile JianshuApiService defaultApiService;
  private volatile SecondaryApiService secondaryApiService;
  private volatile JianshuApiService plainApiService;
  private volatile JianshuApiService simpleApiService;
  private OkHttpClient okHttpClient;
  private OkHttpClient simpleOkHttpClient;
  /**
   * Kept across reset, so a rebuilt client reuses the same Cache object on the httpCache directory
   * instead of opening a second one.
   */
  private Cache httpCache;

  /**
   * ================ common ====================
   */
  public static JianshuApiService getApiService() {
    return HttpClientManager.getInstance().getDefaultApiService();
  }

  private OkHttpClient getOkHttpClient() {
    if (null == okHttpClient) {
      File httpCacheDir = new File(cacheDir);
      Cache cache = httpCache;
      if (null == cache) {
        // 30 * 1024 * 1024 = 31,457,280 bytes is the cache's maximum size.
        cache = httpCache = new Cache(httpCacheDir, 30 * 1024 * 1024);//最大缓存大小 30MB
      }
      if (BuildTypeChecker.isDebug()) {
        TraceLog.traceWithTag("NetDebug", "  getDefaultOkHttpClient");
        // Debug builds take the client from the bus route debug/getDebugOkHttpClient, passing in
        // the shared cache. The release setup below does not apply to them.
        okHttpClient = (OkHttpClient) BusinessBus.post(null, "debug/getDebugOkHttpClient", cache);
      } else {
        // Application interceptors run in the order they are added: host fallback, headers, cache
        // control, then common error handling. cacheInterceptor is also a network interceptor, so
        // it sees traffic on the wire too.
        okHttpClient = new OkHttpClient.Builder()
          .eventListenerFactory(OkHttpEventListener.FACTORY)
          // ----------- add DNS ------------
          .dns(HttpDnsUpdated.INSTANCE)
          // ---------- https ---------------
          .certificatePinner(CertificatePinnerFactory.INSTANCE.buildPinner())
          // ----------- interceptor ----------
          .addInterceptor(new HostFallbackInterceptor())
          .addInterceptor(new HeaderInterceptor())
          .addInterceptor(cacheInterceptor)
          .addInterceptor(new CommonErrorInterceptor())
          .addNetworkInterceptor(cacheInterceptor)
          .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
          .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
          .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
          .connectionPool(connectionPool)
          .cache(cache)
          .build();
      }
    }
    return okHttpClient;
  }

  OkHttpClient getSimpleOkHttpClient() {
    if (null == simpleOkHttpClient) {
      // A bare client: it has the same DNS but no interceptors, pinning or cache, and a longer
      // 60-second read timeout.
      simpleOkHttpClient = new OkHttpClient.Builder()
        // ----------- add DNS ------------
        .dns(HttpDnsUpdated.INSTANCE)
        .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
        .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
        .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
        .build();
    }
    return simpleOkHttpClient;
  }

  public static HttpClientManager getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * 默认的 {@link Retrofit}
   *
   * @return default {@link Retrofit}
   */
  public static Retrofit getDefaultRetrofit() {
    return HttpClientManager.getInstance().getRetrofit();
  }


  /**
   * flatMap wraps each emitted value in a BaseResponseModel via Observable.just, then the app's
   * schedulers are applied. Errors and completion pass through unchanged.
   */
  public static <T> ObservableTransformer<T, BaseResponseModel<T>> wrapResponse() {
    return new ObservableTransformer<T, BaseResponseModel<T>>() {
      @Override public ObservableSource<BaseResponseModel<T>> apply(
        Observable<T> upstream) {
        return upstream
          .flatMap(new Function<T, ObservableSource<BaseResponseModel<T>>>() {
            @Override
            public ObservableSource<BaseResponseModel<T>> apply(T t) throws Exception {
              return Observable.just(new BaseResponseModel<>(t));
            }
          })
          .compose(RxSchedulers.<BaseResponseModel<T>>applySchedulers());
      }
    };
  }

  /**
   * wrapResponse under the name some screens use.
   */
  public static <T> ObservableTransformer<T, BaseResponseModel<T>> maps() {
    return wrapResponse();
  }

  /**
   * Another service interface (e.g. GroupApiService) on the default Retrofit, so it shares the
   * API host, client and interceptors.
   */
  public <T> T create(Class<T> service) {
    // The proxy is not cached, so every call creates a new one.
    return getRetrofit().create(service);
  }

  /**
   * 默认的 {@link JianshuApiService}
   *
   * @return default {@link JianshuApiService}
   */
  public JianshuApiService getDefaultApiService() {
    if (null == defaultApiService) {
      // Building the service calls getRetrofit and, through it, getOkHttpClient, so the first call
      // sets up the whole default chain.
      defaultApiService = getRetrofit().create(JianshuApiService.class);
    }
    return defaultApiService;
  }

  public Retrofit getRetrofitForBaseUrl(final String baseUrl) {
    // Only the first baseUrl passed here is used. Later calls return the cached instance whatever
    // URL they pass, and neither reset nor resetRetrofitForHost clears it.
    if (retrofitForBaseUrl == null) {
      Retrofit.Builder builder = new Retrofit.Builder();
      builder.baseUrl(baseUrl);
      builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
      builder.addConverterFactory(JsonConverterFactory.create());
      builder.client(getOkHttpClient());
      retrofitForBaseUrl = builder.build();
    }
    return retrofitForBaseUrl;
  }

  JianshuApiService getSimpleApiService() {
    // Locks on this, the same monitor as getSecondaryApiService. The service uses the bare client
    // and keeps its base URL after reset.
    synchronized (this) {
      if (null == simpleApiService) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ApiHost.apiBaseUrl);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(JsonConverterFactory.create());
        builder.client(getSimpleOkHttpClient());
        simpleApiService = builder.build().create(JianshuApiService.class);
      }
    }
    return simpleApiService;
  }

  public Retrofit getRetrofit() {
    if (null == retrofit) {
      Retrofit.Builder builder = new Retrofit.Builder();
      // Retrofit requires a base URL ending in '/', so one is appended to ApiHost.apiBaseUrl,
      // which is read only when this instance is built.
      builder.baseUrl(ApiHost.apiBaseUrl + "/");
      builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
      builder.addConverterFactory(JsonConverterFactory.create());
      builder.client(getOkHttpClient());
      retrofit = builder.build();
    }
    return retrofit;
  }

  public void resetRetrofitForHost() {
    // Clears only retrofitForHost, so the next getRetrofitForHost call builds a new one with the
    // baseUrl it is given.
    retrofitForHost = null;
  }

  public void reset() {
    // Clearing the client along with retrofit gives the rebuilt Retrofit a new OkHttpClient. The
    // two getters then eagerly rebuild the services from the current ApiHost URLs. The simple and
    // plain services and the host and base-URL Retrofits are left as they are.
    defaultApiService = null;
    okHttpClient = null;
    retrofit = null;
    secondaryApiService = null;
    getDefaultApiService();
    getSecondaryApiService();
  }

  // 不设置 OkHttpClient，使用 Retrofit 默认的 client
  public JianshuApiService getPlainApiService() {
    if (null == plainApiService) {
      Retrofit.Builder builder = new Retrofit.Builder();
      builder.baseUrl(ApiHost.apiBaseUrl);
      builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
      builder.addConverterFactory(JsonConverterFactory.create());
      // No client is set, so Retrofit uses its own default OkHttpClient, without the main client's
      // interceptors, DNS, pinning or cache.
      plainApiService = builder.build().create(JianshuApiService.class);
    }

    return plainApiService;
  }

  // private constructor
  private HttpClientManager() {
  }

  public Retrofit getRetrofitForHost(final String baseUrl) {
    // As with getRetrofitForBaseUrl, only the baseUrl of the first call after creation or after
    // resetRetrofitForHost takes effect.
    if (retrofitForHost == null) {
      Retrofit.Builder builder = new Retrofit.Builder();
      builder.baseUrl(baseUrl);
      builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
      builder.addConverterFactory(JsonConverterFactory.create());
      builder.client(getOkHttpClient());
      retrofitForHost = builder.build();
    }
    return retrofitForHost;
  }

  SecondaryApiService getSecondaryApiService() {
    // Double-checked locking: the unlocked check skips the monitor once the service is built, and
    // the locked check stops racing threads from building it twice.
    if (secondaryApiService == null) {
      synchronized (this) {
        if (secondaryApiService == null) {
          Retrofit.Builder builder = new Retrofit.Builder();
          // Uses ApiHost.trackBaseUrl plus '/', on the main client, so these requests pass through
          // the same interceptors.
          builder.baseUrl(ApiHost.trackBaseUrl + "/");
          builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
          builder.addConverterFactory(JsonConverterFactory.create());
          builder.client(getOkHttpClient());
          secondaryApiService = builder.build().create(SecondaryApiService.class);
        }
      }
    }
    return secondaryApiService;
  }


  public <T> Disposable request(Observable<T> call, HttpCallback<T> callback) {
    if (null == call) {
      throw new NullPointerException("call cannot be null.");
    }
    CallbackSubscriber<T> subscriber = new CallbackSubscriber<>(callback);
    // Applies the same wrapping and scheduling as wrapResponse. The callback gets values, errors
    // and completion through the CallbackSubscriber's consumers, and the returned Disposable lets
    // the caller cancel.
    return call
      .flatMap(new Function<T, ObservableSource<BaseResponseModel<T>>>() {
        @Override
        public ObservableSource<BaseResponseModel<T>> apply(T t) throws Exception {
          return Observable.just(new BaseResponseModel<>(t));
        }
      })
      .compose(RxSchedulers.<BaseResponseModel<T>>applySchedulers())
      .subscribe(subscriber.onNextConsumer, subscriber.onErrorConsumer,
        subscriber.onCompleteAction);
  }
}
