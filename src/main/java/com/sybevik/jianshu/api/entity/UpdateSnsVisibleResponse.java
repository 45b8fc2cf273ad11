/*
 * Response with an id, name, nickname and homepage; not a BaseResponData subclass.
 */
package com.sybevik.jianshu.api.entity;

public class UpdateSnsVisibleResponse {
    public int id;
    public String name;
    public String nickname;
    public String homepage;
}
