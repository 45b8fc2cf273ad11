/*
 * Shows the footer row of a list in one of three states: loading more, reached the end, or empty.
 * Bound data supplies a status code, and the holder keeps the last applied status in mCurrentEnd
 * so it redraws only when that status changes. Tapping the row while it is loading asks the
 * hosting context to load more, if that context implements Callback.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.obrovan.haruki.R;

public class EndViewHolder extends AbsViewHolder<EndViewHolder.Data> implements View.OnClickListener {
    /**
     * Last status applied to the views. It starts as loading, so a first bind with the loading
     * status returns early and leaves the layout's initial look in place.
     */
    protected int mCurrentEnd = DataImpl.END_STATUS_LOADING;

    protected TextView mTextView;
    protected ViewGroup mProgressBarLy;

    public EndViewHolder(ViewGroup parentView) {
        this(parentView, R.layout.view_holder_end);
    }

    public EndViewHolder(ViewGroup parentView, int layoutRes) {
        super(parentView, layoutRes);
    }

    @Override
    protected void initView(View itemView) {
        super.initView(itemView);
        mProgressBarLy = (ViewGroup) findViewById(com.sybevik.jianshu.R.id.progressBar_loadmore);
        mTextView = (TextView) findViewById(R.id.text_view);
        // The whole row is the click target, and onClick uses mCurrentEnd to decide whether the
        // tap does anything.
        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindData(Data data, int position) {
        // Skips rebinding when the status is unchanged. A status outside the three constants
        // matches no case, so neither mCurrentEnd nor the views change.
        if (mCurrentEnd == data.getEndStaus()) return;
        switch (data.getEndStaus()) {
            case DataImpl.END_STATUS_LOADING:
                mCurrentEnd = DataImpl.END_STATUS_LOADING;
                updateTextView(mTextView, getString(R.string.jia_zai_gen_duo));
                mTextView.setVisibility(View.VISIBLE);
                mProgressBarLy.setVisibility(View.VISIBLE);
                break;
            case DataImpl.END_STATUS_END:
                mCurrentEnd = DataImpl.END_STATUS_END;
                updateTextView(mTextView, getString(R.string.recycler_view_end));
                mTextView.setVisibility(View.VISIBLE);
                mProgressBarLy.setVisibility(View.GONE);
                break;
            case DataImpl.END_STATUS_EMPTY:
                mCurrentEnd = DataImpl.END_STATUS_EMPTY;
                // Only this branch hides the text view; the other branches set its text and show
                // it again.
                mTextView.setVisibility(View.GONE);
                mProgressBarLy.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the loading state reacts; taps on an end or empty footer are ignored.
        if (DataImpl.END_STATUS_LOADING == mCurrentEnd) {
            Context context = getContext();
            if (context instanceof Callback) {
                ((Callback) context).loadMore();
            }
        }
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {

    }

    public interface Data {
        int getEndStaus();
    }

    public static class DataImpl implements Data {
        public static final int END_STATUS_EMPTY = 1003;
        public static final int END_STATUS_END = 1002;
        public static final int END_STATUS_LOADING = 1001;

        /**
         * Can be changed through update, so one instance can be kept and rebound as paging moves
         * from loading to end or empty.
         */
        public int currentEndStatus = END_STATUS_LOADING;

        public DataImpl(int currentEndStatus) {
            this.currentEndStatus = currentEndStatus;
        }

        public DataImpl() {
            this(END_STATUS_LOADING);
        }

        public void update(int status) {
            this.currentEndStatus = status;
        }

        @Override
        public int getEndStaus() {
            return currentEndStatus;
        }
    }

    /**
     * Implemented by the context hosting this view holder to load more items.
     */
    public interface Callback {
        void loadMore();
    }
}
