/*
 * Shows one notebook as a header fragment, a title bar with an overflow menu, and four tabs of
 * notes and members, all filled in after the notebook record is fetched from the server. onCreate
 * resolves the notebook from the launching intent: a serialized notebook, an id extra, or an id at
 * the end of a data uri. It then builds the views and requests the notebook JSON. The response
 * sets the shared notebook field, rebuilds the menu, updates the header and title, and only then
 * attaches the tab adapter. Menu actions open an edit screen, switch push notifications with a PUT
 * request, or open a share popup, and on back the current notebook is handed to the caller.
 */
package com.sybevik.jianshu.notebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.support.v4.app.t;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.EditNoteBookActivity;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.Notebook;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.fragment.MemberListFragment;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.notebook.framgent.DetailHeaderFragment;
import com.sybevik.jianshu.notebook.framgent.HeaderFragment;
import com.sybevik.jianshu.notebook.framgent.NoteListFragment;
import com.sybevik.jianshu.notebook.framgent.SimpleHeaderFragment;
import com.sybevik.jianshu.session.NotebookActionPopup;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.StringUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the header callback so the header fragment can ask to swap between its detailed and
 * simple layouts.
 */
public class NotebookActivity extends BaseActivity2 implements HeaderFragment.HeaderListener {
    private static final String TAG = NotebookActivity.class.getSimpleName();
    /**
     * Volley queue shared by every request sent here; each request is tagged with this activity's
     * hashCode so the queue can cancel them by tag.
     */
    private RequestQueue requestQueue;
    /**
     * Id placed in the info request URL; it comes from the "_id" extra, from the data uri, or from
     * the passed notebook's id in onCreate.
     */
    private String notebookId;
    /**
     * Label handed to each note list fragment; parseIntent replaces an empty or missing extra with
     * a fixed default string.
     */
    private String readNoteFrom;
    /**
     * Last known notebook: set first from the intent, then replaced by each server response, and
     * read by the menu, header, tab adapter, share popup and onBackPressed. It can be null until a
     * fetch succeeds.
     */
    private Notebook notebook;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NotebookActionPopup actionPopup;
    /**
     * Shown while a share popup action runs; created eagerly in setupViews, unlike the push dialog
     * below, which is created lazily.
     */
    private MyProgressDialog progressDialog;
    private MyProgressDialog pushProgressDialog;


    private HeaderFragment headerFragment;

    /**
     * Picks the detailed header at startup; read from the "openHeader" extra, default true.
     */
    private boolean openHeader = true;
    /**
     * Optional token that requestNotebookInfo appends to the info URL when present.
     */
    private String searchToken;

    /**
     * When false, the pager opens on the second tab instead of the first; the extra defaults to
     * true.
     */
    private boolean hasUnread;
    private OverflowMenu overflowMenu;
    private UserRB currentUser;
    /**
     * The title bar's more icon, kept so the share popup can be anchored to it.
     */
    private View moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collect);
        requestQueue = VolleyHelper.getRequestQueue(NotebookActivity.this);
        currentUser = JSMainApplication.getInstance().getCurrentUser();
        // parseIntent must run before setupViews, because setupViews reads openHeader, which
        // parseIntent sets.
        if (!parseIntent()) {
            finish();
        } else {
            setupViews();
            // A notebook passed whole in the intent supplies the id for the request below; the
            // info is fetched again even then, so the screen shows current server data.
            if (notebook != null) {
                notebookId = String.valueOf(notebook.id);
            }
            requestNotebookInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the share progress dialog when the user comes back to this screen after a share
        // action.
        dismissProgress();
    }

    private void setupViews() {
        if (openHeader) {
            headerFragment = DetailHeaderFragment.newInstance();
        } else {
            headerFragment = SimpleHeaderFragment.newInstance();
        }
        // The header is added with no notebook yet; it only gets data in the info response handler
        // or through switchHeader.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.header_container, headerFragment)
                .commit();

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);

        setupTitlebar();

        // Created here, so showProgress and dismissProgress depend on setupViews having run.
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    public void onBackPressed() {
        // hand the (possibly updated) notebook back to the caller
        Intent data = new Intent();
        // Puts null when no notebook was passed in and the fetch has not succeeded yet.
        data.putExtra("key_data", notebook);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void switchHeader(boolean openDetail) {
        if (openDetail) {
            // Replaces the current header instead of adding, so only one header fragment sits in
            // the container; the new one receives the current notebook before it is attached.
            headerFragment = DetailHeaderFragment.newInstance();
        } else {
            headerFragment = SimpleHeaderFragment.newInstance();
        }
        headerFragment.setNotebook(notebook);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.header_container, headerFragment)
                .commit();
    }

    private void setupTitlebar() {
        // The id R.id.menu_more is what onMenuClick matches below to open the overflow menu.
        moreButton = titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        setupOverflowMenu(moreButton);

        titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
            @Override
            public void onMenuClick(View view, int menuID) {
                switch (menuID) {
                    case R.id.menu_more:
                        overflowMenu.show();
                        break;
                }
            }

            @Override
            public boolean onClick(View v) {
                return false;
            }
        });
    }

    private void setupOverflowMenu(View anchorView) {
        // The overflow menu starts empty and is filled by refreshMenus once the first info
        // response arrives.
        overflowMenu = new OverflowMenu(this, anchorView);
        overflowMenu.setOnMenuItemClickedListener(new MenuClickListener());
    }

    /**
     * Routes overflow menu clicks to the push, edit and share actions.
     */
    private class MenuClickListener implements MenuItemHelper.MenuItemClickListener {

        @Override
        public void onMenuItemClicked(int menuId, View view) {
            switch (menuId) {
                case R.id.menu_set_push_disable:
                    setPushSubscription(false);
                    break;
                case R.id.menu_set_push_enabled:
                    setPushSubscription(true);
                    break;
                case R.id.menu_edit:
                    if (notebook != null) {
                        // Request code 10 is the one onActivityResult checks to pick up the edited
                        // name.
                        EditNoteBookActivity.start(NotebookActivity.this, 10, notebook.id, notebook.name);
                    }
                    break;
                case R.id.menu_share:
                    Analytics.onEventWithLabel(NotebookActivity.this, "share", "文集");
                    // The share popup is anchored to the more icon.
                    toggleMorePopup(moreButton);
                    break;
            }
            // Runs after every id, including ones not matched above, so the menu closes on any
            // click.
            overflowMenu.dismiss();
        }
    }

    /**
     * Rebuilds the menu from the notebook's current state. Example: for the owner the items are
     * edit, then share. For a subscribed non-owner with push on, they are disable push, then
     * share. For anyone else, share is the only item.
     */
    public void refreshMenus() {
        overflowMenu.clearMenus();
        if (!isOwner() && isSubscribing()) {
            MenuItemHelper.MenuItem2 menuItem;
            if (isPushEnabled()) {
                menuItem = new MenuItemHelper.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                menuItem = new MenuItemHelper.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            overflowMenu.addMenu(menuItem);
        }
        if (isOwner()) {
            MenuItemHelper.MenuItem2 menuItem = new MenuItemHelper.MenuItem2(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(menuItem);
        }
        MenuItemHelper.MenuItem2 menuItem = new MenuItemHelper.MenuItem2(R.string.share_note_book, R.id.menu_share);
        overflowMenu.addMenu(menuItem);
    }

    private void requestNotebookInfo() {
        // Example: notebookId "123" gives BASE_URL + "/notebooks/123?", to which the common
        // parameters and an optional search token are then appended.
        String url = ApiUrls.BASE_URL + "/notebooks/" + notebookId + "?";
        url = ApiUrls.appendCommonParams(url);
        if (searchToken != null) {
            url = ApiUrls.appendSearchToken(url, searchToken);
        }
        ApiRequest request = new ApiRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleNotebookResponse(response);
                    }

                    public void handleNotebookResponse(String response) {
                        LogUtil.debug("requestNotebookInfo", "response:" + response);
                        try {
                            // Gson returns null for an empty body, which the null check below
                            // handles.
                            notebook = new Gson().fromJson(response, Notebook.class);
                            // Menus are rebuilt before the null check, so a null result still
                            // leaves the share item in place.
                            refreshMenus();
                            if (notebook != null) {
                                headerFragment.setNotebook(notebook);
                                headerFragment.refreshViews();
                                if (!TextUtils.isEmpty(notebook.name)) {
                                    titlebar.setTitle(notebook.name);
                                }

                            }
                            // A new adapter is built on every response; its constructor captures
                            // the notebook id and ownership at that moment.
                            viewPager.setAdapter(new NotebookPagerAdapter(getSupportFragmentManager()));
                            if (!hasUnread) {
                                // Index 1 is the second tab; otherwise the pager stays on the
                                // first.
                                viewPager.setCurrentItem(1);
                            }
                            // Tabs are bound after the adapter is set, so their titles come from
                            // getPageTitle.
                            tabLayout.setupWithViewPager(viewPager);
                        } catch (Exception e) {
                            // Any parse or view error is only logged, leaving in place whatever
                            // steps had already run.
                            LogUtil.debug(TAG, KeyboardUtils.getStackTraceString(e));
                        }
                    }
                }, new ApiErrorListener());
        request.setTag(hashCode());
        requestQueue.add(request);
    }


    /**
     * Supplies the four pages in a fixed order. Each page fragment is built on its first getItem
     * call and cached in a field, so later calls for the same position return the same instance.
     */
    private class NotebookPagerAdapter extends t {

        /**
         * Indexed by page position; getCount's 4 must match the length of this array.
         */
        private String[] titles = new String[]{"最新发布", "最新评论", "目录", "成员"};

        private NoteListFragment latestFragment;
        private NoteListFragment latestCommentFragment;
        private NoteListFragment directoryFragment;
        private MemberListFragment memberFragment;

        private String notebookIdString;
        /**
         * Captured once in the constructor and true only when the current user and the notebook
         * owner are both present with equal ids. It is given to the fragments at creation, while
         * the URL providers call the activity's isOwner() each time.
         */
        private boolean isOwner;

        public NotebookPagerAdapter(FragmentManager fm) {
            super(fm);

            if (notebook != null) {
                notebookIdString = String.valueOf(notebook.id);
            if (JSMainApplication.getInstance().getCurrentUser() != null && notebook.user != null){
                isOwner = JSMainApplication.getInstance().getCurrentUser().id == notebook.user.id;
            }
        }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    if (latestFragment == null) {
                        // Tabs 0 to 2 follow the same pattern and differ only in sort key and page
                        // type.
                        latestFragment = NoteListFragment.newInstanceWithLongPress(readNoteFrom, isOwner);
                        latestFragment.setConfig(new NoteListFragment.RequestUrlProvider() {
                            @Override
                            public String getUrl() {
                                // isOwner() here resolves to the activity's method, not the
                                // adapter's field, so it reflects the notebook as it is when the
                                // URL is requested. Owners get the owner notes URL; the sort key
                                // is applied only on the other branch.
                                if (isOwner()) {
                                    return ApiUrls.ownerNotesUrl(notebook.id, 1, 15, false);
                                }
                                // First page, 15 notes per page, sorted by "shared_at".
                                return ApiUrls.notebookNotesUrl(notebookIdString, 1, 15, "shared_at");
                            }

                            @Override
                            public String getPageUrl(int page, Note endNote) {
                                if (isOwner()) {
                                    // Paging keeps the same page size of 15 and changes only the
                                    // page number.
                                    return ApiUrls.ownerNotesUrl(notebook.id, page, 15, false);
                                }
                                return ApiUrls.notebookNotesUrl(notebookIdString, page, 15, "shared_at");
                            }

                            @Override
                            public String getUrlForNote(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PageType.TIME_LINE);
                    }
                    fragment = latestFragment;
                    break;
                case 1:
                    if (latestCommentFragment == null) {
                        latestCommentFragment = NoteListFragment.newInstanceWithLongPress(readNoteFrom, isOwner);
                        latestCommentFragment.setConfig(new NoteListFragment.RequestUrlProvider() {
                            @Override
                            public String getUrl() {
                                if (isOwner()) {
                                    return ApiUrls.ownerNotesUrl(notebook.id, 1, 15, false);
                                }
                                // Same request as the first tab but sorted by
                                // "comment_updated_at".
                                return ApiUrls.notebookNotesUrl(notebookIdString, 1, 15, "comment_updated_at");
                            }

                            @Override
                            public String getPageUrl(int page, Note endNote) {
                                if (isOwner()) {
                                    return ApiUrls.ownerNotesUrl(notebook.id, page, 15, false);
                                }
                                return ApiUrls.notebookNotesUrl(notebookIdString, page, 15, "comment_updated_at");
                            }

                            @Override
                            public String getUrlForNote(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PageType.TIME_LINE);
                    }
                    fragment = latestCommentFragment;
                    break;
                case 2:
                    if (directoryFragment == null) {
                        directoryFragment = NoteListFragment.newInstanceWithLongPress(readNoteFrom, isOwner);
                        directoryFragment.setConfig(new NoteListFragment.RequestUrlProvider() {
                            @Override
                            public String getUrl() {
                                if (isOwner()) {
                                    return ApiUrls.ownerNotesUrl(notebook.id, 1, 15, false);
                                }
                                // Sorted by "seq" and shown with the PAGE type rather than
                                // TIME_LINE.
                                return ApiUrls.notebookNotesUrl(notebookIdString, 1, 15, "seq");
                            }

                            @Override
                            public String getPageUrl(int page, Note endNote) {
                                if (isOwner()) {
                                    return ApiUrls.ownerNotesUrl(notebook.id, page, 15, false);
                                }
                                return ApiUrls.notebookNotesUrl(notebookIdString, page, 15, "seq");
                            }

                            @Override
                            public String getUrlForNote(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PageType.PAGE);
                    }
                    fragment = directoryFragment;
                    break;
                case 3:
                    if (memberFragment == null) {
                        memberFragment = MemberListFragment.newInstance();
                        // The member list receives the notebook id as a string together with the
                        // notebook's owner.
                        memberFragment.setNotebookInfo(notebook.id + "", notebook.user);
                    }
                    fragment = memberFragment;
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
            return titles[position];
        }
    }


    /**
     * Fills the launch fields from the intent and returns true once an id source is found. Sources
     * are checked in order: a serialized notebook, then the "_id" extra, then the data uri. A
     * false return makes onCreate finish the activity.
     */
    private boolean parseIntent() {

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        try {
            // Both flags default to true when the extra is absent.
            openHeader = intent.getBooleanExtra("openHeader", true);
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            searchToken = intent.getStringExtra("search_token");

            readNoteFrom = intent.getStringExtra("read_note_from");
            if (StringUtils.isEmpty(readNoteFrom)) {
                readNoteFrom = "文集";
            }

            // 1. notebook passed in directly
            notebook = (Notebook) intent.getSerializableExtra("key_data");
            // notebookId is not set on this path; onCreate copies it from the notebook afterwards.
            if (notebook != null) {
                return true;
            }

            // 2. notebook id passed in
            notebookId = intent.getStringExtra("_id");
            // An empty id is treated like a missing one and falls through to the uri.
            if (notebookId != null && !notebookId.equals("")) {
                return true;
            }

            // 3. notebook id taken from the data uri
            Uri uri = intent.getData();
            if (uri == null) {
                ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                return false;
            }

            if (LogUtil.isDebug()) {
                LogUtil.debugFor(this, "url host:" + uri.getHost() + ", "
                        + uri.getAuthority() + ", "
                        + uri.getEncodedPath() + ", "
                        + uri.getLastPathSegment());
            }

            //handle uri like: nb/123 and notebooks/123
            if (uri.getHost().equalsIgnoreCase("notebooks")
                    || uri.getHost().equalsIgnoreCase("nb")) {
                // Example: a uri with host nb or notebooks (case ignored) and path /123 yields
                // "123". Any other host leaves notebookId as read from the extra.
                notebookId = uri.getLastPathSegment();
            }
            // Reached with null when neither the extra nor a matching uri host supplied an id.
            if (notebookId == null) {
                ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                return false;
            }

            return true;
        } catch (Exception e) {
            // Any exception, such as a uri without a host, is reported to analytics with its
            // message, and returning false ends the activity.
            e.printStackTrace();
            StringBuilder builder = new StringBuilder(getClass().getSimpleName());
            builder.append("[intent获取参数异常]:").append(e.getMessage());
            Analytics.reportError(this, builder.toString());
            return false;
        }
    }


    /**
     * Shows or hides the share popup; shows a message and does nothing else while no notebook is
     * loaded.
     */
    private void toggleMorePopup(View view) {
        if (notebook == null) {
            ToastUtil.show(NotebookActivity.this, "文集信息不能为空", Toast.LENGTH_LONG);
            return;
        }

        String avatar = "";
        boolean oneself = false;
        // Owners share with their own avatar; others use the notebook owner's avatar when the
        // owner is present, else an empty string.
        if (isOwner()) {
            avatar = currentUser.getAvatar();
            oneself = true;
        } else {
            if (notebook.user != null) {
                avatar = notebook.user.avatar;
            }
        }

        // The popup is built once, and its parameters capture the notebook object as it is at that
        // first call. Later responses that replace the notebook field do not change the popup's
        // copy.
        if (actionPopup == null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromNotebookActivty", true);
            params.put("notebook", notebook);
            params.put("avatar", avatar);
            params.put("oneself", oneself);
            actionPopup = new NotebookActionPopup(this, this, params);
            actionPopup.setDismissListener(new NotebookActionPopup.DismissListener() {
                @Override
                public void onPopupDismissed() {
                    dismissProgress();
                }
            });
        }

        // A second tap while the popup is open closes it.
        if (actionPopup.isShowing()) {
            actionPopup.dismiss();
        } else {
            actionPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }

        // Set again on every call. Any action click shows the progress dialog, which is hidden
        // when the popup is dismissed or the activity resumes.
        actionPopup.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
            }
        });
    }

    private boolean isOwner() {
        // False whenever the current user, the notebook or its owner is missing; otherwise the
        // user ids are compared.
        return currentUser != null && notebook != null && notebook.user != null && currentUser.id == notebook.user.id;
    }

    private boolean isSubscribing() {
        // Both flag helpers return false while no notebook is loaded.
        return notebook != null && notebook.is_subscribing;
    }

    private boolean isPushEnabled() {
        return notebook != null && notebook.enable_subscription_push;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10, used by the edit menu item, is handled.
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String newNoteBookName = data.getStringExtra("notebookName");
                    if (newNoteBookName != null) {
                        // Only the local name changes and the header is refreshed from it; no new
                        // fetch is made.
                        if (notebook != null) {
                            notebook.name = newNoteBookName;
                        }
                        headerFragment.setNotebook(notebook);
                        headerFragment.refreshViews();
                    }
                }
                break;
        }
    }

    /**
     * Sends the push switch as a PUT. Example: notebook id 42 with enable true targets the id
     * "42:notebook" with form field switch_to=on.
     */
    public void setPushSubscription(final boolean enable) {
        showPushProgress();
        String id = notebook.id + ":notebook";
        String url = ApiUrls.pushSwitchUrl(id, enable);
        ApiRequest request = new ApiRequest(Request.Method.PUT,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handlePushResponse(response);
                    }

                    public void handlePushResponse(String response) {
                        // The local flag changes only on a successful response; refreshMenus then
                        // offers the opposite action.
                        notebook.enable_subscription_push = enable;
                        refreshMenus();
                        if (enable) {
                            ToastUtil.showRes(NotebookActivity.this, R.string.push_open, Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showRes(NotebookActivity.this, R.string.push_close, Toast.LENGTH_SHORT);
                        }
                    }
                }, new ApiErrorListener(false)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form parameters in the request body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("switch_to", enable ? "on" : "off");
                return params;
            }
        };
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onRequestFinished(boolean success) {
                // Runs on both outcomes and ignores the success flag, so the push dialog closes
                // even after a failure.
                dismissPushProgress();
            }
        });
        request.setTag(hashCode());
        requestQueue.add(request);
    }

    private void dismissPushProgress() {
        // The null check is needed because this dialog is created only on the first push toggle.
        if (pushProgressDialog != null && pushProgressDialog.isShowing()) {
            pushProgressDialog.dismiss();
        }
    }

    private void dismissProgress() {
        // Relies on progressDialog having been created in setupViews.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void showPushProgress() {
        // Created on the first push toggle and reused afterwards.
        if (pushProgressDialog == null) {
            pushProgressDialog = new MyProgressDialog(this);
        }
        if (!pushProgressDialog.isShowing()) {
            pushProgressDialog.show();
        }
    }

    public static void startById(Activity act, String notebook_id) {
        // Starts without expecting a result; the null source tag makes parseIntent use its default
        // label.
        startByIdFrom(act, notebook_id, null);
    }

    public static void startByIdFrom(Activity act, String notebook_id, String fromTag) {
        Intent intent = new Intent(act, NotebookActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", notebook_id);
        intent.putExtra("read_note_from", fromTag);
        act.startActivity(intent);
        Analytics.onEvent(act, "view_notebook_page");
    }

    public static void startWithNotebook(Activity context, Notebook body) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        // The serialized notebook is shown at once from the intent; the caller gets the possibly
        // updated notebook back under "key_data" on request code 2007.
        intent.putExtra("key_data", body);
        intent.setClass(context, NotebookActivity.class);
        context.startActivityForResult(intent, 2007);
        Analytics.onEvent(context, "view_notebook_page");
    }

    public static void startByIdForResult(Activity context, String notebook_id) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        // Same as startById, but started for a result with request code 2007.
        intent.putExtra("_id", notebook_id);
        intent.setClass(context, NotebookActivity.class);
        context.startActivityForResult(intent, 2007);
        Analytics.onEvent(context, "view_notebook_page");
    }

    public static void startWithSource(Activity activity, String notebook_id, String sourceIdentity, String readNoteFromTag, boolean hasUnread) {
        Intent intent = new Intent(activity, NotebookActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", notebook_id);
        intent.putExtra("sourceIdentity", sourceIdentity);
        // Opens with the simple header, and the caller's hasUnread decides whether the first or
        // second tab is shown.
        intent.putExtra("openHeader", false);
        intent.putExtra("hasUnread", hasUnread);
        intent.putExtra("read_note_from", readNoteFromTag);
        activity.startActivityForResult(intent, 2007);
        Analytics.onEvent(activity, "view_notebook_page");
    }
}
