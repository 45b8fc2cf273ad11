package com.sybevik.jianshu.core.http.models.h5;

import java.io.Serializable;

/**
 * A page's request to open the editor with a draft.
 */
public class OpenEditorH5Obj implements Serializable {
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    /**
     * The draft and the collection it is for.
     */
    public static class ArgsBean implements Serializable {
        private String title;
        private String markdownContent;
        private String richTextContent;
        private long collectionId;

        public String getTitle() {
            return title;
        }

        public String getMarkdownContent() {
            return markdownContent;
        }

        public String getRichTextContent() {
            return richTextContent;
        }

        public long getCollectionId() {
            return collectionId;
        }
    }
}
