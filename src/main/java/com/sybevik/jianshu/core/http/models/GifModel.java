package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * The animated picture of an app ad file. Nothing in the app reads its contents yet.
 */
public class GifModel implements Serializable {
}
