/*
 * An abstract Retrofit callback type for raw ResponseBody responses that adds no members.
 */
package com.sybevik.jianshu.core.http;

import okhttp3.ResponseBody;

abstract class ResponseBodyCallback implements retrofit2.Callback<ResponseBody> {

}
