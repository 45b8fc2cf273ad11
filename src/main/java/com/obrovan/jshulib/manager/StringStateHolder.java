/*
 * Holds two strings in a shared instance that a nested holder creates on first use.
 * getPrimaryValue hides the primary value unless the secondary value is non-empty, and reset
 * empties both.
 */
package com.obrovan.jshulib.manager;

import android.text.TextUtils;

public class StringStateHolder {

    public StringStateHolder() {
    }

    public static StringStateHolder getInstance() {
        return StringStateSingletonHolder.INSTANCE;
    }

    public void reset() {
        primaryValue = "";
        secondaryValue = "";
    }

    private String primaryValue;

    public void setPrimaryValue(String value) {
        primaryValue = value;
    }

    /**
     * For example, after setPrimaryValue("a") with no secondary value set, this returns ""; once
     * the secondary value is "x", it returns "a".
     */
    public String getPrimaryValue() {
        if (!TextUtils.isEmpty(secondaryValue)) {
            return primaryValue;
        } else {
            return "";
        }
    }


    private String secondaryValue;

    public void setSecondaryValue(String value) {
        secondaryValue = value;
    }

    private static class StringStateSingletonHolder {
        private static final StringStateHolder INSTANCE = new StringStateHolder();
    }
}
