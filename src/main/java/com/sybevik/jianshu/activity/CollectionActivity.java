/*
 * Shows one collection: it works out which collection from the launching intent, loads it from the
 * API when only an id is known, then fills a swappable header fragment and a four-tab pager of
 * note lists and members. parseIntent must succeed before any view is built. The Collection held
 * in a field is the shared state that the header, overflow menu, share and contribute popups and
 * the pager adapter all read. Network calls go through one Volley queue, are tagged with this
 * activity's hash code and are bracketed by one shared progress dialog.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.support.v4.b.Fragment;
import android.support.v4.b.FragmentManager;
import android.support.v4.b.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.base.widget.menu.MenuItemData;
import com.sybevik.jianshu.base.widget.menu.OnMenuItemClickListener;
import com.sybevik.jianshu.collection.CreateCollectionActivity;
import com.sybevik.jianshu.dialog.SubscriptionPushDialog;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.PushEnableEntity;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.fragment.BaseFragment;
import com.sybevik.jianshu.fragment.CollectionHeaderFragment;
import com.sybevik.jianshu.fragment.CollectionHeaderFragmentAlt;
import com.sybevik.jianshu.fragment.CollectionInfoFragment;
import com.sybevik.jianshu.fragment.CollectionMembersFragment;
import com.sybevik.jianshu.fragment.NoteListFragment;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.DefaultErrorListener;
import com.sybevik.jianshu.popwindow.CollectionContributePopup;
import com.sybevik.jianshu.popwindow.CollectionSharePopup;
import com.sybevik.jianshu.user.UserManager;
import com.sybevik.jianshu.util.ActivityUtils;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ConnectivityUtils;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.PushSettings;
import com.sybevik.jianshu.util.StringUtils;
import com.sybevik.jianshu.util.ToastUtils;
import com.sybevik.jianshu.util.VolleyUtils;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements HeaderSwitchListener so the header fragments can ask the activity to swap the header
 * between its two variants.
 */
public class CollectionActivity extends BaseActivity implements CollectionHeaderFragment.HeaderSwitchListener {

    private static final String TAG = CollectionActivity.class.getSimpleName();
    /**
     * Set by parseIntent, by the load response or by an edit result. Most UI paths check it for
     * null before use.
     */
    private Collection collection;
    /**
     * Only filled when the intent carried no Collection. It is then the id used in the load URL.
     */
    private String collectionId;
    /**
     * Optional. When present it is appended to the load URL.
     */
    private String searchToken;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CollectionHeaderFragment headerFragment;
    private RequestQueue requestQueue;
    private UserRB currentUser;

    private OverflowMenu overflowMenu;
    private View menuAnchorView;
    private MyProgressDialog progressDialog;

    /**
     * Chooses the header variant that initViews adds first. It stays true unless the intent sets
     * "openHeader" to false, as launchWithUnread does.
     */
    private boolean openHeader = true;
    /**
     * Chooses the starting tab. It defaults to true, so tab 0, when the intent has no "hasUnread"
     * extra.
     */
    private boolean hasUnread;
    /**
     * Read by CollectionPagerAdapter.getItemId to shift the fragment ids after a restore.
     */
    private boolean restored = false;
    /**
     * Passed to every NoteListFragment the adapter creates.
     */
    private String readNoteFrom;
    private CollectionSharePopup sharePopup;
    private CollectionContributePopup contributePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collect);

        // The queue is fetched before parseIntent, so it exists even if the activity finishes
        // right away.
        requestQueue = VolleyUtils.getRequestQueue(this);
        // If the intent yields neither a Collection nor an id, the activity closes. The return
        // keeps the view setup below from running.
        if (!parseIntent()) {
            finish();
            return;
        }

        // Needed by isOwner and by the contribute popup's editor check, so it must be read before
        // updateMenus runs.
        currentUser = UserManager.CurrentUserHolder.getUser(getApplicationContext());
        initViews();
        if (LogUtils.isDebug()) {
            LogUtils.debug(TAG, "collection null " + (collection == null) + " bundle null " + (savedInstanceState == null) + "mCollectionID " + collectionId);
            if (savedInstanceState != null) {
                LogUtils.debug(TAG, ", getCollectionId " + savedInstanceState.getString("collectionId "));
            }
        }
        // This must be set before the pager adapter is built, because getItemId reads it. That is
        // safe here because the adapter is only created after this line.
        restored = !(savedInstanceState == null);
        // Only fetch when no collection was passed in. The pager and its tabs are then built from
        // that response, otherwise from the passed collection right here.
        if (collection == null) {
            requestCollection();
        } else {
            // The menu rebuild relies on overflowMenu, which initViews created through
            // initTitlebar just above.
            updateMenus();
            headerFragment.setCollection(collection);
            viewPager.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
            // With hasUnread true the pager opens on tab 0 (newest by created_at). With false it
            // opens on tab 1 (sorted by comment_updated_at).
            viewPager.setCurrentItem(hasUnread ? 0 : 1);
        }
    }

    /**
     * Relies on openHeader from parseIntent, so it must run after it. It adds the chosen header
     * fragment to header_container, then wires the title bar and pager.
     */
    private void initViews() {
        if (openHeader) {
            headerFragment = CollectionHeaderFragmentAlt.newInstance();
        } else {
            headerFragment = CollectionInfoFragment.newInstance();
        }
        getSupportFragmentManager().a().a(R.id.header_container, headerFragment).b();

        initTitlebar();

        viewPager = (ViewPager) findViewById(R.id.vp);
        // Registers the pager as the scroll child of the layout supplied by BaseActivity.
        getScrollLayout().setScrollChild(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
    }

    private void initTitlebar() {
        // titlebarFragment comes from BaseActivity. The returned icon view becomes the anchor the
        // overflow menu is positioned against.
        menuAnchorView = titlebarFragment.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        setupOverflowMenu(menuAnchorView);
        titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
            @Override
            public boolean onClick(View v) {
                return false;
            }

            @Override
            public void onMenuClick(View v, int menuId) {
                switch (menuId) {
                    case R.id.menu_more:
                        overflowMenu.show();
                        break;
                }
            }
        });
    }


    private void setupOverflowMenu(View anchorView) {
        overflowMenu = new OverflowMenu(this, anchorView);
        overflowMenu.setOnMenuItemClickedListener(new CollectionMenuClickListener());

    }

    /**
     * Clears the menu and rebuilds it from the current state. Edit is added only for the owner,
     * and share is added every time. It is called after each load and each push toggle so the
     * entries follow the collection.
     */
    public void updateMenus() {
        overflowMenu.clearMenus();

        if (isOwner()) {
            MenuItemData menuItem = new MenuItemData(R.string.edit, R.id.menu_edit);
            overflowMenu.addMenu(menuItem);
        }

        MenuItemData menuItem = new MenuItemData(R.string.share_collection, R.id.menu_share);
        overflowMenu.addMenu(menuItem);
    }


    @Override
    public void switchHeader(boolean toOpenFrag) {
        LogUtils.debug(TAG, "translage " + toOpenFrag);
        if (toOpenFrag) {
            headerFragment = CollectionHeaderFragmentAlt.newInstance();
        } else {
            headerFragment = CollectionInfoFragment.newInstance();
        }
        headerFragment.setCollection(collection);
        getSupportFragmentManager().a().b(R.id.header_container, headerFragment).b();
    }


    /**
     * Handles overflow menu picks. Edit launches the editor with request code 1, which
     * onActivityResult matches. Every other id, known or not, ends by dismissing the menu.
     */
    private class CollectionMenuClickListener implements OnMenuItemClickListener {

        @Override
        public void onMenuClick2(int menuId, View by) {
            switch (menuId) {
                case R.id.menu_edit:
                    if (collection != null) {
                        long id = collection == null ? 0 : collection.id;
                        CreateCollectionActivity.launchForEdit(CollectionActivity.this, 1, id);
                        break;
                    }
                    // Without a loaded collection the menu stays open
                    return;
                case R.id.menu_share:
                    shareCollection();
                    break;
                case R.id.menu_set_push_enabled:
                    togglePushSubscription(true);
                    break;
                case R.id.menu_set_push_disable:
                    togglePushSubscription(false);
                    break;
                default:
                    break;
            }
            overflowMenu.dismiss();
        }
    }


    /**
     * Loads the collection by id. The URL is the base URL plus "/collections/<id>?", with the
     * common params appended and the search token appended only when present. On success the menu,
     * header and pager are built from the response. HTTP errors go to DefaultErrorListener. The
     * onFinish callback dismisses the progress dialog whether or not the call succeeded.
     */
    private void requestCollection() {
        showProgress();
        String url = ApiUrls.BASE_URL + "/collections/" + collectionId + "?";
        url = ApiUrls.appendCommonParams(url);
        if (searchToken != null) {
            url = ApiUrls.appendSearchToken(url, searchToken);
        }
        LogUtils.debug(TAG, "url " + url);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    collection = new Gson().fromJson(s, Collection.class);
                    updateMenus();
                    if (collection != null) {
                        headerFragment.setCollection(collection);
                        headerFragment.updateViews();
                    }
                    // A fresh adapter is set on each successful load, so the tabs reflect the
                    // collection just parsed.
                    viewPager.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager()));
                    tabLayout.setupWithViewPager(viewPager);
                    if (hasUnread) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                    // The push subscription dialog is offered only for a subscribed collection,
                    // and only until PushSettings records it as shown. showPushDialog records it
                    // when the dialog is dismissed.
                    if (collection.is_subscribed && !PushSettings.isPushDialogShown(CollectionActivity.this)) {
                        showPushDialog();
                    }
                } catch (Exception e){
                    LogUtils.debug(TAG, ConnectivityUtils.getStackTraceString(e));
                    ToastUtils.showMessage(CollectionActivity.this, "加载失败", 1);
                }

            }
        }, new DefaultErrorListener());
        request.setCallback(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean success) {
                dismissProgress();
            }
        });
        // The tag ties the request to this activity instance, so requests can be picked out by
        // that tag in the queue.
        request.setTag(hashCode());
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Serializable serializedData = data.getSerializableExtra("key_data");
                if (serializedData != null && serializedData instanceof Collection) {
                    collection = (Collection) serializedData;
                    headerFragment.setCollection(collection);
                    headerFragment.updateViews();
                }
            }
        } else if (requestCode == 2270){
            currentUser = UserManager.CurrentUserHolder.getUser(this);
        }
    }


    /**
     * Starts the screen for an id, with request code 2001. Of the launchers, only this one records
     * a source tag through ActivityUtils.trackSource.
     */
    public static void launchWithSource(Activity ctx,String id,String fromTag){
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", id);
        intent.setClass(ctx, CollectionActivity.class);
        ctx.startActivityForResult(intent, 2001);
        ActivityUtils.trackSource(ctx,fromTag);

    }


    /**
     * Same as launchWithSource with a null source tag.
     */
    public static void launch(Activity ctx, String collection_id) {
        launchWithSource(ctx, collection_id, null);
    }

    /**
     * Opens the screen with the info header (openHeader false). The caller decides the starting
     * tab through hasUnread and supplies the read-source tag for the note lists.
     */
    public static void launchWithUnread(Activity activity, String collectionId, String sourceIdentity, String readNoteFromTag, boolean hasUnread) {
        Intent i = new Intent(activity, CollectionActivity.class);
        i.putExtra("launch_from_explicit_intent", true);
        i.putExtra("_id", collectionId);
        i.putExtra("sourceIdentity", sourceIdentity);
        i.putExtra("openHeader", false);
        i.putExtra("hasUnread", hasUnread);
        i.putExtra("read_note_from", readNoteFromTag);
        activity.startActivityForResult(i, 2001);
    }

    /**
     * Like launch, but the search token is added to the collection load URL.
     */
    public static void launchWithSearch(Activity ctx, String collection_id, String search_token) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", collection_id);
        intent.putExtra("search_token", search_token);
        intent.setClass(ctx, CollectionActivity.class);
        ctx.startActivityForResult(intent, 2001);
    }

    /**
     * Resolves the collection in a fixed order. A serialized Collection under "key_data" wins.
     * Otherwise the "_id" extra is used. Otherwise the data URI path is used without its first
     * character. It returns false, after a toast, when no id can be found, and returns false after
     * reporting when any exception is thrown.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        try {
            openHeader = intent.getBooleanExtra("openHeader", true);
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            searchToken = intent.getStringExtra("search_token");
            readNoteFrom = intent.getStringExtra("read_note_from");
            // Falls back to a fixed default tag when the extra is missing or empty.
            if (StringUtils.isEmpty(readNoteFrom)) {
                readNoteFrom = "\u4e13\u9898";
            }
            collection = (Collection) intent.getSerializableExtra("key_data");
            if (collection == null) {
                collectionId = intent.getStringExtra("_id");
                LogUtils.log(this, "222colleciton_id = " + collectionId);
                if (collectionId == null || collectionId.equals("")) {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        ToastUtils.showMessage(this, "参数不正确", 1);
                        return false;
                    }

                    // For a URI whose path is "/42", the substring from index 1 gives "42".
                    collectionId = uri.getPath().substring(1, uri.getPath().length());
                    if (collectionId == null || collectionId.equals("")) {
                        ToastUtils.showMessage(this, "参数不正确", 1);
                        return false;
                    }
                }
            }
            LogUtils.log(this, "colleciton_id = " + collectionId);

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(getClass().getSimpleName());
            sb.append("[intent获取参数异常]:").append(e.getMessage());
            ActivityUtils.reportError(this, sb.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns false when the collection, its owner or the current user is null. Otherwise it
     * compares the owner id with the user id.
     */
    private boolean isOwner() {
        return collection != null && collection.owner != null && currentUser != null
                && collection.owner.id == currentUser.id;
    }

    /**
     * Sends a PUT to the push switch URL, built from the id "<collection id>:collection" (id 42
     * gives "42:collection"), with form param switch_to set to "on" or "off". The collection must
     * already be loaded, because its id is read at once. On a parsed response the local
     * enable_subscription_push flag is inverted, the menu is rebuilt and the server's message is
     * shown.
     */
    public void togglePushSubscription(final boolean enable) {
        showProgress();
        String id = collection.id + ":collection";
        String url = ApiUrls.pushSwitchUrl(id);
        ApiRequest request = new ApiRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.debug(TAG, "reponse " + s);
                try {
                    PushEnableEntity reponse = new Gson().fromJson(s, PushEnableEntity.class);
                    collection.enable_subscription_push = !collection.enable_subscription_push;
                    updateMenus();
                    ToastUtils.showMessage(CollectionActivity.this, reponse.message, 0);
                } catch (Exception e) {}
            }
        }, new DefaultErrorListener(false)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("switch_to", enable ? "on" : "off");
                return params;
            }
        };
        request.setCallback(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinish(boolean success) {
                dismissProgress();
            }
        });
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Only dismisses when the dialog exists and is showing, so it can be called from any finish
     * callback.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One dialog is created lazily and reused. Showing is skipped if it is already visible, so
     * overlapping requests do not stack dialogs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The shown flag is set when the dialog is dismissed, not when it is shown.
     */
    private void showPushDialog() {
        SubscriptionPushDialog dialog = new SubscriptionPushDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PushSettings.setPushDialogShown(CollectionActivity.this, true);
            }
        });
        dialog.show();
    }


    /**
     * Does nothing until a collection is loaded. The popup is built once, with the collection as
     * it was then, and reused. Each call toggles it between shown at the bottom and dismissed.
     */
    private void shareCollection() {
        if (collection != null) {
            String newUrl = "http://www.notes-site.example/collection/" + collection.slug;
            StringBuffer sb = new StringBuffer("推荐专题 : 《");
            sb.append(collection.title).append("》").append("  ").append(newUrl);

            if(sharePopup == null) {
                sharePopup = new CollectionSharePopup(this,this, collection);
            }

            if(sharePopup.isShowing()) {
                sharePopup.dismiss();
            }else{
                sharePopup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Requires a loaded collection and an available network, and otherwise does nothing. When
     * contributions are not allowed a toast explains this. The popup is created once, with the
     * editor flag computed at that moment, and then reused.
     */
    public void showContributePopup(){
        if(collection != null && ConnectivityUtils.isNetworkAvailable(this)) {
            if(!collection.can_contribute) {
                ToastUtils.showMessageRes(this, R.string.collection_submit_forbid_prompt, -1);
            }else{
                if(contributePopup == null) {
                    contributePopup = new CollectionContributePopup(this,
                            collection.id,
                            collection.isEditor(currentUser));
                }
                contributePopup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
            }
        }
    }


    /**
     * Four fixed tabs: notes sorted by created_at, by comment_updated_at and by score, then the
     * members page. The constructor reads collection.id, so it may only be built once collection
     * is set.
     */
    private class CollectionPagerAdapter extends FragmentPagerAdapter {
        private String[] pageTitles = {"最新收入", "最新评论", "热门", "更多"};

        private CollectionNoteUrlProvider createdSortUrls;
        private CollectionNoteUrlProvider commentSortUrls;
        private CollectionNoteUrlProvider scoreSortUrls;
        private String collectionIdText;
        private NoteListFragment timeLineFragment, commentFragment, hotFragment;
        private CollectionMembersFragment moreFragment;

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
            collectionIdText = String.valueOf(collection.id);
            createdSortUrls = new CollectionNoteUrlProvider(collectionIdText, "created_at");
            commentSortUrls = new CollectionNoteUrlProvider(collectionIdText, "comment_updated_at");
            scoreSortUrls = new CollectionNoteUrlProvider(collectionIdText, "score");
        }

        @Override
        public Fragment getItem(int position) {
            if (LogUtils.isDebug()) {
                LogUtils.debug(TAG, "getItem position " + position + " " + (timeLineFragment == null));
            }
            BaseFragment fragment;
            switch (position) {
                case 0:
                    if (timeLineFragment == null) {
                        timeLineFragment = NoteListFragment.newInstance(readNoteFrom);
                        timeLineFragment.setUrlProvider(createdSortUrls, NoteListFragment.NoteSortMode.TIME_LINE);
                    }
                    fragment = timeLineFragment;
                    break;
                case 1:
                    if (commentFragment == null) {
                        commentFragment = NoteListFragment.newInstance(readNoteFrom);
                        commentFragment.setUrlProvider(commentSortUrls, NoteListFragment.NoteSortMode.TIME_LINE);
                    }
                    fragment = commentFragment;
                    break;
                case 2:
                    if (hotFragment == null || hotFragment != null) {
                        hotFragment = NoteListFragment.newInstance(readNoteFrom);
                        hotFragment.setUrlProvider(scoreSortUrls, NoteListFragment.NoteSortMode.PAGE);
                    }
                    fragment = hotFragment;
                    break;
                case 3:
                    if (moreFragment == null || moreFragment != null) {
                        moreFragment = CollectionMembersFragment.newInstance();
                        // The members page gets the id, the owner and the coeditors read from the
                        // collection at the time this runs.
                        moreFragment.setMembers(String.valueOf(collection.id), collection.owner, collection.coeditors);
                    }
                    fragment = moreFragment;
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        // After a restore the ids are shifted so that new fragments are created
        @Override
        public long getItemId(int position) {
            return restored ? position + 10 : position;
        }

    }

    /**
     * Builds note list URLs for one collection and one sort order, with a fixed page size of 15.
     */
    private class CollectionNoteUrlProvider implements NoteListFragment.NoteUrlProvider {
        private String collectionId;
        private String order;

        public CollectionNoteUrlProvider(String collectionId, String order) {
            this.collectionId = collectionId;
            this.order = order;
        }

        @Override
        public String firstPageUrl() {
            return ApiUrls.collectionNotesUrl(collectionId, 1, 15, order);
        }

        @Override
        public String pageUrl(int page, Note lastNote) {
            // Pages by number only. lastNote is not used.
            return ApiUrls.collectionNotesUrl(collectionId, page, 15, order);
        }

        @Override
        public String emptyUrl(Note firstNote) {
            return "";
        }

    }


}
