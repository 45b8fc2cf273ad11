package com.sybevik.jianshu.core.http.models.pay;

import java.io.Serializable;

/**
 * The WeChat order inside a payment credential. Nothing in the app reads its contents yet.
 */
public class OrderModel implements Serializable {
}
