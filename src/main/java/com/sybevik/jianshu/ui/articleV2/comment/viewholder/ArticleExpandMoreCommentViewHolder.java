/*
 * Shows a "more replies" row under a parent comment, and tapping it opens the comment detail
 * screen for that parent. The Data interface supplies the note, the parent comment id and an
 * already formatted count string. DataImpl either wraps an existing Note or builds a minimal one
 * from a title, slug and notebook. The click listener is attached in initView but reads getData()
 * only when tapped, so it acts on whatever data is bound at that moment.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import android.app.Activity;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.ui.articleV2.comment.ArticleCommentDetailActivity;
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.obrovan.haruki.R;

public class ArticleExpandMoreCommentViewHolder extends AbsViewHolder<ArticleExpandMoreCommentViewHolder.Data> {

    private TextView mTextView;

    public ArticleExpandMoreCommentViewHolder(ViewGroup parentView) {
        super(parentView, R.layout.view_holder_expand_more_comment);
    }

    @Override
    protected void initView(View itemView) {
        super.initView(itemView);
        mTextView = (TextView) findViewById(R.id.expand_more_comment_view);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's context must be an Activity, or this cast throws ClassCastException
                // on tap.
                ArticleCommentDetailActivity.launch((Activity) getContext(), getData().getParentId(), getData().getNote());
            }
        });
    }

    /**
     * Left empty, so this row does not restyle when the theme changes.
     */
    @Override
    public void switchTheme(@NonNull TypedValue background, Resources.Theme theme) {

    }

    @Override
    protected void bindData(Data data) {
        // The count string is passed as is into the format resource; no number formatting happens
        // here.
        mTextView.setText(getString(R.string.expand_more_comment, data.getCommentCount()));
    }

    public interface Data {
        Note getNote();

        String getCommentCount();

        long getParentId();
    }

    public static class DataImpl implements Data {
        private Note mNote;
        private long mParentId;
        private String mCommentCount;

        public DataImpl(Note note, long parentId, String commentCount) {
            mNote = note;
            mParentId = parentId;
            mCommentCount = commentCount;
        }

        /**
         * Creates a fresh Note holding only the title, slug and notebook, so callers without a
         * full Note can still launch the detail screen; every other Note field keeps what new
         * Note() gives it.
         */
        public DataImpl(String noteTitle, String noteSlug, Notebook notebook, long parentId, String commentCount) {
            mNote = new Note();
            mNote.title = noteTitle;
            mNote.slug = noteSlug;
            mNote.notebook = notebook;
            mParentId = parentId;
            mCommentCount = commentCount;
        }

        @Override
        public Note getNote() {
            return mNote;
        }

        @Override
        public long getParentId() {
            return mParentId;
        }

        @Override
        public String getCommentCount() {
            return mCommentCount;
        }
    }
}
