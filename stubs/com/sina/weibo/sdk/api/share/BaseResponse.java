// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ): the Weibo app's answer to a share (errCode 0 ok, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
