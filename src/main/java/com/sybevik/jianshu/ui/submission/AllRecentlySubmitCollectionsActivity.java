/*
 * Screen that pages through the collections a note was recently submitted to, and lets the user
 * submit to or withdraw from each one. onCreate wires up the list, header, search button and
 * pull-to-refresh, then loadSubmittedCollections fetches ten entries at a time. pageIndex and
 * maxId carry the paging position between calls, and only a successful response moves them. The
 * inner adapter binds each entry and routes taps: the row opens the collection, and the action
 * button either submits the note or, after a confirm dialog, withdraws it. Server replies rewrite
 * the entry's state in place and restyle its button.
 */
package com.sybevik.jianshu.ui.submission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.MyRecentlySubmittedCollectionsListResp;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.NumberFormatUtil;

/**
 * Lists the collections a note was recently submitted to.
 */
public class AllRecentlySubmitCollectionsActivity extends BaseJianShuActivity implements AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {
    /**
     * Created in onCreate before the first load, because the success callback writes into it.
     */
    private CollectionSubmitAdapter adapter;

    /**
     * Note whose submissions are listed, read from the intent extra written by start(); it is 0 if
     * the extra is missing.
     */
    private long noteId;
    /**
     * Cursor for the next page: one less than the submitted_at of the last entry loaded. Example:
     * if the last entry's submitted_at is 1500, the next request sends max_id 1499.
     */
    private long maxId;
    /**
     * A value of 1 means the next load is a first page handed to setItems. Each successful
     * response increments it, and pull-to-refresh resets it to 1.
     */
    private int pageIndex;

    public AllRecentlySubmitCollectionsActivity() {
        UserSessionManager.getInstance().getCurrentUserId();
        // Starts at the first page, so the first request sends no max_id.
        pageIndex = 1;
    }

    /**
     * Guarded by isActive() because it is called from the network callback's onCompleted.
     */
    private void hideProgress() {
        if (isActive()) {
            hideSwipeRefreshLayout();
        }
    }

    /**
     * Requests the next ten submissions for noteId. A first page sends only note_id and count, and
     * later pages add max_id so the server continues after the last entry shown. The spinner is
     * shown here and hidden in onCompleted. The first load, pull-to-refresh, flip-over and reload
     * all share this method, so what it fetches depends only on pageIndex and maxId at call time.
     */
    private void loadSubmittedCollections() {
        showProgress();
        Map<String, Object> params = new HashMap<>();
        if (pageIndex == 1) {
            params.put("note_id", String.valueOf(noteId));
            params.put("count", "10");
        } else {
            params.put("note_id", String.valueOf(noteId));
            params.put("max_id", String.valueOf(maxId));
            params.put("count", "10");
        }
        ApiManager.getInstance().getMyRecentlySubmittedCollectionsList(params, new DefaultHttpCallback<List<MyRecentlySubmittedCollectionsListResp>>() {
            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onSuccess(List<MyRecentlySubmittedCollectionsListResp> resp) {
                // Results that arrive after the activity has gone are dropped, and pageIndex
                // then stays the same. Ones that come before the first layout are still shown.
                if (!ActivityUtils.isActivityInvalid(AllRecentlySubmitCollectionsActivity.this)) {
                    if (pageIndex == 1) {
                        // An empty first page switches to the empty view instead of passing an
                        // empty list to the adapter.
                        if (resp.size() == 0) {
                            showEmptyView();
                        } else {
                            showNormalView();
                            adapter.setItems(resp);
                        }
                    } else {
                        adapter.addItems(resp);
                    }
                    // An empty later page leaves maxId as it was, so the next flip-over sends the
                    // same max_id again.
                    if (!resp.isEmpty()) {
                        // the next page starts just before the oldest submission loaded so far
                        maxId = resp.get(resp.size() - 1).getSubmitted_at() - 1;
                    }
                    // Incremented only here, inside onSuccess, so a failed request leaves
                    // pageIndex unchanged and onReload asks for the same page again.
                    pageIndex++;
                }
            }
        });
    }

    private void showProgress() {
        if (isActive()) {
            showSwipeRefreshLayout();
        }
    }

    public void onClick_Back(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_manage_collection);
        // The key must match the one start() writes.
        noteId = getIntent().getLongExtra("view_all_manage_note_id", 0);
        JSSwipeRefreshLayout refresh_view = getViewById(com.sybevik.jianshu.R.id.refresh_view);
        // Registered before the first load because showProgress and hideProgress drive this
        // layout.
        setSwipeRefreshLayout(refresh_view);
        RecyclerView recyclerView = getViewById(com.sybevik.jianshu.R.id.recyclerView);

        // The adapter has to exist before loadSubmittedCollections runs, since its success
        // callback calls setItems or addItems on it.
        adapter = new CollectionSubmitAdapter(this, noteId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_tv, recyclerView, false);
        TextView headerTv = headerView.findViewById(com.sybevik.jianshu.R.id.titleTv);
        headerTv.setText("最近投稿");
        // The header is given to the adapter before any data arrives.
        adapter.setHeaderView(headerView);

        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);

        loadSubmittedCollections();

        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the collection search for the same note.
                SearchCollectionActivity.start(AllRecentlySubmitCollectionsActivity.this, noteId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next load omit max_id and hand its result to setItems,
                // so the list starts again from the first page.
                pageIndex = 1;
                loadSubmittedCollections();
            }
        });
    }

    @Override
    public void onFlipOver(int currentPageCount) {
        loadSubmittedCollections();
    }

    @Override
    public void onReload(int currentPageCount) {
        loadSubmittedCollections();
    }


    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue currentTheme) {
        super.onSwitchTheme(theme, currentTheme);
    }

    /**
     * Adapter for the submission rows. Each bind stores the row's position as a tag on both the
     * action button and the row root, with this adapter as the click listener for both, so onClick
     * looks the entry up again by that tag. It keeps its own copy of noteId for the submit and
     * withdraw requests.
     */
    private class CollectionSubmitAdapter extends AutoFlipOverRecyclerViewAdapter<MyRecentlySubmittedCollectionsListResp> implements View.OnClickListener {

        private Context context;
        /**
         * Format string read once in the constructor; bindItemView fills it with the note and
         * subscriber counts.
         */
        private String countFormat;
        private long noteId;


        private CollectionSubmitAdapter(Context context, long noteId) {
            this.context = context;
            this.noteId = noteId;
            countFormat = context.getString(R.string.info_collection);

        }

        /**
         * Only "pending" (withdraw) and "not_included" (submit) restyle the button. Any other
         * state hides it.
         */
        private void updateActionButton(MyRecentlySubmittedCollectionsListResp resp, TextView actionButton) {
            // Made visible first because a recycled row may carry a button that was hidden for a
            // different state.
            actionButton.setVisibility(View.VISIBLE);
            String stateStr = resp.getCollection_note_state();
            switch (stateStr) {
                case "pending":
                    actionButton.setText(R.string.che_hui);
                    actionButton.setTextColor(context.getResources().getColor(com.sybevik.jianshu.R.color.theme_color));
                    actionButton.setBackgroundResource(com.sybevik.jianshu.R.drawable.selector_btn_theme_frame);
                    break;
                case "not_included":
                    actionButton.setText(R.string.tou_gao);
                    actionButton.setTextColor(context.getResources().getColor(com.sybevik.jianshu.R.color.green_common));
                    actionButton.setBackgroundResource(com.sybevik.jianshu.R.drawable.selector_btn_green_frame);
                    break;
                default:
                    actionButton.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            MyRecentlySubmittedCollectionsListResp item = getItem(position);
            // The holder is always a SubmissionViewHolder because onCreateItemViewHolder creates
            // only that type.
            bindItemView((SubmissionViewHolder) holder, item, position);
        }


        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The tag holds the position written in bindItemView, the same index getItem was bound
            // with.
            int tag = (int) v.getTag();
            MyRecentlySubmittedCollectionsListResp resp = getItem(tag);
            int id = v.getId();
            if (id == com.sybevik.jianshu.R.id.btn_submission_opt) {
                // Matches the enum names against the state string: not_included submits directly,
                // while pending asks for confirmation first.
                if (resp.getCollection_note_state().equals(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name())) {
                    submitToCollection(resp, v);
                } else if (resp.getCollection_note_state().equals(CollectionSubmissionState.COLLECTION_NOTE_STATE.pending.name())) {
                    showWithdrawDialog(resp, v);
                }
            } else if (id == com.sybevik.jianshu.R.id.item_root) {
                // A tap anywhere else on the row opens the collection, passing its id as a string.
                CollectionActivity.startWithId(AllRecentlySubmitCollectionsActivity.this, resp.getId() + "");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_submission_to_collection, parent, false);
            return new SubmissionViewHolder(itemView);
        }

        private void bindItemView(SubmissionViewHolder holder, MyRecentlySubmittedCollectionsListResp resp, final int position) {

            holder.titleText.setText(resp.getTitle());
            // countFormat takes two arguments in order: the formatted notes count, then the
            // formatted subscribers count.
            String subTitleStr = String.format(
                    countFormat,
                    NumberFormatUtil.formatCount((long) resp.getNotes_count()),
                    NumberFormatUtil.formatCount((long) resp.getSubscribers_count())
            );
            holder.subtitleText.setText(subTitleStr);

            holder.actionButton.setTag(position);
            updateActionButton(resp, holder.actionButton);

            // Requests an image sized to the cover view's layout width.
            ImageLoader.loadRoundedImage(context, holder.coverImage, ImageUrlUtil.imageUrlWithWidth(resp.getImage(), holder.coverImage.getLayoutParams().width));

            holder.actionButton.setTag(position);
            holder.actionButton.setOnClickListener(this);
            holder.itemRoot.setTag(position);
            holder.itemRoot.setOnClickListener(this);
        }

        /**
         * The negative callback is empty, so only a positive answer leads to
         * withdrawFromCollection.
         */
        private void showWithdrawDialog(final MyRecentlySubmittedCollectionsListResp resp, final View view) {
            DialogUtils.showConfirmDialog(
                    context,
                    null,
                    getResources().getString(R.string.isneed_withdraw_submit),
                    getResources().getString(com.sybevik.jianshu.R.string.shi),
                    getResources().getString(com.sybevik.jianshu.R.string.fou),
                    new DialogUtils.PositiveCallback() {
                        @Override
                        public void onPositiveClicked() {
                            // The view is the action button passed from onClick, so the cast to
                            // TextView holds.
                            withdrawFromCollection(resp, (TextView) view);
                        }
                    },
                    new DialogUtils.NegativeCallback() {
                        @Override
                        public void onNegativeCallback() {

                        }
                    });
        }

        /**
         * Submits the note to the entry's collection and maps the server's verdict onto the entry.
         * Approved becomes included, which hides the button; pending keeps a withdraw button;
         * anything else becomes not_included and shows a decline toast. The entry object is
         * changed in place and only this button is restyled; the row is not rebound.
         */
        private void submitToCollection(final MyRecentlySubmittedCollectionsListResp resp, final View view) {
            // The button's loading state is set with false here and with true in onCompleted. That
            // call sits in onCompleted rather than onSuccess so the early return for a null result
            // does not skip it.
            ProgressHelper.setLoading(view, false);
            ApiManager.getInstance().submitCollectionNote(resp.getId(), String.valueOf(noteId), (HttpCallback) new DefaultHttpCallback<CollectionSubmissionRB>() {
                @Override
                public void onSuccess(CollectionSubmissionRB result) {
                    if (result == null) {
                        SafeToast.showResId(context, com.sybevik.jianshu.R.string.collection_submit_fail);
                        return;
                    }
                    // The hint is built in both branches but shown only for approved and pending.
                    // Its format takes submitted_count, plus submissions_left when more
                    // submissions are allowed.
                    String countHint = "";
                    if (result.can_submission) {
                        countHint = String.format(context.getString(com.sybevik.jianshu.R.string.prompt_can_submission), result.submitted_count, result.submissions_left);
                    } else {
                        countHint = String.format(context.getString(com.sybevik.jianshu.R.string.prompt_can_not_submission), result.submitted_count);
                    }

                    // Switches on the enum field state, whereas withdrawFromCollection switches on
                    // the string field collection_note_state.
                    switch (result.state) {
                        case approved:
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.included.name());
                            SafeToast.showShort(context, countHint);
                            break;
                        case pending:
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.pending.name());
                            SafeToast.showShort(context, countHint);
                            break;
                        default:
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                            SafeToast.showResId(context, com.sybevik.jianshu.R.string.collection_submit_decline);
                            break;

                    }

                    // Restyles the button from the state just written. For example, included falls
                    // through to updateActionButton's default and hides the button.
                    updateActionButton(resp, (TextView) view);
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressHelper.setLoading(view, true);
                }
            });
        }


        /**
         * Calls submitCollection with the collection and note ids, then applies the returned
         * collection_note_state to the entry. "withdrawed" and "not_included" both map to
         * not_included, which brings the submit button back. "approved" maps to included and hides
         * the button. Unknown states also become not_included, but with the decline toast instead
         * of the count hint.
         */
        private void withdrawFromCollection(final MyRecentlySubmittedCollectionsListResp resp, final TextView actionButton) {
            ApiManager.getInstance().submitCollection(String.valueOf(resp.getId()), String.valueOf(noteId), new DefaultHttpCallback<CollectionSubmissionRB>() {
                @Override
                public void onSuccess(CollectionSubmissionRB result) {
                    if (result == null) {
                        SafeToast.showShort(context, context.getString(com.sybevik.jianshu.R.string.collection_submit_fail));
                        return;
                    }
                    String countHint = "";
                    if (result.can_submission) {
                        countHint = String.format(context.getString(com.sybevik.jianshu.R.string.prompt_can_submission), result.submitted_count, result.submissions_left);
                    } else {
                        countHint = String.format(context.getString(com.sybevik.jianshu.R.string.prompt_can_not_submission), result.submitted_count);
                    }

                    switch (result.collection_note_state) {
                        case "pending":
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.pending.name());
                            SafeToast.showShort(context, countHint);
                            break;
                        case "approved":
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.included.name());
                            SafeToast.showShort(context, countHint);
                            break;
                        case "withdrawed":
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                            SafeToast.showShort(context, countHint);
                            break;
                        case "not_included":
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                            SafeToast.showShort(context, countHint);
                            break;
                        default:
                            resp.setCollection_note_state(CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included.name());
                            SafeToast.showResId(context, com.sybevik.jianshu.R.string.collection_submit_decline);
                            break;
                    }

                    // Uses the button handed over from the dialog, so only that row is restyled.
                    updateActionButton(resp, actionButton);

                }
            });

        }


        /**
         * Looks each child view up once per inflated row; the ids come from two different R
         * classes.
         */
        private class SubmissionViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
            private TextView titleText;
            private TextView subtitleText;
            private TextView actionButton;
            private RelativeLayout itemRoot;
            private RoundedImageView coverImage;

            private SubmissionViewHolder(View itemView) {
                super(itemView);
                itemRoot = itemView.findViewById(com.sybevik.jianshu.R.id.item_root);
                titleText = itemView.findViewById(R.id.text_collection_title);
                subtitleText = itemView.findViewById(R.id.text_submission_state);
                TextView reasonText = itemView.findViewById(R.id.text_collection_audit_info);
                actionButton = itemView.findViewById(com.sybevik.jianshu.R.id.btn_submission_opt);
                coverImage = itemView.findViewById(R.id.img_collect_icon);
            }

        }
    }

    /**
     * Launches the screen with request code 101 and passes noteId under the extra key that
     * onCreate reads.
     */
    public static void start(Activity activity, long noteId) {
        Intent intent = new Intent(activity, AllRecentlySubmitCollectionsActivity.class);
        intent.putExtra("view_all_manage_note_id", noteId);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Reports the RecyclerView's id to the base activity as its replaceable view.
     */
    @Override
    protected int getReplaceableViewId() {
        return com.sybevik.jianshu.R.id.recyclerView;
    }
}
