/*
 * Receives either a failure status with message, or a list result.
 */
package com.obrovan.jshulib.search;

import java.util.List;

public interface ListCallback {
    void onFailure(int status, String message);
    void onSuccess(List<?> flows);
}
