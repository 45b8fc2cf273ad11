/*
 * Shows a paged list of the collections the current user manages for one note, and lets the user
 * include the note in a collection or withdraw it. open starts the screen with the note id.
 * onCreate wires the list, header, search button and pull-to-refresh, then requests page 1.
 * loadPage fetches 15 items per page from ApiClient: page 1 replaces the adapter data or shows the
 * empty view, and later pages are appended. The inner adapter binds each collection row. Its click
 * handler either toggles inclusion through one of two API calls that restyle the row in place, or
 * opens the collection's own page.
 */
package com.sybevik.jianshu.ui.articledetail.submission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.ViewHolderAdapter.BaseViewHolder;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.ImageLoader;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.ActionViewReplacer;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.refreshview.CustomSwipeRefreshLayout;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.util.NumberFormatUtil;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.util.List;

public class ViewAllManageCollectionActivity extends BaseActivity implements BaseRecyclerAdapter.OnLoadMoreListener,
        BaseRecyclerAdapter.RefreshListener {

    /**
     * Starts the screen with request code 101 so the caller's onActivityResult can tell this
     * result apart. The note id travels under the same extra key that onCreate reads back.
     */
    public static void open(Activity activity, long noteId) {
        Intent intent = new Intent(activity, ViewAllManageCollectionActivity
                .class);
        intent.putExtra("view_all_manage_note_id", noteId);
        activity.startActivityForResult
                (intent, 101);
    }

    private ViewManageCollectionAdapter adapter;

    /**
     * The user id is read once, when the activity object is constructed, and is reused for every
     * page request.
     */
    private long userId = AccountManager.getInstance().getUserId();

    private long noteId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_all_manage_collection);

        // If the extra is absent this falls back to 0, which loadPage then sends to the server as
        // the string "0".
        noteId = getIntent().getLongExtra("view_all_manage_note_id", 0);

        CustomSwipeRefreshLayout refreshLayout = findViewCompat(R.id.refresh_layout);
        setupRefreshLayout(refreshLayout);

        RecyclerView mRecyclerView = findViewCompat(R.id.recyclerview);
        adapter = new ViewManageCollectionAdapter(this, noteId);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        // The header is inflated against the RecyclerView with attachToRoot false, so it gets the
        // list's layout params without being added to it. The adapter places it.
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_tv, mRecyclerView, false);

        adapter.addHeaderView(mHeaderView);
        adapter.setOnLoadMoreListener(this);
        adapter.setRefreshListener(this);

        loadPage(1);

        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCollectionActivity.openSearch(ViewAllManageCollectionActivity.this, noteId);
            }
        });

        // A pull gesture reloads page 1, so the page == 1 branch in loadPage replaces the current
        // list instead of appending to it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recyclerview;
    }

    /**
     * The loading view is only shown while isActive() reports true, so a call made when that is
     * false does nothing.
     */
    private void showLoading() {
        if (isActive()) {
            showLoadingView();
        }
    }

    private void hideLoading() {
        if (isActive()) {
            hideLoadingView();
        }
    }

    /**
     * Both adapter callbacks pass the adapter-supplied page number straight to loadPage. Whether
     * results are appended or replace the list depends only on that number.
     */
    @Override
    public void onLoadMore(int nextPage) {
        loadPage(nextPage);
    }

    @Override
    public void onRefresh(int nextPage) {
        loadPage(nextPage);
    }

    /**
     * Public with a single View parameter, which is the signature that Android's android:onClick
     * layout attribute requires.
     */
    public void onClick_Back(View view) {
        onBackPressed();
    }

    /**
     * page is final because the anonymous callback reads it later to decide between replacing and
     * appending. The page size is fixed at 15.
     */
    private void loadPage(final int page) {
        showLoading();

        ApiClient.getInstance().getManageCollections(String.valueOf(userId), String.valueOf(noteId), page, 15, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The callback delivers a plain Object, which is cast without a check to a list of
                // Collection.
                handleCollections((List<Collection>) o);
            }

            public void handleCollections(List<Collection> model) {
                if (isActive()) {
                    // Example: page 1 with 0 items shows the empty view, and page 1 with 15 items
                    // shows the content and replaces the data. Page 2 always goes to addData, even
                    // when it is empty, so the empty view is only ever chosen for the first page.
                    if (page == 1) {
                        if (model.size() == 0) {
                            showEmptyView();
                        } else {
                            showContentView();
                            adapter.setData(model);
                        }
                    } else {
                        adapter.addData(model);
                    }
                }
            }

            // Hides the indicator that loadPage showed before it sent the request.
            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    /**
     * Keeps its own copy of the note id for the include and withdraw calls. It is also the single
     * click listener for both the option button and the row root, and finds the item through the
     * position stored in each view's tag.
     */
    private class ViewManageCollectionAdapter extends BaseRecyclerAdapter implements
            View.OnClickListener {

        private Context context;

        private String infoFormat;

        private long noteId;

        private ViewManageCollectionAdapter(Context context, long noteId) {
            this.context = context;
            this.noteId = noteId;
            // The format string is read once and takes two arguments, the formatted note count and
            // then the formatted subscriber count.
            infoFormat = this.context.getString(R.string.info_collection);
        }

        @Override
        protected BaseViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_submission_to_collection, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(BaseViewHolder holder, int position) {
            super.onBindContentViewHolder(holder, position);
            Collection collection = (Collection) getItem(position);
            bindCollection((ItemViewHolder) holder, collection, position);
        }

        private void bindCollection(ItemViewHolder holder, Collection item, int position) {
            holder.titleView.setText(item.title);
            holder.infoView.setText(String.format(infoFormat,
                    NumberFormatUtil.formatCount(item.notes_count),
                    NumberFormatUtil.formatCount(item.subscribers_count)
            ));
            // Stores the adapter position so that the shared onClick can look up the bound
            // Collection.
            holder.optionView.setTag(position);
            updateState(item, holder.optionView);
            // The thumbnail is requested at the cover view's layout-param width.
            ImageLoader.displayImage(context, holder.coverImage, item.getImageThumb(holder.coverImage.getLayoutParams().width));
            holder.optionView.setTag(position);
            holder.optionView.setOnClickListener(this);
            holder.itemRoot.setTag(position);
            holder.itemRoot.setOnClickListener(this);
        }

        /**
         * Forces the view visible on every bind, because row views are recycled. Only included and
         * not_included are handled, so any other state leaves the text, colour and background the
         * view last showed.
         */
        private void updateState(Collection item, TextView stateView) {
            stateView.setVisibility(View.VISIBLE);
            switch (item.collection_note_state) {
                case included:
                    // An included note shows R.string.yi_chu in the theme colour with the theme
                    // frame, and this button leads to repealSubmission.
                    stateView.setText(R.string.yi_chu);
                    stateView.setTextColor(context.getResources().getColor(R.color.theme_color));
                    stateView.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                    break;
                case not_included:
                    stateView.setText(R.string.shou_ru);
                    // A not_included note shows R.string.shou_ru in green with the green frame,
                    // and this button leads to submitToCollection.
                    stateView.setTextColor(context.getResources().getColor(R.color.green_common));
                    stateView.setBackgroundResource(R.drawable.selector_btn_green_frame);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Ignore rapid repeated clicks
            if (ClickUtil.isFastClick()) return;
            // The tag holds the Integer position set in bindCollection. The cast unboxes it, and
            // that position indexes into the adapter data.
            int position = (int) v.getTag();
            Collection collection = (Collection) getItem(position);
            switch (v.getId()) {
                case R.id.btn_submission_opt:
                    // The action is chosen from the item's current local state. not_included
                    // submits, included withdraws, and any other state does nothing.
                    if (collection.collection_note_state == CollectionSubmissionState.COLLECTION_NOTE_STATE
                            .not_included) {
                        submitToCollection(collection, v);
                    } else if (collection.collection_note_state == CollectionSubmissionState
                            .COLLECTION_NOTE_STATE.included) {
                        repealSubmission(collection, v);
                    }
                    break;
                case R.id.item_root:
                    // The numeric id is turned into the String that launch takes by concatenating
                    // it with an empty string.
                    CollectionActivity.launch(ViewAllManageCollectionActivity.this, "" + collection.id);
                    break;
            }
        }

        /**
         * On success this shows a toast, sets the local state to not_included and restyles the
         * same button, without fetching the list again.
         */
        private void repealSubmission(final Collection collection, final View actionView) {
            ApiClient.getInstance().repealCollectionNote(String.valueOf(collection.id), String.valueOf(noteId),
                    new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleRepeal((BaseResponData) o);
                        }

                        public void handleRepeal(BaseResponData model) {
                            ToastUtil.show(context, getString(R.string.repeal_success));
                            // The change is made on the Collection held by the adapter, so later
                            // rebinds of this row keep showing the new state.
                            collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE
                                    .not_included;
                            updateState(collection, (TextView) actionView);
                        }
                    });
        }

        private void submitToCollection(final Collection collection, final View actionView) {
            // Disables the button before the request is sent, and onCompleted enables it again.
            // This keeps a second include from going out while the first one is still in flight.
            ActionViewReplacer.setActionEnabled(actionView, false);
            ApiClient.getInstance().includeCollectionNote(String.valueOf(collection.id), String.valueOf(noteId),
                    new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleSubmit((TimelineRB.CollectionNoteObj) o);
                        }

                        public void handleSubmit(TimelineRB.CollectionNoteObj obj) {
                            // A null response object leaves the state and styling unchanged and
                            // shows no toast. The button is still enabled again in onCompleted.
                            if (obj != null) {
                                collection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE
                                        .included;
                                updateState(collection, (TextView) actionView);
                                ToastUtil.showRes(context, R.string.shou_ru_cheng_gong, -1);
                                // Records the include event for analytics with a fixed source
                                // label for this screen.
                                Analytics.trackCollectionInclude(ViewAllManageCollectionActivity.this, "我管理的专题");
                            }
                        }

                        @Override
                        public void onCompleted() {
                            ActionViewReplacer.setActionEnabled(actionView, true);
                        }
                    });
        }

        /**
         * Looks up the row's child views once per holder, so that binding does not search the view
         * tree each time.
         */
        private class ItemViewHolder extends BaseViewHolder {

            private RelativeLayout itemRoot;

            private TextView titleView;
            private TextView infoView;
            private TextView auditView;
            private TextView optionView;

            private RoundedImageView coverImage;

            private ItemViewHolder(View itemView) {
                super(itemView);
                itemRoot = (RelativeLayout) itemView.findViewById(R.id.item_root);
                titleView = (TextView) itemView.findViewById(R.id.text_collection_title);
                // The collection's counts line is bound to the view whose id is
                // text_submission_state.
                infoView = (TextView) itemView.findViewById(R.id.text_submission_state);
                auditView = (TextView) itemView.findViewById(R.id.text_collection_audit_info);
                optionView = (TextView) itemView.findViewById(R.id.btn_submission_opt);
                coverImage = (RoundedImageView) itemView.findViewById(R.id.roundedImageView);
            }
        }
    }
}
