/*
 * Response body for a feed update. Its source carries a type string and an object, and that
 * object's avatar path becomes a width-sized URL through AvatarUrlUtil.
 */
package com.sybevik.jianshu.entity;

import android.content.Context;

import com.sybevik.jianshu.util.AvatarUrlUtil;

import java.io.Serializable;

public class FeedUpdateRB extends BaseResponData {

    public Source source;

    public class Data extends BaseResponData {
        private String avatar;

        public String getAvatar(int widthDIP, Context context) {
            return AvatarUrlUtil.getAvatarUrl(avatar, widthDIP, context);
        }
    }

    public class Source implements Serializable {
        public String type;
        public Data object;
    }
}
