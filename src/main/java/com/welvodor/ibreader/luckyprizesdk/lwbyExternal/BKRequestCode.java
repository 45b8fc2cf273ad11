/*
 * Holds response codes that requests share: 100 marks a successful operation and 152 marks a
 * session response.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyExternal;

public interface BKRequestCode {
    int SUCCESS_OPERATION = 100;
    int IS_SESSION = 152;
}
