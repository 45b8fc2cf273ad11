package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers of a request whose class adds none of its own: none.
 */
public class RequestHeaders {

    public static Map<String, String> getHeaders() {
        return new HashMap<>();
    }
}
