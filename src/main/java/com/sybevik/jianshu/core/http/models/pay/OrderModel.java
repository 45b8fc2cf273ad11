package com.sybevik.jianshu.core.http.models.pay;

import java.io.Serializable;

public class OrderModel implements Serializable {
}
