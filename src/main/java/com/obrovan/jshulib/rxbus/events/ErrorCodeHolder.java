/*
 * Event payload holding an int code, which is also passed to its FlowButtonEvent superclass, plus
 * a static check that matches a code against four fixed values.
 */
package com.obrovan.jshulib.rxbus.events;

public class ErrorCodeHolder extends FlowButtonEvent {
    public int code;

    public ErrorCodeHolder(int code) {
        super(code);
        this.code = code;
    }

    /**
     * True only for 4001, 4002, 4003 or 4004; for example 4005 or 0 return false.
     */
    public static boolean isErrorCode(int errCode){
        return errCode == FORCE_LOGOUT ||
                errCode == TOKEN_EXPIRED ||
                errCode == ILLEGAL_TOKEN ||
                errCode == NOT_NICKNAME;
    }

    private static final int FORCE_LOGOUT = 4001;


    private static final int TOKEN_EXPIRED = 4002;


    private static final int ILLEGAL_TOKEN = 4003;


    private static final int NOT_NICKNAME = 4004;
}
