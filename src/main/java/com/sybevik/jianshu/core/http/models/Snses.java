package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;
import java.util.List;

public class Snses implements Serializable {
    public String homepage;
    public long id;
    public boolean is_public;
    public List<Object> name;
    public String nickname;
}
