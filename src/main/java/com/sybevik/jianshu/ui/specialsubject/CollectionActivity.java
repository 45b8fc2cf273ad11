/*
 * Shows one collection: it works out which collection to open from the launching intent, fetches
 * it once through ApiClient, and then fills the header fragment, the title, the overflow menu and
 * a four-tab ViewPager of list fragments. parseIntent must succeed before initViews and
 * loadCollection run, and almost every other method reads the shared collection field, which the
 * fetch callback, the edit result in onActivityResult and the push toggle all replace or change.
 * Header fragments swap through the TranslateListener callback, and the overflow menu is rebuilt
 * from collection state by buildMenus each time that state changes. Other screens open it through
 * the static start methods, which also send analytics events.
 */
package com.sybevik.jianshu.ui.specialsubject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.RequestGuard;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
import com.sybevik.jianshu.fragment.PageFragment;
import com.sybevik.jianshu.collection.CreateCollectionActivity;
import com.sybevik.jianshu.dialog.SubscribeDialog;
import com.sybevik.jianshu.report.LogUploader;
import com.sybevik.jianshu.entity.Collection;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.session.NotebookActionPopup;
import com.sybevik.jianshu.session.SubmitDialog;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.specialsubject.fragment.ClosedHeaderFragment;
import com.sybevik.jianshu.ui.specialsubject.fragment.CollectionListFragment;
import com.sybevik.jianshu.ui.specialsubject.fragment.HeaderFragment;
import com.sybevik.jianshu.ui.specialsubject.fragment.MemberListFragment;
import com.sybevik.jianshu.ui.specialsubject.fragment.OpenHeaderFragment;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.StringUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 专题详情页
 */
public class CollectionActivity extends BaseActivity2 implements HeaderFragment.TranslateListener {
    private static final String TAG = CollectionActivity.class.getSimpleName();

    /**
     * Created on first use by showShareDialog and reused afterwards, so it keeps the collection
     * object that was current at that moment.
     */
    private NotebookActionPopup shareDialog;// 分享框
    private RequestQueue requestQueue;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private OverflowMenu overflowMenu;
    private SubmitDialog submitDialog;
    private View menuIcon;
    private HeaderFragment headerFragment;

    /**
     * Chooses the tab shown after loading: true selects tab 1 (sorted by comment_updated_at),
     * false selects tab 0. parseIntent defaults it to true when the extra is absent.
     */
    private boolean hasUnread;

    private UserRB user;
    /**
     * Selects OpenHeaderFragment when true and ClosedHeaderFragment when false in initViews; only
     * startWithUnread sends false.
     */
    private boolean openHeader = true;

    /**
     * Null until a key_data extra or the network response supplies it; the menu, share, submit,
     * push and pager code all read it.
     */
    private Collection collection;

    private String collectionId;
    /**
     * Holds the launching URI only for the log uploads in loadCollection, which send an empty
     * string when it is null.
     */
    private String uriString = null;

    private MyProgressDialog progressDialog;
    /**
     * Passed to every list fragment the pager creates; parseIntent replaces a missing or empty
     * value with "专题".
     */
    private String readNoteFrom;
    /**
     * Read only inside parseIntent, where it decides whether the desktop-launch event is tracked.
     */
    private boolean fromShortcut = false;//是否为快捷方式打开

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collect);
        requestQueue = VolleyHelper.getRequestQueue(this);


        // A false result means neither a collection nor a usable id was found, so the activity
        // finishes before any view, request or dialog is set up.
        if (!parseIntent()) {
            finish();
        } else {
            user = JSMainApplication.getInstance().getCurrentUser();
            initViews();
            loadCollection();
            // Built after loadCollection has started, which is fine because the fetch reply
            // arrives later and only the share flow and onResume use this dialog.
            progressDialog = new MyProgressDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress that a share click shows, so coming back from the app that handled
        // the share leaves no spinner on screen.
        hideProgress();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // openHeader comes from parseIntent, which is why parseIntent must run before initViews.
        if (openHeader) {
            headerFragment = OpenHeaderFragment.newInstance();
        } else {
            headerFragment = ClosedHeaderFragment.newInstance();
        }

        // The header is added with no collection yet; loadCollection hands it the collection and
        // calls refresh when the data arrives.
        getSupportFragmentManager().beginTransaction().add(R.id.header_container, headerFragment).commit();
        initTitlebar();
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tb_user);
    }

    private void initTitlebar() {
        // The "more" icon is both the menu id checked in onMenuClick and the anchor the overflow
        // menu pops up from.
        menuIcon = titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
        setupOverflowMenu(menuIcon);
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
            public boolean onClick(View view) {
                // Returns false, so this listener does not consume plain title bar clicks.
                return false;
            }
        });
    }

    private void setupOverflowMenu(View anchorView) {
        overflowMenu = new OverflowMenu(this, anchorView);
        overflowMenu.setOnMenuItemClickedListener(new MenuItemClickListener());
    }

    private class MenuItemClickListener implements MenuItemHelper.MenuItemClickListener {

        @Override
        public void onItemClick(int menuId, View v) {
            // Each branch acts on the menu id, and every path then falls through to dismiss the
            // menu after the switch.
            switch (menuId) {
                case R.id.menu_edit:
                    if (collection != null && collection.id > 0) {
                        // Request code 1 is what onActivityResult matches to pick up the edited
                        // collection from the key_data extra.
                        CreateCollectionActivity.startForEdit(CollectionActivity.this, 1, collection.id);
                    }
                    break;
                case R.id.menu_set_push_disable:
                    togglePush(false);
                    break;
                case R.id.menu_set_push_enabled:
                    togglePush(true);
                    break;
                case R.id.menu_share:
                    Analytics.trackEvent(CollectionActivity.this, "share", "专题"); // 事件统计
                    showShareDialog();
                    break;
                case R.id.menu_short_cut:
                    if (collection != null && collection.getImage() != null) {
                        // Loads the cover at 128 by 128, with the app icon used both as
                        // placeholder and on error; the shortcut is only built if the callback
                        // delivers a bitmap.
                        ImageLoader.loadBitmap(CollectionActivity.this, collection.getImage(), 128, 128, R.drawable.jianshu_icon, R.drawable.jianshu_icon, new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                RoundedBitmapDrawable drawableB = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                // Rounds the corners with a radius of 30 and turns the drawable
                                // back into a Bitmap, since createShortcut takes a bitmap.
                                drawableB.setCornerRadius(30);
                                Bitmap shortcutBitmap = KeyboardUtils.drawableToBitmap(drawableB);
                                createShortcut(shortcutBitmap);
                            }


                        });
                    }
                    break;
            }
            overflowMenu.dismiss();
        }
    }

    public void buildMenus() {
        // Clearing first lets this run again after the collection loads and after each push toggle
        // without duplicating items.
        overflowMenu.clearMenus();

        // Needs a non-null collection because canShowPushMenu reads collection.is_subscribed
        // directly; in the shown code it runs only after the collection has loaded.
        if (canShowPushMenu()) {
            // Shows the opposite action to the current state, so a collection with push on offers
            // the disable item and one with push off offers the enable item.
            if (isPushEnabled()) {
                MenuItemHelper.MenuItem2 menu = new MenuItemHelper.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable);
                overflowMenu.addMenu(menu);
            } else {
                MenuItemHelper.MenuItem2 menu = new MenuItemHelper.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled);
                overflowMenu.addMenu(menu);
            }
        }
        // shortcut
        if (!KeyboardUtils.isShortcutUnsupported()) {
            MenuItemHelper.MenuItem2 menu = new MenuItemHelper.MenuItem2(R.string.add_to_desktop, R.id.menu_short_cut);
            overflowMenu.addMenu(menu);
        }
        // edit
        if (isOwner()) {
            MenuItemHelper.MenuItem2 menu = new MenuItemHelper.MenuItem2(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(menu);

        }
        // share
        MenuItemHelper.MenuItem2 shareMenu = new MenuItemHelper.MenuItem2(R.string.share_collection, R.id.menu_share);
        overflowMenu.addMenu(shareMenu);
    }

    /**
     * Set when the launcher-setting prompt binds its view; its listener stores whether the prompt
     * should appear again.
     */
    private AppCompatCheckBox checkBox;

    private void createShortcut(final Bitmap bitmap) {
        // The prompt depends on two checks, the stored preference and whether the launcher needs a
        // setting changed, and both must be true for the dialog to appear.
        if (CommentDraftStore.isShortcutPromptEnabled(this)) {
            //需要时先弹出设置提示框
            if (KeyboardUtils.needsLauncherSetting()) {
                ConfirmDialog.show(CollectionActivity.this, getString(R.string.warm_prompt),
                        R.layout.dialog_checkout, getString(R.string.goto_setting), getString(R.string.qu_xiao),
                        new ConfirmDialog.DialogViewCallback() {
                            @Override
                            public void onBindView(View view) {
                                TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
                                tvMsg.setText(getString(R.string.create_edit_shortcut_reminder));
                                checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                                // Turns the prompt off as soon as it is shown, so it appears once
                                // unless the user unticks the checkbox, which sets the preference
                                // back to true through the listener below.
                                CommentDraftStore.setShortcutPromptEnabled(CollectionActivity.this, false);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        CommentDraftStore.setShortcutPromptEnabled(CollectionActivity.this, !isChecked);
                                    }
                                });
                            }
                        }, new ConfirmDialog.DialogCallback() {
                            @Override
                            public void onCreated(AlertDialog dialog) {
                                // Replacing the positive button's listener after the dialog is
                                // created sends that button to the launcher settings screen.
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到设置
                                        KeyboardUtils.openLauncherSetting(CollectionActivity.this);
                                    }
                                });
                            }
                        }, new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
        // Runs whether or not the prompt was shown, because the dialog does not block; it uses the
        // collection id and title as they are when the bitmap arrives.
        KeyboardUtils.addShortcut(this, CollectionActivity.class, ReadModeUtils.PageSource.COLLECTION,
                String.valueOf(collection.id), collection.title, bitmap);
        Analytics.trackShortcutAdded(this, "专题页右上角", "专题");
    }


    /**
     * Called by the header fragment through TranslateListener; it swaps the open and closed
     * headers by replacing the fragment in the same container.
     */
    @Override
    public void switchHeader(boolean toOpenFrag) {
        LogUtil.debug(TAG, "translage " + toOpenFrag);
        if (toOpenFrag) {
            headerFragment = OpenHeaderFragment.newInstance();
        } else {
            headerFragment = ClosedHeaderFragment.newInstance();
        }
        // Hands the current collection to the new header so it can show the data without another
        // fetch; the value is still null if this runs before the load finishes.
        headerFragment.setCollection(collection);
        getSupportFragmentManager().beginTransaction().replace(R.id.header_container, headerFragment).commit();
    }

    private void loadCollection() {

        // No request is made when collectionId is null or empty. A "key_data" collection gives
        // its own id.
        if (!TextUtils.isEmpty(collectionId)) {
            ApiClient.getInstance().getCollection(collectionId, new ApiCallback<Collection>() {
                @Override
                public void onSuccess(Collection collection) {
                    CollectionActivity.this.collection = collection;
                    // The response can arrive after the user leaves, so UI work only runs while
                    // the activity is not finishing; the field above is assigned either way.
                    boolean closed = isFinishing();
                    if (!closed) {//网络返回时页面已关闭,不再操作UI
                        try {
                            // Everything below assumes a non-null collection, because buildMenus
                            // and the pager adapter read its fields; any exception in this block
                            // lands in the catch below, which shows a toast and uploads a log
                            // instead of crashing.
                            buildMenus();
                            if (CollectionActivity.this.collection != null) {
                                headerFragment.setCollection(CollectionActivity.this.collection);
                                headerFragment.refresh();
                                titlebar.setTitle(CollectionActivity.this.collection.title);

                            }

                            // The adapter is created only here, after loading, because its
                            // constructor reads collection.id.
                            viewPager.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager()));
                            tabLayout.setupWithViewPager(viewPager);


                            // With hasUnread true (the default) the comment-sorted tab at index 1
                            // opens first, otherwise the newest-entries tab at index 0.
                            if (hasUnread) {
                                viewPager.setCurrentItem(1);
                            } else {
                                viewPager.setCurrentItem(0);
                            }

                            //首次加载已订阅此专题
                            if (CollectionActivity.this.collection.is_subscribed) {
                                // The subscribe dialog appears only for collections the user
                                // already follows, and only until its dismissal stores the
                                // tip-shown flag.
                                if (!EditorSettings.isSubscribeTipShown(CollectionActivity.this)) {
                                    showSubscribeDialog();
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.show(CollectionActivity.this, "显示数据时发生错误");
                            e.printStackTrace();
                            //upload waring
                            Map<String, String> params = new HashMap<>();
                            // Keys use the logs[][field] form, so all the fields in this map build
                            // one log entry in the upload.
                            params.put("logs[][message]", "COLLECTION_NOTIFICATION");
                            params.put("logs[][code]", "try-catch");
                            params.put("logs[][errorMessage]", KeyboardUtils.getStackTraceString(e));
                            params.put("logs[][collectionId]", CollectionActivity.this.collectionId == null ? "" : CollectionActivity.this.collectionId);
                            params.put("logs[][uri]", CollectionActivity.this.uriString == null ? "" : CollectionActivity.this.uriString);
                            params.put("logs[][flag_1]", "1");
                            LogUploader.upload(params);
                        }
                    } else {
                        // 抽样上报
                        if (Math.random() > 0.6) {
                            //upload waring
                            Map<String, String> params = new HashMap<>();
                            // Math.random() returns a value in [0, 1), so the test above is true
                            // about 40% of the time and only that share of closed-page cases is
                            // uploaded.
                            params.put("logs[][message]", "COLLECTION_NOTIFICATION");
                            params.put("logs[][code]", "leave_page");
                            params.put("logs[][errorMessage]", "close page before network callback");
                            params.put("logs[][collectionId]", CollectionActivity.this.collectionId == null ? "" : CollectionActivity.this.collectionId);
                            params.put("logs[][uri]", CollectionActivity.this.uriString == null ? "" : CollectionActivity.this.uriString);
                            params.put("logs[][flag_1]", "1");
                            LogUploader.upload(params);
                        }
                    }
                }

                @Override
                public void onFailure(int errCode, String message) {
                    // Lets the base callback handle the failure first; the log upload after it
                    // uses the same 40% sampling, with errCode as the code field.
                    super.onFailure(errCode, message);
                    // 抽样上报
                    if (Math.random() > 0.6) {
                        //upload waring
                        Map<String, String> params = new HashMap<>();
                        params.put("logs[][message]", "COLLECTION_NOTIFICATION");
                        params.put("logs[][code]", String.valueOf(errCode));
                        params.put("logs[][errorMessage]", message);
                        params.put("logs[][collectionId]", CollectionActivity.this.collectionId == null ? "" : CollectionActivity.this.collectionId);
                        params.put("logs[][uri]", CollectionActivity.this.uriString == null ? "" : CollectionActivity.this.uriString);
                        params.put("logs[][flag_1]", "1");
                        LogUploader.upload(params);
                    }
                }
            });
        }
    }

    /**
     * Request code 1 comes from the edit menu item and delivers the edited collection in key_data,
     * which updates the field and refreshes the header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Serializable serializable = data.getSerializableExtra("key_data");
                // The instanceof test also rules out null, so anything that is not a Collection
                // leaves the current data alone.
                if (serializable != null && serializable instanceof Collection) {
                    collection = (Collection) serializable;
                    headerFragment.setCollection(collection);
                    headerFragment.refresh();
                }
            }
        } else if (requestCode == 2270) {
            // Any result for request code 2270, whatever the result code, re-reads the current
            // user so isOwner and submit see the latest login state.
            user = JSMainApplication.getInstance().getCurrentUser();
        }
    }

    /**
     * 打开专题
     *
     * @param ctx
     * @param collection_id
     */
    public static void startFrom(Activity ctx, String collection_id, String readNoteFrom) {
        // RequestGuard.isFastClick filters repeated taps, so a double tap opens one page and sends
        // one analytics event.
        if (!RequestGuard.isFastClick()) {
            Intent intent = new Intent();
            // Only the id is passed, so the opened page fetches the collection itself; openHeader
            // and hasUnread are left to the parseIntent defaults (true and true).
            intent.putExtra("launch_from_explicit_intent", true);
            intent.putExtra("_id", collection_id);
            intent.setClass(ctx, CollectionActivity.class);
            ctx.startActivityForResult(intent, 2001);

            // 事件统计
            String readFrom = readNoteFrom;
            // readNoteFrom is used only for this event and is not put in the intent, so the opened
            // page falls back to "专题"; an empty value here is reported as "其它".
            if (TextUtils.isEmpty(readNoteFrom)) {
                readFrom = "其它";
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("from", readFrom);
            Analytics.trackEvent(ctx, "view_collection_page", param);
        }
    }

    /**
     * 打开专题
     *
     * @param ctx
     * @param collection_id
     */
    public static void start(Activity ctx, String collection_id) {
        // Passes null as the source, which startFrom reports as "其它".
        startFrom(ctx, collection_id, null);
    }

    /**
     * 打开专题
     *
     * @param collectionId    专题id
     * @param sourceIdentity  来源页面识别id
     * @param hasUnread       是否有未读
     */
    public static void startWithUnread(Activity activity, String collectionId, String sourceIdentity, String readNoteFrom, boolean hasUnread) {
        if (!RequestGuard.isFastClick()) {
            Intent intent = new Intent(activity, CollectionActivity.class);
            intent.putExtra("launch_from_explicit_intent", true);
            intent.putExtra("_id", collectionId);
            intent.putExtra("sourceIdentity", sourceIdentity);
            // This entry point always opens with the closed header, unlike startFrom.
            intent.putExtra("openHeader", false);
            // Passed explicitly, so a false value here opens tab 0 instead of the default tab 1.
            intent.putExtra("hasUnread", hasUnread);
            intent.putExtra("read_note_from", readNoteFrom);
            activity.startActivityForResult(intent, 2001);

            // 事件统计
            String readFrom = readNoteFrom;
            if (TextUtils.isEmpty(readNoteFrom)) {
                readFrom = "其它";
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("from", readFrom);
            Analytics.trackEvent(activity, "view_collection_page", param);

        }
    }

    /**
     * Finds the collection in this order: a Collection in key_data, then the _id extra, then the
     * last path segment of a URI whose host is collections or c. Returns false when nothing usable
     * is found or any exception is thrown.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        try {
            openHeader = intent.getBooleanExtra("openHeader", true);
            // The default of true means launches without this extra open on the comment-sorted
            // tab.
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            readNoteFrom = intent.getStringExtra("read_note_from");

            fromShortcut = intent.getBooleanExtra("is_from_short_cut", false);
            if (fromShortcut) {
                Analytics.trackEvent(this, "event_open_collection_from_desktop");
            }
            if (StringUtils.isEmpty(readNoteFrom)) {
                readNoteFrom = "专题";
            }
            // A passed Collection wins over every other source, and its numeric id becomes the
            // string collectionId.
            collection = (Collection) intent.getSerializableExtra("key_data");
            if (collection != null) {
                collectionId = String.valueOf(collection.id);
            }

            // 没有专题对象时从 id 或跳转链接中取专题 id
            if (collection == null) {
                collectionId = intent.getStringExtra("_id");

                // Null and empty ids both fall through to the data URI.
                if (collectionId == null || collectionId.equals("")) {
                    Uri uri = intent.getData();

                    // Without an id or a URI there is nothing to load, so the user sees an error
                    // toast and onCreate finishes the activity.
                    if (uri == null) {
                        ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                        return false;
                    }

                    if (LogUtil.isDebug()) {
                        LogUtil.debug(this, "url host:" + uri.getHost() + ", " + uri.getAuthority() + ", "
                                + uri.getEncodedPath() + ", " + uri.getLastPathSegment());
                    }

                    // A URI with no host makes getHost() return null, so this call throws and the
                    // outer catch returns false.
                    if (uri.getHost().equalsIgnoreCase("collections") || uri.getHost().equalsIgnoreCase("c")) {
                        // For a URI with host c and path /42, the last path segment gives
                        // collectionId "42".
                        collectionId = uri.getLastPathSegment();
                        try {
                            uriString = uri.toString();
                            if (LogUtil.isDebug()) {
                                Log.d("TestIt", "safeString " + uriString);
                            }
                        } catch (Exception e) {

                        }

                    }
                    // Only null is rejected here; an empty _id extra with a URI whose host doesn't
                    // match leaves collectionId empty and the method still returns true.
                    if (collectionId == null) {
                        ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                        return false;
                    }
                }
            }
            LogUtil.info(this, "colleciton_id = " + collectionId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The report carries the class name, a marker and the exception message, for example
            // "CollectionActivity[intent获取参数异常]:" followed by the message.
            StringBuilder stringBuilder = new StringBuilder(getClass().getSimpleName());
            stringBuilder.append("[intent获取参数异常]:").append(e.getMessage());
            Analytics.reportError(this, stringBuilder.toString());
            return false;
        }
    }

    /**
     * False unless the collection, its owner and the current user are all present and the ids
     * match; buildMenus uses it to decide whether to show the edit item, and canShowPushMenu uses
     * it too.
     */
    private boolean isOwner() {
        return (collection != null && collection.owner != null && user != null && collection.owner.id == user.id);
    }

    /**
     * Treats a missing collection as push off.
     */
    private boolean isPushEnabled() {
        return (collection != null && collection.enable_subscription_push);
    }

    /**
     * Requires a non-null collection: isOwner guards against null, but the read of is_subscribed
     * does not.
     */
    private boolean canShowPushMenu() {
        // 不是创建者且订阅了专题时显示
        return !this.isOwner() && collection.is_subscribed;
    }

    /**
     * Called only from the push menu items, which buildMenus adds after the collection loads, so
     * collection is non-null here.
     */
    public void togglePush(final boolean enable) {
        // The receiver id is the collection id plus a suffix, so id 42 becomes "42:collection".
        String receiver_id = collection.id + ":collection";
        String requestUrl = ApiUrls.getPushSettingUrl(receiver_id, enable);
        ApiRequest request = new ApiRequest(Request.Method.PUT, requestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.debug(TAG, "reponse " + response);
                // Local state changes only after the server replies, so the menu never shows a
                // state the server has not accepted.
                collection.enable_subscription_push = enable;
                if (enable) {
                    ToastUtil.show(CollectionActivity.this, R.string.push_open, Toast.LENGTH_SHORT);
                } else
                    ToastUtil.show(CollectionActivity.this, R.string.push_close, Toast.LENGTH_SHORT);

                // Rebuilding swaps the menu item between enable and disable to match the new flag.
                buildMenus();
            }

        }, new ApiErrorListener(false)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a form parameter with the PUT request; "on" or "off" follows the enable
                // argument.
                params.put("switch_to", enable ? "on" : "off");
                return params;
            }

        };

        request.setRequestCallback(new ApiRequest.RequestCallback() {

            @Override
            public void onFinish(boolean success) {

            }

        });
        // Tags the request with this activity's hash code so Volley can find requests by that tag.
        request.setTag(hashCode());
        requestQueue.add(request);
        // Makes sure the queue's dispatchers are running before the request is handled.
        requestQueue.start();

    }

    /**
     * 订阅专题弹出窗
     */
    private void showSubscribeDialog() {
        SubscribeDialog dialog = new SubscribeDialog(CollectionActivity.this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Setting the flag on dismiss, whatever way the dialog closes, is what stops
                // loadCollection from showing the dialog again.
                EditorSettings.setSubscribeTipShown(CollectionActivity.this, true);
            }
        });
        dialog.show();
    }

    private void showProgress() {
        // The isShowing checks make show and hide safe to call repeatedly from onResume, share
        // clicks and popup dismissal.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showShareDialog() {
        // Sharing is a no-op until the collection is known.
        if (collection == null) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new NotebookActionPopup(this, this, collection);
            shareDialog.setDismissListener(new NotebookActionPopup.DismissListener() {
                @Override
                public void onDismiss() {
                    hideProgress();
                }
            });
        }
        // A second tap while the popup is open closes it instead of showing it again.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else {
            shareDialog.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        }
        // The listener is set again on every call; it shows progress while the share is sent, and
        // onResume or the popup's dismiss listener hides it.
        shareDialog.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
            }
        });
    }

    public void submit() {
        if (collection == null) {
            return;
        }
        // Logged-out users go to login with request code 2 and get no submit dialog.
        if (!JSMainApplication.getInstance().isLoggedIn()) {
            LoginActivity.start(this, 2);
        } else {
            // Collections that refuse contributions show a toast and return before the analytics
            // event is sent.
            if (!collection.can_contribute) {
                ToastUtil.show(this, R.string.collection_submit_forbid_prompt, -1);
                return;
            }
            Analytics.trackEvent(this, "click_collection_submit");
            // The dialog is created once, with the collection id and editor status at that moment,
            // and reused for later calls.
            if (submitDialog == null) {
                submitDialog = new SubmitDialog(this, collection.id, collection.isEditor(user));
            }
            submitDialog.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Supplies four tabs; the first three are article lists of one collection sorted by different
     * keys, and the last lists its members.
     */
    private class CollectionPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = new String[]{"最新收入", "最新评论", "热门", "成员"};
        private String collectionId;

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
            // Requires a non-null collection; the id is stored once as a string and used for every
            // page.
            collectionId = String.valueOf(collection.id);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is cached in a field and made only once; any position outside 0 to 3
            // returns null.
            PageFragment page = null;
            switch (position) {
                case 0:
                    if (createdFragment == null)
                        createdFragment = CollectionListFragment.newInstance(collectionId, "created_at", readNoteFrom);
                    page = createdFragment;
                    break;
                case 1:
                    if (commentFragment == null)
                        commentFragment = CollectionListFragment.newInstance(collectionId, "comment_updated_at", readNoteFrom);
                    page = commentFragment;
                    break;
                case 2:
                    if (scoreFragment == null)
                        scoreFragment = CollectionListFragment.newInstance(collectionId, "score", readNoteFrom);
                    page = scoreFragment;
                    break;
                case 3:
                    // MemberListFragment.newInstance takes an ArrayList; a missing coeditors list
                    // gives an empty one.
                    if (memberFragment == null)
                        memberFragment = MemberListFragment.newInstance(collectionId, collection.owner,
                                collection.coeditors == null ? new ArrayList() : new ArrayList(collection.coeditors));
                    page = memberFragment;
                    break;
            }
            return page;
        }

        /**
         * Must match the four titles and the four cases in getItem, or getPageTitle and getItem go
         * out of range.
         */
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * FragmentPagerAdapter uses this id in the tag it stores each fragment under and calls
         * getItem only when no fragment is found with that tag, so using the position keeps each
         * tab mapped to one fragment.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Page cache filled by getItem; the members page also keeps a copy of the coeditors list
         * made when it is created.
         */
        private CollectionListFragment commentFragment;
        private CollectionListFragment scoreFragment;
        private CollectionListFragment createdFragment;
        private MemberListFragment memberFragment;
    }


}
