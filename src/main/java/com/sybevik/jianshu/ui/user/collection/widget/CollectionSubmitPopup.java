/*
 * Popup window listing notes submitted to one collection, loaded 15 at a time from the API.
 * showAtLocation re-reads the logged-in user and refuses to open, with a toast, when there is
 * none. Otherwise it shows a progress view, requests the first page and lays a semi-transparent
 * mask over the activity content, which the dismiss listener removes again. refreshNotes builds a
 * new adapter from page 1. loadMoreNotes, fired when the list reaches its bottom, appends later
 * pages to that adapter's notes. onClick opens CollectionActivity for a view whose tag is a
 * Collection.
 */
package com.sybevik.jianshu.ui.user.collection.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmitNote;
import com.sybevik.jianshu.core.http.models.ForSubmissionRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.collection.adapters.CollectionSubmitAdapter;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;

/**
 * <p/>
 * 类简介：投稿页面
 */
public class CollectionSubmitPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    /**
     * Refreshed on every showAtLocation, so the value read here only reflects the session at
     * construction.
     */
    private UserRB currentUser;

    /**
     * Passed unchanged to every adapter built by refreshNotes.
     */
    private boolean isOwner;

    /**
     * Replaced by each non-null first-page result; loadMoreNotes appends into this adapter's notes
     * list.
     */
    private CollectionSubmitAdapter adapter;
    private long collectionId;
    private TextView promptText;
    private View contentView, progressView;
    private ViewGroup parentView;
    private View maskView;

    private ListViewLisOnBottom notesList;

    public CollectionSubmitPopup(Activity activity, long collectionId, boolean isOwner) {
        this.collectionId = collectionId;
        this.activity = activity;
        this.currentUser = UserSessionManager.getInstance().getCurrentUser();
        this.isOwner = isOwner;
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_collection_submission, null);
        promptText = ((TextView) contentView.findViewById(com.sybevik.jianshu.jsuser.R.id.text_prompt));

        notesList = (ListViewLisOnBottom) contentView.findViewById(R.id.list_submit_notes);
        // loadMoreListener is already set here, because Java runs field initializers before the
        // constructor body.
        notesList.setupLoadMore(true, true, activity, loadMoreListener);
        notesList.setOnItemClickListener(itemClickListener);

        progressView = contentView.findViewById(com.sybevik.jianshu.R.id.linear_progress);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Takes 60% of the screen height, truncated: a 2000px screen gives 1200px.
        setHeight((int) (0.6 * ScreenUtils.getScreenHeight()));
        setFocusable(true);
        // Focusable and outside-touchable so a tap outside dismisses the popup, and that dismissal
        // also removes the mask.
        setOutsideTouchable(true);

        TypedValue commonWhiteBlack = new TypedValue();
        // Resolves the theme attribute to a concrete drawable resource, so each theme supplies its
        // own background.
        activity.getTheme().resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, commonWhiteBlack, true);
        setBackgroundDrawable(activity.getResources().getDrawable(commonWhiteBlack.resourceId));
        setOnDismissListener(dismissListener);

        // The activity's content frame; the mask view is added to it and removed from it.
        parentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        maskView = new View(activity);
        maskView.setBackgroundColor(activity.getResources().getColor(com.sybevik.jianshu.R.color.half_transaction));
    }

    ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {
        @Override
        public void onLoadMore(AbsListView view) {
            loadMoreNotes();
        }
    };

    /**
     * Item clicks only record analytics; no navigation happens here.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    PopupWindow.OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            if (null != parentView) {
                // Undoes the addView in showAtLocation.
                parentView.removeView(maskView);
            }
        }
    };

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        LogUtil.logFor(this, "--onClick-- collection = " + object);
        if (null != object && object instanceof Collection) {
            Collection collection = (Collection) object;
            // The id is converted to a string with "" + id before it is passed on.
            CollectionActivity.startWithId(activity, "" + collection.id);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Re-read because the login state may have changed since the popup was built.
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        if (null == currentUser) {
            SafeToast.showResId(activity, com.sybevik.jianshu.R.string.not_login);
            // Returns before super.showAtLocation, so neither the popup nor a request happens
            // while logged out.
            return;
        }
        promptText.setVisibility(View.GONE);
        // The progress view stays up until refreshNotes' onCompleted hides it.
        progressView.setVisibility(View.VISIBLE);
        refreshNotes();
        // Set before super.showAtLocation so this show uses the animation.
        setAnimationStyle(com.sybevik.jianshu.R.style.PopupAnimation);
        super.showAtLocation(parent, gravity, x, y);
        if (null != parentView) {
            // Detaches the mask from any earlier parent first, because Android's addView throws
            // IllegalStateException for a view that already has a parent.
            if (null != maskView.getParent()) {
                ViewGroup tempParent = (ViewGroup) maskView.getParent();
                tempParent.removeView(maskView);
            }
            parentView.addView(maskView);
        }
    }

    private void loadMoreNotes() {
        ForSubmissionRequestModel requestModel = new ForSubmissionRequestModel();
        requestModel.collection_id = collectionId;
        // The page number comes from the list's own paging state, which refreshNotes resets.
        requestModel.page = notesList.getPage();
        requestModel.count = 15;

        ApiClient.getInstance().getSubmitNotes(requestModel, new DefaultHttpCallback<List<CollectionSubmitNote>>() {

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Reports failure to the list with false, where onSuccess passes true.
                notesList.setFinishLoad(false);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(List<CollectionSubmitNote> list) {
                if (null == list)
                    return;
                // Passes the received count with the page size of 15 so the list can update its
                // paging.
                notesList.updateUpToLastPageByCount(list.size(), 15, true);
                // Appends to the existing notes rather than replacing them, then redraws.
                adapter.getNotes().addAll(list);
                adapter.notifyDataSetChanged();
                notesList.setFinishLoad(true);
            }
        });
    }

    private void refreshNotes() {
        // Resets the list's paging so loadMoreNotes continues after page 1.
        notesList.resetLoadMore();
        ForSubmissionRequestModel requestModel = new ForSubmissionRequestModel();
        requestModel.collection_id = collectionId;
        requestModel.page = 1;
        requestModel.count = 15;

        ApiClient.getInstance().getSubmitNotes(requestModel, new DefaultHttpCallback<List<CollectionSubmitNote>>() {
            @Override
            public void onCompleted() {
                // Hides the progress view that showAtLocation made visible.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<CollectionSubmitNote> list) {
                // A null result keeps whatever adapter was set before, and the prompt stays
                // hidden.
                if (null == list)
                    return;
                // An empty first page shows the "no notes" prompt and replaces any earlier notes
                // with an empty adapter.
                if (list.size() < 1) {
                    adapter = new CollectionSubmitAdapter(activity, list, isOwner, collectionId);
                    notesList.setAdapter(adapter);
                    promptText.setVisibility(View.VISIBLE);
                    promptText.setText(R.string.have_no_collection_submit_note);
                    return;
                }
                // pageInfo
                notesList.updateUpToLastPageByCount(list.size(), 15, true);

                // A fresh adapter drops notes from any earlier opening, including appended pages.
                adapter = new CollectionSubmitAdapter(activity, list, isOwner, collectionId);
                notesList.setAdapter(adapter);
            }
        });
    }
}
