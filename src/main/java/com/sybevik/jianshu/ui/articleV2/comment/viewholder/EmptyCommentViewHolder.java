/*
 * Shows a single message row in a comment list, with an icon above the text. bindData compares the
 * tips text with two string resources. For either of those, part of the text becomes a tappable
 * span that calls the optional CommentClickListener. Any other text is shown plain with a
 * different icon. Both icons are looked up from theme attributes through getDrawableFromAttr.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.widget.text.CustomMovementMethod;
import com.sybevik.jianshu.ui.articleV2.view.listener.CommentClickListener;
import com.sybevik.jianshu.widget.ClickableSpanNoUnderLine;
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.obrovan.haruki.R;

public class EmptyCommentViewHolder extends AbsViewHolder<EmptyCommentViewHolder.Data> {

    public interface Data {
        String getTips();
    }

    /**
     * Mutable holder for the tips text; setTips changes what the next bind shows.
     */
    public static class EmptyData implements Data {

        private String mTips;

        public EmptyData(String tips) {
            mTips = tips;
        }

        public void setTips(String tips) {
            mTips = tips;
        }

        @Override
        public String getTips() {
            return mTips;
        }
    }

    /**
     * Optional; a tap on the span does nothing when none is set.
     */
    private CommentClickListener onClickListener;
    private Context mContext;

    private TextView mTextView;

    public EmptyCommentViewHolder(ViewGroup parentView) {
        super(parentView, R.layout.view_holder_empty_comment);
        mContext = parentView.getContext();
    }

    @Override
    protected void initView(View itemView) {
        super.initView(itemView);

        mTextView = (TextView) findViewById(com.sybevik.jianshu.R.id.text_end_tag);
    }

    public void setOnClickListener(CommentClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {
        // The text color is resolved from the given theme and read through the item view's context
        // resources.
        Context context = getItemView().getContext();

        if (null != mTextView) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_b1_color, typedValue, true);
            mTextView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
    }

    @Override
    protected void bindData(Data data, int position) {

        // Tips must not be null, since equals is called on it.
        String txt = data.getTips();

        if (txt.equals(getString(R.string.no_comment_tips))) {
            // The clickable part runs from the first "发" to the first "法", both included, which is
            // why one is added to the exclusive end index. If either character is missing, the
            // method returns and the view keeps whatever an earlier bind left. The end character
            // must not come before the start character.
            SpannableStringBuilder style = new SpannableStringBuilder(txt);
            int startIndex = txt.indexOf("发");
            int endIndex = txt.indexOf("法");
            if (startIndex == -1 || endIndex == -1) return;
            style.setSpan(new ClickableSpanNoUnderLine() {
                @Override
                public void onClick(View widget) {
                    if (onClickListener != null) onClickListener.onCommentClick();
                }
            }, startIndex, endIndex + 1, 0);
            mTextView.setText(style, TextView.BufferType.SPANNABLE);
            mTextView.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(com.sybevik.jianshu.R.attr.icon_no_comment), null, null);
            // This movement method is what lets the span receive taps.
            mTextView.setMovementMethod(CustomMovementMethod.getInstance());
        } else if (txt.equals(getString(R.string.closed_comment_tips))){
            SpannableStringBuilder style = new SpannableStringBuilder(txt);
            // Same steps as above, with the span running from the first "与" to the first "流".
            int startIndex = txt.indexOf("与");
            int endIndex = txt.indexOf("流");
            if (startIndex == -1 || endIndex == -1) return;
            style.setSpan(new ClickableSpanNoUnderLine() {
                @Override
                public void onClick(View widget) {
                    if (onClickListener != null) onClickListener.onCommentClick();
                }
            }, startIndex, endIndex + 1, 0);
            mTextView.setText(style, TextView.BufferType.SPANNABLE);
            mTextView.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(com.sybevik.jianshu.R.attr.icon_no_comment), null, null);
            mTextView.setMovementMethod(CustomMovementMethod.getInstance());
        } else {
            // Any other text is shown without a span and with a different icon.
            mTextView.setText(txt);
            mTextView.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(com.sybevik.jianshu.R.attr.icon_author_not_comment), null, null);
        }
    }

    /**
     * Looks up a drawable from a theme attribute, resolved against the AppTheme style and not
     * against the context's current theme. The resource id is copied out before the TypedArray is
     * recycled. If the attribute is not set, the id is 0 and getDrawable throws
     * Resources.NotFoundException.
     */
    private Drawable getDrawableFromAttr(int id) {
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(com.sybevik.jianshu.R.style.AppTheme,
                new int[] {id});
        int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return mContext.getResources().getDrawable(resourceId);
    }
}
