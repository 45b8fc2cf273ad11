/*
 * Renders the notice row shown about an article's comments and restyles it for the current theme.
 * Its one action is the open-comment button, which passes the request to the hosting context
 * through ArticleCommentHeadViewHolder.Callback. Theme colours come from attributes that
 * switchTheme resolves.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.ui.articleV2.view.listener.CommentClickListener;
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.obrovan.haruki.R;

/**
 * 文章是否关闭评论,评论item关于未关闭的提示文案
 */

public class OpenOrCloseCommentViewHolder extends AbsViewHolder<OpenOrCloseCommentViewHolder.Data> {
    private TextView mCommentDes;
    private TextView mOpenComment;
    /**
     * Context of the parent view, taken in the constructor. The click listener reads it only when
     * a tap happens, after construction has finished.
     */
    private Context mContext;
    private CommentClickListener onClickListener;

    public OpenOrCloseCommentViewHolder(ViewGroup parentView) {
        super(parentView, R.layout.view_holder_open_or_close_comment);
        mContext = parentView.getContext();
    }

    @Override
    protected void initView(View itemView) {
        super.initView(itemView);
        mCommentDes = (TextView) findViewById(R.id.comment_des);
        mOpenComment = (TextView) findViewById(R.id.open_comment);
        mOpenComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double taps inside the FastClickUtils window are dropped, so the host is not
                // asked twice for one gesture.
                if (FastClickUtils.isFastDoubleClick()) return;
                // Hosts that do not implement the callback get no request. The call passes the
                // button, false and null.
                if (mContext instanceof ArticleCommentHeadViewHolder.Callback) {
                    ((ArticleCommentHeadViewHolder.Callback) getContext()).openOrCloseNoteComment(mOpenComment, false, null);
                }
            }
        });
    }


    public void setOnClickListener(CommentClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * Carries whether the article accepts comments. OpenOrCloseCommentData is the plain version
     * backed by a field.
     */
    public interface Data {
        void setCommentAble(boolean mCommentable);

        boolean isCommentAble();
    }

    @Override
    protected void bindData(Data data, int position) {

    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {
        final Context context = getItemView().getContext();
        ViewGroup mCloseCommentLy = (ViewGroup) findViewById(R.id.close_comment_ly);
        // The same TypedValue is reused for every lookup. Each resourceId is therefore read right
        // after its resolveAttribute call, before the next lookup overwrites it.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray75, typedValue, true);
        mCloseCommentLy.setBackgroundResource(typedValue.resourceId);
        // The text views are checked for null, so a view missing from the layout is skipped
        // instead of restyled.
        if (mCommentDes != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, typedValue, true);
            mCommentDes.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        if (mOpenComment != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, typedValue, true);
            mOpenComment.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
    }

    public static class OpenOrCloseCommentData implements Data {
        private boolean mCommentable;

        @Override
        public void setCommentAble(boolean commentAble) {
            this.mCommentable = commentAble;
        }

        @Override
        public boolean isCommentAble() {
            return mCommentable;
        }
    }
}
