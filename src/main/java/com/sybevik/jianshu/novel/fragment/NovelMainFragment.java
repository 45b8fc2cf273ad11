/*
 * Shows the detail page of one serialized novel: its cover, title, author, word and view counts,
 * intro, category tags, latest chapter, and a bottom bar that either continues reading or offers a
 * free trial and a purchase. The notebook comes from the fragment arguments in onAttach, and
 * initView binds it once right away. initView also creates NovelDetailPresenter, which reports
 * later reloads, follow changes, the free chapter and the pay account back through the
 * NovelDetailView callbacks. Each callback ends in bindNotebook or in one of the waiting flags, so
 * a user tap made before data arrives is finished when the callback comes. Every bind also stores
 * the notebook as the host activity's result.
 */
package com.sybevik.jianshu.novel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ImageLoader;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.core.http.models.FreeNoteResp;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.pay.AccountModel;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.adapter.NovelPagerAdapter;
import com.sybevik.jianshu.novel.activity.NovelAuthorEditActivity;
import com.sybevik.jianshu.novel.presenter.NovelDetailPresenter;
import com.sybevik.jianshu.novel.presenter.view.NovelDetailView;
import com.sybevik.jianshu.jspay.widget.BuyNovelDialog;
import com.sybevik.jianshu.common.widget.CenteredImageSpan;
import com.sybevik.jianshu.novel.widget.NovelPopupMenu;
import com.sybevik.jianshu.novel.widget.NovelNestedScrollLayout;
import com.bumptech.glide.Priority;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.AnalyticsParams;
import com.obrovan.jshulib.pay.PayHelper;
import com.sybevik.jianshu.novel.share.NotebookShareContent;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.util.HashMap;
import java.util.List;

import jianshu.foundation.router.Router;
import jianshu.foundation.util.DateUtil;
import jianshu.foundation.util.ParseUtil;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import jianshu.foundation.util.UrlUtil;

/**
 * 连载界面
 */
public class NovelMainFragment extends BaseJianShuFragment implements View.OnClickListener, NovelDetailView<Notebook> {

    /**
     * True until the first onResume. While it holds, bindNotebook also builds the category tags
     * and refreshes the catalog tab; later binds skip both unless a catalog refresh was requested.
     */
    private boolean firstLoad = true;
    private UserRB currentUser;
    private Notebook notebook;
    private UserRB notebookUser;
    private String notebookId;
    private FragmentActivity activity;
    private String authorUserId;
    private boolean isFollowed;
    private boolean isOwner = false;//是不是自己连载的小说
    private NovelPagerAdapter pagerAdapter;
    /**
     * Set by refreshData and cleared by bindNotebook once the catalog has been refreshed, so a
     * requested catalog refresh happens on the next bind only.
     */
    private boolean needRefreshCatalog;
    private AccountModel account;
    private PayHelper payHelper;
    private View rootView;
    private Toolbar toolbar;
    private RelativeLayout toolbarRl;
    private ImageView toolbarShare;
    private RelativeLayout contentRl;
    private RoundedImageView contentImg;
    private TextView contentTitle;
    private TextView contentAuthor;
    private ImageView contentAuthorImg;
    private TextView contentWordsRead;
    private TextView contentFollow;
    private TextView contentDescription;
    private FrameLayout contentDescriptionFl;
    private ImageView contentDescriptionArrow;
    private LinearLayout contentLabel;
    private TextView contentIntro;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NovelNestedScrollLayout nestedLayout;
    private FrameLayout bottomRoot;
    private TextView bottomNums;
    private TextView bottomTitle;
    private ImageView blurBg;
    private TextView bottomContinue;
    private ImageView bottomImg;
    private View dividerAbove;
    private View bottomShadow;
    private View bottomPurchased;
    private View viewPagerDivider;
    private LinearLayout nonPurchasedLayout;
    private TextView tryReadButton;
    private TextView buyButton;
    private RelativeLayout latestChapter;
    private ImageView latestChapterIcon;
    private TextView latestChapterTitle;
    private TextView latestChapterDate;
    private View dividerBelow;
    private RecyclerView followRecycler;
    private LoadingDialog2 loadingDialog;
    private NovelDetailPresenter detailPresenter;
    /**
     * Chapter id opened by the bottom bar. bindNotebook sets it from the last-seen note, or else
     * from the first note. It stays 0 if neither has a title.
     */
    private long latestNoteId;
    private LinearLayout continueRoot;
    private NovelPopupMenu moreMenu;
    private View statusHeight;
    /**
     * Set when the user taps trial reading before the free chapter is known. onFreeNoteLoaded then
     * opens the chapter and clears the flag.
     */
    private boolean waitingFreeNote = false;
    /**
     * Despite its name, only onFreeNoteUnavailable sets this. Once it is true, further trial taps
     * with no free chapter do nothing and show no progress.
     */
    private boolean freeNoteClicked = false;
    /**
     * Set when buying is requested before the pay account is loaded. onAccountLoaded clears it and
     * calls buyNovel again.
     */
    private boolean waitingAccount = false;

    /**
     * Cached free trial chapter. While it is null, a trial tap waits for the presenter instead of
     * navigating.
     */
    private FreeNoteResp freeNote;
    /**
     * Tab text and indicator color. bindNotebook switches it to gold for paid novels and red for
     * free ones.
     */
    private int colorRes = R.color.red_ea6f5a;
    private boolean isPaid;

    /**
     * The activity and the notebook are captured here, before initView runs, so initListeners can
     * pass the notebook to the pager adapter. getArguments() must be non-null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        readArguments();
    }

    /**
     * The first resume ends the firstLoad phase. Any loading dialog still open is closed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
        }
        dismissLoadingDialog();
    }

    /**
     * Also turns on options menu handling as a side effect, because the base class asks for the
     * layout early.
     */
    @Override
    protected int getLayoutId() {
        setHasOptionsMenu(true);
        return R.layout.activity_novel_main;
    }

    /**
     * @param refreshMainbody 是否刷新主体
     * @param refreshCatalog  是否刷新目录
     * @param refreshFollow   是否刷新关注
     */
    public void refreshData(boolean refreshMainbody, boolean refreshCatalog, boolean refreshFollow) {
        // The flag is only stored here. It takes effect in the bindNotebook call that follows a
        // reload, or the next bind of any kind.
        this.needRefreshCatalog = refreshCatalog;
        // Reloads by id, with false as the second argument. The result comes back through
        // onNotebookLoaded, which rebinds the whole header.
        if (refreshMainbody && detailPresenter != null) {
            detailPresenter.loadNotebook(notebookId, false);
        }
        // refreshFollow is not acted on: the pager holds the catalog and comment tabs, and the
        // followers open in NovelFollowingActivity.
    }

    /**
     * The status bar spacer view is shown on API 21 and above and hidden on older releases.
     */
    private void initStatusBar() {
        statusHeight = findView(R.id.view_status_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusHeight.setVisibility(View.VISIBLE);
        } else {
            statusHeight.setVisibility(View.GONE);
        }
    }

    /**
     * The notebook is read from the serialized argument. notebookId stays null when the argument
     * is absent, and follow toggles and reloads then pass null.
     */
    private void readArguments() {
        notebook = (Notebook) getArguments().getSerializable("KEY_NOTEBOOK_NORMAL");
        if (notebook != null) {
            notebookId = notebook.getNotebook_id();
        }
    }

    /**
     * All views are looked up first, because the listener, presenter and binding steps below
     * dereference these fields.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        this.rootView = findView(R.id.rootView);
        toolbar = findView(R.id.toolbar);
        toolbarRl = findView(R.id.toolbar_rl);
        toolbarShare = findView(R.id.toolbar_share_iv);
        contentRl = findView(R.id.content_rl);
        contentImg = findView(R.id.content_img);
        contentTitle = findView(R.id.content_title);
        contentAuthor = findView(R.id.content_author);
        contentAuthorImg = findView(R.id.content_author_img);
        contentWordsRead = findView(R.id.content_words_read);
        contentFollow = findView(R.id.content_follow);
        contentDescription = findView(R.id.content_description);
        contentDescriptionFl = findView(R.id.content_description_fl);
        contentDescriptionArrow = findView(R.id.content_description_arrow);
        contentLabel = findView(R.id.content_label);
        contentIntro = findView(R.id.content_description);

        tabLayout = findView(R.id.tb_user);
        viewPager = findView(R.id.vp);
        nestedLayout = findView(R.id.nested_linear);

        bottomRoot = findView(R.id.bottom_root);

        bottomNums = findView(R.id.bottom_nums);
        bottomTitle = findView(R.id.bottom_title);
        blurBg = findView(R.id.blur_bg);
        bottomContinue = findView(R.id.bottom_continue);
        bottomImg = findView(R.id.bottom_img);
        dividerAbove = findView(R.id.divider_above_head2);//顶部分割线
        bottomShadow = findView(R.id.bottom_shadow);//顶部阴影
        viewPagerDivider = findView(R.id.viewpager_devider);//viewpager下分割线
        bottomPurchased = findView(R.id.bottom_ll_purchased);

        nonPurchasedLayout = findView(R.id.bottom_ll_non_purchased);
        tryReadButton = findView(R.id.bottom_non_purchase_try);
        buyButton = findView(R.id.bottom_non_purchase_buy);

        latestChapter = findView(R.id.latest_chapter);
        latestChapterIcon = findView(R.id.latest_chapter_icon);
        latestChapterTitle = findView(R.id.latest_chapter_title);
        latestChapterDate = findView(R.id.latest_chapter_date);

        dividerBelow = findView(R.id.divider_below_head2);
        followRecycler = findView(R.id.relative_follow);

        continueRoot = findView(R.id.bottom_continue_or_start_root);


        // A tap anywhere on the bottom bar opens latestNoteId. See the bottom_root branch of
        // onClick.
        bottomRoot.setOnClickListener(this);

        // Order matters. initListeners() creates loadingDialog and pagerAdapter, and
        // initPresenter() creates detailPresenter. loadNovel() then uses both, and bindNotebook()
        // calls pagerAdapter without a null check.
        initStatusBar();
        initListeners();
        initPresenter();
        loadNovel();
    }

    /**
     * The toolbar menu is inflated only for the owner. The caller checks for an existing
     * action_more item first, so repeated binds do not inflate it twice.
     */
    private void initMenu() {
        toolbar.inflateMenu(R.menu.menu_novel_detail);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the more item is handled, and only once a notebook is bound. Any other item
                // returns false.
                boolean sucess = false;
                if (item.getItemId() == R.id.action_more) {
                    if (notebook != null) {
                        showMoreMenu();
                        sucess = true;
                    }
                }
                return sucess;
            }
        });
    }

    /**
     * Names the nested scroll container. Its use depends on the base class.
     */
    protected int getScrollableViewId() {
        return R.id.nested_linear;
    }

    /**
     * Creates the loading dialog and pager adapter and wires the toolbar, pager and tab listeners.
     * The pager adapter is built once with the notebook known at attach time, and later binds push
     * updates through updateAdapterNotebook.
     */
    private void initListeners() {
        loadingDialog = new LoadingDialog2(activity);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        toolbarShare.setOnClickListener(this);

        if (pagerAdapter == null) {
            pagerAdapter = new NovelPagerAdapter(activity.getSupportFragmentManager(), notebook, null);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tells the nested scroll layout that the pager is moving, so it can tell
                // horizontal paging apart from vertical scroll gestures.
                nestedLayout.setIsPagerScrolling(true);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps are likewise flagged to the nested scroll layout.
                nestedLayout.setIsTabSelected(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The current user is read before bindNotebook, because isOwnNovel compares it to the author.
     * Purchase info and the detail load are requested first, and then the notebook from the
     * arguments is bound at once so the page is not empty while loading.
     */
    private void loadNovel() {

        currentUser = AccountManager.getInstance().getUser();

        payHelper = new PayHelper(activity);

        loadPurchaseInfo();

        loadNovelDetail();

        // With a null argument notebook this bind does nothing, and the page stays empty until the
        // presenter delivers data.
        bindNotebook(notebook);
    }

    /**
     * Exposes the pay helper created in loadNovel. It is null before initView.
     */
    public PayHelper getPayHelper() {
        return payHelper;
    }

    private void loadNovelDetail() {
        if (detailPresenter != null) {
            detailPresenter.loadNovelDetail(notebook);
        }
    }

    /**
     * Purchase info is requested only for paid novels that are known at this point. Free novels
     * never trigger this request.
     */
    private void loadPurchaseInfo() {
        if (detailPresenter != null && notebook != null && notebook.isPaid()) {
            detailPresenter.loadPurchaseInfo(notebook);
        }
    }

    /**
     * The popup is built lazily and reused. Its edit item visibility is taken from isOwner when it
     * is first built and is not updated on later binds.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new NovelPopupMenu(activity);
            moreMenu.setEditVisible(isOwner);
            moreMenu.setOnMenuItemClickListener(new NovelPopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(NovelPopupMenu.MENUITEM item) {
                    handleMenuItem(item);
                }
            });
        }
        // Guards against showing the same popup twice on repeated taps.
        if (!moreMenu.isShowing()) {
            moreMenu.showAtAnchor(R.id.action_more);
        }
    }

    /**
     * Only the EDIT item has behavior here. Other menu items are ignored, and nothing happens
     * until a notebook is bound.
     */
    private void handleMenuItem(NovelPopupMenu.MENUITEM menuItem) {
        if (notebook != null) {
            switch (menuItem) {
                case EDIT:
                    openAuthorEdit();
                    break;
            }
        }
    }

    /**
     * Opens the author edit screen for the current notebook with the value 1002.
     */
    private void openAuthorEdit() {
        NovelAuthorEditActivity.start(activity, notebook, 1002);
    }

    /**
     * Sharing needs a bound notebook; without one a long toast is shown. It also needs the author,
     * because the dialog opens only when notebookUser is non-null.
     */
    private void shareNovel() {
        if (notebook == null) {
            ToastUtil.show(activity, "连载小说信息不能为空", Toast.LENGTH_LONG);
            return;
        }

        // The analytics event is sent first, then a share dialog with the article channels and a
        // notebook share content is shown.
        if (notebookUser != null) {
            HashMap<String, String> params = AnalyticsParams.getShareParams("连载卡片");
            Analytics.onEvent(getContext(), "share", params);
            List<ShareItem> shareChannels = ShareItemFactory.getArticleItems();//获取channels
            NotebookShareContent serialContentImp = new NotebookShareContent(notebook);//实例化content
            ShareDialog.newInstance()
                    .setItems(shareChannels)
                    .setShareContent(serialContentImp)
                    .show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Relies on loadingDialog, which initListeners creates, so it must not run before initView.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * The presenter is created once and kept across view rebuilds. It receives this fragment as
     * its view.
     */
    private void initPresenter() {
        if (detailPresenter == null) {
            detailPresenter = new NovelDetailPresenter(activity, this);
        }
    }

    /**
     * Each successful load rebinds everything. The isFirst flag is not used here.
     */
    @Override
    public void onNotebookLoaded(Notebook model, boolean isFirst) {
        bindNotebook(model);
    }

    @Override
    public void onLoadFailed() {
        showErrorView();
    }

    @Override
    public void onLoadStart() {

    }

    /**
     * Reloads the notebook so counts stay current. The follow label is also set straight from the
     * response, so it changes without waiting for the reload.
     */
    @Override
    public void onFollowSuccess(NovelOrNoteBookSubscribeRB model) {
        if (model != null) {
            refreshData(true, false, true);
            setFollowState(model.is_subscribed);
        }
    }

    @Override
    public void onFollowStart() {

    }

    @Override
    public void onUnfollowSuccess(NovelOrNoteBookSubscribeRB model) {
        if (model != null) {
            refreshData(true, false, true);
            setFollowState(model.is_subscribed);
        }
    }

    @Override
    public void onUnfollowStart() {

    }

    /**
     * Caches the free chapter. If a trial tap is pending, it closes the progress, opens the
     * chapter with the value 1002 and marks it as read.
     */
    @Override
    public void onFreeNoteLoaded(FreeNoteResp model) {
        freeNote = model;
        if (waitingFreeNote) {
            waitingFreeNote = false;
            hideProgress();
            // The freeNote.id field is read without a null check, so the presenter must not pass
            // null here.
            long freeNoteId = freeNote.id;
            Router.call(activity, "mainApps/toArticle", freeNoteId, 1002);
            //设置章节已读
            Router.call(activity, "mainApps/setIsChapterReaded", freeNoteId);
        }
    }

    /**
     * Marks the free chapter as unavailable and ends any pending trial tap without navigating.
     */
    @Override
    public void onFreeNoteUnavailable() {
        freeNoteClicked = true;
        if (waitingFreeNote) {
            waitingFreeNote = false;
            hideProgress();
        }
    }

    /**
     * Stores the account. If a buy tap was waiting for it, the buy flow is resumed, which now
     * takes the loaded branch of buyNovel.
     */
    @Override
    public void onAccountLoaded(AccountModel mAccount) {
        account = mAccount;
        if (waitingAccount) {
            hideProgress();
            waitingAccount = false;
            buyNovel();
        }
    }

    /**
     * Owners get a toast and cannot buy. Otherwise, if the account is loaded, the buy dialog opens
     * at once. If not, a progress is shown and onAccountLoaded completes the flow.
     */
    private void buyNovel() {
        if (detailPresenter != null && detailPresenter.isOwnNotebook(notebook)) {
            ToastUtil.show(getActivity(), "不能赠送或购买自己的付费文章");
            return;
        }

        if (detailPresenter.isAccountLoaded()) {
            // With no account the coupon list passed to the dialog is null.
            List<CouponRespModel> list = (account == null) ? null : account.getCoupons();
            BuyNovelDialog buyNovelDialog = BuyNovelDialog.newInstance();
            buyNovelDialog.setUnitPrice(notebook.getRetail_price());
            buyNovelDialog.setCoupons(list);

            // The shared pay helper is tagged with the buy_novel type before the dialog gets it.
            payHelper.setPayType("buy_novel");
            buyNovelDialog.setPayManager(payHelper);
            buyNovelDialog.setOnBuyListener(new BuyNovelDialog.OnBuyListener() {
                @Override
                public void onBuy(CouponRespModel selectCoupon) {
                    purchaseNovel(selectCoupon);
                }
            });
            buyNovelDialog.show(activity);
        } else {
            showProgress();
            waitingAccount = true;
        }
    }

    /**
     * 购买小说
     */
    private void purchaseNovel(CouponRespModel selectCoupon) {
        if (notebook != null) {

            PayHelper.showPayProgress(activity);

            // -1 means that no coupon was chosen. In that case promotion_id is left out of the
            // request, and only price is sent.
            long couponId = selectCoupon == null ? -1 : selectCoupon.id;
            // The raw retail price is sent, the same integer that bindNotebook divides by 100 for
            // the button label.
            long price = notebook.getRetail_price();
            HashMap<String, String> params = new HashMap<>();
            if (couponId != -1)
                params.put("promotion_id", String.valueOf(couponId));
            params.put("price", String.valueOf(price));
            ApiClient.getInstance().buyNotebook(notebook.id, params, new DefaultHttpCallback<BuyRespModel>() {
                @Override
                public void onSuccess(BuyRespModel model) {
                    super.onSuccess(model);
                    // The order response is handed to the pay helper, which continues the payment.
                    payHelper.pay(model);
                }

                @Override
                public void onFailure(int errCode, String error) {
                    super.onFailure(errCode, error);
                    // On failure only the pay progress is closed; no message is shown here.
                    PayHelper.dismissPayProgress();
                }
            });
        }
    }


    @Override
    public void onAccountStart() {

    }


    /**
     * 与X5Detail中的关注状态比较，不一致时刷新。
     */
    public void checkSubscribeChanged(NovelOrNoteBookSubscribeRB extra) {
        if (null == extra || null == notebook) {
            return;
        }

        boolean subFromX5Detail = extra.is_subscribed;                   //来自X5Detail的订阅状态
        boolean subInCurrent = notebook.is_subscribed();                 //在当前界面中的订阅状态
        if (subInCurrent != subFromX5Detail) {
            refreshData(true, false, true);
        }
    }

    /**
     * 通知结果集中的数据有变，需要处理，添加给发起页面
     */
    public void setResultData() {
        Intent data = new Intent();
        data.putExtra("key_data", notebook);
        data.putExtra("KEY_RESULT_PARAMS_NOTEBOOK_TYPE", "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_BOOK");
        activity.setResult(Activity.RESULT_OK, data);
    }

    /**
     * 刷新目录
     */
    public void refreshCatalog() {
        CatalogFragment catalogFragment = pagerAdapter.getCatalogFragment();
        if (catalogFragment != null) {
            catalogFragment.refreshCatalog();
        }
    }

    /**
     * Keeps isFollowed in step with the label. onClick passes isFollowed to toggleFollow to choose
     * between follow and unfollow.
     */
    public void setFollowState(boolean isSubscribed) {
        isFollowed = isSubscribed;
        if (isFollowed) {
            contentFollow.setText("已关注");
        } else {
            contentFollow.setText("+ 关注");
        }
    }

    /**
     * 展示连载信息
     *
     * @param model 连载信息
     */
    private void bindNotebook(Notebook model) {
        if (model != null) {
            this.notebook = model;

            // 刷新列表Fragment中的Notebook
            updateAdapterNotebook();
            // Writes the activity result on each bind so the caller sees changes such as a new
            // follow state.
            setResultData();

            notebookUser = model.getUser();

            isOwner = isOwnNovel();
            isPaid = model.isPaid();

            // Owners get the more menu on the first bind where ownership is known, and later binds
            // do not add it again.
            if (isOwner && toolbar.getMenu().findItem(R.id.action_more) == null) {
                initMenu();
            }

            boolean isSubscribed = model.is_subscribed();
            // The follow click listener is attached only once a notebook is bound, so taps before
            // that have no effect.
            contentFollow.setOnClickListener(NovelMainFragment.this);
            setFollowState(isSubscribed);

            //设置背景和图片
            if (!TextUtils.isEmpty(model.getImage())) {
                String imgUrl = model.getImage();
                // The cover is requested at 90x120 dp through the resized URL. The blurred
                // background uses the full valid URL.
                int contentImgWidth = AssetUtil.dp2px(90f);
                int contentImgHeight = AssetUtil.dp2px(120f);
                String validNetworkUrl = UrlUtil.getValidUrl(imgUrl);
                String contentImgUri = UrlUtil.getResizedUrl(validNetworkUrl, contentImgWidth, contentImgHeight);
                ImageLoader.loadImage((Context) activity, (ImageView) contentImg, contentImgUri, contentImgWidth, contentImgHeight, 0, 0);
                ImageLoader.loadImage(activity, blurBg, validNetworkUrl, Priority.NORMAL, 0, 0);
            }
            // 连载名称
            if (!TextUtils.isEmpty(model.getName())) {
                String titleName = model.getName();
                if (isPaid) {
                    // Three spaces are appended. For title "Abc" the string "Abc   " has length 6,
                    // so the icon span covers index 4 to 5, the middle space. A space stays on
                    // each side of the icon.
                    String newTitleName = titleName + "   ";
                    SpannableString spannableString = new SpannableString(newTitleName);
                    CenteredImageSpan imageSpan = new CenteredImageSpan(activity, R.drawable.icon_book_pay);
                    //用图标替换标题后追加的一个空格
                    spannableString.setSpan(imageSpan, newTitleName.length() - 2, newTitleName.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentTitle.setText(spannableString);
                } else {
                    contentTitle.setText(titleName);
                }
            }

            // Paid novels use gold and free novels red. The same split picks the latest chapter
            // icon and the reading bar background below.
            if (isPaid) {
                colorRes = R.color.gold_da9e55;
            } else {
                colorRes = R.color.red_ea6f5a;
            }
            tabLayout.setTabTextColors(getResources().getColorStateList(colorRes));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(colorRes));

            // 连载作者信息
            UserRB user = model.getUser();
            String nickname = user == null ? null : user.getNickname();
            String avatar = user == null ? null : user.getAvatar();
            if (user != null) {
                //更新作者昵称
                if (!TextUtils.isEmpty(nickname)) {
                    contentAuthor.setText(nickname);
                }
                //更新作者头像
                if (!TextUtils.isEmpty(avatar)) {
                    int dimention = AssetUtil.dp2px(24f);
                    String avatarUri = UrlUtil.getResizedUrl(avatar, dimention, dimention);
                    ImageLoader.loadImage(activity, contentAuthorImg, avatarUri);
                }
                // An author id of 0 leaves authorUserId unset and the avatar without a click
                // listener, so the user center cannot open with an empty id.
                if (0 != user.id) {
                    authorUserId = String.valueOf(user.id);
                    contentAuthorImg.setOnClickListener(this);
                }
            }

            //阅读数和字数显示
            String wordage = model.getPublic_wordage();
            String viewsCount = model.getViews_count();

            // Builds a line such as "12.3万字 · 4567阅读". A field that is missing or not a number is
            // left out of the line, and its parse error is only printed.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(wordage)) {
                try {
                    int wordNum = Integer.parseInt(wordage);
                    if (wordNum > 10000) {
                        // Integer division keeps one decimal by truncation. For 123456 words,
                        // 123456 / 1000 is 123, and 123 / 10f gives 12.3, shown as "12.3万字".
                        // Exactly 10000 takes the else branch and shows "10000字".
                        float finalWordNum = (wordNum / 1000) / 10f;
                        sb.append(String.valueOf(finalWordNum) + "万字 · ");
                    } else {
                        sb.append(wordage + "字 · ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(viewsCount)) {

                try {
                    int viewsNum = Integer.parseInt(viewsCount);
                    if (viewsNum > 10000) {
                        float finalViewNum = (viewsNum / 1000) / 10f;
                        sb.append(String.valueOf(finalViewNum) + "万阅读");
                    } else {
                        sb.append(viewsNum + "阅读");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If both counts are missing, the line becomes empty.
            contentWordsRead.setText(sb.toString());

            // 有简介时显示箭头
            if (!TextUtils.isEmpty(model.getIntro())) {
                contentDescription.setText(model.getIntro());
                contentDescriptionArrow.setVisibility(View.VISIBLE);
            }
            // The intro area is clickable even when the intro is empty; the arrow is shown only
            // when an intro exists.
            contentDescriptionFl.setOnClickListener(this);

            // Tags are added only during firstLoad, because bindCategories appends views without
            // clearing them. onSwitchTheme clears and rebuilds them.
            if (firstLoad) {
                bindCategories(model);
            }

            // 最新章节
            Notebook.NovelNoteRespModel latestNote = model.getLatest_note();
            if (latestNote != null) {
                String latestNoteTitle = latestNote.getTitle();
                final long latestId = latestNote.id;
                long lastCompiledAt = latestNote.getLast_compiled_at();
                if (isPaid) {
                    latestChapterIcon.setImageResource(R.drawable.gold_icon_book_new);
                } else {
                    latestChapterIcon.setImageResource(R.drawable.red_icon_book_new);
                }
                if (!TextUtils.isEmpty(latestNoteTitle)) {
                    latestChapterTitle.setText(latestNoteTitle);
                }
                // The id is captured in a final local, so the listener opens the chapter bound at
                // this moment, with the value 1002.
                latestChapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.call(activity, "mainApps/toArticle", latestId, 1002);
                    }
                });
                // last_compiled_at is formatted as a date-time string. The format used depends on
                // DateUtil.
                latestChapterDate.setText(DateUtil.format(lastCompiledAt, "yyyy-MM-dd HH:mm"));
            }

            // The catalog is refreshed on the initial binds or when refreshData asked for it. The
            // request flag is consumed here.
            if (firstLoad || needRefreshCatalog) {
                refreshCatalog();
                if (needRefreshCatalog) {
                    needRefreshCatalog = false;
                }
            }

            Notebook.NovelNoteRespModel latestSeenNote = model.getLast_seen_note();
            Notebook.NovelNoteRespModel firstNote = model.getFirst_note();
            boolean purchased = model.isPurchased();
            // Unpurchased paid novels show the trial and buy buttons instead of the reading bar.
            // Free novels and purchased paid novels show the reading bar.
            if (isPaid && !purchased) {
                nonPurchasedLayout.setVisibility(View.VISIBLE);
                bottomPurchased.setVisibility(View.GONE);
                //小说 售价的显示部分
                int retailPrice = model.getRetail_price();
                // The price integer is divided by 100 for display. For 1990 the label reads
                // "立刻拿下￥19.9", and for 1000 it reads "￥10.0", because the double is printed as is.
                double balanceWithDecimal = retailPrice * 1.0 / 100;
                buyButton.setText("立刻拿下￥" + balanceWithDecimal);
                buyButton.setOnClickListener(this);
                tryReadButton.setOnClickListener(this);
            } else {
                nonPurchasedLayout.setVisibility(View.GONE);
                bottomPurchased.setVisibility(View.VISIBLE);
                //阅读区
                if (isPaid) {
                    continueRoot.setBackgroundResource(R.drawable.shap_novel_continue_or_start_gold);
                } else {
                    continueRoot.setBackgroundResource(R.drawable.shap_novel_continue_or_start_red);
                }
                if (latestSeenNote != null) {
                    String title = latestSeenNote.getTitle();
                    //有阅读记录，展示上次读到状态
                    if (!TextUtils.isEmpty(title)) {
                        bottomNums.setText("上次读到：");
                        bottomTitle.setText(title);
                        bottomContinue.setText("继续阅读");
                        bottomImg.setImageResource(R.drawable.iocn_book_continue);
                        // The last-seen note takes priority over the first note. If its title is
                        // empty, the bar keeps its previous text and the previous latestNoteId.
                        latestNoteId = latestSeenNote.id;
                    }
                } else if (firstNote != null) {
                    String title = firstNote.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        //没有阅读记录，展示开始阅读状态
                        bottomNums.setText("第1话：");
                        bottomTitle.setText(title);
                        bottomContinue.setText("开始阅读");
                        bottomImg.setImageResource(R.drawable.iocn_book_start);
                        latestNoteId = firstNote.id;
                    }
                }
            }
        }
    }

    /**
     * Appends a themed tag icon and then one bordered label per named category to contentLabel. A
     * null category or one with an empty name is skipped. Labels with a URL open it in the browser
     * and post an analytics event. It does not clear contentLabel, so callers must remove old
     * views first.
     */
    public void bindCategories(Notebook model) {
        List<Notebook.CategoryModel> categories = model.getCategories();
        if (categories != null && !categories.isEmpty()) {
            ImageView firstLabelImg = new ImageView(activity);
            Resources.Theme theme = activity.getTheme();
            TypedValue typedValue = new TypedValue();
            // The icon and label border are resolved from theme attributes, so rebuilding the tags
            // after a theme switch picks up the new theme's drawables.
            theme.resolveAttribute(R.attr.icon_book_tags, typedValue, true);
            firstLabelImg.setImageResource(typedValue.resourceId);
            LinearLayout.LayoutParams tagsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int size12 = AssetUtil.dp2px(12f);
            int size2 = AssetUtil.dp2px(2f);
            int size15 = AssetUtil.dp2px(15f);
            tagsParams.rightMargin = size12;
            tagsParams.gravity = Gravity.CENTER_VERTICAL;
            firstLabelImg.setLayoutParams(tagsParams);
            contentLabel.addView(firstLabelImg);
            // The size is read once; the loop only reads the list.
            final int size = categories.size();
            for (int i = 0; i < size; i++) {
                Notebook.CategoryModel categoryModel = categories.get(i);
                if (categoryModel == null) {
                    continue;
                }
                final String labelName = categoryModel.getName();
                final String labelUrl = categoryModel.getUrl();
                if (TextUtils.isEmpty(labelName)) {
                    continue;
                }
                TextView labelView = new TextView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = size12;
                labelView.setLayoutParams(params);
                labelView.setText(labelName);
                labelView.setTextSize(12);
                labelView.setTextColor(getResources().getColor(R.color.color_99));
                // The same TypedValue is reused for each label. It is resolved again before every
                // use, so no stale resource is kept.
                theme.resolveAttribute(R.attr.shape_novel_label_border, typedValue, true);
                labelView.setBackgroundResource(typedValue.resourceId);
                labelView.setPadding(size15, size2, size15, size2);
                if (!TextUtils.isEmpty(labelUrl)) {
                    labelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Router.call(activity, "mainApps/toBrowserWeb", labelUrl);
                            Router.call(activity, "novel/toPostAnalysisEvent", 3006);
                        }
                    });
                }
                contentLabel.addView(labelView);
            }
            contentLabel.setVisibility(View.VISIBLE);
            // When tags are shown, the intro area gets 16 dp side padding, 15 dp top and 8 dp
            // bottom.
            contentDescriptionFl.setPadding(AssetUtil.dp2px(16f), AssetUtil.dp2px(15f), AssetUtil.dp2px(16f), AssetUtil.dp2px(8f));
        } else {
            contentLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the latest notebook to the pager adapter's tab fragments. pagerAdapter must already
     * exist, as initView ensures.
     */
    private void updateAdapterNotebook() {
        pagerAdapter.setNotebook(notebook);
    }

    /**
     * Ownership needs both users known and equal ids. A missing author or no signed-in user counts
     * as not owner.
     */
    private boolean isOwnNovel() {
        return notebookUser != null && currentUser != null && notebookUser.id == currentUser.id;
    }

    /**
     * Re-resolves the theme attributes for the views that are styled in code. Each block checks
     * its views, because a theme switch can arrive before initView has found them.
     */
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // The theme comes from the activity, and the same TypedValue is reused for every lookup,
        // each lookup overwriting the last one.
        Resources.Theme themeResources = activity.getTheme();
        if (contentDescriptionFl != null && latestChapter != null) {
            themeResources.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            contentDescriptionFl.setBackgroundResource(typedValue.resourceId);
            latestChapter.setBackgroundResource(typedValue.resourceId);
        }
        if (contentDescription != null) {
            themeResources.resolveAttribute(R.attr.text_color_1, typedValue, true);
            contentDescription.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        if (contentDescriptionArrow != null) {
            themeResources.resolveAttribute(R.attr.intro_arrow, typedValue, true);
            contentDescriptionArrow.setImageResource(typedValue.resourceId);
        }
        if (contentLabel != null) {
            themeResources.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            contentLabel.setBackgroundResource(typedValue.resourceId);
        }
        if (dividerAbove != null && dividerBelow != null) {
            themeResources.resolveAttribute(R.attr.gray200, typedValue, true);
            themeResources.resolveAttribute(R.attr.gray75, typedValue, true);
            dividerAbove.setBackgroundResource(typedValue.resourceId);
            dividerBelow.setBackgroundResource(typedValue.resourceId);
        }

        //tabLayout的背景色
        if (tabLayout != null) {
            themeResources.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            tabLayout.setBackgroundResource(typedValue.resourceId);
        }
        if (viewPagerDivider != null) {
            themeResources.resolveAttribute(R.attr.listview_divider, typedValue, true);
            viewPagerDivider.setBackgroundResource(typedValue.resourceId);
        }
        if (bottomPurchased != null) {
            themeResources.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            bottomPurchased.setBackgroundResource(typedValue.resourceId);
        }
        if (bottomNums != null) {
            themeResources.resolveAttribute(R.attr.gray500, typedValue, true);
            bottomNums.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        if (bottomTitle != null && latestChapterTitle != null) {
            themeResources.resolveAttribute(R.attr.gray900, typedValue, true);
            bottomTitle.setTextColor(getResources().getColor(typedValue.resourceId));
            latestChapterTitle.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        if (bottomShadow != null) {
            themeResources.resolveAttribute(R.attr.shap_novel_shade, typedValue, true);
            bottomShadow.setBackgroundResource(typedValue.resourceId);
        }
        if (latestChapterDate != null) {
            themeResources.resolveAttribute(R.attr.gray400, typedValue, true);
            latestChapterDate.setTextColor(getResources().getColor(typedValue.resourceId));
        }
        // The tags are rebuilt after clearing, because their icon and border were resolved from
        // the previous theme.
        if (notebook != null && contentLabel != null) {
            contentLabel.removeAllViews();
            bindCategories(notebook);
        }
    }

    /**
     * One handler serves every view that registers this fragment as its listener. Views are told
     * apart by id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_share_iv) {
            shareNovel();
        } else if (id == R.id.content_follow) {
            // isFollowed chooses the direction of the toggle. The outcome comes back through
            // onFollowSuccess or onUnfollowSuccess.
            detailPresenter.toggleFollow(isFollowed, notebookId);
            nestedLayout.setisIsFollowClick(true);

        } else if (id == R.id.bottom_root) {
            // Opens the chapter stored in latestNoteId with the value 1002 and marks it read. If
            // no note was bound, the id passed is 0.
            Router.call(activity, "mainApps/toArticle", latestNoteId, 1002);
            //设置章节已读
            Router.call(activity, "mainApps/setIsChapterReaded", latestNoteId);
        } else if (id == R.id.content_description_fl) {
            Router.call(activity, "mainApps/toNovelCenter", notebook);
            Router.call(activity, "novel/toPostAnalysisEvent", 3007);
        } else if (id == R.id.content_author_img) {
            // authorUserId is set only when the author id is nonzero. Otherwise the avatar has no
            // click listener, and this branch does not run.
            Router.call(activity, "mainApps/toUserCenter", ParseUtil.parseLong(authorUserId));
            Router.call(activity, "novel/toPostAnalysisEvent", 3005);
        } else if (id == R.id.bottom_non_purchase_buy) {

            // Buying needs a signed-in user. A guest is sent to the login entry with the button's
            // label.
            if (!AccountManager.getInstance().isLogin()) {
                Router.call(activity, "mainApps/toUnLogin", "立刻拿下");
                return;
            }
            buyNovel();
        } else if (id == R.id.bottom_non_purchase_try) {
            if (!AccountManager.getInstance().isLogin()) {
                Router.call(activity, "mainApps/toUnLogin", "免费试读");
                return;
            }
            // Three cases for trial reading: a cached free chapter opens at once. An unknown
            // chapter shows progress until onFreeNoteLoaded or onFreeNoteUnavailable. A chapter
            // already reported unavailable makes the tap do nothing.
            if (freeNote == null) {
                if (!freeNoteClicked) {
                    showProgress();
                    waitingFreeNote = true;
                }
            } else {
                // Same navigation as in onFreeNoteLoaded: open the free chapter with the value
                // 1002, then mark it read.
                long freeNoteId = freeNote.id;
                Router.call(activity, "mainApps/toArticle", freeNoteId, 1002);
                //设置章节已读
                Router.call(activity, "mainApps/setIsChapterReaded", freeNoteId);
            }
        }
    }
}
