package com.sybevik.jianshu.core.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "t_user")
public class User {

    @Id
    private Long id;

    @Property(nameInDb = "status")
    private String status;

    @Property(nameInDb = "expire_at")
    private long expireToken;

    @Property(nameInDb = "body")
    private String body;

    @Generated
    public User(Long id, String status, long expireToken, String body) {
        this.id = id;
        this.status = status;
        this.expireToken = expireToken;
        this.body = body;
    }

    @Generated
    public User() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getExpireToken() {
        return this.expireToken;
    }

    public void setExpireToken(long expireToken) {
        this.expireToken = expireToken;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
