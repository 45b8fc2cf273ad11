package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

public class AppInfoModel implements Serializable {
}
