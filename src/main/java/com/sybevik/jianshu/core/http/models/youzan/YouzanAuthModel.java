package com.sybevik.jianshu.core.http.models.youzan;

import java.io.Serializable;

public class YouzanAuthModel implements Serializable {
}
