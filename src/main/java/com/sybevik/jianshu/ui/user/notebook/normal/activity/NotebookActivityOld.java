/*
 * Shows one notebook screen: it reads a Notebook model from the launching intent, fills a header
 * and a four-tab pager, and lets the user follow or unfollow it, toggle push, edit, delete, share,
 * search, or upgrade it to a book. The notebook field is the state every part shares:
 * subscription, push and rename results change it in place, then updateMenus rebuilds the popup
 * and setResult hands the model back to the caller. onCreate must read the session user and the
 * intent before initViews, because the upgrade button and the menus depend on both. Upgrading
 * takes either a free confirmed request or a paid path through a merchandise popup, a password
 * dialog and activity results.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.PopupMenuBase;
import com.sybevik.jianshu.common.widget.SimpleMenuPopup;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.CommonPayingModel;
import com.sybevik.jianshu.core.http.models.MerchandisesInfo;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.OrderInfoModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.core.utils.TimeUtils2;
import com.sybevik.jianshu.appstate.NotebookDeleteManager;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.jspay.password.SetPasswordDialog;
import com.sybevik.jianshu.ui.sharecontent.ShareNotebookContentImp;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NoteListFragmentInternal;
import com.sybevik.jianshu.ui.user.notebook.normal.fragment.NotebookMoreFragment;
import com.sybevik.jianshu.ui.user.notebook.normal.pay.UpgradeToNovelPayManager;
import com.sybevik.jianshu.ui.user.notebook.normal.widget.UpgradeToNovelPupWindow;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.widget.NestedScrollLayout;
import com.google.android.material.tabs.TabLayout;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.jshulib.rxbus.events.NotebookUpgradedEvent;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.SettingsUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class NotebookActivityOld extends BaseJianShuActivity implements View.OnClickListener {

    /**
     * Request code that the edit menu item passes to EditNoteBookActivity.start; onActivityResult
     * matches it to pick up a new notebook name.
     */
    private static final int REQUEST_EDIT_NOTEBOOK = 10;

    private ImageView searchButton;
    private LinearLayout headerLayout;
    private ImageView menuButton;
    private ImageView downButton;
    private SimpleMenuPopup menuPopup;
    /**
     * When false, setupViewPager opens the pager on position 1 instead of the first tab; the
     * intent default is true.
     */
    private boolean hasUnread;
    /**
     * True gives the full header with a nickname shown on scroll; false gives a compact toolbar
     * with avatar and nickname, and the header stays hidden until one of them is tapped.
     */
    private boolean openHeader = true;
    /**
     * Created lazily by showProgressDialog and used only around the push toggle request; upgrade
     * requests use largeProgressDialog instead.
     */
    private CancelableProgressDialog progressDialog;

    private NestedScrollLayout nestedScrollLayout;

    /**
     * The one model every method reads; subscription, push and rename handlers change its fields
     * in place, and it is put into the result intents.
     */
    private Notebook notebook;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RoundedImageView toolbarAvatar;
    private TextView nicknameView;

    private PayManager payManager;
    /**
     * Passed to showPasswordDialog when request code 11 returns OK; a null value makes that call
     * return without showing anything.
     */
    private OrderInfoModel orderInfo;
    private SetPasswordDialog passwordDialog;
    /**
     * Read once in onCreate; isAuthor compares its id with the notebook owner's id, so a login
     * change while this screen is open is not seen.
     */
    private UserRB currentUser;
    // 头部Header
    private ViewGroup subscribeContainer;
    private TextView operationText;
    private RoundedImageView collectionIcon;
    private TextView collectionCountView;
    private TextView subscribeCountView;
    private TextView titleView;
    private LinearLayout rootLayout;
    private View headerDivider;
    private View toolbarDivider;
    private View contentDivider;
    private TextView upgradeView;
    private LinearLayout followLayout;
    private CancelableProgressDialog largeProgressDialog;
    /**
     * Handed to each note-list fragment the pager creates; getDataFromIntent replaces a missing or
     * empty value with a fixed label.
     */
    private String traceEventSource;
    private CircularProgressBar followLoading;
    /**
     * String form of notebook.id, set in onCreate only when a notebook arrived; used by search and
     * delete.
     */
    private String notebookId;

    /**
     * Built on first use by getUpgradePayManager; onActivityResult forwards purchase results only
     * once it exists.
     */
    private UpgradeToNovelPayManager upgradePayManager;

    /**
     * Returns false when there is no intent or when reading an extra throws, for example if
     * KEY_MODEL holds a different type, and onCreate then finishes. A missing KEY_MODEL still
     * returns true with notebook left null.
     */
    private boolean getDataFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        try {
            openHeader = intent.getBooleanExtra("openHeader", true);
            hasUnread = intent.getBooleanExtra("hasUnread", true);
            traceEventSource = intent.getStringExtra("KEY_TRACE_EVENT_SOURCE");
            // Missing and empty sources are both replaced, so the fragments never receive an empty
            // source label.
            if (TextUtils.isEmpty(traceEventSource)) {
                traceEventSource = "文集";
            }
            notebook = (Notebook) intent.getSerializableExtra("KEY_MODEL");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Checks for null first, so it can run even if showProgressDialog never created the dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True only for the owner when the notebook carries a non-empty product slug; initViews reads
     * this once to decide whether the upgrade button shows.
     */
    private boolean canUpgradeToBook() {
        return isAuthor() && !TextUtils.isEmpty(notebook.getBecome_book_product_slug());
    }

    /**
     * Has two paths: a free upgrade confirmed by a dialog, or a paid one that loads merchandise
     * data for the product slug and opens a payment popup. If neither condition holds, nothing is
     * requested, but the click is still tracked at the end.
     */
    private void upgradeToBook() {
        if (notebook.isFree_become_book()) {
            DialogUtils.showConfirmDialog(this, "确认把当前文集升级为连载吗？", "",
                    "确定", "取消", new DialogUtils.PositiveCallback() {
                        @Override
                        public void onPositiveClicked() {
                            // The flag is read again when the user confirms, so the request goes
                            // out only if it is still set at that moment.
                            if (notebook.isFree_become_book()) {
                                showLargeProgress();
                                HttpClientManager.getApiService().upgradeNotebookToBookFree(ParseUtil2.longToString(notebook.id))
                                        .compose(HttpClientManager.wrapResponse())
                                        .compose(NotebookActivityOld.this.bindUntilDestroy())
                                        .subscribe(new BaseResponseObserver<ResponseBean>() {
                                            @Override
                                            public void onError(int code, String errorMessage, List<Error> errors) {
                                                // Only the error path dismisses the large progress;
                                                // on success the activity finishes instead.
                                                super.onError(code, errorMessage, errors);
                                                dismissLargeProgress();
                                            }

                                            @Override
                                            public void onSuccess(ResponseBean responseBean) {
                                                SafeToast.showShort(NotebookActivityOld.this, "免费升级连载成功！");
                                                // Other screens learn of the upgrade through this
                                                // bus event before this one closes.
                                                EventBus.getInstance().post(new NotebookUpgradedEvent());
                                                EventTracker.trackEvent("upgrade_to_book_success");
                                                finish();
                                            }
                                        });
                            }
                        }
                    }, DialogUtils.createEmptyNegativeCallback());
        } else if (notebook != null && !TextUtils.isEmpty(notebook.getBecome_book_product_slug())) {
            showLargeProgress();
            HttpClientManager.getApiService().getMerchandisesInfo(notebook.getBecome_book_product_slug())
                    .compose(HttpClientManager.wrapResponse())
                    .compose(NotebookActivityOld.this.bindUntilDestroy())
                    .subscribe(new BaseResponseObserver<MerchandisesInfo>() {
                        @Override
                        public void onSuccess(MerchandisesInfo merchandisesInfo) {
                            // The progress is dismissed before the popup opens; the popup is
                            // anchored to rootLayout.
                            dismissLargeProgress();
                            UpgradeToNovelPupWindow.Companion.show(NotebookActivityOld.this, rootLayout, merchandisesInfo, new Function2<SettingsUtil.PAY_METHOD, CommonPayingModel, Unit>() {
                                @Override
                                public Unit invoke(SettingsUtil.PAY_METHOD pay_method, CommonPayingModel commonPayingModel) {
                                    // The chosen pay method and the paying model go to the lazily
                                    // built manager, which drives the purchase and later receives
                                    // the matching activity results.
                                    getUpgradePayManager().handleUpgradePaymentProcess(pay_method, commonPayingModel);
                                    // Satisfies the Kotlin Unit return type from Java.
                                    return null;
                                }
                            });
                        }

                        @Override
                        public void onError(int code, @Nullable String errorMessage, @Nullable List<Error> errors) {
                            dismissLargeProgress();
                            super.onError(code, errorMessage, errors);
                        }
                    });

        }

        // Runs on every call, whichever branch ran or if neither did.
        EventTracker.trackEvent("click_upgrade_to_book");
    }


    /**
     * Lazy creation means purchase results in onActivityResult are ignored until a paid upgrade
     * has been started from this screen.
     */
    private UpgradeToNovelPayManager getUpgradePayManager() {
        if (upgradePayManager == null) {
            upgradePayManager = new UpgradeToNovelPayManager(this);
        }
        return upgradePayManager;
    }

    /**
     * Reads largeProgressDialog without a null check, so initViews must have run. When onCreate
     * finishes early, Android skips onResume, so that call path always sees the field set.
     */
    private void dismissLargeProgressDialog() {
        if (largeProgressDialog.isShowing()) {
            largeProgressDialog.dismiss();
        }
    }

    /**
     * Must run after currentUser and the intent data are loaded, since canUpgradeToBook and the
     * openHeader switches read them. It has to come before setupViewPager, because updateMenus
     * uses the menuPopup created here.
     */
    private void initViews() {
        rootLayout = findViewById(com.obrovan.haruki.R.id.root_linear);
        headerDivider = findViewById(com.obrovan.haruki.R.id.header_divider);
        toolbarDivider = findViewById(com.obrovan.haruki.R.id.toolbar_dividr);
        contentDivider = findViewById(com.obrovan.haruki.R.id.content_divider);

        collectionIcon = findViewById(com.obrovan.haruki.R.id.iv_collection);
        nicknameView = findViewById(com.obrovan.haruki.R.id.tv_toolbar_nickname);
        toolbarAvatar = findViewById(com.obrovan.haruki.R.id.iv_toolbar_avatar);
        viewPager = findViewById(com.obrovan.haruki.R.id.vp);
        tabLayout = findViewById(com.obrovan.haruki.R.id.tb_user);
        titleView = findViewById(com.lenovo.sdk.R.id.tv_title);
        collectionCountView = findViewById(com.obrovan.haruki.R.id.tv_collection_count);
        subscribeCountView = findViewById(com.obrovan.haruki.R.id.text_collect_subscribe_count);
        // The toolbar avatar shows a fixed drawable with non-oval corners, not the owner's
        // picture.
        toolbarAvatar.setOval(false);
        toolbarAvatar.setImageResource(R.drawable.wj_image);
        menuButton = findViewById(com.obrovan.haruki.R.id.iv_toolbar_menu);
        headerLayout = (LinearLayout) findViewById(com.obrovan.haruki.R.id.ll_header);
        followLayout = findViewById(R.id.ll_follow);
        followLoading = (CircularProgressBar) findViewById(R.id.follow_loading);
        subscribeContainer = (ViewGroup) findViewById(R.id.container_subscribe);
        operationText = (TextView) findViewById(R.id.text_opration);
        followLayout = findViewById(R.id.ll_follow);
        upgradeView = (TextView) findViewById(com.obrovan.haruki.R.id.tv_upgrade_to_novel);
        followLoading = (CircularProgressBar) findViewById(R.id.follow_loading);
        downButton = findViewById(com.obrovan.haruki.R.id.iv_toolbar_down);
        // The down button shows only in compact mode and is hidden again when the header is
        // expanded.
        downButton.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        searchButton=findViewById(com.obrovan.haruki.R.id.iv_toolbar_search);
        searchButton.setVisibility(View.VISIBLE);
        // Decided once here; a later change to the notebook does not update the button.
        upgradeView.setVisibility(canUpgradeToBook() ? View.VISIBLE : View.GONE);

        toolbarAvatar.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        upgradeView.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The compact and full modes are exact opposites: one shows the toolbar avatar and
        // nickname, the other shows the header layout.
        nicknameView.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        toolbarAvatar.setVisibility(openHeader ? View.GONE : View.VISIBLE);
        headerLayout.setVisibility(openHeader ? View.VISIBLE : View.GONE);
        if (!openHeader) {
            nicknameView.setOnClickListener(this);
            toolbarAvatar.setOnClickListener(this);
        }
        // Clicks on the follow container go to the subscribe case in onClick.
        subscribeContainer.setOnClickListener(this);

        largeProgressDialog = new CancelableProgressDialog(this);

        // The popup starts empty; updateMenus fills it.
        initMenu(menuButton);
        nestedScrollLayout = findViewById(com.obrovan.haruki.R.id.nested_linear);
        // In compact mode setupScrollListener returns at once, so no scroll listener is attached.
        setupScrollListener(nestedScrollLayout);
    }

    private boolean isSubscribing() {
        // False while no notebook is loaded, which also keeps the push item out of the menu.
        return notebook != null && notebook.is_subscribing;
    }

    private boolean isAuthor() {
        // False when nobody is logged in, or when the notebook or its owner is missing.
        return currentUser != null && notebook != null && notebook.user != null && currentUser.id == notebook.user.id;
    }

    /**
     * Calling it again while the dialog is visible neither creates nor shows a second one.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(this);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private boolean isSubscriptionPushEnabled() {
        // Decides which of the two push menu items updateMenus offers.
        return notebook != null && notebook.enable_subscription_push;
    }

    private void initMenu(View anchorView) {
        menuPopup = new SimpleMenuPopup(this, anchorView);
        menuPopup.setOnMenuItemClickedListener(new MenuItemClickListener());
    }

    /**
     * Order matters: menus and header are filled first, then the adapter is attached, the first
     * tab is chosen, and only then are the tabs linked to the pager.
     */
    private void setupViewPager() {
        updateMenus();
        bindNotebook(notebook);

        viewPager.setAdapter(new NotebookPagerAdapter(getSupportFragmentManager()));

        // With hasUnread false the pager starts on position 1, the list the adapter builds with
        // type code 4.
        if (!hasUnread) {
            viewPager.setCurrentItem(1);
        }

        // Tab labels come from NotebookPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The flag is set on every scroll callback and is not cleared anywhere in this
                // class.
                nestedScrollLayout.setIsPagerScrolling(true);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab sets this flag on the scroll layout; unselect and reselect are
                // ignored.
                nestedScrollLayout.setIsTabSelected(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // ignore
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // ignore
            }
        });
    }

    private void shareNotebook() {
        // Shows a toast and stops if no notebook was loaded.
        if (notebook == null) {
            SafeToast.showShort(this, "文集信息不能为空");
            return;
        }

        // The article share item set is used, with a notebook-specific handler that builds the
        // shared content.
        List<ShareItem> items = ShareItemFactory.getArticleItems();
        ShareNotebookContentImp contentImp = new ShareNotebookContentImp(notebook);
        ShareDialog dialog = ShareDialog.newInstance();
        dialog.setItems(items);
        dialog.setShareHandler(contentImp);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Sets the follow button from the loaded model: the selected state drives the container
     * background, and the label reads followed or follow.
     */
    private void updateSubscribeViews() {
        followLayout.setVisibility(View.VISIBLE);
        followLoading.setVisibility(View.GONE);
        subscribeContainer.setSelected(notebook.is_subscribing);
        if (notebook.is_subscribing) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
    }

    /**
     * Rebuilds the menu from scratch on each call. A non-author subscriber gets one push item that
     * offers the opposite of the current push state; the author gets edit and delete; share is
     * always added last. For example, an author sees edit, delete and share, and a subscriber with
     * push on sees disable-push and share.
     */
    public void updateMenus() {
        menuPopup.clearMenus();
        if (!isAuthor() && isSubscribing()) {
            PopupMenuBase.MenuItem2 setPushMenu;
            if (isSubscriptionPushEnabled()) {
                setPushMenu = new PopupMenuBase.MenuItem2(
                        R.drawable.ic_report_grey, R.string.set_push_disabled, R.id.menu_set_push_disable);
            } else {
                setPushMenu = new PopupMenuBase.MenuItem2(
                        R.drawable.ic_report_grey, R.string.set_push_enabled, R.id.menu_set_push_enabled);
            }
            menuPopup.addMenu(setPushMenu);
        }
        if (isAuthor()) {
            PopupMenuBase.MenuItem2 edit = new PopupMenuBase.MenuItem2(
                    R.drawable.ic_edit_grey, R.string.action_edit, R.id.menu_edit);
            menuPopup.addMenu(edit);
            PopupMenuBase.MenuItem2 delete = new PopupMenuBase.MenuItem2(
                    R.drawable.ic_delete_grey, com.obrovan.haruki.R.string.delete_notebook_dialog_title, R.id.menu_remove);
            menuPopup.addMenu(delete);
        }
        PopupMenuBase.MenuItem2 share = new PopupMenuBase.MenuItem2(
                R.drawable.ic_share_grey, com.obrovan.haruki.R.string.share_note_book, R.id.menu_share);
        menuPopup.addMenu(share);
    }

    /**
     * Called after a rename and after a follow request succeeds, so the caller receives the
     * updated model even if the screen is closed with the toolbar navigation, which only calls
     * finish.
     */
    public void setResultWithNotebook() {
        Intent backIntent = new Intent();
        backIntent.putExtra("KEY_DATA", notebook);
        // Marks the result as coming from a regular note notebook.
        backIntent.putExtra("KEY_RESULT_PARAMS_NOTEBOOK_TYPE", "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_NOTE");
        setResult(Activity.RESULT_OK, backIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_EDIT_NOTEBOOK:
                if (data != null) {
                    String name = data.getStringExtra("notebookName");
                    // A missing name extra leaves the model, the title and the result unchanged.
                    if (name != null) {
                        if (notebook != null) {
                            notebook.name = name;
                        }
                        // Both the toolbar nickname and the header title show the notebook name,
                        // so both are updated.
                        nicknameView.setText(name);
                        titleView.setText(name);
                        setResultWithNotebook();
                    }
                }
                break;
            case 11: {
                try {
                    // Any exception from the password dialog is only printed.
                    showPasswordDialog(orderInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 14:
            case 997: {
                // Request codes 14 and 997 are both passed to the upgrade pay manager, but only if
                // a paid upgrade created it.
                if (upgradePayManager != null) {
                    upgradePayManager.handlePurchaseCallBackResult(this, requestCode, resultCode, data);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Always returns RESULT_OK with the current model, replacing any earlier result, and without
     * the notebook type extra that setResultWithNotebook adds.
     */
    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        backIntent.putExtra("KEY_DATA", notebook);

        setResult(RESULT_OK, backIntent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_subscribe:
                // A logged-out user is routed to the login screen and no request is sent.
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(this, "login/callCommonLoginActivity");
                    return;
                }
                if (notebook == null) {
                    return;
                }
                // The follow button is hidden and the spinner shown until the request completes,
                // whatever the outcome.
                followLayout.setVisibility(View.INVISIBLE);
                followLoading.setVisibility(View.VISIBLE);
                // Captured before the request so that the success handler tracks the action that
                // was asked for, even after updateSubscription changes notebook.is_subscribing.
                final boolean isSubscribing = notebook.is_subscribing;
                DefaultHttpCallback<NovelOrNoteBookSubscribeRB> callback = new DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                    @Override
                    public void onCompleted() {
                        followLayout.setVisibility(View.VISIBLE);
                        followLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(NovelOrNoteBookSubscribeRB subscribeRB) {
                        setResultWithNotebook();
                        if (!isSubscribing) {
                            EventTracker.trackEventWithParam(NotebookActivityOld.this, "subscribe_notebook",
                                    notebook.name + "_" + notebook.id);
                        } else {
                            EventTracker.trackEventWithParam(NotebookActivityOld.this, "unsubscribe_notebook",
                                    notebook.name + "_" + notebook.id);
                        }
                        // The server's subscribed flag and count decide the new state, not a local
                        // toggle of the old one.
                        updateSubscription(subscribeRB.is_subscribed, subscribeRB.count);
                        // Broadcasts the notebook id and the new subscribed state so other
                        // listeners can update their copies.
                        RequestState rs = new RequestState();
                        rs.lastUpdated = notebook.id;
                        rs.enabled = subscribeRB.is_subscribed;
                        EventBus.getInstance().post(rs);
                    }
                };
                if (isSubscribing) {
                    // The numeric id is turned into a string by concatenation, for example 42
                    // becomes "42".
                    ApiManager.getInstance().unsubscribeNotebook(notebook.id + "", callback);
                } else {
                    ApiManager.getInstance().subscribeNotebook(notebook.id + "", callback);
                }
                break;
            case com.obrovan.haruki.R.id.iv_toolbar_avatar:
            case com.obrovan.haruki.R.id.tv_toolbar_nickname:
                // Expands the header from compact mode. The avatar and nickname stop responding to
                // clicks, and nothing in this class collapses the header again.
                headerLayout.setVisibility(View.VISIBLE);
                toolbarAvatar.setVisibility(View.GONE);
                nicknameView.setVisibility(View.GONE);
                downButton.setVisibility(View.GONE);
                nicknameView.setClickable(false);
                toolbarAvatar.setClickable(false);
                break;
            case com.obrovan.haruki.R.id.iv_toolbar_menu:
                // The popup shows whatever items the last updateMenus call added.
                menuPopup.show();
                break;
            case com.obrovan.haruki.R.id.iv_toolbar_search:
                EventTracker.trackContextListEvent(this, "click_object_search", EventTracker.toStringList("origin"), EventTracker.toList("文集"));

                // notebookId is null when no notebook was loaded; NotebookOpener.isOwnNotebook
                // decides whether the search runs as the owner.
                NotebookSearchNotesActivity.Companion.call(this, notebookId, NotebookOpener.isOwnNotebook(notebook));

                break;
            case com.obrovan.haruki.R.id.tv_upgrade_to_novel:
                upgradeToBook();
                break;
            default:
                break;
        }
    }

    /**
     * Steps run in this order: layout, session user, intent data with an early finish on failure,
     * pay manager, views, id string, and finally the pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.activity_notebook);
        // Read before initViews because isAuthor and canUpgradeToBook depend on it.
        currentUser = UserSessionManager.getInstance().getCurrentUser();
        if (!getDataFromIntent()) {
            finish();
            return;
        }
        // Used only by the password dialog to place the encrypted order.
        payManager = new PayManager(this);
        initViews();
        if (null != notebook) {
            notebookId = String.valueOf(notebook.id);
        }
        setupViewPager();
    }

    /**
     * After the password is entered, it encrypts the order guid and password with a timestamp
     * nonce and sends the order. Success toasts, posts NotebookUpgradedEvent and finishes. Code
     * 802 opens a confirm dialog that can open an action URI, code 815 goes to the password
     * dialog's error handler, and any other code goes to the base handler.
     */
    private void showPasswordDialog(final OrderInfoModel orderInfo) {
        if (orderInfo == null) {
            return;
        }

        passwordDialog = new SetPasswordDialog(this);
        passwordDialog.setInputListener(new SetPasswordDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                String noncestr = TimeUtils2.currentTimestamp();
                String encryptString = PayManager.encryptPayData(orderInfo.guid, password, noncestr);
                payManager.requestOrder(NotebookActivityOld.this, noncestr, orderInfo.guid, encryptString, new BaseResponseObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        SafeToast.showShort(NotebookActivityOld.this, "升级连载成功！");
                        EventBus.getInstance().post(new NotebookUpgradedEvent());
                        EventTracker.trackEvent("upgrade_to_book_success");
                        finish();
                    }

                    @Override
                    public void onError(int code, String message, List errors) {
                        if (code == 802) {//简书钻不足
                            // The confirm dialog is opened only if the activity is still active
                            // when the error arrives.
                            if (isActive()) {
                                DialogUtils.showConfirmDialog(NotebookActivityOld.this,
                                        "支付开通连载",
                                        getString(R.string.tip_of_jsd_is_not_enough),
                                        "获取简书贝", "取消", new DialogUtils.PositiveCallback() {
                                            @Override
                                            public void onPositiveClicked() {
                                                BusinessBus.post(NotebookActivityOld.this, "mainApps/startActionUri", ApiUrls.articlePageFive);
                                                EventTracker.trackEvent("upgrade_to_book_get_more_shell");
                                            }
                                        },
                                        DialogUtils.createEmptyNegativeCallback());
                            }
                        } else if (code == 815) {
                            if (passwordDialog != null) {
                                passwordDialog.onPasswordError(NotebookActivityOld.this);
                            }
                        } else {
                            super.onError(code, message, errors);
                        }
                    }
                });
            }
        });
        // The dialog is shown first and then configured with the prompt, icon and amount text.
        passwordDialog.show();
        String amount = orderInfo.amount;
        // Drops the last 18 characters of the amount string and adds a fixed suffix; for example,
        // the 19-character "5000000000000000000" keeps just "5". The string must have at least 18
        // characters.
        String shellString = amount.substring(0, amount.length() - 18) + " 贝";
        passwordDialog.setPayText("简书贝支付：");
        passwordDialog.configure(getString(R.string.please_enter_password), R.drawable.pic_pay_password, shellString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground, for example back from a payment screen, closes the large
        // progress dialog if it is showing.
        dismissLargeProgressDialog();
    }

    /**
     * Re-resolves theme attributes and recolors the views; each block is skipped while its views
     * are still null.
     */
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue value) {
        super.onSwitchTheme(theme, value);
        Resources.Theme theTheme = getTheme();
        if (rootLayout != null) {
            // The shared TypedValue is overwritten by each resolveAttribute call before its
            // resourceId is read, so each block must resolve first and then read.
            theTheme.resolveAttribute(R.attr.common_bg_white_black, value, true);
            rootLayout.setBackgroundColor(getResources().getColor(value.resourceId));
        }

        if (titleView != null && collectionCountView != null) {
            theTheme.resolveAttribute(R.attr.gray900, value, true);
            titleView.setTextColor(getResources().getColor(value.resourceId));
            collectionCountView.setTextColor(getResources().getColor(value.resourceId));
        }

        if (tabLayout != null) {
            theTheme.resolveAttribute(R.attr.text_color_2, value, true);
            // Unselected tab text follows the theme; the selected color stays theme_color in every
            // theme.
            tabLayout.setTabTextColors(getResources().getColor(value.resourceId), getResources().getColor(R.color.theme_color));
        }
        if (headerDivider != null && toolbarDivider != null && contentDivider != null) {
            theTheme.resolveAttribute(R.attr.listview_divider, value, true);
            headerDivider.setBackgroundColor(getResources().getColor(value.resourceId));
            toolbarDivider.setBackgroundColor(getResources().getColor(value.resourceId));
            contentDivider.setBackgroundColor(getResources().getColor(value.resourceId));
        }
        if (collectionIcon != null) {
            theTheme.resolveAttribute(R.attr.gray300, value, true);
            collectionIcon.setBorderColor(getResources().getColor(value.resourceId));
        }
        if (subscribeContainer != null) {
            theTheme.resolveAttribute(R.attr.selector_shap_guanzhu, value, true);
            subscribeContainer.setBackgroundResource(value.resourceId);
        }
    }

    /**
     * Launches for result with request code 2007 and no openHeader or hasUnread extras, so both
     * default to true: full header and first tab.
     */
    public static void startForResult(Activity activity, Notebook notebook, String traceEventSource) {
        Intent intent = new Intent();
        intent.putExtra("KEY_MODEL", notebook);
        intent.putExtra("KEY_TRACE_EVENT_SOURCE", traceEventSource);
        intent.setClass(activity, NotebookActivityOld.class);
        activity.startActivityForResult(intent, 2007);
        EventTracker.trackEventAndLog(activity, "view_notebook_page");
    }

    /**
     * Same extras as startForResult, but the caller receives no result.
     */
    public static void start(Activity activity, Notebook notebook, String traceEventSource) {
        Intent intent = new Intent(activity, NotebookActivityOld.class);
        intent.putExtra("KEY_MODEL", notebook);
        intent.putExtra("KEY_TRACE_EVENT_SOURCE", traceEventSource);
        activity.startActivity(intent);
        EventTracker.trackEventAndLog(activity, "view_notebook_page");
    }

    /**
     * Forces compact mode, and the caller's hasUnread decides whether the pager opens on the first
     * tab.
     */
    public static void startWithParams(Activity activity, Notebook notebook, String sourceIdentity, String traceEventSource, boolean hasUnread) {
        Intent intent = new Intent(activity, NotebookActivityOld.class);
        intent.putExtra("KEY_MODEL", notebook);
        intent.putExtra("sourceIdentity", sourceIdentity);
        intent.putExtra("openHeader", false);
        intent.putExtra("hasUnread", hasUnread);
        intent.putExtra("KEY_TRACE_EVENT_SOURCE", traceEventSource);
        activity.startActivityForResult(intent, 2007);
        EventTracker.trackEventAndLog(activity, "view_notebook_page");
    }

    /**
     * The target id is the notebook id plus a suffix, for example 42 gives "42:notebook", and the
     * state is sent as "on" or "off". The progress dialog stays up until onCompleted, whatever the
     * outcome.
     */
    public void setPushEnabled(final boolean enabled) {
        showProgressDialog();
        String id = notebook.id + ":notebook";
        ApiManager.getInstance().setSubscriptionPush(id, enabled ? "on" : "off", (HttpCallback) new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(ResponseBean rb) {

                // Only on success are the local flag and the menu item flipped, so a failed
                // request leaves the menu offering the same action.
                notebook.enable_subscription_push = enabled;
                updateMenus();
                SafeToast.showResId(NotebookActivityOld.this,
                        enabled ? com.obrovan.haruki.R.string.push_open : com.obrovan.haruki.R.string.push_close);
            }
        });
    }

    /**
     * Returns early for a null notebook; otherwise notebook.user must be non-null. The clickable
     * span covers the first nickname.length() characters, which matches the nickname only if the
     * format string puts it first; for nickname "Ann" that is characters 0 to 3.
     */
    private void bindNotebook(Notebook notebook) {
        if (notebook == null) {
            return;
        }
        nicknameView.setText(notebook.name);
        titleView.setText(notebook.name);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(com.obrovan.haruki.R.string.collection_owner_info, notebook.user.nickname, notebook.notes_count));
        spannableStringBuilder.setSpan(new AuthorClickableSpan(this, notebook.user.id, "专题"), 0, notebook.user.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is appended to the view rather than set.
        collectionCountView.append(spannableStringBuilder);
        // Without this movement method the span would not receive clicks.
        collectionCountView.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        // The follower count comes from the model here; after a follow request, updateSubscription
        // overwrites it with the server count.
        subscribeCountView.setText(String.valueOf(notebook.subscribers_count));
        updateSubscribeViews();
    }

    /**
     * Called after a successful follow or unfollow request; updates the model, the follower count,
     * the button and the menu together.
     */
    private void updateSubscription(boolean isSub, int count) {
        followLayout.setVisibility(View.VISIBLE);
        followLoading.setVisibility(View.GONE);
        // A push reminder is offered only for a new subscription while push is off for this
        // notebook, push is enabled in settings, and the reminder has not been shown yet;
        // finishing it turns push on.
        if (isSub && !notebook.enable_subscription_push
                && SettingsUtil.isPushEnabled(this)
                && !SettingsUtil.isPushReminderShown(this)) {
            PushReminderDialog dialog = new PushReminderDialog(this);
            dialog.setListener(new PushReminderDialog.Callback2() {
                @Override
                public void onFinished() {
                    setPushEnabled(true);
                }
            });
            dialog.show();
        }
        notebook.is_subscribing = isSub;
        notebook.subscribers_count = count;
        subscribeCountView.setText(String.valueOf(count));
        subscribeContainer.setSelected(isSub);
        if (isSub) {
            operationText.setText(R.string.yi_guan_zhu);
        } else {
            operationText.setText(R.string.guan_zhu);
        }
        // Unfollowing clears the local push flag, so a later follow checks the reminder conditions
        // again.
        if (!isSub) {
            notebook.enable_subscription_push = false;
        }
        // Rebuilt last so the push item reflects the updated subscription and push fields.
        updateMenus();
    }

    /**
     * Handles popup choices; the popup is dismissed after any item, known or not.
     */
    private class MenuItemClickListener implements PopupMenuBase.OnMenuItemClickedListener {

        @Override
        public void onMenuItemClicked(int itemId, View view) {
            switch (itemId) {
                case R.id.menu_share:
                    // The share is tracked with an object label before the share dialog opens.
                    HashMap<String, String> shareInfo = AnalysisParams.buildObjParams("文集");
                    EventTracker.trackEventMap(NotebookActivityOld.this, "share", shareInfo);
                    shareNotebook();
                    break;
                case R.id.menu_set_push_enabled:
                    setPushEnabled(true);
                    break;
                case R.id.menu_set_push_disable:
                    setPushEnabled(false);
                    break;
                case R.id.menu_remove:
                    // Passes the id string and note count to NotebookDeleteManager, which shows
                    // the delete dialog.
                    NotebookDeleteManager.getInstance().showDeleteDialog(NotebookActivityOld.this, notebookId, notebook.notes_count);
                    break;
                case R.id.menu_edit:
                    if (notebook != null) {
                        // The new name comes back through onActivityResult under
                        // REQUEST_EDIT_NOTEBOOK.
                        EditNoteBookActivity.start(NotebookActivityOld.this, REQUEST_EDIT_NOTEBOOK, notebook.id, notebook.name);
                    }
                    break;
                default:
                    break;
            }
            menuPopup.dismiss();
        }
    }

    /**
     * Only in full-header mode does it attach a scroll listener and hand this activity to the
     * scroll layout. The toolbar nickname shows once scrollY passes the threshold from
     * DeviceUiUtils.dpToPx(120.0f); below that it is INVISIBLE, so it keeps its layout space.
     */
    private void setupScrollListener(final NestedScrollLayout scrollLayout) {
        if (!openHeader) {
            return;
        }
        final int showTitleHeight = DeviceUiUtils.dpToPx(120.0f);
        LogUtil.logVerbose("showTitleHeight", "___" + showTitleHeight);

        scrollLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollLayout.getScrollY();
                LogUtil.logVerbose("scrollY_____", "___" + scrollY);

                if (scrollY > showTitleHeight) {
                    nicknameView.setVisibility(View.VISIBLE);
                } else {
                    nicknameView.setVisibility(View.INVISIBLE);
                }
            }
        });
        scrollLayout.setCurrentActivity(this);
    }

    /**
     * Serves four fixed tabs. The first three are note lists with type codes 2, 4 and 1; the last
     * is a single cached NotebookMoreFragment. Author status is worked out here from the session
     * id, separately from the activity's isAuthor.
     */
    private class NotebookPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[]{"最新发布", "最新评论", "目录", "成员"};
        private boolean isAuthor;
        private NotebookMoreFragment moreFragment;

        public NotebookPagerAdapter(FragmentManager fm) {
            super(fm);
            // With no notebook or no logged-in user, isAuthor stays false.
            if (notebook != null && UserSessionManager.getInstance().getCurrentUser() != null) {
                isAuthor = UserSessionManager.getInstance().getCurrentUserId() == notebook.user.id;
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for every position when no notebook was loaded.
            if (notebook == null) {
                return null;
            }
            switch (position) {
                case 0:
                    return NoteListFragmentInternal.newInstance(notebook.id, 2, isAuthor, traceEventSource);
                case 1:
                    return NoteListFragmentInternal.newInstance(notebook.id, 4, isAuthor, traceEventSource);
                case 2:
                    return NoteListFragmentInternal.newInstance(notebook.id, 1, isAuthor, traceEventSource);
                case 3:
                    // Cached so that each call for position 3 returns the same fragment, with its
                    // data set once.
                    if (moreFragment == null) {
                        moreFragment = NotebookMoreFragment.newInstance();
                        moreFragment.setData(String.valueOf(notebook.id), notebook.user);
                    }
                    return moreFragment;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any exception from the base instantiation is printed and null is returned for that
            // page.
            try {
                return super.instantiateItem(container, position);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Makes the author's name in the header clickable; a tap opens that user's center page with
     * the given source label.
     */
    private class AuthorClickableSpan extends ClickableSpan {
        private long userId;
        private Activity activity;
        private String source;

        AuthorClickableSpan(Activity activity, long mId, String source) {
            this.activity = activity;
            userId = mId;
            this.source = source;
        }

        @Override
        public void onClick(View widget) {
            UserCenterActivity.startWithSource(activity, userId + "", source);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link uses a fixed color with no underline, whatever the current theme.
            ds.setColor(activity.getResources().getColor(R.color.color_3194d0));
            ds.setUnderlineText(false);
        }
    }
}
