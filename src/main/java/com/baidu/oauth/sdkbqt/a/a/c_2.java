/*
 * Response handler for the priority request path of a, with no retry. Success goes to the
 * callback. If the callback's success method throws, the throwable is routed into the error path.
 * Every error goes through a's code mapping.
 */
package com.baidu.oauth.sdkbqt.a.a;

import android.os.Looper;

import com.baidu.pass.http.HttpResponseHandler;

import java.util.HashMap;

class c_2 extends HttpResponseHandler {
    final a b;
    final f_2 a_4;

    c_2(a requester, Looper looper, boolean z, f_2 callback) {
        super(looper, z);
        this.b = requester;
        this.a_4 = callback;
    }

    @Override
    protected void a(int statusCode, String body, HashMap<String, String> headers) {
        try {
            this.a_4.a(statusCode, body, headers);
        } catch (Throwable error) {
            // Turns a throwable from the callback's own success handling into the same error
            // report as a failed request, with the original body.
            a(error, body);
        }
    }

    @Override
    protected void b() {
        this.a_4.b();
    }

    @Override
    protected void a(Throwable error, String body) {
        this.b.a(this.a_4, error, body);
    }

    @Override
    protected void a() {
    }
}
