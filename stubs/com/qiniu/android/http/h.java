// Stand-in for the Qiniu upload SDK's ResponseInfo (under the obfuscated name the code imports): e() tells success, the field e holds the error text.
package com.qiniu.android.http;

public class h {
    public final int statusCode;
    public final String e;

    public h(int statusCode, String error) {
        this.statusCode = statusCode;
        this.e = error;
    }

    public boolean e() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + e + "}";
    }
}
