/*
 * Picks the next API host from the current one, switches the ApiHost environment to match and
 * rebuilds the shared HTTP services. It also switches the ad environment and announces that on the
 * bus.
 */
package com.sybevik.jianshu.core.http;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;

public class ApiHostUtil {
  /**
   * api.main-host.example maps to s0.backup-host.example. sg-api.main-host.example is returned
   * unchanged after switching to environment 3. Any other host, null included, maps to
   * api.main-host.example. switchEnvironment must run before reset, because reset rebuilds the
   * services from the new ApiHost URLs.
   */
  public static String switchHost(String currentHost) {
    if ("api.main-host.example".equalsIgnoreCase(currentHost)) {
      ApiHost.switchEnvironment(0);
      HttpClientManager.getInstance().reset();
      LogUtil.logError("APIUtil", "switch host:api.main-host.example to: s0.backup-host.example");
      return "s0.backup-host.example";
    } else if ("sg-api.main-host.example".equalsIgnoreCase(currentHost)) {
      ApiHost.switchEnvironment(3);
      HttpClientManager.getInstance().reset();
      return "sg-api.main-host.example";
    } else {
      ApiHost.switchEnvironment(2);
      HttpClientManager.getInstance().reset();
      LogUtil.logError("APIUtil", "switch host:s0.backup-host.example to: api.main-host.example");
      return "api.main-host.example";
    }
  }

  public static String switchAdHost() {
    ApiHost.switchAdEnvironment(0);
    BusinessBus.post(null,"commonAd/switchAdHost");
    LogUtil.logError("APIUtil", "switch host:ads-js.ad-host.example to: " + ApiHost.adBaseUrl);
    return "ads.ad-host.example";
  }
}
