/*
 * Shows a paged list of the collections that one note was recently submitted to, and lets the user
 * submit the note to a collection, withdraw it, or open a collection. onCreate builds the list
 * with a header and starts loadSubmissions, which fetches pages of 10 for the note id and either
 * replaces or appends the adapter data. Pull-to-refresh resets currentPage to 1, and the adapter's
 * load-more and retry callbacks call loadSubmissions again, so the fields currentPage and
 * maxSubmittedAt carry the paging state between requests. Tapping an item's option button branches
 * on its state string: not_included submits and pending asks for confirmation before withdrawing.
 * Each server reply rewrites that item's state, and updateStateView redraws the button from it.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.ViewHolders.BaseViewHolder;
import com.sybevik.jianshu.common.util.ImageLoader;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.ActionViewReplacer;
import com.sybevik.jianshu.common.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.refreshview.CustomSwipeRefreshLayout;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.MyRecentlySubmittedCollectionsListResp;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.util.NumberFormatUtil;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.ThemeConstants;
import jianshu.foundation.util.UrlUtil;

/**
 * @description: 最近投搞的页面
 */
public class AllRecentlySubmitCollectionsActivity extends BaseActivity implements
        BaseRecyclerAdapter.OnLoadMoreListener,
        BaseRecyclerAdapter.RefreshListener {
    private AllRecentlySubmitCollectionsAdapter adapter;
    /**
     * Id of the note whose submissions are listed; it is sent with every list, submit and withdraw
     * request.
     */
    private long noteId;
    private long currentUserId = AccountManager.getInstance().getCurrentUserId();

    /**
     * Paging cursor, only sent as max_id when currentPage is above 1; after each non-empty page it
     * is set to the last item's submitted_at minus one.
     */
    private long maxSubmittedAt;
    /**
     * Page number of the next request; 1 means the response replaces the list and no max_id is
     * sent, and it is only advanced after a response handled while the activity is alive.
     */
    private int currentPage = 1;

    /**
     * The note id travels under the same extra key that onCreate reads, and request code 101 lets
     * the calling activity tell this screen's result apart in its onActivityResult.
     */
    public static void start(Activity activity, long noteId) {
        Intent intent = new Intent(activity, AllRecentlySubmitCollectionsActivity.class);
        intent.putExtra("view_all_manage_note_id", noteId);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_manage_collection);
        // A missing extra gives 0, which is then sent as the note id.
        noteId = getIntent().getLongExtra("view_all_manage_note_id", 0);
        CustomSwipeRefreshLayout refreshLayout = findView(R.id.swipe_refresh_layout);
        setupRefreshLayout(refreshLayout);
        RecyclerView mRecyclerView = findView(R.id.recycler_view);
        adapter = new AllRecentlySubmitCollectionsAdapter(this, noteId);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        // The header is inflated against the list so it gets list layout params, but attachToRoot
        // is false because the adapter owns and places it.
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_tv, mRecyclerView, false);
        ((TextView)mHeaderView.findViewById(R.id.titleTv)).setText("最近投稿");
        adapter.addHeaderView(mHeaderView);
        adapter.setOnLoadMoreListener(this);
        adapter.setRefreshListener(this);
        // The first load runs with currentPage still 1, so it fills the list through setData.
        loadSubmissions();
        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is opened for the same note, so results can be submitted to with this
                // note id.
                SearchCollectionActivity.openSearch(AllRecentlySubmitCollectionsActivity.this, noteId);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page makes the next response replace the rows and drops max_id, so
                // the list restarts from the newest submissions.
                currentPage = 1;
                loadSubmissions();
            }
        });
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    public void applyTheme(ThemeConstants.ThemeEnum theme, TypedValue typedValue) {

    }

    /**
     * The isActivityAlive check keeps a late network callback from touching the UI of a finished
     * activity.
     */
    private void showLoadingState() {
        if (isActivityAlive()) {
            showLoading();
        }
    }

    private void hideLoadingState() {
        if (isActivityAlive()) {
            hideLoading();
        }
    }

    /**
     * The page argument is not used; the request page comes from the field currentPage, which each
     * successful load advances.
     */
    @Override
    public void onLoadMore(int currentPage) {
        loadSubmissions();
    }

    @Override
    public void onRetry(int currentPage) {
        loadSubmissions();
    }

    public void onClick_Back(View view) {
        onBackPressed();
    }

    /**
     * Draws each collection row and handles clicks on both the row and its option button through
     * one listener, using the row position stored in each view's tag to find the item.
     */
    private class AllRecentlySubmitCollectionsAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

        private Context context;
        private long noteId;
        /**
         * Format string read once at construction and filled per row with the formatted note and
         * subscriber counts.
         */
        private String collectionInfoText;

        private AllRecentlySubmitCollectionsAdapter(Context context, long noteId) {
            this.context = context;
            this.noteId = noteId;
            collectionInfoText = context.getString(R.string.info_collection);
        }

        @Override
        protected BaseViewHolder createSubmissionHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_submission_to_collection, parent, false);
            return new SubmissionViewHolder(view);
        }

        @Override
        protected void bindSubmissionHolder(BaseViewHolder holder, int position) {
            super.bindSubmissionHolder(holder, position);
            // Items are cast to the response type, so the adapter data must only hold
            // MyRecentlySubmittedCollectionsListResp objects.
            MyRecentlySubmittedCollectionsListResp item = (MyRecentlySubmittedCollectionsListResp) getItem(position);
            bindSubmission((SubmissionViewHolder) holder, item, position);

        }

        private void bindSubmission(SubmissionViewHolder vh, MyRecentlySubmittedCollectionsListResp item, int position) {
            vh.titleText.setText(item.getTitle());
            vh.statsText.setText(String.format(collectionInfoText, NumberFormatUtil.formatNumber(item.getNotes_count()),
                    NumberFormatUtil.formatNumber(item.getSubscribers_count())));
            vh.optionButton.setTag(position);
            // The button is redrawn on every bind because holders are recycled and may still show
            // another item's state.
            updateStateView(item, vh.optionButton);

            // The cover URL is resized to the image view's layout width before loading.
            ImageLoader.display(context, vh.coverImage, UrlUtil.resizeUrl(item.getImage(), vh.coverImage.getLayoutParams().width));

            vh.optionButton.setTag(position);
            // The adapter itself is the click listener; onClick reads the position back from the
            // tag set here.
            vh.optionButton.setOnClickListener(this);
            vh.itemRoot.setTag(position);
            vh.itemRoot.setOnClickListener(this);
        }

        /**
         * Only not_included and pending show the label, color and background. Any other state,
         * such as included, hides the view.
         */
        private void updateStateView(MyRecentlySubmittedCollectionsListResp collection, TextView stateView) {
            // Visibility is reset first because a recycled holder may have been hidden by an
            // earlier item in a state with no label.
            stateView.setVisibility(View.VISIBLE);
            switch (collection.getCollection_note_state()) {
                case "not_included":
                    stateView.setText(R.string.tou_gao);
                    stateView.setTextColor(context.getResources().getColor(R.color.green_common));
                    stateView.setBackgroundResource(R.drawable.selector_btn_green_frame);
                    break;
                case "pending":
                    stateView.setText(R.string.che_hui);
                    stateView.setTextColor(context.getResources().getColor(R.color.theme_color));
                    stateView.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                    break;
                default:
                    stateView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The tag holds the position set in bindSubmission, which is also the index given to
            // getItem.
            int position = (int) v.getTag();
            final MyRecentlySubmittedCollectionsListResp item = (MyRecentlySubmittedCollectionsListResp) getItem(position);
            switch (v.getId()) {
                case R.id.btn_submission_opt:
                    // State strings are compared with the enum constant names; any other state,
                    // such as included, makes the button click do nothing.
                    if (item.getCollection_note_state()
                            .equals(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name())) {
                        submitToCollection(item, v);
                    } else if (item.getCollection_note_state()
                            .equals(CollectionSubmissionState.COLLECTION_NOTE_STATE.pending.name())) {
                        final View optButton = v;
                        confirmWithdraw(item, optButton);
                    }
                    break;
                case R.id.item_root:
                    // The row click opens the collection, passing its id as a string.
                    CollectionActivity.start(AllRecentlySubmitCollectionsActivity.this, "" + item.getId());
                    break;
            }
        }

        private void submitToCollection(final MyRecentlySubmittedCollectionsListResp item, final View optButton) {
            // The button switches to its loading look before the request and is switched back in
            // onCompleted below.
            ActionViewReplacer.setLoading(optButton, false);
            ApiClient.getInstance().submitNoteToCollection(item.getId(), String.valueOf(noteId), new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleSubmitResult((CollectionSubmissionRB) o);
                }

                public void handleSubmitResult(CollectionSubmissionRB data) {
                    // A null body only shows a failure toast and leaves the item's state and
                    // button unchanged.
                    if (data == null) {
                        ToastUtil.show(context, R.string.collection_submit_fail, -1);
                    } else {
                        String info;
                        // When further submissions are allowed, the message shows the submitted
                        // count and the number left; otherwise it shows the submitted count only.
                        if (data.can_submission) {
                            info =
                                    String.format(
                                            context.getString(R.string.prompt_can_submission),
                                            data.submitted_count,
                                            data.submissions_left);
                        } else {
                            info =
                                    String.format(
                                            context.getString(R.string.prompt_can_not_submission),
                                            data.submitted_count);
                        }

                        // Approved becomes included and pending stays pending, both showing the
                        // count message; any other reply resets the item to not_included and shows
                        // the decline message instead.
                        switch (data.state) {
                            case approved:
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.included.name());
                                ToastUtil.show(context, info, -1);
                                break;
                            case pending:
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.pending.name());
                                ToastUtil.show(context, info, -1);
                                break;
                            default:
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                                ToastUtil.show(context, R.string.collection_submit_decline, -1);
                                break;

                        }
                        // An included item matches neither case in updateStateView, so the button
                        // is hidden.
                        updateStateView(item, (TextView) optButton);
                    }
                }

                @Override
                public void onCompleted() {
                    // Restoring the button here rather than in onSuccess means it is restored
                    // whichever way the request ends, provided onCompleted is called.
                    super.onCompleted();
                    ActionViewReplacer.setLoading(optButton, true);
                }
            });
        }

        private void confirmWithdraw(final MyRecentlySubmittedCollectionsListResp item, final View optButton) {
            // The dialog has no title, and only the confirm choice starts the withdraw; cancel
            // leaves the item as it was.
            ConfirmDialog.show(
                    context,
                    null,
                    getResources().getString(R.string.isneed_withdraw_submit),
                    getResources().getString(R.string.shi),
                    getResources().getString(R.string.fou),
                    new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            withdrawFromCollection(item, (TextView) optButton);
                        }
                    },
                    new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }

        /**
         * Unlike submitToCollection, this request does not put the button into a loading state.
         */
        private void withdrawFromCollection(final MyRecentlySubmittedCollectionsListResp item, final TextView stateView) {
            ApiClient.getInstance().withdrawNoteFromCollection(String.valueOf(item.getId()), String.valueOf(noteId), new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleWithdrawResult((CollectionSubmissionRB) o);
                }

                public void handleWithdrawResult(CollectionSubmissionRB model) {
                    if (model == null) {
                        // A null body shows the failure message and keeps the current state, so
                        // the button still offers withdraw.
                        ToastUtil.show(context, context.getString(R.string.collection_submit_fail));
                    } else {
                        String info;
                        // Same message choice as in submitToCollection, built from the withdraw
                        // reply's counts.
                        if (model.can_submission) {
                            info =
                                    String.format(
                                            context.getString(R.string.prompt_can_submission),
                                            model.submitted_count,
                                            model.submissions_left);
                        } else {
                            info =
                                    String.format(
                                            context.getString(R.string.prompt_can_not_submission),
                                            model.submitted_count);
                        }
                        // Here the reply's state is a string rather than an enum: approved maps to
                        // included, pending stays pending, and withdrawed and not_included both
                        // map to not_included with the count message, while any other value maps
                        // to not_included with the decline message.
                        switch (model.collection_note_state) {
                            case "approved":
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.included.name());
                                ToastUtil.show(context, info, -1);
                                break;
                            case "pending":
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.pending.name());
                                ToastUtil.show(context, info, -1);
                                break;

                            case "withdrawed":
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                                ToastUtil.show(context, info, -1);
                                break;

                            case "not_included":
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                                ToastUtil.show(context, info, -1);
                                break;

                            default:
                                item.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                                ToastUtil.show(context, R.string.collection_submit_decline, -1);
                                break;
                        }
                        // Redrawing from the new state turns a withdrawn item's button back into
                        // the submit label.
                        updateStateView(item, stateView);
                    }
                }
            });
        }

        private class SubmissionViewHolder extends BaseViewHolder {

            private RelativeLayout itemRoot;
            private TextView titleText;
            private TextView statsText;
            private TextView optionButton;
            private TextView auditInfoText;
            private RoundedImageView coverImage;

            /**
             * Views are looked up once per holder so binding only sets values.
             */
            private SubmissionViewHolder(View itemView) {
                super(itemView);
                itemRoot = (RelativeLayout) itemView.findViewById(R.id.item_root);
                titleText = (TextView) itemView.findViewById(R.id.text_name);
                statsText = (TextView) itemView.findViewById(R.id.text_submission_state);
                auditInfoText = (TextView) itemView.findViewById(R.id.text_collection_audit_info);
                optionButton = (TextView) itemView.findViewById(R.id.btn_submission_opt);
                coverImage = (RoundedImageView) itemView.findViewById(R.id.img_collection_cover);
            }
        }
    }

    /**
     * Each request asks for 10 items for this note; pages after the first add max_id, so if page 1
     * ended with submitted_at 1000, page 2 sends max_id 999 and starts below that.
     */
    private void loadSubmissions(){
        // The loading view is shown for every page, including load-more and refresh.
        showLoadingState();
        Map<String, Object> param = new HashMap<>();
        if (currentPage == 1) {
            param.put("note_id", String.valueOf(noteId));
            param.put("count", "10");
        } else {
            param.put("note_id", String.valueOf(noteId));
            param.put("max_id", String.valueOf(maxSubmittedAt));
            param.put("count", "10");
        }
        ApiClient.getInstance()
                 .getMyRecentlySubmittedCollections(param, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The callback gives an untyped Object, which is cast to the list type expected
                // from this endpoint.
                handleSubmissions((List<MyRecentlySubmittedCollectionsListResp>) o);
            }

            public void handleSubmissions(List<MyRecentlySubmittedCollectionsListResp> model) {
                // A response arriving after the activity is gone is dropped, and currentPage stays
                // where it was.
                if (isActivityAlive()) {
                    if(currentPage == 1){
                        // An empty first page shows the empty view without calling setData, so the
                        // adapter keeps whatever rows it held before.
                        if(model.size() == 0) {
                            showEmpty();
                        } else {
                            showContent();
                            adapter.setData(model);
                        }
                    } else {
                        // Later pages are appended to the adapter data, even when they are empty.
                        adapter.addData(model);
                    }
                    if(!model.isEmpty()) {
                        // The next page starts just before the oldest submission loaded so far
                        maxSubmittedAt = model.get(model.size() - 1).getSubmitted_at() - 1;
                    }
                    // The page number advances even after an empty page, so later loads keep
                    // sending max_id with the unchanged cursor.
                    currentPage += 1;
                }
            }
            @Override
            public void onCompleted() {
                // The loading view is hidden once the request ends, through the same
                // isActivityAlive guard.
                hideLoadingState();
            }
        });
    }
}
