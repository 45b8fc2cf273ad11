package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class ImageEntity implements Serializable {
    public String data;
    public boolean hasUploaded;
    public int imageSize;
    public boolean isSelected;
    public String key;
    public int selectIndex;
    public int selectedIndex;
    public int size;
}
