package com.sybevik.jianshu.core.http.models.flow;

import com.google.gson.Gson;
import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

import java.io.Serializable;
import java.util.List;

/**
 * One event of the friend circle: who did what (event) to which target, and when.
 */
public class FlowFeed implements Serializable {
    private long id;
    private String event;
    private long createdAt;
    private String target_identity;
    private int sourcesCount;
    private SourcesBean source;
    private List<SourcesBean> sources;
    @JsonAdapter(TargetBeanJsonDeserializer.class)
    private TargetBean target;

    public long getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getTarget_identity() {
        return target_identity;
    }

    public int getSourcesCount() {
        return sourcesCount;
    }

    public SourcesBean getSource() {
        return source;
    }

    public List<SourcesBean> getSources() {
        return sources;
    }

    public TargetBean getTarget() {
        return target;
    }

    /**
     * Who did it: a user, with its type.
     */
    public static class SourcesBean implements Serializable {
        private String type;
        private UserRB object;

        public String getType() {
            return type;
        }

        public UserRB getObject() {
            return object;
        }
    }

    /**
     * What the event is about: its type and the object, parsed as a note when the type is
     * "Note" and as a post when it is "Post"; a membership event keeps its object as member history.
     */
    public static class TargetBean implements Serializable {
        private String type;
        private ArticleDetailModel note;
        private PostDetailResp post;
        private transient JsonElement memberHistory;

        public TargetBean(JsonObject json) {
            JsonElement typeElement = json.get("type");
            type = typeElement == null || typeElement.isJsonNull() ? null : typeElement.getAsString();
            JsonElement object = json.get("object");
            if (object != null && !object.isJsonNull()) {
                if ("Note".equals(type)) {
                    note = new Gson().fromJson(object, ArticleDetailModel.class);
                } else if ("Post".equals(type)) {
                    post = new Gson().fromJson(object, PostDetailResp.class);
                } else if ("MemberHistory".equals(type)) {
                    memberHistory = object;
                }
            }
        }

        public String getType() {
            return type;
        }

        public ArticleDetailModel getNote() {
            return note;
        }

        public PostDetailResp getPost() {
            return post;
        }

        public JsonElement getMemberHistory() {
            return memberHistory;
        }
    }
}
