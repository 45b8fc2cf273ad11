// Stand-in for the Qiniu upload SDK's ResponseInfo (under the obfuscated names the code imports): a is the status code, e() tells success, g() a network failure (code -1), the field e holds the error text.
package com.qiniu.android.http;

public class h {
    public final int a;
    public final String e;

    public h(int statusCode, String error) {
        this.a = statusCode;
        this.e = error;
    }

    public boolean e() {
        return a == 200;
    }

    public boolean g() {
        return a == -1;
    }

    @Override
    public String toString() {
        return "{statusCode:" + a + ", error:" + e + "}";
    }
}
