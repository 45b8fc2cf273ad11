package com.sybevik.jianshu.core.http.models.article;

import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.sybevik.jianshu.core.http.models.flow.Mon;

import java.io.Serializable;
import java.util.List;

/**
 * A call from an H5 page to the app: the function name, the page's callback id and the arguments.
 */
public class H5BaseObject implements Serializable {
    public String func;
    public String callbackId;
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    /**
     * The call's arguments.
     */
    public static class ArgsBean implements Serializable {
        private String url;
        private String from;
        public String channel;
        public String src;
        public List<PreViewImgListModel.ImageModel> view_image_all;
        public List<PreViewImgListModel.ImageModel> view_image_all_resize;
        public String type;
        public boolean isLongTap;
        public String adCode;
        public String fastCommentContent;
        public boolean isSelecting;
        public boolean isAdYouDao;
        public String clickURL;
        public List<String> all;
        public Mon mon;
        public int status;

        public String getUrl() {
            return url;
        }

        public String getFrom() {
            return from;
        }
    }
}
