/*
 * Empty base marking request models as Serializable and Cloneable; defines no fields.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;

public class RequestBean implements Serializable, Cloneable {

}
