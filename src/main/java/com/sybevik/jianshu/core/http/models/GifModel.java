package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class GifModel implements Serializable {
}
