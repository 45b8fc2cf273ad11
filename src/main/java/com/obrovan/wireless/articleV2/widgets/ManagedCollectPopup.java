/*
 * Shows a popup list of a user's collections, loaded page by page as the list reaches its bottom,
 * where each row adds the id held in userId to that collection or removes it. showAtLocation
 * checks for a signed-in user and starts the first load only while no adapter exists. It then
 * shows the window and adds a dim overlay, which the dismiss listener removes. loadCollections
 * fetches page 1 and builds the adapter; loadMoreCollections appends later pages to that adapter's
 * list. Row buttons call the API and update the shared Collection object and its button in place,
 * so later rebinds show the new state.
 */
package com.obrovan.wireless.articleV2.widgets;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.ListViewLisOnBottom;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmissionState;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.article.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;

public class ManagedCollectPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private ListViewLisOnBottom collectionList;
    private CollectionAdapter collectionAdapter;
    /**
     * Read again on every showAtLocation; null means nobody is signed in and the popup is not
     * shown.
     */
    private UserRB currentUser;
    private TextView promptText;
    /**
     * Passed as the owner id when listing collections and as the note id when adding to or
     * removing from a collection.
     */
    private String userId;
    private View popupView;
    private View progressView;
    private ViewGroup contentContainer;
    private View dimView;

    /**
     * Called by the list when it reaches its bottom; fetches the next page.
     */
    ListViewLisOnBottom.OnBottomLoadListener loadMoreListener = new ListViewLisOnBottom.OnBottomLoadListener() {
        @Override
        public void onLoadMore(AbsListView view) {
            loadMoreCollections();
        }
    };

    /**
     * Opens the tapped collection; position indexes the adapter's collection list directly, and
     * the id is sent as a string.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BusinessBus.post(activity, "mainApps/callCollectionActivity", "" + collectionAdapter.getCollections().get(position).id, "");
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            if (contentContainer != null) {
                contentContainer.removeView(dimView);
            }
        }
    };

    /**
     * Builds the views and window but requests no data; the first request waits for
     * showAtLocation.
     */
    public ManagedCollectPopup(Activity activity, String userId) {
        this.userId = userId;
        this.activity = activity;
        this.currentUser = UserSessionManager.getInstance().getCurrentUser();
        this.popupView = LayoutInflater.from(activity).inflate(R.layout.pop_managed_collect_list, null);
        this.promptText = (TextView) popupView.findViewById(R.id.text_prompt);
        TextView createCollectionText = (TextView) popupView.findViewById(R.id.tv_create_collection);
        createCollectionText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                BusinessBus.post(activity, "mainApps/callCreateCollectionActivity", 10);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.collectionList = (ListViewLisOnBottom) popupView.findViewById(R.id.list_mana_collect);
        collectionList.setupLoadMore(true, true, activity, loadMoreListener);
        collectionList.setOnItemClickListener(itemClickListener);
        this.progressView = popupView.findViewById(R.id.linear_progress);

        setContentView(popupView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Caps the height at 60% of the screen, e.g. a 1920 px screen gives 1152 px; the cast
        // drops any fraction.
        int maxPopupHeight = (int) (ScreenUtils.getScreenHeight() * 0.6);
        setHeight(maxPopupHeight);
        setFocusable(true);
        setOutsideTouchable(true);
        TypedValue tv2 = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.common_bg_white_black, tv2, true);
        setBackgroundDrawable(activity.getResources().getDrawable(tv2.resourceId));
        setOnDismissListener(dismissListener);

        // The activity's root content frame, which receives dimView while the popup is shown.
        contentContainer = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        dimView = new View(activity);
        dimView.setBackgroundColor(activity.getResources().getColor(R.color.half_transaction));
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only a view tagged with a Collection opens that collection; any other tag, or none, is
        // just logged and tracked.
        Object tag = v.getTag();
        LogUtil.logFor(this, "--onClick-- collection = " + tag);
        if (tag != null && tag instanceof Collection) {
            BusinessBus.post(activity, "mainApps/callCollectionActivity", "" + ((Collection) tag).id, "");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns early with a toast when no user is signed in. The empty-list prompt is hidden on
     * every show and reappears only if a load returns no collections. The first show starts a load
     * with the spinner visible; later shows reuse the adapter and hide the spinner, so data is
     * fetched again only through refresh().
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            SafeToast.showResId(activity, R.string.not_login);
            return;
        }

        promptText.setVisibility(View.GONE);
        if (collectionAdapter == null) {
            progressView.setVisibility(View.VISIBLE);
            loadCollections();
        } else {
            progressView.setVisibility(View.GONE);
        }
        this.setAnimationStyle(R.style.PopupAnimation);
        super.showAtLocation(parent, gravity, x, y);
        if (contentContainer != null) {
            contentContainer.addView(dimView);
        }
    }

    /**
     * Resets paging and requests page 1 with 15 items per page; onCompleted hides the spinner
     * whatever the result.
     */
    private void loadCollections() {
        collectionList.resetLoadMore();
        ApiManager.getInstance().getCollectionsByRange(userId, 1, 15, new DefaultHttpCallback<List<Collection>>() {
            @Override
            public void onCompleted() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<Collection> collections) {
                // A null result leaves the list and any existing adapter untouched.
                if (collections == null) {
                    return;
                }

                // An empty list shows the prompt and builds no new adapter, so if none existed the
                // next show loads again.
                if (collections.size() < 1) {
                    promptText.setVisibility(View.VISIBLE);
                    promptText.setText(R.string.have_no_collection_tip);
                    return;
                }
                collectionList.updateUpToLastPageByCount(collections.size(), 10, true);
                // A new adapter replaces any earlier one, which is how refresh() discards pages
                // appended before.
                collectionAdapter = new CollectionAdapter(collections);
                collectionList.setAdapter(collectionAdapter);
            }
        });
    }

    /**
     * Fetches the page the list reports as current, 15 items per page, and marks the load finished
     * in onCompleted. Appending relies on loadCollections having created the adapter.
     */
    private void loadMoreCollections() {
        ApiManager.getInstance().getCollectionsByRange(userId, collectionList.getPage(), 15, new DefaultHttpCallback<List<Collection>>() {
            @Override
            public void onCompleted() {
                collectionList.setFinishLoad(true);
            }

            @Override
            public void onSuccess(List<Collection> collections) {
                // A null result counts as zero items; the count is reported to the list even when
                // it is zero.
                int collectionCount = collections == null ? 0 : collections.size();
                if (collectionCount > 0) {
                    collectionAdapter.getCollections().addAll(collections);
                    collectionAdapter.notifyDataSetChanged();
                }

                collectionList.updateUpToLastPageByCount(collectionCount, 15, true);
            }
        });
    }

    /**
     * Reloads from page 1; unlike showAtLocation it does not show the spinner or hide the prompt
     * first.
     */
    public void refresh() {
        loadCollections();
    }

    /**
     * Keeps the list it is given, not a copy, so appends made through getCollections show up after
     * notifyDataSetChanged.
     */
    class CollectionAdapter extends BaseAdapter {
        private List<Collection> collections;
        private LayoutInflater inflater;
        /**
         * The button's tag holds its row position, set in getView. Pending and not_included rows
         * send an add request and included rows send a remove request, both with the popup's
         * userId.
         */
        View.OnClickListener operationClickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.text_collection_operation) {
                    int position = (Integer) v.getTag();
                    Collection collection = collections.get(position);
                    switch (collection.collection_note_state) {
                        case pending:
                        case not_included:
                            addToCollection(v, getPopup().userId, position);
                            break;
                        case included:
                            removeFromCollection(v, getPopup().userId, position);
                            break;
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        public CollectionAdapter(List<Collection> collections) {
            this.collections = collections;
            this.inflater = LayoutInflater.from(activity);
        }

        public List<Collection> getCollections() {
            return collections;
        }

        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row and its ItemHolder from the view tag. The button tag and state are
         * rewritten on every bind, so a recycled button points at its current row. The cover is
         * loaded as a 33 dp square, converted to pixels.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_add_to_collect, parent, false);
                itemHolder = new ItemHolder(convertView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            Collection collection = collections.get(position);
            itemHolder.titleText.setText(collection.title);
            itemHolder.operationButton.setTag(position);
            updateOperationButton(collection, itemHolder.operationButton);

            String imageUrl = collection.getImage();
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(getPopup().getContentView().getContext(), itemHolder.coverImage, imageUrl, (int) DeviceUiUtils.convertDipToPx(getPopup().getContentView().getContext(), 33), (int) DeviceUiUtils
                .convertDipToPx(getPopup().getContentView().getContext(), 33));
            return convertView;
        }

        /**
         * Pending is shown like not_included, as a green add button; included shows a remove
         * button in the theme color. A state that matches none of these cases leaves the button as
         * it was last drawn.
         */
        private void updateOperationButton(Collection collection, TextView operationButton) {
            switch (collection.collection_note_state) {
                case pending:
                case not_included:
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText(R.string.add);
                    operationButton.setTextColor(activity.getResources().getColor(R.color.green_common));
                    operationButton.setBackgroundResource(R.drawable.selector_btn_green_frame);
                    break;
                case included:
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText(R.string.remove);
                    operationButton.setTextColor(activity.getResources().getColor(R.color.theme_color));
                    operationButton.setBackgroundResource(R.drawable.selector_btn_theme_frame);
                    break;
            }
        }

        /**
         * Gives the inner handlers the outer popup, for its userId and for a context from its
         * content view.
         */
        final ManagedCollectPopup getPopup() {
            return ManagedCollectPopup.this;
        }

        /**
         * Disables the button while the request runs and enables it again in onCompleted. Only a
         * non-null response switches the row to included, redraws the button, shows a toast and
         * records the event.
         */
        private void addToCollection(final View textOperation, String noteId, final int position) {
            final Collection currentCollection = collections.get(position);
            ProgressHelper.setViewEnabled(textOperation, false);
            ApiManager.getInstance().getCollectionNote(String.valueOf(currentCollection.id), String.valueOf(noteId), new DefaultHttpCallback<TimelineRB.CollectionNoteObj>() {
                @Override
                public void onSuccess(TimelineRB.CollectionNoteObj noteObj) {
                    if (noteObj != null) {
                        currentCollection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.included;
                        updateOperationButton(currentCollection, (TextView) textOperation);
                        SafeToast.showShort(activity, activity.getString(R.string.add_to_collection_success));

                        EventTracker.trackAddToCollection(AppContext.getContext(), "");

                    }
                }

                @Override
                public void onCompleted() {
                    ProgressHelper.setViewEnabled(textOperation, true);
                }
            });
        }

        /**
         * Records the removal before sending the request. Any success, whatever the response body,
         * marks the row not_included and redraws its button; the button is enabled again on
         * completion.
         */
        private void removeFromCollection(final View textOperation, String noteId, final int position) {
            EventTracker.trackEventAndLog(activity, "remove_from_collection");
            final Collection currentCollection = collections.get(position);
            ProgressHelper.setViewEnabled(textOperation, false);
            ApiManager.getInstance().removeNoteFromCollection(String.valueOf(currentCollection.id), String.valueOf(noteId), new DefaultHttpCallback<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean responseBean) {
                    currentCollection.collection_note_state = CollectionSubmissionState.COLLECTION_NOTE_STATE.not_included;
                    updateOperationButton(currentCollection, (TextView) textOperation);
                }

                @Override
                public void onCompleted() {
                    ProgressHelper.setViewEnabled(textOperation, true);
                }
            });
        }

        /**
         * Looks up a row's views once per inflated row and attaches the shared operation listener
         * then, so getView does not attach it again.
         */
        class ItemHolder {
            RoundedImageView coverImage;
            TextView titleText;
            TextView operationButton;

            public ItemHolder(View view) {
                coverImage = (RoundedImageView) view.findViewById(R.id.img_collect_icon);
                titleText = (TextView) view.findViewById(R.id.text_collection_title);
                operationButton = (TextView) view.findViewById(R.id.text_collection_operation);
                operationButton.setOnClickListener(operationClickListener);
            }
        }
    }
}
