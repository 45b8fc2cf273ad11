/*
 * Displays one notebook: it resolves a notebook object or id from the launching intent, fetches
 * the notebook over the network, then fills a swappable header fragment, the title and a four-tab
 * pager of note lists and members. The fetch response is where the rest gets wired, so the
 * overflow menu entries, header content and pager adapter appear only after loadNotebook's
 * response arrives. The notebook field is shared state: the header, menu rules, push toggle, share
 * popup and the result returned on back press all read it, and the push and edit flows update it
 * in place. Both requests are tagged with the activity's hashCode so onDestroy can cancel the ones
 * still pending.
 */
package com.sybevik.jianshu.activity;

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
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.base.menu.MenuBuilder;
import com.sybevik.jianshu.fragment.HeaderFragment;
import com.sybevik.jianshu.fragment.MemberListFragment;
import com.sybevik.jianshu.fragment.NoteListFragment;
import com.sybevik.jianshu.fragment.NotebookDetailHeaderFragment;
import com.sybevik.jianshu.fragment.NotebookInfoFragment;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.Notebook;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.network.ErrorHandler;
import com.sybevik.jianshu.popwindow.SharePopupWindow;
import com.sybevik.jianshu.util.AvatarUrlUtil;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.KeyboardUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestQueueFactory;
import com.sybevik.jianshu.util.StringUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

public class NotebookActivity extends BaseActivity implements HeaderFragment.OnSwitchListener {

    private static final String TAG = NotebookActivity.class.getSimpleName();
    private Notebook notebook;
    /**
     * Id used in the fetch URL; it comes from the "_id" extra, from the data URI path, or from the
     * id of a notebook passed in key_data.
     */
    private String notebookId;
    /**
     * Optional token, appended to the fetch URL only after signing.
     */
    private String searchToken;

    private HeaderFragment headerFragment;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RequestQueue requestQueue;
    private UserRB currentUser;
    /**
     * Handed to every note list fragment; replaced by a default label when the extra is missing or
     * empty.
     */
    private String readNoteFrom;

    private OverflowMenu overflowMenu;
    private MyProgressDialog pushDialog;
    private SharePopupWindow sharePopup;

    private MyProgressDialog progressDialog;
    private View moreMenuAnchor;
    /**
     * Chooses the initial header: true gives the detail header, false the info header.
     */
    private boolean openHeader = true;
    /**
     * Read with a default of true; when false, the pager opens on tab 1 instead of tab 0 after
     * loading.
     */
    private boolean hasUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collect);
        requestQueue = RequestQueueFactory.newQueue(this);
        currentUser = JSMainApplication.getInstance().getCurrentUser();
        if (parseIntent() == false) {
            finish();
        } else {
            initViews();
            // A notebook passed in key_data is still fetched again by id, so its id is copied into
            // notebookId first.
            if (notebook != null) notebookId = String.valueOf(notebook.id);
            loadNotebook();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share click shows progressDialog; dismissing it on resume clears it when the user
        // comes back from the share target.
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        // Both requests in this class set hashCode() as their tag, so this filter cancels only
        // this activity's pending load and push switch; the int is boxed, so equals compares
        // values.
        final Object tag = hashCode();
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
        super.onDestroy();
    }

    private void initViews() {
        if (openHeader) {
            headerFragment = NotebookDetailHeaderFragment.newInstance();
        } else {
            headerFragment = NotebookInfoFragment.newInstance();
        }
        // Uses add because this is the first header; switchHeader later uses replace on the same
        // container.
        getSupportFragmentManager().beginTransaction().add(R.id.header_container, headerFragment).commit();
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
        initTitlebar();
        // Shown only from the share click and dismissed in onResume.
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Returns the notebook, including a name changed through the edit flow, to callers that
        // started this activity with request code 2007; it is still null if the fetch has not
        // returned for an id-only launch.
        data.putExtra("key_data", notebook);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void switchHeader(boolean toOpenFrag) {
        if (toOpenFrag) {
            headerFragment = NotebookDetailHeaderFragment.newInstance();
        } else {
            headerFragment = NotebookInfoFragment.newInstance();
        }
        // The new header gets the notebook already held, which is still null if the fetch has not
        // returned.
        headerFragment.setNotebook(this.notebook);
        getSupportFragmentManager().beginTransaction().replace(R.id.header_container, headerFragment).commit();
    }

    private void initTitlebar() {
        // The returned view anchors both the overflow menu and the share popup.
        moreMenuAnchor = titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        initOverflowMenu(moreMenuAnchor);
        titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {

            @Override
            public boolean onClick(View v) {
                // Returning false leaves plain title bar clicks unconsumed.
                return false;
            }

            @Override
            public void onMenuClick(View menu, int id) {
                switch (id) {
                    case R.id.menu_more:
                        overflowMenu.show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initOverflowMenu(View anchorView) {
        overflowMenu = new OverflowMenu(this, anchorView);
        overflowMenu.setOnMenuItemClickedListener(new OverflowMenuClickListener());
    }

    /**
     * Rebuilt from scratch from notebook state each time. Example: the owner gets edit, then
     * share; a non-owner subscriber with push on gets the disable-push item, then share; a
     * non-subscriber gets share only. Called after the fetch and after each successful push
     * switch.
     */
    public void refreshMenus() {
        overflowMenu.clearMenus();
        if (!isOneself() && isSubscribing()) {
            MenuBuilder.Item menu;
            if (isPushEnabled()) {
                menu = new MenuBuilder.Item(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                menu = new MenuBuilder.Item(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            overflowMenu.addMenu(menu);
        }
        if (isOneself()) {
            MenuBuilder.Item menu = new MenuBuilder.Item(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(menu);
        }
        MenuBuilder.Item menu = new MenuBuilder.Item(R.string.share_note_book, R.id.menu_share);
        overflowMenu.addMenu(menu);
    }

    private void loadNotebook() {
        // The URL ends in ? before signing; the search token is added only after sign has run.
        String url =  AvatarUrlUtil.BASE_URL + "/notebooks/" + notebookId + "?";
        url = AvatarUrlUtil.sign(url);
        if (searchToken != null) {
            url = AvatarUrlUtil.appendSearchToken(url, searchToken);
        }
        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // Replaces any notebook passed in the intent with the fetched one.
                    notebook = new Gson().fromJson(result, Notebook.class);
                    // Menus are built here rather than in onCreate because ownership, subscription
                    // and push state come from the fetched notebook.
                    refreshMenus();
                    if (notebook != null) {
                        headerFragment.setNotebook(notebook);
                        headerFragment.refresh();

                        if (!TextUtils.isEmpty(notebook.name)) {
                            titlebar.setTitle(notebook.name);
                        }

                    }
                    // The adapter constructor reads notebook.id, so a null parse result throws
                    // here and is only logged by the catch below, leaving the pager without an
                    // adapter.
                    viewPager.setAdapter(new NotebookPagerAdapter(getSupportFragmentManager()));
                    // hasUnread false opens tab 1, the comment-sorted list; otherwise the pager
                    // stays on tab 0.
                    if (hasUnread == false) viewPager.setCurrentItem(1);
                    // Called after setAdapter so the tabs take their titles from getPageTitle.
                    tabLayout.setupWithViewPager(viewPager);
                } catch (Exception e) {
                    LogUtil.e(TAG, KeyboardUtil.getStackTraceString(e));
                }
            }
        }, new ErrorHandler());
        // Matched by the filter in onDestroy.
        request.setTag(hashCode());
        requestQueue.add(request);
    }

    private boolean parseIntent() {
        boolean success = true;
        Intent intent = getIntent();
        if (intent == null) return false;

        try {
            openHeader = intent.getBooleanExtra("openHeader", true);
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            searchToken = intent.getStringExtra("search_token");
            readNoteFrom = intent.getStringExtra("read_note_from");
            if (StringUtil.isEmpty(readNoteFrom)) {
                readNoteFrom = "文集";
            }
            // A full notebook object takes priority; the id extra and the URI are read only when
            // it is absent.
            notebook = (Notebook) intent.getSerializableExtra("key_data");
            if (notebook == null) {
                notebookId = intent.getStringExtra("_id");
                if (notebookId == null || notebookId.equals("")) {// 自定义参数
                    Uri uri = intent.getData();
                    if (uri == null) {
                        success = false;
                        ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                    } else {
                        // Drops the first character of the path, e.g. a path of /123 gives the id
                        // 123.
                        notebookId = uri.getPath().substring(1, uri.getPath().length());
                        if (notebookId == null) {
                            success = false;
                            ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception while reading extras, such as a failed key_data cast or a null URI
            // path, is reported and makes parseIntent return false, so onCreate finishes.
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(getClass().getSimpleName());
            sb.append("[intent获取参数异常]:").append(e.getMessage());
            Analytics.reportError(this, sb.toString());
            success = false;
        }
        return success;
    }

    /**
     * Builds the four tab pages lazily and keeps each in a field, so each page is created once per
     * adapter instance and reused on later getItem calls.
     */
    private class NotebookPagerAdapter extends t {

        private String[] titles = {"最新发布", "最新评论", "目录", "成员"};

        private String notebookIdString;

        public NotebookPagerAdapter(FragmentManager fm) {
            super(fm);
            // Requires notebook to be set; the adapter is created only in loadNotebook's response.
            notebookIdString = String.valueOf(notebook.id);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // For the owner, all three note lists use notebookNotesUrl with the same arguments;
            // for others, tabs 0, 1 and 2 sort by shared_at, comment_updated_at and seq. Every
            // list asks for 15 notes per page, starting at page 1.
            switch (position) {
                case 0:
                    if (timelineFragment == null) {
                        timelineFragment = NoteListFragment.newInstance(readNoteFrom);
                        timelineFragment.setUrlProvider(new NoteListFragment.UrlProvider() {

                            @Override
                            public String getFirstPageUrl() {
                                if (isOneself()) {
                                    return AvatarUrlUtil.notebookNotesUrl(notebook.id, 1, 15, false);
                                } else {
                                    return AvatarUrlUtil.notebookNotesSortedUrl(notebookIdString, 1, 15, "shared_at");
                                }
                            }

                            @Override
                            public String getPageUrl(int page, Note lastNote) {
                                if (isOneself()) {
                                    return AvatarUrlUtil.notebookNotesUrl(notebook.id, page, 15, false);
                                } else {
                                    return AvatarUrlUtil.notebookNotesSortedUrl(notebookIdString, page, 15, "shared_at");
                                }
                            }

                            @Override
                            public String getPageUrlBefore(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PagingMode.TIME_LINE);
                    }
                    fragment = timelineFragment;
                    break;

                case 1:
                    if (commentFragment == null) {
                        commentFragment = NoteListFragment.newInstance(readNoteFrom);
                        commentFragment.setUrlProvider(new NoteListFragment.UrlProvider() {
                            @Override
                            public String getFirstPageUrl() {
                                if (isOneself()) {
                                    return AvatarUrlUtil.notebookNotesUrl(notebook.id, 1, 15, false);
                                } else {
                                    return AvatarUrlUtil.notebookNotesSortedUrl(notebookIdString, 1, 15, "comment_updated_at");
                                }
                            }

                            @Override
                            public String getPageUrl(int page, Note lastNote) {
                                if (isOneself()) {
                                    return AvatarUrlUtil.notebookNotesUrl(notebook.id, page, 15, false);
                                } else {
                                    return AvatarUrlUtil.notebookNotesSortedUrl(notebookIdString, page, 15, "comment_updated_at");
                                }
                            }

                            @Override
                            public String getPageUrlBefore(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PagingMode.TIME_LINE);
                    }
                    fragment = commentFragment;
                    break;

                case 2:
                    if (tocFragment == null) {
                        tocFragment = NoteListFragment.newInstance(readNoteFrom);
                        tocFragment.setUrlProvider(new NoteListFragment.UrlProvider() {
                            @Override
                            public String getFirstPageUrl() {
                                if (isOneself()) {
                                    return AvatarUrlUtil.notebookNotesUrl(notebook.id, 1, 15, false);
                                } else {
                                    return AvatarUrlUtil.notebookNotesSortedUrl(notebookIdString, 1, 15, "seq");
                                }
                            }

                            @Override
                            public String getPageUrl(int page, Note lastNote) {
                                if (isOneself()) {
                                    return AvatarUrlUtil.notebookNotesUrl(notebook.id, page, 15, false);
                                } else {
                                    return AvatarUrlUtil.notebookNotesSortedUrl(notebookIdString, page, 15, "seq");
                                }
                            }

                            @Override
                            public String getPageUrlBefore(Note firstNote) {
                                return "";
                            }
                        }, NoteListFragment.PagingMode.PAGE);
                    }
                    fragment = tocFragment;
                    break;

                case 3:
                    if (memberFragment == null) {
                        memberFragment = MemberListFragment.newInstance();
                        // Starts loading at once with the notebook id as a string and the
                        // notebook's owner.
                        memberFragment.load("" + notebook.id, notebook.user);
                    }
                    fragment = memberFragment;
                    break;
                default:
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
            // Indexes titles directly, which lines up with getCount returning 4.
            return titles[position];
        }

        private NoteListFragment timelineFragment;
        private NoteListFragment tocFragment;
        private NoteListFragment commentFragment;
        private MemberListFragment memberFragment;
    }

    public static void start(Activity act, String notebook_id) {
        // Passes a null tag, which parseIntent replaces with the default source label.
        startWithTag(act, notebook_id, null);
    }

    public static void startWithTag(Activity act, String notebook_id, String fromTag) {
        Intent intent = new Intent(act, NotebookActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", notebook_id);
        intent.putExtra("read_note_from", fromTag);
        act.startActivity(intent);
        Analytics.onEvent(act, "view_notebook_page");
    }

    public static void startWithNotebook(Activity ctx, Notebook body) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("key_data", body);
        intent.setClass(ctx, NotebookActivity.class);
        // Request code under which the caller receives the notebook set in onBackPressed.
        ctx.startActivityForResult(intent, 2007);
        Analytics.onEvent(ctx, "view_notebook_page");
    }

    public static void startForResult(Activity ctx, String notebook_id) {
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("_id", notebook_id);
        intent.setClass(ctx, NotebookActivity.class);
        ctx.startActivityForResult(intent, 2007);
        Analytics.onEvent(ctx, "view_notebook_page");
    }

    public static void startWithSource(Activity activity, String collectionId, String sourceIdentity, String readNoteFrom, boolean hasRead) {
        Intent i = new Intent(activity, NotebookActivity.class);
        i.putExtra("launch_from_explicit_intent", true);
        i.putExtra("_id", collectionId);
        i.putExtra("sourceIdentity", sourceIdentity);
        i.putExtra("read_note_from", readNoteFrom);
        // Starts with the info header instead of the detail header.
        i.putExtra("openHeader", false);
        // The hasRead argument is stored as hasUnread, so passing false makes the page open on tab
        // 1.
        i.putExtra("hasUnread", hasRead);
        activity.startActivityForResult(i, 2007);
        Analytics.onEvent(activity, "view_notebook_page");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 10 is the request code the edit menu item passes when starting EditNoteBookActivity.
            case 10:
                // 更新信息
                if (resultCode == RESULT_OK && data != null) {
                    String newNoteBookName = data.getStringExtra("notebookName");
                    if (newNoteBookName != null) {
                        // Renames the local copy, so both the header and the result returned on
                        // back press show the new name.
                        if (notebook != null) notebook.name = newNoteBookName;
                        headerFragment.setNotebook(notebook);
                        headerFragment.refresh();
                    }
                }
                break;
        }
    }

    private boolean isOneself() {
        // True only when the signed-in user and the notebook owner are both known and their ids
        // are equal, so it is false until the fetch completes.
        return currentUser != null && notebook != null && notebook.user != null && currentUser.id == notebook.user.id;
    }

    private boolean isSubscribing() {
        return notebook != null && notebook.is_subscribing;
    }

    private boolean isPushEnabled() {
        return notebook != null && notebook.enable_subscription_push;
    }

    public void setPushEnabled(boolean enable) {
        showPushDialog();
        // Push target id, e.g. notebook 42 gives 42:notebook.
        String id = notebook.id + ":notebook";
        String url = AvatarUrlUtil.pushSwitchUrl(id, enable);
        ApiRequest request = new ApiRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The local flag and menus change only after the server answers, so the menu item
                // then flips between enable and disable.
                notebook.enable_subscription_push = enable;
                refreshMenus();
                if (enable) {
                    ToastUtil.show(NotebookActivity.this, R.string.push_open, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.show(NotebookActivity.this, R.string.push_close, Toast.LENGTH_SHORT);
                }
            }
        }, new ErrorHandler(false)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The switch is sent as form parameter switch_to with on or off.
                params.put("switch_to", enable ? "on" : "off");
                return params;
            }
        };
        // Hides the push dialog whatever isSuccess is, so the dialog closes when the request ends
        // either way.
        request.setResultListener(new ApiRequest.OnResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                hidePushDialog();
            }
        });
        request.setTag(hashCode());
        requestQueue.add(request);
    }

    private void hidePushDialog() {
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void showPushDialog() {
        // Created on the first push switch, unlike progressDialog, which is made in initViews.
        if (pushDialog == null) {
            pushDialog = new MyProgressDialog(this);
        }
        if (!pushDialog.isShowing()) {
            pushDialog.show();
        }
    }

    private class OverflowMenuClickListener implements MenuBuilder.OnMenuItemClickedListener {

        @Override
        public void onMenuItemClicked(int menuID, View clickedView) {
            switch (menuID) {
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;

                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;

                case R.id.menu_share:
                    Analytics.onEvent(NotebookActivity.this, "share", "文集");
                    showSharePopup(moreMenuAnchor);
                    break;

                case R.id.menu_edit:
                    if (notebook != null) {
                        EditNoteBookActivity.start(NotebookActivity.this, 10, notebook.id, notebook.name);
                    }
                    break;

                default:
                    break;
            }
            // Dismissed after every item, including ids that match no case.
            overflowMenu.dismiss();
        }
    }

    private void showSharePopup(View view) {
        // Nothing can be shared before a fetched notebook exists.
        if (notebook == null) {
            ToastUtil.show(this, "文集信息不能为空", Toast.LENGTH_LONG);
            return;
        }

        // The owner shares with their own avatar; others share with the notebook owner's avatar,
        // or an empty string when no owner is known.
        boolean oneself = isOneself();
        String avatar = "";
        if (oneself) {
            avatar = currentUser.avatar;
        } else {
            if (notebook.user != null) {
                avatar = notebook.user.avatar;
            }
        }
        // The popup is built once with the notebook and avatar of its first call; later calls
        // reuse it without rebuilding the params.
        if (sharePopup == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("fromNotebookActivty", true);
            params.put("notebook", notebook);
            params.put("avatar", avatar);
            params.put("oneself", oneself);
            sharePopup = new SharePopupWindow(this, this, params);

        }
        // A second share click while the popup is open closes it.
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            sharePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        // Set again on every call; the progress dialog shown here is hidden again in onResume.
        sharePopup.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
            }
        });
    }

}
