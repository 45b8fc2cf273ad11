/*
 * Turns a list of NotificationRB entries into adapter rows, each showing an action icon, a time
 * and one sentence in which names and titles are tappable link spans. getView reuses or inflates a
 * row, caches its views in a NotificationViewHolder tag, formats the time, and then runs the first
 * branch whose timeline event and source/target types match. That branch casts the source and
 * target objects to the matching TimelineRB models and builds the sentence in a
 * SpannableStringBuilder. Rows whose timeline matches no branch are logged and hidden. The
 * caller's list is kept by reference and handed back by getData.
 */
package com.sybevik.jianshu.ui.messages.other.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.widget.TimelineLinkSpan;

import java.util.List;

import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;

public class NotificationAdapter extends NotifyBaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list show up in getCount and getView
     * after the adapter is refreshed.
     */
    private List<NotificationRB> notifications;
    /**
     * Used both to inflate rows and as the context given to every TimelineLinkSpan.
     */
    private Activity activity;

    public NotificationAdapter(List<NotificationRB> notifications, Activity activity) {
        this.notifications = notifications;
        this.activity = activity;
    }

    @Override
    public List<NotificationRB> getData() {
        // Returns the same list instance given to the constructor, not a copy.
        return notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View cv = convertView;
        NotificationViewHolder vh = null;
        // A new row is inflated only when there is no view to recycle; the holder is stored as the
        // tag so a recycled row skips the findViewById lookups.
        if (cv == null) {
            cv = LayoutInflater.from(activity).inflate(R.layout.item_notify_common, parent, false);
            vh = new NotificationViewHolder(cv);
            cv.setTag(vh);
        } else {
            vh = (NotificationViewHolder) cv.getTag();
        }
        // Needed because the no-match branch sets the row to GONE; without this, a recycled hidden
        // row would stay hidden even for a notification that matches.
        cv.setVisibility(View.VISIBLE);

        NotificationRB notify = notifications.get(i);
        // getView assumes every notification wraps a TimelineRB; the cast fails for any other
        // object.
        TimelineRB timeline = (TimelineRB) notify.notifiable.getObject();
        // Seconds are scaled to milliseconds in long arithmetic, e.g. 1,500,000,000 becomes
        // 1,500,000,000,000 with no int overflow.
        vh.timeText.setText(DateFormatUtil.formatTime(notify.created_at * 1000L, ""));

        // Branches are tested in order and the first match wins; each one is chosen by event plus
        // source type, and most also check the target type.
        if (timeline.event == TimelineRB.EVENT.like_something
                && timeline.source.type == TimelineRB.TYPE.User
                && timeline.target.type == TimelineRB.TYPE.Note) {

            LogUtil.d(this, "用户喜欢了文章");

            TimelineRB.UserObj user = (TimelineRB.UserObj) timeline.source.getObject();
            TimelineRB.NoteObj note = (TimelineRB.NoteObj) timeline.target.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_like);

            // Each link span is placed by appending a piece and then spanning from length minus
            // that piece's length to the end. For example, nickname "Ann" (3) plus " 喜欢了你的文章 " (9)
            // gives 12, so a 3-character title "《T》" is spanned over 12 to 15.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(user.nickname);
            // The nickname is the first text appended, so its span runs from 0 to the current
            // length.
            ssb.setSpan(
                    new TimelineLinkSpan(user.id + "", 3, "提醒", false, activity),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 喜欢了你的文章 ");
            String title = "《" + note.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(note.id + "", 1, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.like_something
                && timeline.source.type == TimelineRB.TYPE.User
                && timeline.target.type == TimelineRB.TYPE.Comment) {

            TimelineRB.UserObj user = (TimelineRB.UserObj) timeline.source.getObject();
            TimelineRB.CommentObj comment = (TimelineRB.CommentObj) timeline.target.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.icon_comment_praise_small_active);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(user.nickname);
            ssb.setSpan(
                    new TimelineLinkSpan(user.id + "", 3, "提醒", false, activity),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 赞了你的评论 ");
            // Html.fromHtml reduces the compiled HTML to plain text before its length is counted.
            String content = Html.fromHtml(comment.compiled_content).toString();
            // Text longer than 20 characters is cut to 20 and given "..." inside the quotes, so a
            // 25-character text becomes 25 characters long. Text of exactly 20 characters is kept
            // whole and only quoted, giving 22 characters.
            if (content.length() > 20) {
                content = content.substring(0, 20);
                content = "\"" + content + "...\"";
            } else {
                content = "\"" + content + "\"";
            }
            ssb.append(content);
            TimelineLinkSpan linkSpan = new TimelineLinkSpan(
                    comment.id + "", 5, "提醒", false, activity);
            // The span carries the comment's note as well as the comment id.
            linkSpan.setNote(comment.note);

            // The start index uses the final quoted string, so the quotes and any "..." are part
            // of the tappable range.
            ssb.setSpan(
                    linkSpan,
                    ssb.length() - content.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.like_something
                && timeline.source.type == TimelineRB.TYPE.User
                && timeline.target.type == TimelineRB.TYPE.User) {

            // The follow case uses only the source user; the target object is never read.
            TimelineRB.UserObj user = (TimelineRB.UserObj) timeline.source.getObject();
            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_guanzhu);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(user.nickname);
            ssb.setSpan(
                    new TimelineLinkSpan(user.id + "", 3, "提醒", false, activity),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 关注了你");
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.like_something
                && timeline.source.type == TimelineRB.TYPE.User
                && timeline.target.type == TimelineRB.TYPE.Collection) {

            //subscribe collection
            TimelineRB.UserObj user = (TimelineRB.UserObj) timeline.source.getObject();
            TimelineRB.CollectionObj collection = (TimelineRB.CollectionObj) timeline.target.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_dingyue);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(user.nickname);
            ssb.setSpan(
                    new TimelineLinkSpan(user.id + "", 3, "提醒", false, activity),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 订阅了你的专题 ");
            String title = "《" + collection.title + "》";
            ssb.append(title);
            // Collection links use 0 as the second argument here and in every other collection
            // branch below.
            ssb.setSpan(
                    new TimelineLinkSpan(collection.id + "", 0, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.like_something
                && timeline.source.type == TimelineRB.TYPE.User
                && timeline.target.type == TimelineRB.TYPE.Notebook) {

            //subscribe notebook
            TimelineRB.UserObj user = (TimelineRB.UserObj) timeline.source.getObject();
            // The notebook's display text comes from its name field, not a title field.
            TimelineRB.NotebookObj notebook = (TimelineRB.NotebookObj) timeline.target.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_dingyue);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(user.nickname);
            ssb.setSpan(
                    new TimelineLinkSpan(user.id + "", 3, "提醒", false, activity),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 订阅了你的文集 ");
            String title = "《" + notebook.name + "》";
            ssb.append(title);
            // Notebook links are the only ones that pass 2 as the second argument.
            ssb.setSpan(
                    new TimelineLinkSpan(notebook.id + "", 2, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.contentText.setText(ssb);


        } else if (timeline.event == TimelineRB.EVENT.add_note
                && timeline.source.type == TimelineRB.TYPE.Collection
                && timeline.target.type == TimelineRB.TYPE.CollectionNote) {

            // Unlike the like branches, here the collection is the source and the collection-note
            // the target; the note's title and id are read through collectionNote.note.
            TimelineRB.CollectionObj collection = (TimelineRB.CollectionObj) timeline.source.getObject();
            TimelineRB.CollectionNoteObj collectionNote = (TimelineRB.CollectionNoteObj) timeline.target.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_tjzt);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("你的文章 ");
            String title = "《" + collectionNote.note.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(collectionNote.note.id + "", 1, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 被收入专题 ");
            ssb.append("《" + collection.title + "》");
            // The start index subtracts the title length plus 2, which covers the two guillemets,
            // so the span covers exactly "《title》". For a 4-character title it starts 6 characters
            // from the end.
            ssb.setSpan(
                    new TimelineLinkSpan(collection.id + "", 0, "提醒", false, activity),
                    ssb.length() - collection.title.length() - 2, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.recommend_by_editor
                && timeline.source.type == TimelineRB.TYPE.Note) {

            //recommend
            TimelineRB.NoteObj note = (TimelineRB.NoteObj) timeline.source.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_tuijian);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("你的文章 ");
            String title = "《" + note.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(note.id + "", 1, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 被编辑推荐到首页");
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.approve_note
                && timeline.source.type == TimelineRB.TYPE.Collection
                && timeline.target.type == TimelineRB.TYPE.CollectionSubmission) {

            //submission approved
            TimelineRB.CollectionObj collection = (TimelineRB.CollectionObj) timeline.source.getObject();
            TimelineRB.CollectionSubmissionObj collectionSubmission = (TimelineRB.CollectionSubmissionObj) timeline.target.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_pass);

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // The collection title is the first thing appended, so its span starts at 0.
            String title = "《" + collection.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(collection.id + "", 0, "提醒", false, activity),
                    0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 通过你的投稿 ");

            // The title variable is reused for the note title, so the second span's start is
            // measured from the note-title string.
            title = "《" + collectionSubmission.note.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(collectionSubmission.note.id + "", 1, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.decline_note
                && timeline.source.type == TimelineRB.TYPE.Collection
                && timeline.target.type == TimelineRB.TYPE.CollectionSubmission) {

            //submission declined
            TimelineRB.CollectionObj collection = (TimelineRB.CollectionObj) timeline.source.getObject();
            TimelineRB.CollectionSubmissionObj collectionSubmission = (TimelineRB.CollectionSubmissionObj) timeline.target.getObject();
            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_refuse);

            // This builder starts with its leading text already set, and no spaces are added
            // around the pieces that follow.
            SpannableStringBuilder ssb = new SpannableStringBuilder("你的文章");
            String title = "《" + collectionSubmission.note.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(collectionSubmission.note.id+ "", 1, "提醒", false, activity),
                    ssb.length()-title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // The two spans are set one after the other, each right after its title is appended,
            // because each start index depends on the builder length at that moment.
            ssb.append("未能入选专题");
            title = "《"+collection.title+"》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(collection.id + "", 0, "提醒", false, activity),
                    ssb.length()-title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            ssb.append("，继续加油！");
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.add_editor
                && timeline.source.type == TimelineRB.TYPE.Collection) {

            //editor
            TimelineRB.CollectionObj collection = (TimelineRB.CollectionObj) timeline.source.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_add);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(" 你已被添加为专题 ");
            String title = "《" + collection.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(collection.id + "", 0, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 的编辑");
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.remove_editor
                && timeline.source.type == TimelineRB.TYPE.Collection) {

            //remove editor
            TimelineRB.CollectionObj collection = (TimelineRB.CollectionObj) timeline.source.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_remove);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(" 你已不再是专题 ");
            String title = "《" + collection.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(collection.id + "", 0, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 的编辑");
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.locked_by_editor
                && timeline.source.type == TimelineRB.TYPE.Note) {

            //note locked
            TimelineRB.NoteObj note = (TimelineRB.NoteObj) timeline.source.getObject();

            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.remind_icon_lock);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("你的文章 ");
            String title = "《" + note.title + "》";
            ssb.append(title);
            ssb.setSpan(
                    new TimelineLinkSpan(note.id + "", 1, "提醒", false, activity),
                    ssb.length() - title.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 被锁定");
            vh.contentText.setText(ssb);

        } else if (timeline.event == TimelineRB.EVENT.like_something
                && timeline.source.type == TimelineRB.TYPE.User
                && timeline.target.type == TimelineRB.TYPE.BookComment) {
            TimelineRB.UserObj user = (TimelineRB.UserObj) timeline.source.getObject();
            // BookCommentModel values are read through getters, unlike the public fields of the
            // other models.
            TimelineRB.BookCommentModel imaginenet = (TimelineRB.BookCommentModel) timeline.target.getObject();
            vh.iconView.setImageResource(com.sybevik.jianshu.R.drawable.icon_comment_praise_small_active);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(user.nickname);
            ssb.setSpan(
                    new TimelineLinkSpan(user.id + "", 3, "提醒", false, activity),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" 赞了你的想法 ");
            // The same 20-character truncation and quoting as the comment branch apply here.
            String content = Html.fromHtml(imaginenet.getContent()).toString();
            if (content.length() > 20) {
                content = content.substring(0, 20);
                content = "\"" + content + "...\"";
            } else {
                content = "\"" + content + "\"";
            }
            ssb.append(content);
            // Replies link to their parent comment
            long bookId = imaginenet.getParent_id() > 0 ? imaginenet.getParent_id() : imaginenet.getId();
            // This is the only link that passes 6 as the second argument and builds its id string
            // with ParseUtil2.longToString.
            TimelineLinkSpan linkSpan = new TimelineLinkSpan(
                    ParseUtil2.longToString(bookId),
                    6, "提醒", false, activity);
            ssb.setSpan(
                    linkSpan,
                    ssb.length() - content.length(), ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The book is set after setSpan on the same span object that the builder already
            // holds.
            linkSpan.setBook(imaginenet.getBook());
            vh.contentText.setText(ssb);
        } else {
            // The row still takes up its adapter position but is hidden.
            LogUtil.warn(this, "====没有匹配到====" + timeline);
            cv.setVisibility(View.GONE);
        }

        return cv;
    }

    /**
     * Caches the row's three views so they are looked up once per inflated row.
     */
    class NotificationViewHolder {
        TextView contentText;
        TextView timeText;
        ImageView iconView;

        public NotificationViewHolder(View v) {
            contentText = (TextView) v.findViewById(R.id.text_notify_content);
            timeText = (TextView) v.findViewById(R.id.text_notify_time);
            iconView = (ImageView) v.findViewById(R.id.img_icon_action);
            // A movement method is set once per inflated row so that the ClickableSpan-based links
            // in the content text react to taps.
            contentText.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        }
    }

}
