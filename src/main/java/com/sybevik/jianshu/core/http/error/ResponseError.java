/*
 * Serializable error response whose only field is a List of Error values.
 */
package com.sybevik.jianshu.core.http.error;

import java.io.Serializable;
import java.util.List;

public class ResponseError implements Serializable {
    public List<Error> error;
}
