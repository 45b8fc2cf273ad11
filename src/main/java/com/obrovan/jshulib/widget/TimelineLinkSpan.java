/*
 * A clickable span in timeline text. On click, it opens a screen chosen by the integer link type,
 * mostly by posting a string route with the target id and extra to BusinessBus. Rapid repeat
 * clicks are dropped. Types that need a note, post comment or post rely on the matching setter
 * having been called first. The span is drawn in the paint's link colour, with an underline only
 * if the flag is set.
 */
package com.obrovan.jshulib.widget;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ParseUtil2;

public class TimelineLinkSpan extends ClickableSpan {
    /**
     * Types 3 and 5 parse this as a long and throw on non-numeric text. Type 6 uses
     * parseLongOrDefault instead.
     */
    private String targetId;
    private boolean underlined;
    /**
     * The handled values are 0 to 3 and 5 to 8. Any other value only reports the click.
     */
    private int linkType;
    private String extra;
    private Activity activity;
    private Note note;
    private TimelineRB.PostCommentModel postCommentModel;
    private TimelineRB.PostModel postModel;
    private boolean trackEnabled = false;
    private String trackSource;

    public TimelineLinkSpan(String targetId, int linkType, String extra, boolean underlined, Activity act) {
        super();
        this.targetId = targetId;
        this.underlined = underlined;
        this.linkType = linkType;
        this.extra = extra;
        this.activity = act;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    /**
     * The object the notice is about; a Note is what a comment link (type 5) opens with.
     */
    public void setTarget(Object target) {
        // A target that is not a Note, including null, clears the stored note.
        this.note = target instanceof Note ? (Note) target : null;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View widget) {
        // A dropped rapid click is still reported to the tracker before returning.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return;
        }

        switch (this.linkType) {
            case 0:
                BusinessBus.post(this.activity, "mainApps/callCollectionActivity", this.targetId, this.extra);
                break;
            case 1:
                // Sends the read event only after setTrackInfo has enabled it, using the source
                // given there.
                if (trackEnabled) {
                    EventTracker.trackReadUserNote(activity, trackSource, "用户主页");
                }
                BusinessBus.post(this.activity, "article/callArticleDetailActivityForResult",
                        this.targetId + "", this.extra);
                break;
            case 2:
                NotebookOpener.openNotebook(activity, targetId, extra);
                break;
            case 3:
                BusinessBus.post(this.activity, "mainApps/toUserCenter", Long.parseLong(this.targetId), this.extra);
                break;
            case 5:
                // Sends the stored note as it stands, which is null if no Note was set.
                BusinessBus.post(activity, "mainApps/to_article_detail_comment", Long.valueOf(targetId), note, extra, true);
                break;
            case 6:
                // Type 6 sends a new empty Note rather than the stored one.
                Note emptyNote = new Note();
                BusinessBus.post(activity, "mainApps/startCommentDetailArticleForResult", ParseUtil2.parseLongOrDefault(targetId), emptyNote, true);
                break;
            case 7:
                // Requires setPostComment beforehand, because the model is dereferenced here. Type
                // 8 needs setPost in the same way.
                BusinessBus.post(activity, "group/startPostCommentDetailActivity/", postCommentModel.getId(), extra);
                break;
            case 8:
                BusinessBus.post(activity, "group/startPostDetail/", postModel.getSlug(), extra);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {//override updateDrawState
        // Any colour set on the paint is replaced with its link colour.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(this.underlined);
    }

    public void setPostComment(TimelineRB.PostCommentModel postCommentModel) {
        this.postCommentModel = postCommentModel;
    }

    public void setPost(TimelineRB.PostModel postModel) {
        this.postModel = postModel;
    }

    public void setBook(TimelineRB.Book book) {

    }

    public void setTrackInfo(boolean trackEnabled, String source) {
        this.trackEnabled = trackEnabled;
        trackSource = source;
    }
}
