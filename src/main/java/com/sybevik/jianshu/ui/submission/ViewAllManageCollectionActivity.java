/*
 * Shows, for one note, a paged list of the collections the current user manages, and lets the user
 * add the note to a collection or take it out from each row. onCreate sets up a pull-to-refresh
 * list whose adapter asks for further pages through onFlipOver and onReload. These three paths all
 * go through loadCollections, which fetches fifteen collections per page for the session user and
 * the note id from the launch intent. Page 1 replaces the list and later pages are appended. Each
 * row button changes its Collection's collection_note_state to match the server reply and redraws
 * only that button, while tapping a row opens the collection.
 */
package com.sybevik.jianshu.ui.submission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.NumberFormatUtil;

public class ViewAllManageCollectionActivity extends BaseJianShuActivity implements AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {
    /**
     * Extra key written by launch and read in onCreate; both sides must use this same constant.
     */
    private static final String INTENT_PARAMS_NOTE_ID = "view_all_manage_note_id";
    /**
     * Read once when the activity object is built, so a session change while this screen is open
     * is not seen by later page loads.
     */
    private long userId = UserSessionManager.getInstance().getCurrentUserId();
    /**
     * The note being filed into collections; it is 0 when the intent carries no extra.
     */
    private long noteId;

    private CollectionAdapter adapter;

    /**
     * Public and taking a View so it can serve as a click handler; it behaves exactly like the
     * system back key.
     */
    public void onClick_Back(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_manage_collection);

        noteId = getIntent().getLongExtra(INTENT_PARAMS_NOTE_ID, 0);

        // The refresh layout is handed to the base class before the first load, so showProgress
        // and hideProgress have a spinner to toggle.
        JSSwipeRefreshLayout refresh_view = (JSSwipeRefreshLayout) getViewById(com.sybevik.jianshu.R.id.refresh_view);
        setSwipeRefreshLayout(refresh_view);
        RecyclerView recyclerView = (RecyclerView) getViewById(com.sybevik.jianshu.R.id.recyclerView);

        adapter = new CollectionAdapter(this, noteId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Inflated with the list as parent but not attached, so its layout params are resolved for
        // the RecyclerView while the adapter places it as the header.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_tv, recyclerView, false);
        adapter.setHeaderView(headView);

        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);

        // Initial load; pages start at 1, the same value pull-to-refresh uses to reset the list.
        loadCollections(1);

        findViewById(R.id.titlebar_search_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SearchCollectionActivity.start(ViewAllManageCollectionActivity.this, noteId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ViewAllManageCollectionActivity.this.loadCollections(1);
            }
        });
    }

    /**
     * Pages are 1-based with 15 items each. Page 1 either replaces the adapter's items or shows
     * the empty view when nothing comes back. Any other page is appended, so a refresh and a
     * flip-over differ only in the page passed. Example: a pull-to-refresh after three pages calls
     * this with 1, and the list drops back to the first 15 items.
     */
    private void loadCollections(final int page) {

        showProgress();

        ApiManager.getInstance().getCollections(String.valueOf(userId),
                String.valueOf(noteId),
                page,
                15,

                new DefaultHttpCallback<List<Collection>>() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(List<Collection> collectionList) {
                        // The response can arrive after the activity has gone, so views are left
                        // untouched then. One that comes before the first layout is still shown.
                        if (ActivityUtils.isActivityInvalid(ViewAllManageCollectionActivity.this)) {
                            return;
                        }

                        if (page == 1) {
                            // Only an empty first page switches to the empty view; an empty later
                            // page just appends nothing.
                            if (collectionList.size() == 0) {
                                showEmptyView();
                            } else {
                                showNormalView();
                                adapter.setItems(collectionList);
                            }
                        } else {
                            adapter.addItems(collectionList);
                        }
                    }
                });
    }


    /**
     * Both progress helpers skip the base-class spinner calls when isActive reports false, since
     * they also run from network callbacks that can return after the screen is gone.
     */
    private void hideProgress() {
        if (!isActive()) {
            return;
        }

        hideSwipeRefreshLayout();
    }

    private void showProgress() {
        if (!isActive()) {
            return;
        }

        showSwipeRefreshLayout();
    }


    /**
     * Adapter callback for the next page. The adapter supplies the index, so this class keeps no
     * page counter of its own.
     */
    @Override
    public void onFlipOver(int pageIndex) {
        loadCollections(pageIndex);
    }

    /**
     * Retry from the adapter's reload control, reusing the same loader with the index the adapter
     * passes.
     */
    @Override
    public void onReload(int pageIndex) {
        loadCollections(pageIndex);
    }

    /**
     * Row adapter for the paged list. It keeps its own copy of the note id and a format string for
     * the stats line, and it is the click listener for both the row and its button, telling them
     * apart by view id in onClick.
     */
    private class CollectionAdapter extends AutoFlipOverRecyclerViewAdapter<Collection> implements View.OnClickListener {

        private Context context;
        private long noteId;
        private String infoFormat;

        private CollectionAdapter(Context context, long noteId) {
            this.context = context;
            this.noteId = noteId;
            // Resolved once here rather than on every bind; it is later filled with two arguments,
            // the formatted note count and the subscriber count.
            infoFormat = context.getString(R.string.info_collection);
        }

        @Override
        protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            Collection collection = getItem(position);

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            bindItem(itemViewHolder, collection, position);
        }

        @Override
        protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_submission_to_collection, parent, false);
            return new ItemViewHolder(view);
        }

        private void bindItem(ItemViewHolder holder, Collection collection, int position) {

            holder.titleView.setText(collection.title);

            holder.stateView.setText(String.format(infoFormat,
                    NumberFormatUtil.formatCount(collection.notes_count),
                    NumberFormatUtil.formatCount(collection.subscribers_count)));

            // The adapter position is stored on the button and on the row so onClick can find the
            // Collection behind the tapped view. It is set again on every bind because holders are
            // recycled across positions.
            holder.optButton.setTag(position);
            updateButtonState(collection, holder.optButton);

            // Passes the cover view's layout width to getImageThumb and loads the result with
            // rounded corners.
            ImageLoader.loadRoundedImage(context, holder.coverImage, collection.getImageThumb(holder.coverImage.getLayoutParams().width));

            holder.optButton.setTag(position);
            holder.optButton.setOnClickListener(this);

            holder.itemRoot.setTag(position);
            holder.itemRoot.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Rapid repeat taps are dropped, but the analytics click is still recorded before
            // returning.
            if (ViewUtils.isRapidClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The tag set in bindItem gives the Collection, and the view id then picks the action.
            final int position = (int) v.getTag();
            final Collection target = getItem(position);
            final int id = v.getId();
            if (id == com.sybevik.jianshu.R.id.btn_submission_opt) {
                // Only included and not_included lead to a request; any other state does nothing
                // here, and updateButtonState hides the button for those states anyway.
                final CollectionSubmissionState.COLLECTION_NOTE_STATE state = target.collection_note_state;
                if (state == CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included) {// 收入
                    submitToCollection(target, v);
                } else if (state == CollectionSubmissionState.COLLECTION_NOTE_STATE.included) {// 移除
                    repealSubmission(target, v);
                }
            } else if (id == com.sybevik.jianshu.R.id.item_root) {
                CollectionActivity.startWithId(ViewAllManageCollectionActivity.this, "" + target.id);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Takes the note out of the collection through transferNote. On success the Collection is
         * set to not_included in memory and only the tapped button is redrawn, so the row offers
         * to include it again. The button is not disabled while this request runs.
         */
        private void repealSubmission(final Collection target, final View button) {
            ApiManager.getInstance().transferNote(String.valueOf(target.id),
                    String.valueOf(noteId),

                    new DefaultHttpCallback<ResponseBean>() {
                        @Override
                        public void onSuccess(ResponseBean data) {
                            SafeToast.showShort(context, getString(R.string.repeal_success));
                            target.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                            updateButtonState(target, (TextView) button);
                        }
                    });
        }

        /**
         * Disables the button for the request and enables it again in onCompleted. The state
         * becomes included only when the reply body is non-null; a null reply leaves the row as it
         * was, with no toast and no tracking event.
         */
        private void submitToCollection(final Collection target, final View button) {
            ProgressHelper.setEnabled(button, false);
            ApiManager.getInstance().getCollectionNote(String.valueOf(target.id),
                    String.valueOf(noteId),
                    new DefaultHttpCallback<TimelineRB.CollectionNoteObj>() {
                        @Override
                        public void onSuccess(TimelineRB.CollectionNoteObj data) {
                            if (data != null) {
                                target.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.included;
                                updateButtonState(target, (TextView) button);
                                SafeToast.showResId(context, R.string.shou_ru_cheng_gong);
                                EventTracker.trackAddToCollection(ViewAllManageCollectionActivity.this, "我管理的专题");
                            }
                        }

                        @Override
                        public void onCompleted() {
                            ProgressHelper.setEnabled(button, true);
                        }
                    });
        }

        /**
         * States other than these two hide the button.
         */
        private void updateButtonState(Collection collection, TextView optButton) {
            // Visibility is reset first because a recycled button may have been hidden by the
            // default branch for an earlier row.
            optButton.setVisibility(View.VISIBLE);
            switch (collection.collection_note_state) {
                case included:
                    optButton.setText(R.string.yi_chu);// 移除
                    optButton.setTextColor(context.getResources().getColor(com.sybevik.jianshu.R.color.theme_color));
                    optButton.setBackgroundResource(com.sybevik.jianshu.R.drawable.selector_btn_theme_frame);
                    break;
                case not_included:
                    optButton.setText(R.string.shou_ru);// 收入
                    optButton.setTextColor(context.getResources().getColor(com.sybevik.jianshu.R.color.green_common));
                    optButton.setBackgroundResource(com.sybevik.jianshu.R.drawable.selector_btn_green_frame);
                    break;
                default:
                    optButton.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Holds the views that bindItem fills. The row root and the button get the adapter as
         * click listener in bindItem, not here.
         */
        private class ItemViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

            private RelativeLayout itemRoot;
            private TextView titleView;
            private TextView stateView;
            private TextView optButton;
            private RoundedImageView coverImage;

            private ItemViewHolder(View itemView) {
                super(itemView);

                itemRoot = itemView.findViewById(com.sybevik.jianshu.R.id.item_root);
                titleView = itemView.findViewById(R.id.text_collection_title);
                stateView = itemView.findViewById(R.id.text_submission_state);
                TextView infoView = itemView.findViewById(R.id.text_collection_audit_info);

                optButton = itemView.findViewById(com.sybevik.jianshu.R.id.btn_submission_opt);
                coverImage = itemView.findViewById(R.id.img_collect_icon);
            }
        }
    }


    /**
     * Starts the screen for a result with request code 101, which the caller's onActivityResult
     * has to match. Only noteId is passed; the user comes from the session.
     */
    public static void launch(Activity context, long noteId) {
        Intent intent = new Intent(context, ViewAllManageCollectionActivity.class);
        intent.putExtra(INTENT_PARAMS_NOTE_ID, noteId);
        context.startActivityForResult(intent, 101);
    }

    /**
     * Gives the base activity the id of the list view.
     */
    @Override
    protected int getReplaceableViewId() {
        return com.sybevik.jianshu.R.id.recyclerView;
    }
}
