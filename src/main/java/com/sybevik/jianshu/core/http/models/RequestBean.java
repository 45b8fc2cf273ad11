/*
 * Empty base type that marks request models as Serializable and Cloneable.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class RequestBean implements Serializable, Cloneable {
}
