/*
 * Shows a paged list of the collections and notebooks a user subscribes to, and lets the viewer
 * toggle each subscription from its row. onCreate builds the views and asks for the first page,
 * and the list's load-next-page callback asks for later ones. requestData fetches both kinds for
 * the user id extra and appends each batch to SubscriptionAdapter. Tapping a row opens the
 * collection or notebook and remembers its position in clickedPosition, so onActivityResult can
 * copy the returned subscription state, subscriber count and name back onto that row. Each row's
 * subscribe button carries its row position in its content description, which the adapter's
 * onClick reads to find the item to toggle.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.base.widgets.AutoFlipOverListView;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.util.login.LoginChecker;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.LogUtil;

public class SubscribeCollectionsAndNotebooksActivity extends BaseJianShuActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Row opened by the last tap, or -1 when no result is pending; onActivityResult only applies a
     * result while this holds a row, and resets it to -1 after request codes 2001 and 2007.
     */
    private int clickedPosition = -1;
    /**
     * Page asked for in onCreate; later pages are numbered by the list's getNextPage, not by this
     * field.
     */
    private int page = 1;

    private View loadMoreView;

    private JSSwipeRefreshLayout refreshLayout;
    private AutoFlipOverListView listView;
    private SubscriptionAdapter adapter;

    /**
     * Adds the load-more footer only when the list has no footer yet, so repeated calls never
     * stack footers; the view is inflated here if initViews has not already made it.
     */
    private void addLoadMoreFooter() {
        if (listView != null && listView.getFooterViewsCount() == 0) {
            if (loadMoreView == null)
                loadMoreView = LayoutInflater.from(this).inflate(R.layout.footview_load_more, null);
            loadMoreView.setVisibility(View.VISIBLE);
            listView.addFooterView(loadMoreView);
        }
    }

    /**
     * Falls back to "0" when the starting intent carries no userId extra, so requestData always
     * has a string to send.
     */
    private String getUserIdExtra() {
        String userId = getIntent().getStringExtra("userId");
        if (userId == null) userId = "0";
        return userId;
    }

    private void initViews() {
        refreshLayout = (JSSwipeRefreshLayout) findViewById(com.obrovan.haruki.R.id.swipe_layout);
        // Pull-to-refresh is switched off; the spinner is only ever cleared in requestData's
        // onCompleted.
        refreshLayout.setEnabled(false);

        loadMoreView = LayoutInflater.from(this).inflate(R.layout.footview_load_more, null);
        listView = (AutoFlipOverListView) findViewById(R.id.list_view);
        // The footer is added before setAdapter, which the platform ListView needs on older
        // versions for footers to work with the adapter, and is taken off again once the adapter
        // is set.
        addLoadMoreFooter();

        adapter = new SubscriptionAdapter(this);

        listView.setOnLoadNextPageListener(new AutoFlipOverListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Later pages use the list's own page counter, so the activity's page field stays
                // at the first page.
                requestData(listView.getNextPage());
            }
        });

        listView.setAdapter(adapter);
        removeLoadMoreFooter();
        listView.setOnItemClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's footer sits at the position after the last row and opens nothing.
        if (position >= adapter.getCount()) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        // Footer taps have already returned, so position is a valid index into the adapter's
        // items.
        CollectionAndNotebookListRsp item = adapter.getItem(position);
        String itemId = String.valueOf(item.id);
        if ("collection".equals(item.subscription_type)) {
            CollectionActivity.startWithId(SubscribeCollectionsAndNotebooksActivity.this, itemId);
        } else if ("notebook".equals(item.subscription_type)) {
            NotebookOpener.openNotebookForResult(SubscribeCollectionsAndNotebooksActivity.this, itemId, "");
        }
        // Stored after launching so onActivityResult knows which row to update; a row of any other
        // subscription_type opens nothing but still sets it.
        clickedPosition = position;
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    private void removeLoadMoreFooter() {
        if (listView != null && listView.getFooterViewsCount() > 0) {
            if (loadMoreView != null) {
                listView.removeFooterView(loadMoreView);
            }
        }
    }

    /**
     * Every page asks for both the collection and the notebook types, 15 items per page, and its
     * result is appended after the existing rows rather than replacing them.
     */
    private void requestData(final int page) {
        ApiManager apiManager = ApiManager.getInstance();
        String userId = getUserIdExtra();
        List<String> types = new ArrayList<>();
        types.add("collection");
        types.add("notebook");
        int perPage = 15;
        apiManager.getCollectionAndNotebooks(userId, types, page, perPage, new DefaultHttpCallback<List<CollectionAndNotebookListRsp>>() {
            @Override
            public void onCompleted() {
                // Stops the spinner and takes the load-more footer off once the request finishes.
                refreshLayout.setRefreshing(false);
                removeLoadMoreFooter();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onSuccess(final List<CollectionAndNotebookListRsp> rsp) {
                try {
                    // An empty first result, with the adapter still empty and zero items back,
                    // shows the base activity's empty view; an empty later page keeps the existing
                    // rows and only refreshes the list.
                    if (adapter.getCount() == 0 && rsp.size() == 0) {
                        showEmptyView();
                    } else {
                        if (rsp != null && rsp.size() > 0) {
                            adapter.addItems(rsp);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while applying the response is logged and not rethrown.
                    LogUtil.logInfo("MSG", "requestData exception " + e.toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK that arrive while a row is remembered are applied; other
        // returns leave clickedPosition unchanged.
        if (resultCode != RESULT_OK || adapter == null || clickedPosition == -1) {
            return;
        }
        Serializable serializableExtra = data.getSerializableExtra("KEY_DATA");
        LogUtil.logFor(this, "onActivityResult : data = " + serializableExtra);
        // The row tapped before launch; clickedPosition is reset only by the two handled request
        // codes.
        CollectionAndNotebookListRsp item = adapter.getItem(clickedPosition);
        switch (requestCode) {
            // For request code 2001 a Collection extra supplies is_subscribed, subscribers_count
            // and title for the row's fields, and the list redraws even when the extra is missing
            // or of another type.
            case 2001:
                if (serializableExtra != null && serializableExtra instanceof Collection) {
                    Collection collection = (Collection) serializableExtra;
                    item.is_subscribing = collection.is_subscribed;
                    item.subscribers_count = collection.subscribers_count;
                    item.name = collection.title;
                }
                adapter.notifyDataSetChanged();
                clickedPosition = -1;
                break;
            // Request code 2007 does the same with a Notebook, whose is_subscribing and name map
            // directly onto the row.
            case 2007:
                if (serializableExtra != null && serializableExtra instanceof Notebook) {
                    Notebook notebook = (Notebook) serializableExtra;
                    item.is_subscribing = notebook.is_subscribing;
                    item.subscribers_count = notebook.subscribers_count;
                    item.name = notebook.name;
                }
                adapter.notifyDataSetChanged();
                clickedPosition = -1;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(com.obrovan.haruki.R.layout.activity_subscribe_collection_notebook);
        initViews();
        // The views must exist first because requestData's callbacks use refreshLayout and the
        // adapter.
        requestData(page);
    }

    @Override
    protected int getReplaceableViewId() {
        // Hands the base activity the list's view id.
        return R.id.list_view;
    }


    /**
     * Caches a row's child views in the convertView tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        RoundedImageView imageView;
        TextView subscribeView;
        TextView descView;
        TextView infoView;
        TextView titleView;
    }

    private static class SubscriptionAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Grows only by appending in addItems, and list positions index straight into it.
         */
        private List<CollectionAndNotebookListRsp> items = new ArrayList<>();

        private Context context;
        private LayoutInflater inflater;

        public SubscriptionAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void addItems(List<CollectionAndNotebookListRsp> rsp) {
            if (rsp != null) {
                // Appends at the end, so a second page of 15 after a first page of 15 fills
                // positions 15 to 29.
                items.addAll(items.size(), rsp);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CollectionAndNotebookListRsp getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves, not the items' server ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row, so it is inflated and its children cached;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(com.obrovan.haruki.R.layout.item_collection_and_notebook, null);
                holder = new ViewHolder();
                holder.imageView = (RoundedImageView) convertView.findViewById(R.id.image);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.infoView = (TextView) convertView.findViewById(R.id.info);
                holder.descView = (TextView) convertView.findViewById(R.id.desc);
                holder.subscribeView = (TextView) convertView.findViewById(com.obrovan.haruki.R.id.toggle_subscribe);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CollectionAndNotebookListRsp item = getItem(position);
            try {
                if ("collection".equals(item.subscription_type)) {
                    bindCollection(holder, position);
                } else if ("notebook".equals(item.subscription_type)) {
                    bindNotebook(holder, position);
                }
            } catch (ClassCastException e) {
                LogUtil.logInfo("MSG", "ClassCastException occur in getViewById");
            }
            return convertView;
        }

        private void bindCollection(ViewHolder holder, final int position) throws ClassCastException {
            CollectionAndNotebookListRsp item = items.get(position);
            // Collection covers load from item.image at a 40dp square, converted to pixels for the
            // device.
            ImageLoader.loadRoundedImageWithSizeAndPlaceholder(context, holder.imageView, item.image,
                    (int) DeviceUiUtils.convertDipToPx(context, 40), (int) DeviceUiUtils.convertDipToPx(context, 40));
            holder.titleView.setText(item.name);
            bindInfo(holder.infoView, item);
            holder.descView.setVisibility(View.GONE);
            bindSubscribeButton(holder.subscribeView, item.is_subscribing, position);
        }

        private void bindNotebook(ViewHolder holder, final int position) throws ClassCastException {
            CollectionAndNotebookListRsp item = items.get(position);
            // Notebook rows ignore item.image and always show the bundled wj_image drawable.
            ImageLoader.loadRoundedImageResource(context, holder.imageView, Integer.valueOf(R.drawable.wj_image));
            holder.titleView.setText(item.name);
            bindInfo(holder.infoView, item);
            holder.descView.setVisibility(View.GONE);
            bindSubscribeButton(holder.subscribeView, item.is_subscribing, position);
        }

        /**
         * Selected state and text follow the subscribe flag; the row position goes into the
         * content description so onClick can find the item, e.g. row 4 stores "4".
         */
        private void bindSubscribeButton(TextView v, boolean isSelected, int position) {
            if (isSelected) {
                v.setSelected(true);
                v.setText(context.getString(R.string.yi_guan_zhu));
            } else {
                v.setSelected(false);
                v.setText(context.getString(R.string.guan_zhu));
            }
            v.setContentDescription(String.valueOf(position));
            // The adapter itself is the shared listener for every row's button.
            v.setOnClickListener(this);
        }

        private void bindInfo(TextView textView, CollectionAndNotebookListRsp item) {
            // Negative note counts are shown as 0, e.g. -1 becomes 0, and a row with no user shows
            // an empty name.
            long publicNotesCount = Math.max(item.public_notes_count, 0);
            String userName = item.user != null ? item.user.getNickname() : "";
            textView.setText(formatInfo(userName, publicNotesCount, item.subscribers_count));
        }

        private String formatInfo(String userName, long articleCount, long subscribersCount) {
            // Fills the string resource with the name, note count and subscriber count, in that
            // order.
            return String.format(context.getString(com.obrovan.haruki.R.string.colletion_managed_info), userName, articleCount,subscribersCount);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(final View v) {
            try {
                if (v.getId() == com.obrovan.haruki.R.id.toggle_subscribe) {
                    // Nothing happens unless LoginChecker.requireLogin returns true for the
                    // hosting activity, which is why the context is cast to Activity.
                    if (LoginChecker.requireLogin((Activity) context)) {
                        TextView subscribeView = (TextView) v;
                        String tag = subscribeView.getContentDescription().toString();
                        // Reads back the position stored by bindSubscribeButton; a bad number or
                        // index throws and is swallowed by the catch below, while the finally
                        // still records the click.
                        int position = Integer.parseInt(tag);
                        CollectionAndNotebookListRsp item = items.get(position);

                        if (item != null) {
                            if ("collection".equals(item.subscription_type)) {
                                toggleCollectionSubscription(item, subscribeView);
                            } else if ("notebook".equals(item.subscription_type)) {
                                toggleNotebookSubscription(item, subscribeView);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // ignored
            } finally {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }

        /**
         * When the row's flag is false the request goes through subscribeNotebook, otherwise
         * through subscribeNovel; either way the same subscriber handles the reply.
         */
        private void toggleNotebookSubscription(final CollectionAndNotebookListRsp item, final TextView subscribeView) {
            String notebookId = String.valueOf(item.id);
            ResponseSubscriber<NovelOrNoteBookSubscribeRB> subscriber = new ResponseSubscriber<NovelOrNoteBookSubscribeRB>() {
                @Override
                public void onSuccess(NovelOrNoteBookSubscribeRB rsp) {
                    // Only a successful reply flips the row's flag, and the new value is passed
                    // with the id to postFollowEvent.
                    postFollowEvent(item.is_subscribing = !item.is_subscribing, item.id);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }

                @Override
                public void onCompleted() {
                    // Redraws the button from the row's flag, which only onSuccess changes.
                    updateSubscribeText(subscribeView, item.is_subscribing);
                }
            };
            if (!item.is_subscribing) {
                ApiManager.getInstance().subscribeNotebook(notebookId, subscriber);
            } else {
                ApiManager.getInstance().subscribeNovel(notebookId, subscriber);
            }
        }

        private void toggleCollectionSubscription(final CollectionAndNotebookListRsp item, final TextView subscribeView) {
            String collectionId = String.valueOf(item.id);
            ResponseSubscriber<ResponseBean> subscriber = new ResponseSubscriber<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean rsp) {
                    postFollowEvent(item.is_subscribing = !item.is_subscribing, item.id);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }

                @Override
                public void onCompleted() {
                    updateSubscribeText(subscribeView, item.is_subscribing);
                }
            };
            // Collections follow the same pattern: deleteNote when the flag is false,
            // unsetNoteStatus otherwise, then the same flip on success and redraw on completion.
            if (!item.is_subscribing) {
                ApiManager.getInstance().deleteNote(collectionId, subscriber);
            } else {
                ApiManager.getInstance().unsetNoteStatus(collectionId, subscriber);
            }
        }

        /**
         * Same selected-state and text rule as bindSubscribeButton, without rebinding the position
         * or the listener.
         */
        private void updateSubscribeText(TextView subscribeView, boolean isSubscribing) {
            subscribeView.setSelected(isSubscribing);
            subscribeView.setText(isSubscribing ? context.getString(R.string.yi_guan_zhu) : context.getString(R.string.guan_zhu));
        }

    }

    /**
     * The user id travels in the userId extra that getUserIdExtra reads.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, SubscribeCollectionsAndNotebooksActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }
}
