/*
 * Shows one notebook screen. onCreate reads the notebook, or just its id, from the launching
 * intent, builds the toolbar, then asks the server for the notebook detail. When the detail
 * arrives, the title and overflow menu are rebuilt from it. A book-type notebook is handed to
 * NovelMainActivity and this activity finishes; any other notebook is shown by a
 * NormalNotebookFragment added to the container. currentFragment is the shared link: onResume and
 * onActivityResult check its type and forward theme, rename, subscription and payment results to
 * it.
 */
package com.sybevik.jianshu.ui.user.notebook.normal;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.base.menu.MenuItemHelper;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.novel.activity.NovelMainActivity;
import com.sybevik.jianshu.novel.fragment.NovelMainFragment;
import com.sybevik.jianshu.ui.user.MoreDialog;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NormalNotebookFragment;
import com.sybevik.jianshu.widget.OverflowMenu;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.AnalyticsParams;
import com.obrovan.jshulib.pay.PayResultListener;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThemeConstants;

public class NotebookActivityNew extends BaseActivity3 implements View.OnClickListener {
    /**
     * Id used for the detail request, taken from the "_id" extra, from a deep-link path segment,
     * or from notebook.id in loadNotebook.
     */
    private String notebookId;
    /**
     * Starts as the intent's copy, if any, and is replaced by the server's copy once loaded; the
     * menu and popup read it.
     */
    private Notebook notebook;
    private View anchorView;
    /**
     * Defaults to true; when true the toolbar nickname, avatar and down arrow are hidden.
     */
    private boolean openHeader = true;
    private boolean hasUnread;
    private String readNoteFrom;
    private String searchToken;
    private TextView nicknameView;
    private RoundedImageView avatarView;
    private ImageView menuView;
    private ImageView downView;
    private FrameLayout container;
    private OverflowMenu overflowMenu;
    /**
     * Read once in onCreate; isOwner compares its id with the notebook owner's id.
     */
    private UserRB currentUser;

    /**
     * Created in initViews; dismissPopup and showPopup use it without a null check, so initViews
     * must have run first.
     */
    private LoadingDialog2 panelDialog;
    /**
     * Created lazily by showLoading on the first push toggle.
     */
    private LoadingDialog2 pushLoadingDialog;
    /**
     * Set only when a NormalNotebookFragment is added; stays null if the notebook is a book or
     * fails to load.
     */
    private BaseJianShuFragment currentFragment;
    /**
     * Built on the first share tap and reused afterwards.
     */
    private MoreDialog notebookPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notebook_new);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            AssetUtil.setupStatusBar(this);
        }
        // Since onSaveInstanceState stores nothing, a fragment restored by the system is removed
        // here; openNotebook adds a fresh one after loading, so two fragments do not stack in the
        // container.
        removeStaleFragment(savedInstanceState);
        currentUser = AccountManager.getInstance().getCurrentUser();
        // On bad input the activity finishes without building views or making a request.
        if (!parseIntent()) {
            finish();
        } else {
            initViews();
            loadNotebook();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the share action panel whenever the screen comes back to the front.
        dismissPopup();
        if(currentFragment!=null&&currentFragment instanceof NovelMainFragment){
            AssetUtil.applyTheme(this,ThemeConstants.ThemeEnum.NIGHT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // no state is saved
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 10 is the request code menu_edit uses to start EditNoteBookActivity; the
            // returned name is pushed into the fragment.
            case 10:
                if (resultCode == RESULT_OK && data != null) {
                    String notebookName = data.getStringExtra("notebookName");
                    if (currentFragment instanceof NormalNotebookFragment) {
                        ((NormalNotebookFragment) currentFragment).updateNotebookName(notebookName);
                    }
                }
                break;
            case 1003:
                if (currentFragment instanceof NovelMainFragment) {
                    if (resultCode == RESULT_OK && data != null) {
                        // With a result, the subscription state is handed to the fragment and the
                        // break skips the catalog and data refresh below.
                        NovelOrNoteBookSubscribeRB subscribeBacked = (NovelOrNoteBookSubscribeRB) data.getSerializableExtra("KEY_NOVEL_X5DETAIL_BUNDLE");
                        ((NovelMainFragment) currentFragment).checkSubscribeChanged(subscribeBacked);
                        break;
                    }
                    ((NovelMainFragment) currentFragment).refreshCatalog();
                    ((NovelMainFragment) currentFragment).refreshData(true, false, false);
                }
                break;
            case 1002:
                if (currentFragment instanceof NovelMainFragment && resultCode == RESULT_OK) {
                    ((NovelMainFragment) currentFragment).refreshData(true, true, false);
                }
                break;
            default:
                break;
        }

        // let the pay helper handle payment results
        if (currentFragment instanceof NovelMainFragment){
            ((NovelMainFragment) currentFragment).getPayHelper().handleActivityResult(requestCode, resultCode, data,
                    new PayResultListener(this) {
                        @Override
                        public void onPaySuccess(String payType, BuyRespModel model) {
                            super.onPaySuccess(payType, model);
                            ((NovelMainFragment) currentFragment).refreshData(true,true,false);
                        }
                    });
        }
    }

    /**
     * 解析intent
     */
    private boolean parseIntent() {
        // Resolution order: a serialized Notebook under "key_data", then the "_id" extra, then the
        // intent URI. For a URI with host "nb" or "notebooks" (case-insensitive) and path "/abc",
        // notebookId becomes "abc".
        Intent bundle = getIntent();
        if (bundle == null) {
            return false;
        }

        try {
            openHeader = bundle.getBooleanExtra("openHeader", true);
            // Both booleans default to true when the extra is absent.
            hasUnread = bundle.getBooleanExtra("hasUnread", true);
            searchToken = bundle.getStringExtra("search_token");
            readNoteFrom = bundle.getStringExtra("read_note_from");
            // Falls back to a fixed source label for analytics and the fragment when no source was
            // passed.
            if (TextUtils.isEmpty(readNoteFrom)) {
                readNoteFrom = "文集";
            }
            notebook = (Notebook) bundle.getSerializableExtra("key_data");
            if (notebook == null) {
                notebookId = bundle.getStringExtra("_id");
                if (notebookId == null || notebookId.equals("")) {
                    Uri data = bundle.getData();
                    if (data == null) {
                        ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                        return false;
                    }

                    if (Logger.isEnabled()) {
                        Logger.debug(this, "url host:" + data.getHost() + ", " + data.getAuthority() + ", "
                                + data.getEncodedPath() + ", " + data.getLastPathSegment());
                    }
                    if (data.getHost().equalsIgnoreCase("notebooks") || data.getHost().equalsIgnoreCase("nb")) {
                        notebookId = data.getLastPathSegment();
                    }
                    if (notebookId == null) {
                        ToastUtil.show(this, "参数不正确", Toast.LENGTH_LONG);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder builder = new StringBuilder(getClass().getSimpleName());
            builder.append("[intent获取参数异常]:").append(e.getMessage());
            Analytics.reportError(this, builder.toString());
            return false;
        }

        return true;
    }

    private void loadNotebook() {
        // An intent-supplied notebook wins over any parsed id; its numeric id is turned into the
        // string the request needs.
        if (notebook != null) {
            notebookId = notebook.id + "";
        }
        HashMap<String, String> params = new HashMap<>();
        // The search token is sent only when non-empty.
        if (!TextUtils.isEmpty(searchToken)) {
            params.put("search_token", searchToken);
        }
        // Only success is handled here; on failure nothing is shown and the screen keeps its empty
        // container.
        ApiClient.getInstance().getNotebookDetail(notebookId, params, new HttpCallback<Notebook>() {
            @Override
            public void onSuccess(Notebook data) {
                onNotebookLoaded(data);
            }

            public void onNotebookLoaded(Notebook data) {
                // The field is replaced before showTitle and refreshMenu run, because both read
                // the field, not the argument.
                notebook = data;
                showTitle();
                refreshMenu();
                openNotebook(data);
            }
        });
    }

    private void showTitle() {
        if (notebook != null) {
            nicknameView.setText(notebook.name);
        }
    }

    private void removeStaleFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    private void openNotebook(Notebook notebook) {
        //这里需要判断是哪个的
        if (notebook != null) {
            // Book-type notebooks do not stay here: the novel screen is launched and this activity
            // finishes.
            boolean isBook = notebook.is_book();
            if (isBook) {
                Analytics.trackEventWithProps(this, "view_book_page", Analytics.keyList("from"), Analytics.valueList(readNoteFrom));
                NovelMainActivity.launch(this, notebook, readNoteFrom);
                finish();
            } else {
                // The intent flags read in parseIntent are passed on to the fragment.
                currentFragment = NormalNotebookFragment.newInstance(notebook, openHeader, hasUnread, readNoteFrom);
                AssetUtil.setDarkStatusBar(this,false);
                Analytics.trackEvent(this, "view_notebook_page");
                addFragment(currentFragment);
            }
        }
    }

    private void addFragment(Fragment fragment) {
        // Uses add, not replace, under the tag "NoteBookFragment"; removeStaleFragment is what
        // keeps the container to a single fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment, "NoteBookFragment")
                .commit();
    }

    private void initViews() {
        nicknameView = (TextView) findViewById(R.id.tv_toolbar_nickname);
        avatarView = (RoundedImageView) findViewById(R.id.iv_toolbar_avatar);
        avatarView.setOval(false);
        avatarView.setImageResource(R.drawable.wj_image);
        menuView = (ImageView) findViewById(R.id.iv_toolbar_menu);
        downView = (ImageView) findViewById(R.id.iv_toolbar_down);
        container = (FrameLayout) findViewById(R.id.container);

        // With openHeader true, the down arrow, nickname and avatar all start hidden.
        downView.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        menuView.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nicknameView.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        avatarView.setVisibility(openHeader ? View.GONE : View.VISIBLE);

        if (!openHeader) {
            nicknameView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }
        panelDialog = new LoadingDialog2(this);

        // The overflow menu is anchored to the menu icon but stays empty until refreshMenu runs
        // after loading.
        setupMenu(menuView);

    }

    private void setupMenu(View anchor) {
        overflowMenu = new OverflowMenu(this, anchor);
        overflowMenu.setOnMenuItemClickedListener(this.new MenuClickListener());
    }

    private void showNotebookPopup(View anchor) {
        if (notebook == null) {
            ToastUtil.show(this, "文集信息不能为空", Toast.LENGTH_LONG);
            return;
        }
        // Owners see their own account avatar; others see the notebook owner's avatar, or an empty
        // string when the notebook has no user.
        String avatar = "";
        boolean oneSelf = isOwner();//判断是否属于自己的

        if (oneSelf) {
            // isOwner is true only when currentUser is non-null, so this dereference is covered.
            avatar = currentUser.getAvatar();
        } else {
            if (notebook.user != null) {
                avatar = notebook.user.avatar;
            }
        }
        // The params are captured only when the popup is first built, so later opens show the
        // avatar and ownership from that first time.
        if (notebookPopup == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("fromNotebookActivty", true);
            params.put("notebook", notebook);
            params.put("avatar", avatar);
            params.put("oneself", oneSelf);
            notebookPopup = new MoreDialog(this, this, params, "专题");
            notebookPopup.setOnPopupActionListener(new MoreDialog.OnPopupActionListener() {
                @Override
                public void onActionDone() {
                    dismissPopup();
                }
            });
        }

        // A second share tap while the popup is open closes it instead.
        if (notebookPopup.isShowing()) {
            notebookPopup.dismiss();
        } else {
            notebookPopup.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        }
        // Reset on every call; the popup's action button opens panelDialog.
        notebookPopup.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup();
            }
        });
    }

    /**
     * Reached only from menu items that refreshMenu adds when the notebook is loaded and
     * subscribed, so notebook is non-null here.
     */
    public void setPushEnabled(final boolean enabled) {
        showLoading();
        // Subscription key is "<id>:notebook"; for example, id 42 gives "42:notebook".
        String s = notebook.id + ":" + "notebook";
        ApiClient.getInstance().switchSubscriptionPush(s, enabled ? "on" : "off", new HttpCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData data) {
                onPushUpdated(data);
            }

            public void onPushUpdated(BaseResponData data) {
                // The flag is changed locally, and refreshMenu swaps the menu item between enable
                // and disable push.
                notebook.enable_subscription_push = enabled;
                refreshMenu();
                ToastUtil.showRes(NotebookActivityNew.this, enabled ? R.string.push_open : R.string.push_close, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {
                dismissLoading();
            }
        });

    }

    /**
     * Rebuilt from scratch each time. Order: the push toggle (only for subscribers who are not
     * owners), edit (owner only), then share for everyone. For example, an owner gets edit and
     * share; a subscriber with push on gets disable push and share.
     */
    public void refreshMenu() {
        overflowMenu.clearMenus();

        if ((!isOwner()) && isSubscribing()) {
            MenuItemHelper.MenuItem2 menu;
            if (isPushEnabled()) {
                menu = new MenuItemHelper.MenuItem2(R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                menu = new MenuItemHelper.MenuItem2(R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            overflowMenu.addMenu(menu);
        }

        if (isOwner()) {
            MenuItemHelper.MenuItem2 menu = new MenuItemHelper.MenuItem2(R.string.action_edit, R.id.menu_edit);
            overflowMenu.addMenu(menu);
        }

        MenuItemHelper.MenuItem2 menu = new MenuItemHelper.MenuItem2(R.string.share_note_book, R.id.menu_share);
        overflowMenu.addMenu(menu);
    }

    private boolean isOwner() {
        // False when any part is missing, e.g. no logged-in user or a notebook without a user.
        return currentUser != null && notebook != null && notebook.user != null && currentUser.id == notebook.user.id;
    }

    private boolean isSubscribing() {
        return notebook != null && notebook.is_subscribing;
    }

    private boolean isPushEnabled() {
        return notebook != null && notebook.enable_subscription_push;
    }

    private void dismissLoading() {
        if (pushLoadingDialog != null) {
            if (pushLoadingDialog.isShowing()) {
                pushLoadingDialog.dismiss();
            }
        }
    }

    private void dismissPopup() {
        if (panelDialog.isShowing()) {
            panelDialog.dismiss();
        }
    }

    private void showPopup() {
        if (!panelDialog.isShowing()) {
            panelDialog.show();
        }
    }

    private void showLoading() {
        if (pushLoadingDialog == null) {
            pushLoadingDialog = new LoadingDialog2(this);
        }
        if (!pushLoadingDialog.isShowing()) {
            pushLoadingDialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_menu://设置之类的
                overflowMenu.show();
                break;
            case R.id.tv_toolbar_nickname:
            case R.id.iv_toolbar_avatar:
                // Hides the header and makes it unclickable; nothing in this class shows it again.
                avatarView.setVisibility(View.GONE);
                nicknameView.setVisibility(View.GONE);
                downView.setVisibility(View.GONE);
                nicknameView.setClickable(false);
                avatarView.setClickable(false);
                break;
        }
    }

    private class MenuClickListener implements MenuItemHelper.OnMenuItemClickedListener {
        @Override
        public void onMenuItemClicked(int menuId, View v) {
            switch (menuId) {
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
                case R.id.menu_share:
                    HashMap<String, String> params = AnalyticsParams.shareParams("文集");
                    Analytics.trackEventWithMap(NotebookActivityNew.this, "share", params);
                    showNotebookPopup(anchorView);
                    break;

                case R.id.menu_edit:
                    if (notebook != null) {
                        // Request code 10 brings the edited name back through onActivityResult.
                        EditNoteBookActivity.start(NotebookActivityNew.this, 10, notebook.id, notebook.name);
                    }
                    break;

            }
            // The menu closes after any item, including ids not handled above.
            overflowMenu.dismiss();
        }
    }
}
