package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowRecommendItemUser implements Serializable {
}
