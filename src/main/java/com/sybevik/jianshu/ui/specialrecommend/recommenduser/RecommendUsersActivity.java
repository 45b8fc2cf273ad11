/*
 * Shows recommended users in a paged three-column grid, lets the user select some or all of them,
 * and follows the selection in one request. onCreate reads the intent extras in initViews, then
 * loads page 1. loadUsers uses the collection endpoint when followed collection ids were passed,
 * wrapping its callback with asRecommendUsers, and the general endpoint otherwise. Both feed
 * createUsersCallback, which fills the adapter, and onFlipOver requests later pages. userIds,
 * placeholderPending and fromRecommendCollection are shared between loads and change as pages
 * arrive. submitFollow reports success through bus events and RESULT_OK for request code 1101,
 * then finishes.
 */
package com.sybevik.jianshu.ui.specialrecommend.recommenduser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.appstate.ActivityStack;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.api.callback.FollowUsersEvent;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.GetCollectionRecommendedUsersRequestModel;
import com.sybevik.jianshu.core.http.models.RecommendUserResponse;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.obrovan.jshulib.rxbus.events.RecommendFinishEvent;
import com.obrovan.wireless.tracker.AnalyticsTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jianshu.foundation.bus.RxBus;

public class RecommendUsersActivity extends BaseJianShuActivity
        implements AutoFlipOverRecyclerViewAdapter.FlipOverListener, View.OnClickListener, RecommendUserAdapter.SelectionListener {
    private FrameLayout bottomLayout;
    private ImageView selectAllIcon;
    private TextView selectCountView;
    /**
     * Mirrors the select-all toggle and is recomputed whenever the adapter reports a selection
     * change.
     */
    private boolean allSelected;
    private RecommendUserAdapter adapter;
    /**
     * Collects the id of every user received so far and is sent with each request to the general
     * endpoint.
     */
    private List<String> userIds;
    private boolean fromRecommendCollection;
    private TextView descriptionView;
    /**
     * Stays true until the three blank items are appended, and getAvailableCount relies on it to
     * know whether to subtract them.
     */
    private boolean placeholderPending;
    /**
     * Replaced from the intent only when coming from collections. A missing extra leaves it null,
     * which sends loadUsers to the general endpoint.
     */
    private ArrayList<String> followCollectionIds;
    private boolean isRegister;

    public RecommendUsersActivity() {
        this.userIds = new ArrayList<String>();
        this.allSelected = false;
        this.fromRecommendCollection = false;
        this.followCollectionIds = new ArrayList<String>();
        this.placeholderPending = true;
        this.isRegister = false;
    }

    /**
     * Subtracts 3, the number of blank items appended at the end of paging, once they have been
     * appended. For example, 60 users plus 3 blanks gives 60.
     */
    private int getAvailableCount() {
        return this.adapter.getAllItems().size() - (this.placeholderPending ? 0 : 3);
    }

    private int getSelectedCount() {
        return this.adapter.getSelectedIds().size();
    }

    private void initViews() {
        this.fromRecommendCollection = this.getIntent().getBooleanExtra("is_from_recommend_collection", false);
        this.isRegister = this.getIntent().getBooleanExtra("is_register", false);
        if (this.fromRecommendCollection) {
            // getStringArrayListExtra returns null when start was given a null list, so this can
            // replace the empty list with null.
            this.followCollectionIds = this.getIntent().getStringArrayListExtra("follow_collection_list");
        }
        final RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.selectAllIcon = (ImageView) this.findViewById(R.id.iv_selected_all);
        this.selectCountView = (TextView) this.findViewById(R.id.tv_select_num);
        this.descriptionView = (TextView) this.findViewById(R.id.tv_description);
        this.bottomLayout = (FrameLayout) this.findViewById(R.id.fl_bottom);
        (this.adapter = new RecommendUserAdapter(this)).setOnFlipOverListener(this);
        this.adapter.setSelectionListener(this);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Items the adapter marks as full-span take all three columns; every other item takes one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(final int position) {
                if (RecommendUsersActivity.this.adapter.isFullSpanPosition(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        this.findViewById(R.id.ll_selected).setOnClickListener(this);
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        this.findViewById(R.id.btn_next_step).setOnClickListener(this);
    }

    private void submitFollow() {
        // The progress opened here is closed in onCompleted.
        this.showLargeProgress();
        // Sends only the ids currently selected in the adapter.
        HttpClientManager.getInstance().request(HttpClientManager.getApiService().followUsers(this.adapter.getSelectedIds(), null), new SimpleCallback<Object>() {
            public void onCompleted() {
                RecommendUsersActivity.this.dismissLargeProgress();
            }

            public void onSuccess(final Object result) {
                final FollowUsersEvent event = new FollowUsersEvent();
                event.followed = true;
                RxBus.getInstance().post(event);
                // The calling topic screen finishes on RESULT_OK.
                RecommendUsersActivity.this.setResult(Activity.RESULT_OK);
                RxBus.getInstance().post(new RecommendFinishEvent(true));
                if (RecommendUsersActivity.this.isRegister) {
                    AnalyticsTracker.trackNewUserFollowRecommendUsers(RecommendUsersActivity.this, RecommendUsersActivity.this.adapter.getSelectedIds().size());
                } else {
                    AnalyticsTracker.trackOldUserFollowRecommendUsers(RecommendUsersActivity.this, RecommendUsersActivity.this.adapter.getSelectedIds().size());
                }
                AnalyticsTracker.trackFollowUsers(RecommendUsersActivity.this, RecommendUsersActivity.this.isRegister ? "\u65b0\u7528\u6237\u6ce8\u518c\u5f15\u5bfc\u5173\u6ce8" : "\u5df2\u6709\u7528\u6237\u5f15\u5bfc\u5173\u6ce8", true);
                // The main screen is opened only when registering and the activity stack holds
                // exactly two entries.
                if (RecommendUsersActivity.this.isRegister && ActivityStack.getInstance().getActivityList() != null && ActivityStack.getInstance().getActivityList().size() == 2) {
                    MainActivity.start(RecommendUsersActivity.this);
                }
                RecommendUsersActivity.this.finish();
            }
        });
    }

    /**
     * Each request gets its own callback bound to its page number, so page 1 replaces the items
     * and later pages append to them.
     */
    private HttpCallback<List<RecommendUserResponse>> createUsersCallback(final int page) {
        return new SimpleCallback<List<RecommendUserResponse>>() {
            @Override
            public void onFailure(final int code, final String message) {
                super.onFailure(code, message);
                // A failed first page only gets the base handling; later pages switch the footer
                // into its failed state.
                if (page > 1) {
                    RecommendUsersActivity.this.adapter.showFooterViewAsLoadingFailed();
                }
            }

            public void onSuccess(final List<RecommendUserResponse> list) {
                if (list == null) {
                    // A null list, which asRecommendUsers produces from a null response, leaves
                    // everything unchanged.
                    return;
                }
                for (final RecommendUserResponse user : list) {
                    // Ids are recorded before the page-1 fallback check, but an empty list adds
                    // none.
                    RecommendUsersActivity.this.userIds.add(String.valueOf(user.id));
                }
                if (page == 1) {
                    // No users for the followed collections: fall back to the general recommendation list
                    if (RecommendUsersActivity.this.fromRecommendCollection && list.size() < 1) {
                        // Clearing the flag first makes the reload take the general endpoint. A
                        // second empty page 1 is then shown as an empty grid rather than reloading
                        // again.
                        RecommendUsersActivity.this.fromRecommendCollection = false;
                        RecommendUsersActivity.this.loadUsers(1);
                        return;
                    }
                    // The page-1 path does not refresh the selection count text; that is left to
                    // updateSelectedItemNumber.
                    RecommendUsersActivity.this.adapter.setItems(list);
                } else {
                    if (list.size() == 0 && RecommendUsersActivity.this.placeholderPending) {
                        // Pad the end of the list once with three empty items
                        RecommendUsersActivity.this.placeholderPending = false;
                        final LinkedList<RecommendUserResponse> linkedList = new LinkedList<RecommendUserResponse>();
                        linkedList.addAll(list);
                        for (int j = 0; j < 3; ++j) {
                            linkedList.add(new RecommendUserResponse());
                        }
                        // Adds the blanks, and placeholderPending is now false, so
                        // getAvailableCount excludes them. For example, 60 users become 63 items
                        // and the count still reads 60. Later empty pages fall to the branch below
                        // and add nothing.
                        RecommendUsersActivity.this.adapter.addItems(linkedList);
                    } else {
                        RecommendUsersActivity.this.adapter.addItems(list);
                    }
                    RecommendUsersActivity.this.selectCountView.setText(RecommendUsersActivity.this.getString(R.string.select_all, new Object[] { "" + RecommendUsersActivity.this.getSelectedCount(), "" + RecommendUsersActivity.this.getAvailableCount() }));
                    // A non-empty page clears the select-all state, so a list that was fully
                    // selected before new users arrived no longer shows as all selected.
                    if (list.size() > 0) {
                        RecommendUsersActivity.this.allSelected = false;
                        RecommendUsersActivity.this.selectAllIcon.setActivated(false);
                        RecommendUsersActivity.this.selectCountView.setActivated(false);
                    }
                }
            }
        };
    }

    /**
     * The collection endpoint answers users as UserRB: handed on as RecommendUserResponse (id, name, avatar).
     */
    private HttpCallback<List<UserRB>> asRecommendUsers(final HttpCallback<List<RecommendUserResponse>> callback) {
        return new SimpleCallback<List<UserRB>>() {
            @Override
            public void onFailure(final int code, final String message) {
                // Failures go straight to the wrapped callback, keeping its page-specific footer
                // handling.
                callback.onFailure(code, message);
            }

            @Override
            public void onSuccess(final List<UserRB> users) {
                // Stays null when the response list is null, so the wrapped callback returns
                // without touching the adapter.
                List<RecommendUserResponse> list = null;
                if (users != null) {
                    list = new ArrayList<RecommendUserResponse>();
                    for (final UserRB user : users) {
                        final RecommendUserResponse item = new RecommendUserResponse();
                        item.id = user.id;
                        item.nickname = user.nickname;
                        item.avatar = user.avatar;
                        list.add(item);
                    }
                }
                callback.onSuccess(list);
            }
        };
    }

    private void loadUsers(final int page) {
        final GetCollectionRecommendedUsersRequestModel getCollectionRecommendedUsersRequestModel = new GetCollectionRecommendedUsersRequestModel();
        getCollectionRecommendedUsersRequestModel.page = page;
        // Each page asks for 30 users on either endpoint.
        getCollectionRecommendedUsersRequestModel.count = 30;
        // The collection endpoint needs both the flag and at least one collection id. An empty or
        // null list uses the general endpoint even when the flag is set.
        if (this.fromRecommendCollection && this.followCollectionIds != null && this.followCollectionIds.size() >= 1) {
            // The description view is shown only while results come from the followed collections.
            this.descriptionView.setVisibility(View.VISIBLE);
            ApiClient.getInstance().getRecommendedUsers(getCollectionRecommendedUsersRequestModel, this.followCollectionIds, asRecommendUsers(this.createUsersCallback(page)));
        } else {
            this.descriptionView.setVisibility(View.GONE);
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("page", page);
            params.put("count", getCollectionRecommendedUsersRequestModel.count);
            // The accumulated userIds go with every general request, alongside the page and count
            // parameters.
            HttpClientManager.getInstance().request(HttpClientManager.getApiService().getRecommendedUsers(this.userIds, params), this.createUsersCallback(page));
        }
    }

    private void setSelectAllActivated(final boolean activated) {
        this.selectCountView.setActivated(activated);
        this.selectAllIcon.setActivated(activated);
    }

    @SensorsDataInstrumented
    public void onClick(final View v) {
        final int id = v.getId();
        if (id != R.id.btn_next_step) {
            if (id != R.id.iv_back) {
                if (id == R.id.ll_selected) {
                    // Toggles every item at once. The count shows all available users when
                    // selecting and zero when clearing, for example 60/60 or 0/60.
                    this.allSelected = !this.allSelected;
                    this.adapter.setAllSelected(this.allSelected);
                    this.setSelectAllActivated(this.allSelected);
                    final TextView selectCountView = this.selectCountView;
                    final int selectedCount = this.allSelected ? this.getAvailableCount() : 0;
                    selectCountView.setText(this.getString(R.string.select_all, new Object[] { "" + selectedCount, "" + this.getAvailableCount() }));
                }
            } else {
                // Back posts the same finish event as a successful follow but sets no result, so
                // the calling topic screen stays open.
                RxBus.getInstance().post(new RecommendFinishEvent(true));
                this.finish();
            }
        } else {
            this.submitFollow();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_recommend_user);
        this.initViews();
        // Always starts from page 1; onFlipOver requests every later page.
        this.loadUsers(1);
    }

    @Override
    public void onFlipOver(final int page) {
        this.loadUsers(page);
    }

    @Override
    public void updateSelectedItemNumber(final int count) {
        this.selectCountView.setText(this.getString(R.string.select_all, new Object[] { "" + this.getSelectedCount(), "" + this.getAvailableCount() }));
        final boolean allChecked = this.getSelectedCount() >= this.getAvailableCount();
        this.setSelectAllActivated(allChecked);
        this.allSelected = allChecked;
    }

    /**
     * Uses request code 1101, which SpecialRecommendActivity.onActivityResult checks to close
     * itself on RESULT_OK. A null list adds no extra, so the collection endpoint is never used.
     */
    public static void start(final Activity activity, final boolean fromRecommendCollection, final boolean isRegister, final ArrayList<String> list) {
        final Intent intent = new Intent(activity, RecommendUsersActivity.class);
        intent.putExtra("is_from_recommend_collection", fromRecommendCollection);
        intent.putExtra("is_register", isRegister);
        if (list != null) {
            intent.putStringArrayListExtra("follow_collection_list", list);
        }
        activity.startActivityForResult(intent, 1101);
    }

    public static void start(final Activity activity, final boolean fromRecommendCollection, final ArrayList<String> list) {
        // Opens the screen as an existing user, with isRegister false.
        start(activity, fromRecommendCollection, false, list);
    }
}
