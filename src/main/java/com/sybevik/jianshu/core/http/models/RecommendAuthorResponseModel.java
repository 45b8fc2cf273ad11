package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class RecommendAuthorResponseModel implements Serializable {
    public String subscription;
}
