/*
 * Adds search highlighting to a FlowNoteV2 entry: title and description fragments as string
 * arrays, plus a shared flag.
 */
package com.sybevik.jianshu.core.http.models.flow;

public class FlowSearch extends FlowNoteV2 {

    /**
     * Both arrays stay null when the response omits them, so callers must check before reading
     * their length.
     */
    private String[] highlight_title;
    private String[] highlight_desc;
    private boolean shared;


    public String[] getHighlight_desc() {
        return highlight_desc;
    }

    public String[] getHighlight_title() {
        return highlight_title;
    }

    public boolean isShared() {
        return shared;
    }

    public void setHighlight_desc(String[] highlight_desc) {
        this.highlight_desc = highlight_desc;
    }

    public void setHighlight_title(String[] highlight_title) {
        this.highlight_title = highlight_title;
    }


    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
