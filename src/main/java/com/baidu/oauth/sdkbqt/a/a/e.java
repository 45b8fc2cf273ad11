/*
 * Response handler for a's b(...) request path, mirroring d. It stores the request arguments,
 * forwards success and finish to the callback, and on the first error re-issues the same b(...)
 * call. Unlike d, it has no 304 exception, so any error type uses the retry while the shared c
 * flag is still true.
 */
package com.baidu.oauth.sdkbqt.a.a;

import android.os.Looper;

import com.baidu.pass.http.HttpResponseHandler;

import java.util.HashMap;
import java.util.List;

class e extends HttpResponseHandler {
    final f_2 a_4;
    final List e;
    final int g;
    final HashMap d;
    final a h;
    final g c;
    final String f;
    final String b;

    e(a requester, Looper looper, boolean z, f_2 callback, String url, g param, HashMap headers, List cookies, String tag, int i) {
        super(looper, z);
        this.h = requester;
        this.a_4 = callback;
        this.b = url;
        this.c = param;
        this.d = headers;
        this.e = cookies;
        this.f = tag;
        this.g = i;
    }

    @Override
    protected void a(int statusCode, String body, HashMap<String, String> headers) {
        this.a_4.a(statusCode, body, headers);
    }

    @Override
    protected void b() {
        this.a_4.b();
    }

    @Override
    protected void a(Throwable error, String body) {
        if (this.h.c) {
            // Clearing c first means the handler of the retried request sees false and reports its
            // failure instead of looping.
            this.h.c = false;
            this.h.b(this.b, this.c, this.d, this.e, this.f, this.g, this.a_4);
        } else {
            this.h.a(this.a_4, error, body);
        }
    }

    @Override
    protected void a() {
    }
}
