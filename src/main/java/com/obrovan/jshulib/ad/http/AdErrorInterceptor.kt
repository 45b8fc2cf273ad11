/*
 * Turns ad-server responses that signal an error through their headers or status into a
 * ResultException, so callers see those failures as exceptions rather than bodies. Three cases are
 * checked in order: an X-Adstate header, a yd_code header, then a 301, 302 or 303 status. The
 * first match decides, and a response that matches none is returned as it is. Before throwing, the
 * response is closed so its resources are released.
 */
package com.obrovan.jshulib.ad.http

import android.text.TextUtils
import com.sybevik.jianshu.core.http.error.ResultException
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.ParseUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class AdErrorInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldResponse = chain.proceed(chain.request())

        if (isAdDataResponse(oldResponse)) {
            // X-Adstate must hold a JSON object with a code field; otherwise JSONObject or
            // getString throws JSONException out of the interceptor.
            val adState = oldResponse.headers().get(KEY_STATE)
            val code = ParseUtil.parseIntOrZero(JSONObject(adState).getString(KEY_CODE))
            // A non-2xx response here throws with the code parsed from the header, e.g. a 500
            // whose X-Adstate is {"code":"40001"} throws ResultException(40001).
            if (!isAdDataResponseSuccessful(chain.request(), oldResponse, code)) {
                LogUtil.logVerbose("YoudaoAdErrorInterceptor", "code:$code")
                oldResponse.close()
                throw ResultException(code)
            }
        } else if (isReportAdResponse(oldResponse)) {
            // A non-numeric value makes toInt throw NumberFormatException. For a 2xx status,
            // yd_code 0 passes and 41004 throws ResultException(41004); a non-2xx status is
            // returned whatever the code.
            val code = oldResponse.headers().get(KEY_REPORT_CODE)?.toInt() ?: -1
            if (oldResponse.isSuccessful && code != 0) {
                LogUtil.logVerbose("YoudaoAdErrorInterceptor", "yd_code:$code")
                oldResponse.close()
                throw ResultException(code)
            }
        } else if (isNeedRedirect(oldResponse.code())) {
            val location = oldResponse.headers().get("Location")
            oldResponse.close()
            throw ResultException(
                oldResponse.code(),
                if (TextUtils.isEmpty(location)) oldResponse.headers().get("location") else location
            )
        }
        return oldResponse
    }


    private fun isReportAdResponse(oldResponse: Response): Boolean {
        // OkHttp's names() set compares case-insensitively, so a header sent as YD_CODE also
        // matches.
        return oldResponse.headers().names().contains(KEY_REPORT_CODE)
    }


    private fun isAdDataResponse(response: Response): Boolean {
        return response.headers().names().contains(KEY_STATE)
    }

    private fun isAdDataResponseSuccessful(request: Request, response: Response, code: Int): Boolean {
        val isRequestAccepted = {
            request.url().toString()
            true
        }
        return response.isSuccessful && isRequestAccepted()
    }

    private fun isNeedRedirect(code: Int): Boolean {
        return code == 302 || code == 301 || code == 303
    }

    companion object {
        const val KEY_CODE = "code"
        const val KEY_STATE = "X-Adstate"
        const val KEY_REPORT_CODE = "yd_code"


        const val YOUDAO_RESPONSE_SINGLE_SUCCESS = 21000
        const val YOUDAO_RESPONSE_MULTI_ALL_SUCCESS = 22001
        const val YOUDAO_RESPONSE_MULTI_PART_SUCCESS = 22002

        const val YOUDAO_RESPONSE_PROVIDER = 20001
        const val YOUDAO_RESPONSE_FAIL_REQUEST = 20002
        const val YOUDAO_RESPONSE_MULTI_FAILED = 42001
        const val YOUDAO_RESPONSE_TIMEOUT_FAILED = 43001

        const val YOUDAO_RESPONSE_NULL_SDK_REQUEST = 40001
        const val YOUDAO_RESPONSE_NULL_SLOTID = 40002
        const val YOUDAO_RESPONSE_INVALID_ADCOUNT = 40003
        const val YOUDAO_RESPONSE_INVALID_ENCODETYPE = 40101
        const val YOUDAO_RESPONSE_NO_FOUND_STYLE_ID = 40102
        const val YOUDAO_RESPONSE_INVALID_SDKSTATUS = 40103
        const val YOUDAO_RESPONSE_NOT_IN_CACHE = 40104
        const val YOUDAO_RESPONSE_WRONG_KEY = 40105
        const val YOUDAO_RESPONSE_ERROR_DECODE = 40106
        const val YOUDAO_RESPONSE_ERROR_CREATE_ADREQUEST = 40107

        const val YOUDAO_RESPONSE_BRAND_URL_ERROR = 41001
        const val YOUDAO_RESPONSE_BRAND_IMPR_ERROR = 41002
        const val YOUDAO_RESPONSE_BRAND_STYLE_ERROR = 41003

        const val YOUDAO_RESPONSE_ZX_NO_ADITEM = 41004
        const val YOUDAO_RESPONSE_ZX_NO_INTERSECTSTYLE = 41005
        const val YOUDAO_RESPONSE_ZX_NO_AD_STYLE = 41006
        const val YOUDAO_RESPONSE_ZX_LACK_ELEMENT = 41007
        const val YOUDAO_RESPONSE_ZX_NULL_TRACKER = 41008

        const val YOUDAO_RESPONSE_YEX_NULL_SELECTEDAD = 41009
        const val YOUDAO_RESPONSE_YEX_NULL_AD = 41010
        const val YOUDAO_RESPONSE_YEX_TIMEOUT = 41011
        const val YOUDAO_RESPONSE_YEX_EXEC_FAILED = 41012

        /**
         * -1 is the same value the yd_code branch falls back to when its header lookup returns
         * null.
         */
        const val YOUDAO_RESPONSE_UNDEFINED = -1



        const val MEDIA_FULL_RESPONSE_FAIL = 204

        const val BEIYE_RESPONSE_SUCCESS = 200

        const val BEIYE_RESPONSE_FORMAT_ERROR = 400

        const val BEIYE_RESPONSE_FAIL = 204

    }
}
