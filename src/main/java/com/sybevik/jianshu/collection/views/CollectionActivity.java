/*
 * Shows one collection screen. The collection comes either from an intent extra or from a server
 * fetch by id. Once the collection is known, the activity fills the header fragment and title,
 * builds the overflow menu, and attaches a four-tab pager. The `collection` field is shared by the
 * menu, the pager adapter, the push toggle, the share dialog and the submit popup, and `user` is
 * used for the ownership check. The adapter and menu are built only after `collection` is
 * assigned, because the adapter constructor reads `collection.id`. Menu actions start the edit
 * screen, toggle push with a PUT request, or open the share dialog.
 */
package com.sybevik.jianshu.collection.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.base.menu.BasePopupMenu.Item;
import com.sybevik.jianshu.base.menu.BasePopupMenu.OnItemClickListener;
import com.sybevik.jianshu.collection.CreateCollectionActivity;
import com.sybevik.jianshu.dialog.SubscribeDialog;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.fragment.CollectionHeaderFragment;
import com.sybevik.jianshu.fragment.FeedFragment;
import com.sybevik.jianshu.fragment.HeaderFragment;
import com.sybevik.jianshu.fragment.MemberListFragment;
import com.sybevik.jianshu.fragment.SimpleHeaderFragment;
import com.sybevik.jianshu.popwindow.ShareDialog;
import com.sybevik.jianshu.popwindow.SubmitPopup;
import com.sybevik.jianshu.request.ApiRequest;
import com.sybevik.jianshu.request.ErrorHandler;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.AvatarUrlUtil;
import com.sybevik.jianshu.util.KeyboardUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestQueueFactory;
import com.sybevik.jianshu.util.StringUtil;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the header's switch callback so the header fragment can ask to be replaced by its
 * open or simple variant.
 */
public class CollectionActivity extends BaseActivity implements HeaderFragment.OnSwitchListener {
    private static final String TAG = CollectionActivity.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Created once in onCreate; every request added here is tagged with this activity's
     * hashCode().
     */
    private RequestQueue requestQueue;
    private MyProgressDialog progressDialog;

    private ShareDialog shareDialog;
    private SubmitPopup submitPopup;

    private View moreMenuView;
    private OverflowMenu overflowMenu;

    private UserRB user;

    private String collectionId;
    private Collection collection;
    /**
     * Chooses which header fragment initViews adds first; the intent default is true, and
     * startWithSource passes false.
     */
    private boolean openHeader = true;
    /**
     * Picks the starting tab: 1 (latest comments) when true, 0 otherwise. It defaults to true when
     * the intent has no such extra.
     */
    private boolean hasUnread;
    /**
     * Passed to every FeedFragment the pager creates; a blank value is replaced in parseIntent.
     */
    private String readFrom;
    private String searchToken;
    /**
     * Replaced by switchHeader, so every place that changes `collection` must also hand the new
     * value to whichever header is current.
     */
    private HeaderFragment headerFragment;

    private boolean restored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collect);

        requestQueue = RequestQueueFactory.create(this);

        // When neither a collection nor an id can be resolved, the activity finishes before any
        // view is built or request sent.
        if (!parseIntent()) {
            finish();
            return;
        }

        // Read before the menu is built, since isOwner compares it against the collection owner.
        user = JSMainApplication.getInstance().getCurrentUser();

        // Must run before both branches below, which use headerFragment, viewPager, tabLayout and
        // the overflow menu created here.
        initViews();
        if (LogUtil.isDebug()) {
            LogUtil.d("Test", "collection null " + (collection == null) + " bundle null " + (savedInstanceState == null) + " mCollectionID " + collectionId);
            if (savedInstanceState != null) {
                LogUtil.d("Test", " getCollectionId " + savedInstanceState.getString("collectionId"));
            }
        }
        // True only when the activity is being recreated from saved state.
        restored = savedInstanceState == null ? false : true;

        // Load the collection from the server when the intent did not carry it
        if (collection == null) {
            // The pager adapter and the menu are then built inside this request's response
            // handler.
            loadCollection();
        } else {
            // The collection arrived in the intent, so the same setup that loadCollection does in
            // its response handler runs synchronously here.
            refreshMenu();
            headerFragment.setCollection(collection);
            titlebar.setTitle(collection.title);
            viewPager.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
            // For example, a launch through start() leaves hasUnread at its default of true and
            // opens on tab 1.
            viewPager.setCurrentItem(hasUnread ? 1 : 0);
        }

        // showProgress, hideProgress and onResume all dereference this dialog.
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Dismisses the progress dialog opened by a share click whenever the activity returns to
        // the foreground.
        hideProgress();
    }

    /**
     * Adds the header chosen by openHeader into header_container, creates the title bar menu, and
     * looks up the pager and tab views.
     */
    private void initViews() {
        if (openHeader) {
            headerFragment = CollectionHeaderFragment.create();
        } else {
            headerFragment = SimpleHeaderFragment.create();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.header_container, headerFragment).commit();

        initTitlebar();

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
    }

    private void initTitlebar() {
        // The returned icon view is the anchor the overflow menu pops up from.
        moreMenuView = titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        setupOverflowMenu(moreMenuView);
        titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
            @Override
            public boolean onClick(View v) {
                return false;
            }

            @Override
            public void onMenuClick(View v, int menuId) {
                switch (menuId) {
                    case R.id.menu_more:
                        // Only the more icon is handled; any other menu id is ignored.
                        overflowMenu.show();
                        break;
                }
            }
        });
    }

    private void setupOverflowMenu(View anchor) {
        overflowMenu = new OverflowMenu(this, anchor);
        overflowMenu.setOnMenuItemClickedListener(new MenuItemClickListener());
    }

    /**
     * Rebuilds the menu from scratch in a fixed order: push toggle, edit, share. A subscribed
     * non-owner with push on sees "disable push" and share, while an owner sees edit and share. It
     * is called after the collection loads and after each push change.
     */
    public void refreshMenu() {
        overflowMenu.clearMenus();
        if (shouldShowPushMenu()) {
            Item pushItem;
            if (isPushEnabled()) {
                pushItem = new Item(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                pushItem = new Item(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            overflowMenu.addMenu(pushItem);
        }
        if (isOwner()) {
            Item editItem = new Item(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(editItem);
        }
        Item shareItem = new Item(R.string.share_collection, R.id.menu_share);
        overflowMenu.addMenu(shareItem);
    }

    /**
     * Dismisses the menu after an action. The one exception is edit with no collection loaded,
     * which returns early and leaves the menu open.
     */
    private class MenuItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(int menuId, View view) {
            switch (menuId) {
                case R.id.menu_edit:
                    if (collection != null) {
                        long id = collection == null ? 0 : collection.id;
                        // Request code 1 matches the branch in onActivityResult that takes the
                        // edited collection back.
                        CreateCollectionActivity.start(CollectionActivity.this, 1, id);
                        break;
                    }
                    return;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
                case R.id.menu_share:
                    Analytics.track(CollectionActivity.this, "share", "专题");
                    showShareMenu();
                    break;
            }
            overflowMenu.dismiss();
        }
    }

    @Override
    public void switchHeader(boolean toOpenFrag) {
        LogUtil.d(TAG, "translage " + toOpenFrag);
        if (toOpenFrag) {
            headerFragment = CollectionHeaderFragment.create();
        } else {
            headerFragment = SimpleHeaderFragment.create();
        }
        headerFragment.setCollection(collection);

        // Uses replace rather than add, so the previous header leaves header_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.header_container, headerFragment).commit();
    }

    private void loadCollection() {
        // For an id of "abc" this starts as BASE_URL + "/collections/abc?", and the common
        // parameters and an optional search token follow.
        String url = AvatarUrlUtil.BASE_URL + "/collections/" + collectionId + "?";
        url = AvatarUrlUtil.appendCommonParams(url);
        if (searchToken != null) {
            url = AvatarUrlUtil.appendSearchToken(url, searchToken);
        }
        ApiRequest r = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception in this handler, including a parse failure, is caught and only
                    // logged, leaving the pager without an adapter.
                    collection = new Gson().fromJson(response, Collection.class);
                    refreshMenu();
                    if (collection != null) {
                        headerFragment.setCollection(collection);
                        headerFragment.refresh();
                        titlebar.setTitle(collection.title);
                    }

                    // The adapter is created only here, after `collection` is assigned, because
                    // its constructor reads collection.id.
                    viewPager.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager()));
                    tabLayout.setupWithViewPager(viewPager);
                    if (hasUnread) {
                        viewPager.setCurrentItem(1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }

                    // The subscribe prompt shows at most until it is first dismissed, since the
                    // dismiss listener stores the shown flag.
                    if (collection.is_subscribed && !ThemeHelper.isSubscribePromptShown(CollectionActivity.this)) {
                        showSubscribeDialog();
                    }
                } catch (Exception e) {
                    LogUtil.d("CollectionActivity", KeyboardUtil.getStackTrace(e));
                }
            }
        }, new ErrorHandler());

        r.setCallback(new ApiRequest.Callback() {
            @Override
            public void onFinish(boolean success) {
            }
        });
        // Tagging lets Volley find or cancel this activity's requests as a group.
        r.setTag(hashCode());
        requestQueue.add(r);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit screen returns the updated Collection under key_data. It replaces the field and
        // refreshes the header, but the title, menu and pager are not rebuilt.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Serializable obj = data.getSerializableExtra("key_data");
                if (obj != null && (obj instanceof Collection)) {
                    collection = (Collection) obj;
                    headerFragment.setCollection(collection);
                    headerFragment.refresh();
                }
            }
        } else if (requestCode == 2270) {
            // Any result for request code 2270 re-reads the current user, so later ownership and
            // editor checks use the new value.
            user = JSMainApplication.getInstance().getCurrentUser();
        }
    }

    /**
     * Passes a null source, so analytics records the fallback label.
     */
    public static void startFromId(Activity context, String id) {
        start(context, id, null);
    }

    /**
     * Starts the activity for result with request code 2001, then records a page view whose "from"
     * value falls back to a fixed label when empty or null.
     */
    public static void start(Activity activity, String id, String from) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", id);
        intent.setClass(activity, CollectionActivity.class);
        activity.startActivityForResult(intent, 2001);

        if (TextUtils.isEmpty(from)) {
            from = "其它";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", from);
        Analytics.track(activity, "view_collection_page", map);
    }

    /**
     * Forces the simple header through openHeader false and forwards hasUnread. It also passes
     * `from` as read_note_from, which is used for both the feeds and the analytics event.
     */
    public static void startWithSource(Activity activity, String id, String source, String from, boolean hasUnread) {
        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", id);
        intent.putExtra("sourceIdentity", source);
        intent.putExtra("openHeader", false);
        intent.putExtra("hasUnread", hasUnread);
        intent.putExtra("read_note_from", from);
        activity.startActivityForResult(intent, 2001);

        if (TextUtils.isEmpty(from)) {
            from = "其它";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", from);
        Analytics.track(activity, "view_collection_page", map);
    }

    /**
     * Resolves the collection in order: a serialized Collection under key_data, then the "_id"
     * extra, then the path of the intent's data uri. Returns true once one is found, and false on
     * bad input or any exception.
     */
    private boolean parseIntent() {
        boolean ret = false;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                openHeader = intent.getBooleanExtra("openHeader", true);
                hasUnread = intent.getBooleanExtra("hasUnread", true);

                searchToken = intent.getStringExtra("search_token");

                readFrom = intent.getStringExtra("read_note_from");
                if (StringUtil.isBlank(readFrom)) {
                    readFrom = "专题";
                }

                collection = (Collection) intent.getSerializableExtra("key_data");
                if (collection == null) {
                    collectionId = intent.getStringExtra("_id");
                    if (collectionId == null || collectionId.equals("")) {
                        // Fall back to the id in the path of the launching uri
                        Uri uri = intent.getData();
                        if (uri != null) {
                            // Drops the leading slash, so a path of "/123" gives the id "123".
                            collectionId = uri.getPath().substring(1, uri.getPath().length());
                            if (collectionId != null) {
                                ret = true;
                            } else {
                                ToastUtil.show(this, "参数不正确", 1);
                                return false;
                            }
                        } else {
                            ToastUtil.show(this, "参数不正确", 1);
                            return false;
                        }
                    } else {
                        ret = true;
                    }
                } else {
                    ret = true;
                }
                LogUtil.i(this, "colleciton_id = " + collectionId);
            } catch (Exception e) {
                e.printStackTrace();
                StringBuilder errorMsg = new StringBuilder(this.getClass().getSimpleName());
                errorMsg.append("[intent获取参数异常]:").append(e.getMessage());
                Analytics.trackError(this, errorMsg.toString());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Serves four fixed tabs. Each fragment is created lazily on first request and cached in its
     * field, so later calls return the same instance.
     */
    private class CollectionPagerAdapter extends FragmentPagerAdapter {
        private FeedFragment timelineFragment;
        private FeedFragment commentFragment;
        private FeedFragment hotFragment;
        private MemberListFragment memberFragment;

        private String[] tabTitles = {"最新收入", "最新评论", "热门", "成员"};

        private String collectionIdText;

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
            // Requires `collection` to be non-null when the adapter is constructed.
            collectionIdText = String.valueOf(collection.id);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;

            switch (position) {
                case 0:
                    if (timelineFragment == null) {
                        // The three feed tabs differ only in the ordering key given to
                        // collectionFeedUrl: created_at, comment_updated_at and score. The score
                        // tab loads in PAGE mode instead of TIME_LINE.
                        String url = AvatarUrlUtil.collectionFeedUrl(collectionIdText, "created_at");
                        timelineFragment = FeedFragment.create(readFrom, url);
                        timelineFragment.setup(null, FeedFragment.LoadMode.TIME_LINE);
                    }
                    frag = timelineFragment;
                    break;
                case 1:
                    if (commentFragment == null) {
                        String url = AvatarUrlUtil.collectionFeedUrl(collectionIdText, "comment_updated_at");
                        commentFragment = FeedFragment.create(readFrom, url);
                        commentFragment.setup(null, FeedFragment.LoadMode.TIME_LINE);
                    }
                    frag = commentFragment;
                    break;
                case 2:
                    if (hotFragment == null) {
                        String url = AvatarUrlUtil.collectionFeedUrl(collectionIdText, "score");
                        hotFragment = FeedFragment.create(readFrom, url);
                        hotFragment.setup(null, FeedFragment.LoadMode.PAGE);
                    }
                    frag = hotFragment;
                    break;
                case 3:
                    if (memberFragment == null) {
                        // The member list needs an ArrayList of coeditors; a missing list gives an
                        // empty one.
                        ArrayList<UserRB> coeditors = new ArrayList<UserRB>();
                        if (collection.coeditors != null) {
                            // A null coeditors list leaves this list empty rather than passing
                            // null to the member list.
                            coeditors.addAll((List<UserRB>) collection.coeditors);
                        }
                        memberFragment = MemberListFragment.create(collectionIdText,
                                collection.owner, coeditors);
                    }
                    frag = memberFragment;
                    break;
            }

            return frag;
        }

        @Override
        public int getCount() {
            // Must stay equal to the four entries in tabTitles, which getPageTitle indexes by
            // position.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public long getItemId(int position) {
            // Item ids equal positions, so each tab keeps a stable id.
            return (long) position;
        }
    }

    /**
     * False when the collection, its owner or the current user is missing; otherwise it compares
     * the owner id with the user id.
     */
    private boolean isOwner() {
        return (collection != null && collection.owner != null
                && user != null && collection.owner.id == user.id);
    }

    private boolean isPushEnabled() {
        return collection != null && collection.enable_subscription_push;
    }

    /**
     * The push toggle appears only for subscribed users who do not own the collection.
     */
    private boolean shouldShowPushMenu() {
        return !isOwner() && collection.is_subscribed;
    }

    /**
     * Sends a PUT with switch_to set to "on" or "off" for a type such as "42:collection" when the
     * id is 42. The local flag and the menu label change only inside the success listener.
     */
    public void setPushEnabled(final boolean enable) {
        String type = collection.id + ":collection";
        String url = AvatarUrlUtil.pushSwitchUrl(type, enable);
        ApiRequest request = new ApiRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "reponse " + response);
                collection.enable_subscription_push = enable;
                if (enable) {
                    ToastUtil.show(CollectionActivity.this, R.string.push_open, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(CollectionActivity.this, R.string.push_close, Toast.LENGTH_SHORT);
                }
                refreshMenu();
            }
        }, new ErrorHandler(false)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("switch_to", enable ? "on" : "off");
                return params;
            }
        };
        request.setCallback(new ApiRequest.Callback() {
            @Override
            public void onFinish(boolean success) {
            }
        });
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Dismissing the dialog stores the shown flag that loadCollection checks before prompting
     * again.
     */
    private void showSubscribeDialog() {
        SubscribeDialog dialog = new SubscribeDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ThemeHelper.setSubscribePromptShown(CollectionActivity.this, true);
            }
        });
        dialog.show();
    }

    /**
     * Both helpers check isShowing first, so repeated calls neither stack dialogs nor dismiss one
     * that is already closed.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The share dialog is built once with the collection at that moment. Choosing share again
     * while it is open closes it instead of opening a second one.
     */
    private void showShareMenu() {
        if (collection != null) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this, this, collection);
            }
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            } else {
                shareDialog.showAtLocation(this.viewPager, Gravity.BOTTOM, 0, 0);
            }
            // The click listener is re-attached on every call. A share click shows the progress
            // dialog, which onResume later hides.
            shareDialog.setOnShareClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtil.show(CollectionActivity.this, "Clicked", Toast.LENGTH_SHORT);
                    showProgress();
                }
            });
        }
    }

    /**
     * Requires a loaded collection and a logged-in user. When contributions are closed it only
     * shows a prompt. Otherwise it reuses one popup, whose editor flag is fixed when it is first
     * created.
     */
    public void showSubmitPopup() {
        if (collection != null && JSMainApplication.getInstance().checkLogin(this)) {
            if (!collection.can_contribute) {
                ToastUtil.show(CollectionActivity.this, R.string.collection_submit_forbid_prompt, -1);
            } else {
                Analytics.track(this, "click_collection_submit");

                if (submitPopup == null) {
                    submitPopup = new SubmitPopup(this, collection.id, collection.isEditor(user));
                }
                submitPopup.showAtLocation(this.viewPager, Gravity.BOTTOM, 0, 0);
            }
        }
    }
}
