package com.sybevik.jianshu.core.http.models.ad;

import java.io.Serializable;

public class BeiYeADResponse implements Serializable {
}
