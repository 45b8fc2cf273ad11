/*
 * Builds and drives the header row shown above an article's comment list: a comment count, a
 * sort-order spinner, an "author only" toggle and a button that opens or closes commenting.
 * Display state lives in a Data object; bindData copies it into the views, and the click and
 * selection listeners write user changes back into that same object before forwarding them to the
 * host Context through the Callback interface. The close button's result arrives asynchronously
 * via ICallBack and enables or disables the other two controls. switchTheme recolours every view
 * from theme attributes and runs at the end of each bind. CommentHeadData is the concrete Data,
 * seeded with sort labels and keys from resource arrays.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.support.interfaces.ICallBack;
import com.sybevik.jianshu.ui.articleV2.comment.CommentSortManager;
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.obrovan.haruki.R;

import jianshu.foundation.AppContext;
import jianshu.foundation.log.Logger;

/**
 * 评论 头部 的布局
 */
public class ArticleCommentHeadViewHolder extends AbsViewHolder<ArticleCommentHeadViewHolder.Data> {
    public TextView mCommentCountView;
    public Spinner mSortedSpinnerView;
    public TextView mShowAuthorOnlyView;
    private Context mContext;
    /**
     * Last sort-label array pushed into the adapter, kept so bindData can skip refilling the
     * spinner when the same array comes back.
     */
    private String[] mOrderNames;
    /**
     * Set only in initView; switchTheme treats null as "views not inflated yet" and does nothing.
     */
    private View mRootView;
    private ArrayAdapter<String> mArrayAdapter;
    private TextView mCloseComment;

    public ArticleCommentHeadViewHolder(ViewGroup parentView) {
        super(parentView, R.layout.view_holder_article_comment_header);
        mContext = parentView.getContext();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mRootView = view;
        mCommentCountView = (TextView) findViewById(R.id.text_comment_count);
        mSortedSpinnerView = (Spinner) findViewById(R.id.combobox_sorted);
        mCloseComment = (TextView) findViewById(R.id.close_comment);
        // The listener reads mShowAuthorOnlyView, which is assigned further down; that works
        // because a click can only arrive after initView has finished.
        mCloseComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that lands too soon after the previous one, so the host does not
                // get two open/close requests for a single gesture.
                if (!FastClickUtils.isFastDoubleClick()) {
                    // Clears only the toggle's look; the Data object's author-only flag is left as
                    // it was.
                    mShowAuthorOnlyView.setSelected(false);
                    if (getContext() instanceof Callback) {
                        ((Callback) getContext()).openOrCloseNoteComment(mCloseComment, getData().iscommentAble(), new ICallBack() {
                            @Override
                            public void success(Object object) {
                                // Success means the host changed the comment state, so sorting and
                                // author filtering are switched off; failure turns them back on.
                                // The String payload is not read by either branch.
                                disableControls((String) object);
                            }

                            @Override
                            public void fail(Object object) {
                               enableControls((String) object);
                            }

                            public void disableControls(String data) {
                                mShowAuthorOnlyView.setEnabled(false);
                                mSortedSpinnerView.setEnabled(false);
                            }

                            public void enableControls(String data) {
                                mShowAuthorOnlyView.setEnabled(true);
                                mSortedSpinnerView.setEnabled(true);
                            }

                        });
                    }
                }

            }
        });
        ((Callback) getContext()).takeCloseCommentView(mCloseComment);
        mShowAuthorOnlyView = (TextView) findViewById(R.id.text_just_author);
        mShowAuthorOnlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the view's current selection; it is stored in
                // Data first so a later rebind restores the same state.
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                getData().setAuthorOnly(selected);
                if (getContext() instanceof Callback)
                    ((Callback) getContext()).showAuthorOnly(selected);
            }
        });
        // Starts empty; bindData fills it from Data.getSortList().
        mArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.textview1);
        mArrayAdapter.setDropDownViewResource(R.layout.textview2);
        mSortedSpinnerView.setAdapter(mArrayAdapter);
        mSortedSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is saved in Data before the host is told, so a rebind calls
                // setSelection with the same position.
                getData().setChooseIndex(position);
                if (getContext() instanceof Callback){
                    String sortKey = null;
                    String[] list =  getData().getSortKeyList();
                    // The key list is optional; when present it must be indexed in parallel with
                    // the label list, e.g. position 1 sends label[1] together with key[1].
                    if (null != list){
                        sortKey = list[position];
                    }
                    ((Callback) getContext()).onChangeSorted(getData().getSortList()[position], position, sortKey);
                    Logger.e(TAG, "onItemSelected_position : " + position);
                    // Also records the position in the shared CommentSortManager singleton, but
                    // only when the host is a Callback.
                    CommentSortManager.getInstance().setSortIndex(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {
        if (mRootView != null) {
            ViewGroup mCommentHeaderLy = (ViewGroup) findViewById(R.id.linear_comment);
            // One TypedValue is reused for every lookup, so each resourceId has to be read
            // immediately after its resolveAttribute call, before the next lookup overwrites it.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray50, typedValue, true);
            mCommentHeaderLy.setBackgroundResource(typedValue.resourceId);
            if (mCommentCountView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray550, typedValue, true);
                mCommentCountView.setTextColor(mContext.getResources().getColorStateList(typedValue.resourceId));
            }
            mShowAuthorOnlyView = (TextView) mRootView.findViewById(R.id.text_just_author);
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.just_see_author_frame, typedValue, true);
            mShowAuthorOnlyView.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.just_see_author_txt_color, typedValue, true);
            mShowAuthorOnlyView.setSelected(mShowAuthorOnlyView.isSelected());
            mShowAuthorOnlyView.setTextColor(mContext.getResources().getColorStateList(typedValue.resourceId));
            if(mCloseComment != null){
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray500, typedValue, true);
                mCloseComment.setTextColor(mContext.getResources().getColorStateList(typedValue.resourceId));
            }
            Spinner mSortedSpinnerView = (Spinner) mCommentHeaderLy.findViewById(R.id.combobox_sorted);
            // Spinner.setPopupBackgroundResource exists only from API 16 (Jelly Bean), so older
            // devices keep the default popup background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.card_corner_frame, typedValue, true);
                mSortedSpinnerView.setPopupBackgroundResource(typedValue.resourceId);
            }
            View head_divider = mCommentHeaderLy.findViewById(R.id.head_divider);
            // The divider is optional in the layout, so it is null-checked; the spinner arrow just
            // below is not, and must exist.
            if (head_divider != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray75, typedValue, true);
                head_divider.setBackgroundResource(typedValue.resourceId);
            }
            ImageView spinner_arrow = (ImageView) mCommentHeaderLy.findViewById(R.id.spinner_arrow);
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.arrow_down, typedValue, true);
            spinner_arrow.setImageResource(typedValue.resourceId);
        }
    }

    @Override
    protected void bindData(Data data, int position) {
        String[] order_names = data.getSortList();
        // Compares array identity, not contents. CommentHeadData keeps its label array final, so
        // the adapter is refilled only when a different Data instance is bound.
        if (mOrderNames != order_names) {
            mOrderNames = order_names;
            mArrayAdapter.clear();
            mArrayAdapter.addAll(order_names);
            mArrayAdapter.notifyDataSetChanged();
        }
        mSortedSpinnerView.setSelection(data.getChooseIndex());
        mShowAuthorOnlyView.setSelected(data.showAuthorOnly());
        updateTextView(mCommentCountView, data.getCommentCount());
        // Shown only when commenting is enabled and the signed-in user owns the article. For
        // example, commentAble true but a different user gives GONE, and commentAble false gives
        // GONE for everyone.
        mCloseComment.setVisibility(!data.iscommentAble() || !UserManager.getInstance().isCurrentUser(data.getArticleUserId()) ? View.GONE : View.VISIBLE);
        // Re-applies theme colours on every bind using the context's current theme.
        switchTheme(new TypedValue(), mContext.getTheme());
    }

    /**
     * Formats with article_comment_title, a different string from article_comment_head, which
     * CommentHeadData uses for the text that bindData shows.
     */
    public void setCommentCountView(String count) {
        if (mCommentCountView != null) {
            mCommentCountView.setText(AppContext.get().getString(R.string.article_comment_title, count));
        }
    }

    /**
     * Mutable header state shared between the holder and its owner; the setters are called from
     * the holder's listeners.
     */
    public interface Data {
        /**
         * @return 排序List
         */
        public String[] getSortList();

        /**
         * @return 排序的key List
         */
        @Nullable
        public String[] getSortKeyList();

        /**
         * @return 被选中项
         */
        public int getChooseIndex();

        /**
         * 设置被选中项，当前页面设置 {@link Spinner#setSelection(int)}
         */
        public void setChooseIndex(int index);

        /**
         * 评论数量
         */
        public String getCommentCount();

        public boolean showAuthorOnly();

        public boolean iscommentAble();

        public void setAuthorOnly(boolean authorOnly);

        public void setCommentAble(boolean isCommentAble);

        /**
         * Compared against the signed-in user to decide whether the close button is visible.
         */
        public long getArticleUserId();
    }

    /**
     * Implemented by the host Context; every method except takeCloseCommentView is reached only
     * after an instanceof check.
     */
    public interface Callback {
        public void showAuthorOnly(boolean showAuthorOnly);

        public void onChangeSorted(String sort, int index, @Nullable String sortKey);

        /**
         * The holder passes the current commentAble flag and expects success or fail on the
         * callback to decide whether its other controls stay enabled.
         */
        void openOrCloseNoteComment(View view, boolean commentAble, ICallBack<String> callBack);

        void takeCloseCommentView(View view);
    }

    /**
     * Default Data. The label and key arrays are fixed for the object's lifetime, while the count,
     * selection, author-only flag, comment flag and author id can change.
     */
    public static class CommentHeadData implements Data {
        private final static String TAG = "CommentHeadData";
        private final String[] mSortedList;
        private final String[] mSortedKeyList;
        private boolean mCommentAble;
        private long mArticleUserId;
        private String mCommentCount;
        private int mChooseIndex;
        private boolean mShowAuthorOnly;

        /**
         * Always starts on sort index 0 and reads the labels and keys from resource arrays; the
         * article user id stays 0 until setArticleUserId is called.
         */
        public CommentHeadData(String commentCount, boolean commentAble, boolean showAuthorOnly) {
            this(commentAble, commentCount, 0, AppContext.get().getResources().getStringArray(R.array.comment_order),
                    AppContext.get().getResources().getStringArray(R.array.comment_order_key), showAuthorOnly);
        }

        private CommentHeadData(boolean finalCommentAble, String commentCount, int defaultChooseIndex, @NonNull String[] strings,
                                String[] sortKeyList, boolean showAuthorOnly) {
            // An index below zero or greater than the label count is logged and replaced by 0; an
            // index equal to the length passes this check.
            if (defaultChooseIndex < 0 || defaultChooseIndex > strings.length) {
                Log.d(TAG, "CommentHeadData: Error");
                defaultChooseIndex = 0;
            }
            mCommentAble = finalCommentAble;
            // Stores the count already formatted through article_comment_head, so getCommentCount
            // returns display text rather than a bare number.
            mCommentCount = AppContext.get().getString(R.string.article_comment_head, commentCount);
            mSortedList = strings;
            mSortedKeyList = sortKeyList;
            mChooseIndex = defaultChooseIndex;
            mShowAuthorOnly = showAuthorOnly;
        }

        @Override
        public String[] getSortList() {
            return mSortedList;
        }

        @Override
        @Nullable
        public String[] getSortKeyList() {
            return mSortedKeyList;
        }

        @Override
        public int getChooseIndex() {
            return mChooseIndex;
        }

        @Override
        public void setChooseIndex(int index) {
            mChooseIndex = index;
        }

        @Override
        public String getCommentCount() {
            return mCommentCount;
        }

        /**
         * Converts the number before formatting, e.g. 12 becomes "12" and is then inserted into
         * article_comment_head.
         */
        public void setCommentCount(int commentCount) {
            setCommentCount(String.valueOf(commentCount));
        }

        public void setCommentCount(String commentCount) {
            mCommentCount = AppContext.get().getString(R.string.article_comment_head, commentCount);
        }

        /**
         * Must be set before binding for the close button's ownership check to compare against the
         * real author.
         */
        public void setArticleUserId(long userId) {
            this.mArticleUserId = userId;
        }

        @Override
        public boolean showAuthorOnly() {
            return mShowAuthorOnly;
        }

        @Override
        public void setAuthorOnly(boolean authorOnly) {
            mShowAuthorOnly = authorOnly;
        }

        @Override
        public boolean iscommentAble() {
            return mCommentAble;
        }

        @Override
        public void setCommentAble(boolean isCommentAble) {
            mCommentAble = isCommentAble;
        }

        @Override
        public long getArticleUserId() {
            return mArticleUserId;
        }

    }
}
