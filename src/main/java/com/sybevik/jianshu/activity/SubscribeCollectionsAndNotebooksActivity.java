/*
 * Shows a paged list of the collections and notebooks a user subscribes to, and lets each row open
 * its detail screen or toggle its subscription. onCreate builds the list and requests page 1.
 * onScroll requests the next page when the last row comes into view, guarded by the shared hasMore
 * and loading flags, and each successful page is appended to SubscribeAdapter. A row click stores
 * pendingPosition and opens the collection or notebook screen, and onActivityResult copies the
 * returned subscription state, subscriber count and name back into that row. Inside the adapter
 * the subscribe button flips its text at once and flips back if the request reports an error.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.api.base.ApiCallHandle;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.NoteBookSubscribeRB;
import com.sybevik.jianshu.entity.Notebook;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.notebook.NotebookActivity;
import com.sybevik.jianshu.ui.specialsubject.CollectionActivity;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own scroll listener, for paging, and its own item click listener, for
 * opening detail screens.
 */
public class SubscribeCollectionsAndNotebooksActivity extends BaseActivity2 implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private JSSwipeRefreshLayout swipeLayout;
    private SubscribeAdapter  adapter;
    private ListView listView;
    private View     footerView;
    /**
     * Cleared once a page comes back with fewer than 15 items, and never set back to true here, so
     * paging stops for the life of the screen.
     */
    private boolean  hasMore  = true;
    /**
     * True while a page request is in flight, so the many onScroll callbacks fired while the list
     * sits at its end start only one request.
     */
    private boolean  loading  = false;
    /**
     * Number of the last page that loaded successfully; onCreate requests this initial value and
     * later loads ask for page + 1.
     */
    private int      page     = 1;
    private RequestQueue requestQueue;

    /**
     * The id travels in the "userId" extra, which getUserId reads back.
     */
    public static void start(Context context,String user_id){
        Intent intent=new Intent(context,SubscribeCollectionsAndNotebooksActivity.class);
        intent.putExtra("userId",user_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_subscribe_collection_notebook);
        requestQueue = VolleyHelper.getRequestQueue(this);
        initListView();
        loadPage(page);
    }

    private void initListView() {
        swipeLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Pull-to-refresh is turned off; the layout is only told to stop refreshing when a request
        // finishes.
        swipeLayout.setEnabled(false);
        footerView = LayoutInflater.from(this).inflate(R.layout.footview_load_more, null);

        listView = (ListView) findViewById(R.id.list_view);
        // The footer is added before setAdapter and removed right after it, so the list wraps the
        // adapter in a footer-aware one and later showFooter and hideFooter calls can add and
        // remove it freely.
        showFooter();
        adapter = new SubscribeAdapter(this);
        listView.setAdapter(adapter);
        hideFooter();
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list is at its end when the first visible index plus the visible count equals the
        // total. For example, first 5, visible 10, total 15 gives 15 == 15, so the next page
        // loads. totalItemCount > 0 skips the empty list before any data has arrived.
        if(hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            showFooter();
            loadPage(page + 1);
        }
    }

    private void loadPage(final int loadPage) {
        loading = true;
        String userId = getUserId();
        List<String> types = new ArrayList<>();
        types.add("collection");
        types.add("notebook");
        // Asks for 15 items per page; the same 15 is the last-page test in onSuccess.
        ApiClient.getInstance().getSubscriptions(userId, types, loadPage, 15, new ApiCallback<List<BaseEntity>>()
        {
            @Override
            public void onSuccess(List<BaseEntity> result) {
                // The page number moves forward only on success, so after a failed request the
                // next scroll asks for the same page again.
                page = loadPage;
                try {
                    // The empty view is shown only when nothing is displayed yet and the first
                    // response is also empty; an empty later page just ends paging.
                    if (adapter.getCount() == 0 && result.size() == 0) {
                        showEmptyView();
                    } else {
                        if(result != null && result.size() > 0)
                            adapter.addEntities(result);
                        // A short page marks the end. 15 items keeps hasMore true, while 7 items
                        // clears it and stops further loads.
                        if (result != null && result.size() < 15) {
                            hasMore = false;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.debug("MSG", "requestData exception " + e.toString());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                // Clearing loading here lets onScroll start the next page, and the footer is
                // removed whatever the outcome.
                swipeLayout.setRefreshing(false);
                loading = false;
                hideFooter();
            }
        });
    }

    private String getUserId(){
        String userId=getIntent().getStringExtra("userId");
        // With no extra, the string "0" is sent as the user id.
        if(userId==null){
            userId="0";
        }
        return userId;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer row has a position equal to the item count, so clicks on it are ignored.
        if (position >= adapter.getCount()) {
            return;
        }
        BaseEntity entity = adapter.getEntity(position);
        String entityId = String.valueOf(entity.id);
        if("collection".equals(entity.subscription_type)){
            CollectionActivity.start(this, entityId);
        }else if("notebook".equals(entity.subscription_type)){
            NotebookActivity.startByIdForResult(this, entityId);
        }
        // Remembered so onActivityResult knows which row to update with the detail screen's
        // result.
        pendingPosition = position;
    }

    private void showFooter() {
        // Adds the footer only when none is attached, so repeated calls never stack several
        // footers.
        if (listView != null && listView.getFooterViewsCount() == 0) {
            if(footerView == null) {
                footerView = LayoutInflater.from(this).inflate(R.layout.footview_load_more, null);
            }
            footerView.setVisibility(View.VISIBLE);
            listView.addFooterView(footerView);
        }
    }

    private void hideFooter() {
        if (listView != null && listView.getFooterViewsCount() > 0 && footerView != null) {
            listView.removeFooterView(footerView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pendingPosition of -1 means no row is waiting for a result.
        if (resultCode == RESULT_OK && adapter != null && pendingPosition != -1) {
            Serializable obj = data.getSerializableExtra("key_data");
            LogUtil.debug(this, "onActivityResult : data = " + obj);
            BaseEntity item = adapter.getEntity(pendingPosition);
            switch (requestCode) {
            // Code 2001 is read as a collection result; the row is redrawn and pendingPosition
            // cleared even when the extra is not a Collection.
            case 2001:
                if (obj != null && obj instanceof Collection) {
                    Collection collection = (Collection) obj;
                    item.is_subscribing = collection.is_subscribed;
                    item.subscribers_count = collection.subscribers_count;
                    item.name = collection.title;
                }
                adapter.notifyDataSetChanged();
                pendingPosition = -1;
                break;
            case 2007:
                if (obj != null && obj instanceof Notebook) {
                    Notebook notebook = (Notebook) obj;
                    item.is_subscribing = notebook.is_subscribing;
                    item.subscribers_count = notebook.subscribers_count;
                    item.name = notebook.name;
                }
                adapter.notifyDataSetChanged();
                pendingPosition = -1;
                break;
            // Any other request code leaves pendingPosition set.
            default: break;
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder2{
        RoundedImageView avatar;
        TextView title, info, desc;
        TextView subscribeButton;
    }

    /**
     * Keeps the loaded entities in display order and acts as the single click listener for every
     * row's subscribe button.
     */
    private static class SubscribeAdapter extends BaseAdapter implements View.OnClickListener {

        private List<BaseEntity> items = new ArrayList<BaseEntity>();
        private Context context;
        private LayoutInflater inflater;
        private RequestQueue requestQueue;

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        public SubscribeAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.requestQueue = VolleyHelper.getRequestQueue(context);
        }

        public void addEntities(List<BaseEntity> entities){
            if(entities != null) {
                // New pages are appended after the existing rows, then the list redraws.
                items.addAll(items.size(), entities);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public BaseEntity getEntity(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder2 holder;
            // Rows are inflated only when the list has no recycled view to reuse; otherwise the
            // holder comes back from the tag.
            if(convertView == null){
                convertView= inflater.inflate(R.layout.item_collection_and_notebook,null);
                holder = new ViewHolder2();
                holder.avatar = (RoundedImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.subscribeButton = (TextView) convertView.findViewById(R.id.toggle_subscribe);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder2) convertView.getTag();
            }
            BaseEntity entity = getEntity(position);
            try{
                if("collection".equals(entity.subscription_type)){
                    bindCollection(holder, position);
                }else if("notebook".equals(entity.subscription_type)){
                    bindNotebook(holder, position);
                }
            } catch (ClassCastException e) {
                LogUtil.debug("MSG", "ClassCastException occur in getViewById");
            }
            return convertView;
        }

        private void bindCollection(ViewHolder2 holder, int position) throws ClassCastException {
            BaseEntity entity = items.get(position);
            // Collections load their own image, resized to 40dp by 40dp.
            ImageLoader.loadImageResized(context, holder.avatar, entity.image, (int) KeyboardUtils.dpToPx(context, 40), (int)KeyboardUtils.dpToPx(context, 40));
            holder.title.setText(entity.name);
            bindInfo(holder.info, entity);
            holder.desc.setVisibility(View.GONE);
            bindSubscribeState(holder.subscribeButton, entity.is_subscribing, position);
        }

        private void bindNotebook(ViewHolder2 holder, int position) throws ClassCastException {
            BaseEntity entity = items.get(position);
            // Notebooks always show the same fixed drawable instead of a per-item image.
            ImageLoader.loadImage(context, holder.avatar, R.drawable.wj_image);
            holder.title.setText(entity.name);
            bindInfo(holder.info, entity);
            holder.desc.setVisibility(View.GONE);
            bindSubscribeState(holder.subscribeButton, entity.is_subscribing, position);
        }

        private void bindInfo(TextView info, BaseEntity entity) {
            // Negative note counts are clamped, so -1 is shown as 0.
            long number = Math.max(entity.public_notes_count, 0);
            String formatedInfo = formatInfo(number, entity.subscribers_count);
            info.setText(formatedInfo);
        }

        private String formatInfo(long notes_count, long subscribers_count) {
            String format = context.getResources().getString(R.string.info_collection);
            // The string resource is a format that receives the note count first and the
            // subscriber count second.
            return String.format(format, notes_count, subscribers_count);
        }

        private void bindSubscribeState(TextView subscribeOpt, boolean is_subscribing, int position) {
            // The selected state mirrors is_subscribing; the click path later reads isSelected to
            // decide between subscribing and unsubscribing.
            if (is_subscribing) {
                subscribeOpt.setSelected(true);
                subscribeOpt.setText(context.getString(R.string.yi_guan_zhu));
            } else {
                subscribeOpt.setSelected(false);
                subscribeOpt.setText(context.getString(R.string.guan_zhu));
            }
            // the click handler reads the row position back from the content description
            subscribeOpt.setContentDescription(String.valueOf(position));
            subscribeOpt.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.toggle_subscribe:
                try {
                    // The adapter was built with the activity as its context, which makes this
                    // cast hold; nothing happens unless the user is logged in.
                    if (JSMainApplication.getInstance().checkLogin((Activity) context))
                    {
                        final TextView tv_subscribe = (TextView) view;
                        // Recovers the row index that bindSubscribeState wrote into the content
                        // description.
                        int position = Integer.parseInt(tv_subscribe.getContentDescription().toString());
                        BaseEntity entity = items.get(position);
                        if("collection".equals(entity.subscription_type)){
                            // The request must be sent before the text is toggled, because
                            // subscribeCollection reads the button's current selected state to
                            // pick the action.
                            subscribeCollection(tv_subscribe,String.valueOf(entity.id));
                            toggleSubscribeText(tv_subscribe);
                        }else if("notebook".equals(entity.subscription_type)){
                            subscribeNotebook(tv_subscribe,String.valueOf(entity.id));
                            toggleSubscribeText(tv_subscribe);
                        }

                    }
                } catch (Exception e) {
                }
                break;

            default: break;
            }
        }

        //订阅（取消订阅）专题
        private void subscribeCollection(final TextView tv_subscribe, String collectionId) {
            // Read before any toggle: a selected (subscribed) button gives false, so the
            // unsubscribe call is made.
            final boolean nextOptIsSubscribe = !tv_subscribe.isSelected();
            ApiCallHandle<BaseResponData> callback = new ApiCallback<BaseResponData>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    // revert the toggled state on failure
                    toggleSubscribeText(tv_subscribe);
                }
            };
            if(nextOptIsSubscribe){
                ApiClient.getInstance().subscribeCollection(collectionId, callback);
            }else{
                ApiClient.getInstance().unsubscribeCollection(collectionId, callback);
            }
        }

        private void subscribeNotebook(final TextView tv_subscribe, final String notebookId) {
            // Same rule as for collections: an unselected button means the next action is to
            // subscribe.
            final boolean nextOptIsSubscribe = !tv_subscribe.isSelected();
            ApiCallHandle<NoteBookSubscribeRB> callback = new ApiCallback<NoteBookSubscribeRB>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    // revert the toggled state on failure
                    toggleSubscribeText(tv_subscribe);
                }
            };
            if(nextOptIsSubscribe){
                ApiClient.getInstance().subscribeNotebook(""+notebookId, callback);
            }else{
                ApiClient.getInstance().unsubscribeNotebook(""+notebookId, callback);
            }
        }

        private void toggleSubscribeText(TextView tv_subscribe) {
            // Flips the selected state, then sets the text from the new state, so calling it twice
            // restores the original look.
            tv_subscribe.setSelected(!tv_subscribe.isSelected());
            tv_subscribe.setText(tv_subscribe.isSelected() ? context.getString(R.string.yi_guan_zhu) : context.getString(R.string.guan_zhu));
        }
    }

    /**
     * Plain holder for one subscription row; subscription_type, either "collection" or "notebook",
     * chooses the binding and the detail screen.
     */
    public static class BaseEntity {
        public long id;
        public String subscription_type;
        public UserRB user;
        public String name;
        public String image;
        public boolean is_subscribing;
        public long subscribers_count;
        public int public_notes_count;
    }

    /**
     * -1 when no row is waiting on a detail screen's result.
     */
    private int pendingPosition = -1;

}
