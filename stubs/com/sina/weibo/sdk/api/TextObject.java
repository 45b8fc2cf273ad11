// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ): text part of a message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
