/*
 * Shows one article and its comments. After the layout is set, a posted task binds the views,
 * reads the article id from the intent and builds the presenter. The presenter then calls back
 * into the ArticleDetailContract.View methods here with the loaded article, comment pages, like,
 * follow and reward results, and user actions go back to the presenter. The article HTML renders
 * in a WebView whose injected script reports text selections through two JS bridges. The comment
 * RecyclerView is nested inside the same scroll view, so scroll position, read tracking and
 * toolbar visibility are all driven by one scroll listener. That listener and the menu popup are
 * added only once the page has finished loading.
 */
package com.sybevik.jianshu.articledetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.activity.CommentDetailActivity;
import com.sybevik.jianshu.activity.NotebookActivity;
import com.sybevik.jianshu.activity.SubmissionManageActivity;
import com.sybevik.jianshu.activity.UserCenterActivity;
import com.sybevik.jianshu.api.ApiHelper;
import com.sybevik.jianshu.api.Callbacks;
import com.sybevik.jianshu.api.NoteApi;
import com.sybevik.jianshu.article_detail.ArticleImagePreviewActivity;
import com.sybevik.jianshu.article_detail.CommentOptionsPopup;
import com.sybevik.jianshu.article_detail.dialog.RewardTimeoutDialog;
import com.sybevik.jianshu.article_detail.request.RewardRequest.RewardListener.ArticleRewardErrorType;
import com.sybevik.jianshu.articledetail.comment.CommentInputDialog;
import com.sybevik.jianshu.articledetail.menu.ArticleMenuPopup;
import com.sybevik.jianshu.base.activity.BaseActivity;
import com.sybevik.jianshu.base.adapter.BaseRecyclerAdapter.BaseCommentListener;
import com.sybevik.jianshu.base.adapter.BaseRecyclerAdapter.BaseCommentScrollListener;
import com.sybevik.jianshu.common.event.NoteChangeEvent;
import com.sybevik.jianshu.common.utils.bus.EventBusHelper;
import com.sybevik.jianshu.db.source.ArticleLocalSource;
import com.sybevik.jianshu.db.source.article.ArticleDao;
import com.sybevik.jianshu.db.source.article.ArticleDataSource.ArticleLoadCode;
import com.sybevik.jianshu.db.source.article.ArticleDatabase;
import com.sybevik.jianshu.db.source.article.ArticleRepository;
import com.sybevik.jianshu.db.store.ReadPositionStore;
import com.sybevik.jianshu.editor.view.EditorActivity;
import com.sybevik.jianshu.entity.ArticleComment;
import com.sybevik.jianshu.entity.ArticleRB;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.Pay;
import com.sybevik.jianshu.entity.PushEnableEntity;
import com.sybevik.jianshu.entity.TinyResponse;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.guide.NightModeHintDialog;
import com.sybevik.jianshu.guide.ScrollTipDialog;
import com.sybevik.jianshu.pay.ui.RewardDialog;
import com.sybevik.jianshu.pay.ui.RewardListPopup;
import com.sybevik.jianshu.pay.ui.RewardSuccessDialog;
import com.sybevik.jianshu.popwindow.CollectionChoosePopup;
import com.sybevik.jianshu.popwindow.CollectionListPopup;
import com.sybevik.jianshu.popwindow.CommentDialog;
import com.sybevik.jianshu.popwindow.DisplaySettingsPopup;
import com.sybevik.jianshu.push.dialog.PushPermissionDialog;
import com.sybevik.jianshu.receiver.NetworkChangeReceiver;
import com.sybevik.jianshu.share.comment.ArticleShareHelper;
import com.sybevik.jianshu.sharing.picture.GenerateAndSharePictureActivity;
import com.sybevik.jianshu.sharing.popup.ArticleSharePopup;
import com.sybevik.jianshu.util.AlertDialogBuilder;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.AssetUtil;
import com.sybevik.jianshu.util.AvatarUrlUtil;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.ConfirmDialog;
import com.sybevik.jianshu.util.DateUtil;
import com.sybevik.jianshu.util.DeviceUtil;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.KeyboardUtil;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.RequestCodes;
import com.sybevik.jianshu.util.Theme;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.view.LoadingHelper;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.ArticleCommentDialog;
import com.sybevik.jianshu.widget.CustomWebView;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.sybevik.jianshu.widget.ReportDialog;
import com.sybevik.jianshu.widget.recyclerview.NestScrollRecyclerView;
import com.sybevik.jianshu.widget.scrollview.MultiListenerNestedScrollView;
import com.google.gson.Gson;
import com.obrovan.haruki.R;
import com.obrovan.safewebview.JSInterface;
import com.obrovan.safewebview.SafeWebChromeClient;
import com.pingplusplus.android.PaymentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements ArticleDetailContract.View, CommentInputDialog.Callback {
    /**
     * Four reward-avatar slots. Slot 0 is kept for the current user's own avatar after a
     * successful reward (bindUserAvatar), and slots 1 to 3 are filled from the article's buyers.
     * The array length is also the cap used by hasMoreRewards and incrementRewardCount.
     */
    private final static int[] BUYER_AVATAR_IDS = {
            R.id.img_first_buyer,
            R.id.img_second_buyer,
            R.id.img_third_buyer,
            R.id.img_fourth_buyer};
    /**
     * Created while the activity is constructed on the main thread, so anything posted here runs
     * on the UI thread. The JS bridge callbacks use it to get back to the UI thread, and
     * page-finish handling uses it for its delays.
     */
    private final Handler handler = new Handler();
    private View loadingView;
    private View signedAuthorView;
    private ViewGroup rewardContainer;
    private RoundedImageView authorAvatar;
    /**
     * Filled in bindViews in the same order as BUYER_AVATAR_IDS, so index i always matches
     * BUYER_AVATAR_IDS[i].
     */
    private RoundedImageView[] buyerAvatars;
    private RoundedImageView toolbarAvatar;
    private View sharePictureRow;
    private TextView authorName, timeView, rewardDescView, commentView,
            collectionView, notebookView, followView, relativeView,
            commentCountView, likeCountView, titleView, rewardView, nicknameView;
    private Toolbar toolbar;
    private ImageView likeView;
    private LinearLayout toolbarContainer;
    private CustomWebView webView;
    private NestScrollRecyclerView commentRecyclerView;
    private View commentHeader;
    private View bottomView;
    private MultiListenerNestedScrollView scrollView;
    private CommentAdapter commentAdapter;
    private CollectionChoosePopup collectionChoosePopup;
    private ArticleSharePopup sharePopup;
    private CommentOptionsPopup commentOptionsPopup;
    private CollectionListPopup collectionsPopup;
    private DisplaySettingsPopup displaySettingsPopup;
    private AlertDialogBuilder updateDialog;
    private ArticleMenuPopup articleMenuPopup;
    private ScrollTipDialog scrollTipDialog;
    private NightModeHintDialog nightModeHintDialog;
    private MyProgressDialog progressDialog;
    private MyProgressDialog loadingDialog;
    /**
     * Starts as the "article_id" extra or, failing that, the URI path slug. loadContent replaces
     * it with the numeric article id as a string, so later reloads and reports use that id.
     */
    private String articleId;
    /**
     * Stays null until the presenter delivers an article. Most click and menu paths check it
     * before use.
     */
    private ArticleRB article;
    /**
     * Scroll offset loaded from ReadPositionStore when the page finishes. checkReadProgress
     * subtracts it from the scrolled distance, so a reader who resumes mid-article must scroll
     * past that offset plus the read threshold.
     */
    private int lastReadPosition;
    /**
     * Set to true only after the first comments page has been requested. Until then the sort
     * spinner's selection callback is ignored, so its initial selection does not start a sort.
     */
    private boolean autoFlipEnabled = false;
    private String readNoteFrom;
    /**
     * Set when HTML is loaded in loadContent. onPause reports the seconds elapsed since then, and
     * only when this value is above zero.
     */
    private long readStartTime;
    /**
     * Set when a remote load result arrives. onPageFinished logs the time from then until
     * rendering completes.
     */
    private long loadStartTime;
    private UserRB currentUser;
    /**
     * Once true, the scroll listener stops calling checkReadProgress. It is set either locally
     * when the threshold is crossed or by the presenter through onReadRecorded.
     */
    private boolean readRecorded;
    /**
     * -1 means no position is saved. The comment-location button saves the current offset here
     * before jumping to the comments, and restoreScroll jumps back and resets it to -1.
     */
    private int savedScrollY = -1;
    /**
     * Read from the "boo" extra that startScrollToComment sets. When true, restoreReadPosition
     * scrolls to the comment header instead of the saved read position.
     */
    private boolean openFromComment = false;
    /**
     * Kept so a result for request code 12 can pass the chosen pay method back into the open
     * dialog.
     */
    private RewardDialog rewardDialog = null;

    private ArticleDetailContract.Presenter presenter;
    /**
     * Channel chosen in the last reward dialog. On a payment result of "invalid", it selects which
     * missing-plugin message to show.
     */
    private String payChannel;

    /**
     * Cached copy of the stored night-hint flag. It is read from ThemeHelper only while false and
     * set to true when the hint dialog is dismissed.
     */
    private boolean nightHintShown;

    /**
     * Same caching as nightHintShown, applied to the scroll tip shown when the comment list
     * reaches its bottom.
     */
    private boolean scrollTipShown;

    /**
     * The page can finish loading more than once (for example after a reload), so this keeps the
     * scroll listener from being added twice.
     */
    private boolean scrollListenerAdded;

    /**
     * Parent id of the comment currently being written, with 0 meaning a top-level comment. The
     * CommentDialog path reads it again in onActivityResult, and onCommentPosted uses it as the
     * draft key to clear.
     */
    private long replyParentId;


    private LoadingHelper loadingHelper;

    @Override
    public Theme.ThemeMode getThemeMode() {
        return ThemeHelper.getThemeMode(this);
    }

    /**
     * Only the window feature, the layout and the loading dialog are set up synchronously. View
     * binding, intent parsing and presenter creation run in a task posted to the decor view, so
     * presenter, webView and the other views are still null until that task runs. The debug timing
     * covers only the synchronous part.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long current = System.currentTimeMillis();

        // Window features must be requested before setContentView. With this one, the
        // text-selection action bar overlays the content instead of pushing it down.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_article_detail2);
        // This posted task is the point where the presenter comes into existence. Code that runs
        // before it, such as onResume, must tolerate a null webView.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                bindViews();
                currentUser = JSMainApplication.getInstance().getCurrentUser();
                parseIntent();
                // The presenter gets the id parsed just above, a repository built from the
                // database and DAO singletons, this activity as its view, a local source and the
                // loader manager. parseIntent must therefore run first.
                presenter = new ArticleDetailPresenterImpl(articleId,
                        ArticleRepository.create(ArticleDatabase.getInstance(),
                                ArticleDao.getInstance()),
                        ArticleDetailActivity.this,
                        new ArticleLocalSource(ArticleDetailActivity.this),
                        getSupportLoaderManager());
                presenter.start();
            }
        });
        if (LogUtil.isDebug()) {
            LogUtil.d("ArticleDetailAc", "spend " + (System.currentTimeMillis() - current)  + " ms");
        }
        // Created here rather than in the posted task, so show/hideLoadingDialog work even before
        // binding (onResume calls hideLoadingDialog on every resume).
        loadingDialog = new MyProgressDialog(this);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        resetState();
        loadingView.setVisibility(View.VISIBLE);
        loadArticle();
    }

    @Override
    public void setPresenter(ArticleDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Must run before the presenter is created, because presenter callbacks write straight into
     * these fields. It also builds the comment header and adapter listeners, which read presenter
     * only when they fire.
     */
    private void bindViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Double-tapping the toolbar scrolls both the comment list and the outer scroll view back
        // to the top.
        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        scrollToTop();
                        return super.onDoubleTap(e);
                    }
                });

        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Returning false leaves the touch unconsumed, so the toolbar's own click handling
                // still works alongside the gesture detector.
                return false;
            }
        });

        scrollView = (MultiListenerNestedScrollView) findViewById(R.id.nested_sv_container);
        scrollView.setSmoothScrollingEnabled(true);
        authorAvatar = (RoundedImageView) findViewById(R.id.img_author_avatar);
        authorName = (TextView) findViewById(R.id.text_author_name);
        signedAuthorView = findViewById(R.id.tv_signed_author);
        timeView = (TextView) findViewById(R.id.text_article_time);

        followView = (TextView) findViewById(R.id.tv_guanzhu);

        bottomView = findViewById(R.id.bottom_view);

        titleView = (TextView) findViewById(R.id.text_title);

        relativeView = (TextView) findViewById(R.id.text_article_relative);

        initWebView();

        rewardDescView = (TextView) findViewById(R.id.reward_desc);
        rewardView = (TextView) findViewById(R.id.reward);
        rewardContainer = (ViewGroup) findViewById(R.id.linear_reward_container);
        buyerAvatars = new RoundedImageView[BUYER_AVATAR_IDS.length];
        for (int i = 0; i < BUYER_AVATAR_IDS.length; i++) {
            buyerAvatars[i] = (RoundedImageView) findViewById(BUYER_AVATAR_IDS[i]);
        }

        notebookView = (TextView) findViewById(R.id.text_notebook);
        collectionView = (TextView) findViewById(R.id.text_collection_sum);

        nicknameView = (TextView) findViewById(R.id.tv_toolbar_nickname);
        toolbarAvatar = (RoundedImageView) findViewById(R.id.iv_toolbar_avatar);
        commentRecyclerView = (NestScrollRecyclerView) findViewById(R.id.rv);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentRecyclerView.setAdapter(getCommentAdapter());
        commentRecyclerView.setItemAnimator(null);
        // Links the RecyclerView to the outer scroll view so the comments scroll as part of the
        // page rather than on their own.
        commentRecyclerView.initWithNestedScrollView(scrollView);
        // Reaching the bottom of the comments triggers the one-time scroll tip, which
        // showScrollTip suppresses after its first dismissal.
        commentRecyclerView.setOnScrollToBottomListener(new NestScrollRecyclerView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                showScrollTip();
            }
        });

        // Inflated against the RecyclerView for its layout params but not attached. It is added
        // later as the adapter header, and onThemeChanged restyles it through this reference.
        commentHeader = LayoutInflater.from(this).inflate(R.layout.item_article_detail_comment_header, commentRecyclerView, false);

        String[] order_names = getResources().getStringArray(R.array.comment_order);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.textview1, order_names);
        arrayAdapter.setDropDownViewResource(R.layout.textview2);
        Spinner spinner = (Spinner) commentHeader.findViewById(R.id.spinner_order);
        spinner.setAdapter(arrayAdapter);
        // Maps spinner positions to sorts: 0 is the default order, 1 is latest, and anything else
        // is hot. Selections are dropped until the presenter is ready and autoFlipEnabled is set.
        // A progress dialog is shown before each sort request.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!presenter.isReady()) {
                    return;
                }

                if (autoFlipEnabled) {
                    if (LogUtil.isDebug()) {
                        LogUtil.d("AutoFlip", "onItemSelected() ");
                    }

                    showProgress();
                    if (position == 0) {
                        presenter.sortByDefault();
                    } else if (position == 1) {
                        presenter.sortByLatest();
                    } else {
                        presenter.sortByHot();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        getCommentAdapter().addHeader(commentHeader);
        // For paging, the adapter's parent comment (if any) supplies created_time_id as the
        // anchor, and 0 means there is no parent. The current adapter order is passed so later
        // pages keep the same sort.
        getCommentAdapter().setOnLoadListener(new BaseCommentListener() {
            @Override
            public void onLoadNext(int page) {
                CommentAdapter adapter = getCommentAdapter();
                long commentId = 0;

                ArticleComment parent = adapter.getParentComment();
                if (parent != null) {
                    commentId = parent.created_time_id;
                }

                presenter.loadComments(page,
                        adapter.getOrder(),
                        commentId);
            }
        });

        // Same parent-anchor rule as onLoadNext, but driven by the scroll position's current page.
        getCommentAdapter().setOnScrollListener(new BaseCommentScrollListener() {
            @Override
            public void onScrollPage(int currPage) {
                ArticleComment parent = getCommentAdapter().getParentComment();

                long commentId = parent != null? parent.created_time_id: 0;

                presenter.loadComments(currPage, getCommentAdapter().getOrder(), commentId);
            }
        });

        commentView = (TextView) findViewById(R.id.tv_add_comment);
        commentCountView = (TextView) findViewById(R.id.text_commnet_count);

        likeView = (ImageView) findViewById(R.id.img_like);
        likeCountView = (TextView) findViewById(R.id.text_like_count);

        loadingView = findViewById(R.id.frame_loading);

        loadingHelper = new LoadingHelper();
        sharePictureRow = findViewById(R.id.row_picture_share);

        toolbarContainer = (LinearLayout) findViewById(R.id.ll_toolbar);
        // INVISIBLE keeps the toolbar's space in the layout. The scroll listener shows the compact
        // toolbar once the page is scrolled more than 30dp.
        toolbarContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Configures the article WebView. A long press shows the picture-share row and the night-mode
     * hint, and returns false so the WebView still starts its own text selection. Image taps open
     * a preview with the page's image lists. The two bridge objects are exposed to page script
     * under the names that the selection script calls back on.
     */
    private void initWebView() {
        webView = (CustomWebView) findViewById(R.id.wv_article_detail);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSelectionHint();
                showNightModeHint();
                return false;
            }
        });
        webView.setOnImageListener(new CustomWebView.OnImageListener() {
            @Override
            public void previewImage(String src, ArrayList<String> urlList, ArrayList<String> originUrlList) {
                ArticleImagePreviewActivity.start(ArticleDetailActivity.this, urlList, originUrlList, src);
            }
        });
        webView.setOnPageFinishedListener(pageFinishedListener);
        webView.addJSInterface(new SelectHtmlBridge(), "onSelectedHtmlListener", 99);
        webView.addJSInterface(new DeselectHtmlBridge(), "onDeSelectHtmlListener", 99);
        webView.setWebChromeClient(new SafeWebChromeClient());
    }

    /**
     * Rebuilt on every page finish from the current article's bookmark state and the ownership
     * flag, so the menu reflects the latest load. It dereferences article and presenter, so it is
     * only called from onPageFinished.
     */
    private void initMenuPopup() {
        articleMenuPopup = new ArticleMenuPopup(this, presenter.isOneself(), article.is_bookmarked);
        articleMenuPopup.setOnItemClickListener(new ArticleMenuPopup.OnItemClickListener() {

            @Override
            public void onItemClick(ArticleMenuPopup.Item menuItem) {
                onMenuItemSelected(menuItem);
            }
        });
    }

    /**
     * Dispatches a menu choice. DISPLAY and the collection chooser are created lazily and then
     * reused; DISPLAY toggles on each tap. COLLECTION needs a loaded article and a login. EDIT
     * shows a toast when the editor could not be started. DEL deletes only after the confirm
     * dialog's positive button.
     */
    private void onMenuItemSelected(ArticleMenuPopup.Item menuItem) {
        switch (menuItem) {
            case BOOKMARK:
                presenter.bookmark(this, article.is_bookmarked, article.id);
                break;
            case DISPLAY:
                if (displaySettingsPopup == null) {
                    displaySettingsPopup = new DisplaySettingsPopup(this, webView);
                }
                if (displaySettingsPopup.isShowing()) {
                    displaySettingsPopup.dismiss();
                } else {
                    displaySettingsPopup.show();
                }
                break;
            case COLLECTION:
                if (article != null && JSMainApplication.getInstance().checkLogin(this)) {
                    if (collectionChoosePopup == null) {
                        collectionChoosePopup = new CollectionChoosePopup(this, articleId);
                    }
                    collectionChoosePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case SHARE:
                if (article != null) {
                    Analytics.onEvent(this, "share", "文章");
                    showSharePopup(article, webView);
                }
                break;
            case EDIT:
                boolean started = EditorActivity.startEditNote(this, article.id, true);
                if (started) {
                    Analytics.onEvent(this, "edit_note");
                } else {
                    ToastUtil.show(this, R.string.editor_not_installed, -1);
                }
                break;
            case DEL:
                final ConfirmDialog dialog = new ConfirmDialog(this, 2);
                dialog.setTitle(getString(R.string.shan_chu_wen_zhang));
                dialog.setMessage(R.string.shan_chu_wen_zhang_alert_msg);
                dialog.setPositiveText(R.string.shan_chu).setNegativeText(R.string.qu_xiao);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        presenter.deleteNote(ArticleDetailActivity.this,
                                article.id);
                        Analytics.onEvent(ArticleDetailActivity.this,
                                "delete_note");
                    }
                });
                dialog.show();
                break;
            case REPORT:
                showArticleReportDialog();
                break;
            case PRIVATE:
                presenter.setNotePrivate(this, articleId);
                Analytics.onEvent(this, "set_note_private");
                break;
            case SUBMISSION:
                SubmissionManageActivity.start(this, article.id);
                break;
        }
    }

    /**
     * Collects the report type and free text from the dialog, converts the type with
     * toReportTypeAlias and sends them with the current articleId.
     */
    private void showArticleReportDialog() {
        final ReportDialog dialog = new ReportDialog(this);
        dialog.setmPositiveListener(new ReportDialog.ReportPositiveListener() {
            @Override
            public void onClick(View v) {
                ReportDialog.ReportType reportType = dialog.getReportType();
                String typeAlias = toReportTypeAlias(reportType);
                String reportContent = dialog.getReportContent();
                presenter.reportNote(typeAlias,
                        reportContent,
                        articleId);
                Analytics.onEvent(ArticleDetailActivity.this, "report_note");
            }
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_detail, menu);
        return true;
    }

    /**
     * "More" opens the article popup only once an article exists. If the page has not finished yet
     * the popup is still null, and the tap is consumed without showing anything. Other items fall
     * through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled;
        if (id == R.id.action_more) {
            if (article == null) {
                handled = super.onOptionsItemSelected(item);
            } else {
                if (articleMenuPopup != null) {
                    articleMenuPopup.show(R.id.action_more);
                }
                handled = true;
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // webView is null until the posted binding task has run, so a resume that comes before it
        // must skip this call.
        if (webView != null) {
            webView.onResume();
        }

        // Closes the loading dialog that the share popup's listener opened, once the user returns
        // from sharing.
        hideLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // Reports whole seconds spent reading since loadContent. For example, 95,400 ms elapsed
        // becomes 95 by integer division of the milliseconds by 1000.
        if (article != null && readStartTime > 0) {
            int reads = (int)((System.currentTimeMillis() - readStartTime) / 1000);
            Analytics.onEvent(this, article, reads);
        }
    }

    @Override
    protected void onStop() {
        // Drafts are flushed to storage before the base onStop runs.
        CommentDraftStore.flush(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down and the presenter released first. The read position is then
        // saved from the scroll view's current offset, which the view still reports at this point.
        releaseWebView();
        presenter.release();

        if (article != null) {
            ReadPositionStore.save(article.id, scrollView.getScrollY(), new ReadPositionStore.SuccessCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.d(ArticleDetailActivity.class, "updateReadPositionAsync onSuccess");
                }
            });
        }
        super.onDestroy();
    }

    /**
     * Returns the loaded article to the caller under "key_data" with RESULT_OK. If no article was
     * ever loaded, whatever result was set earlier stays in place.
     */
    @Override
    public void finish() {
        if (article != null){
            Intent intent = new Intent();
            intent.putExtra("key_data", article);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Detaches the WebView from its parent and removes its children before destroy().
     */
    private void releaseWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Routes returning results by request code. Code 2170 either reloads the article or goes back,
     * in both cases setting result 300. Code 10 refreshes the collection chooser. The
     * comment-input code pair sends the returned text as a reply to replyParentId. Code 12 feeds a
     * pay method into the open reward dialog. Code 14, the code startPayment uses, handles the
     * payment outcome. Code 2270 refreshes currentUser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2170) {
            switch (resultCode) {
                case 3002:
                    setResult(300);
                    loadArticle();
                    break;
                case 3003:
                    setResult(300);
                    onBackPressed();
                    break;
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (collectionChoosePopup != null) {
                collectionChoosePopup.refresh();
            }
        } else if (requestCode == RequestCodes.COMMENT_INPUT[0] && resultCode == RequestCodes.COMMENT_INPUT[1]) {
            if (data != null) {
                String content = data.getStringExtra("key_data");
                // An empty text from the comment screen gives a toast and nothing is sent.
                // Otherwise a progress dialog is shown and the comment is posted under the parent
                // saved in showCommentInput.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(getApplicationContext(), R.string.nei_rong_kong, Toast.LENGTH_LONG);
                } else {
                    showProgress();
                    presenter.sendComment(replyParentId, content);
                }
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK && rewardDialog != null) {
            String payMethodName = data.getStringExtra("payMethod");
            rewardDialog.setPayMethod(payMethodName);
        } else if (requestCode == 14) {
            // Ping++ 支付页面返回的结果
            if (resultCode == Activity.RESULT_OK) {
                // "pay_result" is one of the strings tested below. "success" mirrors
                // handleRewardResponse: it shows the success dialog, bumps the count and puts the
                // user's avatar into slot 0. Any other value, or a non-OK result code, ends with a
                // toast.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    RewardSuccessDialog.show(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRewardList();
                        }
                    });
                    incrementRewardCount();
                    bindUserAvatar();
                } else if (result.equals("fail")) {
                    ToastUtil.show(this, R.string.reward_failed, Toast.LENGTH_LONG);
                    if (LogUtil.isDebug()) {
                        String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                        String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                        LogUtil.d("MSGG", "result " + result + ", errorMsg " + errorMsg + ", extraMsg " + extraMsg);
                    }
                } else if (result.equals("invalid")) {
                    if (payChannel != null) {
                        // Only "alipay" and "wx" have a specific not-installed message. Any other
                        // channel leaves msgRes at 0.
                        int msgRes = 0;
                        if (payChannel.equals("alipay")) {
                            msgRes = R.string.not_installed_alipay_plugin;
                        } else if (payChannel.equals("wx")) {
                            msgRes = R.string.not_installed_wx_plugin;
                        }
                        ToastUtil.show(this, msgRes, Toast.LENGTH_LONG);
                    }
                } else if (result.equals("cancel")) {
                    ToastUtil.show(this, R.string.canceled_pay, Toast.LENGTH_LONG);
                } else {
                    ToastUtil.show(this, R.string.reward_failed, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtil.show(this, R.string.reward_failed, Toast.LENGTH_LONG);
            }
        } else if (requestCode == 2270) {
            currentUser = JSMainApplication.getInstance().getCurrentUser();
        }

    }

    /**
     * Restyles the open page for a new theme. JavaScript is enabled so the page's own setDayMode
     * or setNightMode function can run. Each view is recoloured from a theme attribute, and one
     * TypedValue is reused throughout, so each set call uses whatever attribute was resolved just
     * before it. Lazily built popups are cleared so they are rebuilt in the new theme, while the
     * article menu popup is restyled in place.
     */
    @Override
    public void onThemeChanged(Theme.ThemeMode themeEnum) {
        super.onThemeChanged(themeEnum);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();

        webView.getSettings().setJavaScriptEnabled(true);
        if (themeEnum == Theme.ThemeMode.DAY) {
            webView.loadUrl("javascript:setDayMode()");
        } else {
            webView.loadUrl("javascript:setNightMode()");
        }
        getCommentAdapter().setTheme(themeEnum);
        if (commentHeader != null) {
            View row = commentHeader.findViewById(R.id.linear_comment);
            // The attribute resolves to a resource id, which is applied as a background here.
            // Where getColor is used instead, the attribute is read as a colour resource.
            theme.resolveAttribute(R.attr.color_f3_3a, typedValue, true);
            row.setBackgroundResource(typedValue.resourceId);

            TextView txtJustAuthor = (TextView)commentHeader.findViewById(R.id.text_just_author);
            theme.resolveAttribute(R.attr.just_see_author_frame, typedValue, true);
            txtJustAuthor.setBackgroundResource(typedValue.resourceId);
            theme.resolveAttribute(R.attr.just_see_author_txt_color, typedValue, true);
            txtJustAuthor.setTextColor(getResources().getColor(typedValue.resourceId));

            Spinner spinner = (Spinner) commentHeader.findViewById(R.id.spinner_order);
            // setPopupBackgroundResource is only called at API level JELLY_BEAN or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
                spinner.setPopupBackgroundResource(typedValue.resourceId);
            }

            ImageView image = (ImageView) commentHeader.findViewById(R.id.spinner_arrow);
            theme.resolveAttribute(R.attr.icon_spinner_arrow, typedValue, true);
            image.setImageResource(typedValue.resourceId);
        }

        // Cleared so the next showCommentOptions call builds a new popup with the current theme.
        commentOptionsPopup = null;

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.root_view).setBackgroundResource(typedValue.resourceId);


        toolbar.setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.frame_loading).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.icon_wenji_normal, typedValue, true);
        TextView tv_notebook = (TextView) findViewById(R.id.text_notebook);
        tv_notebook.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
        theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
        tv_notebook.setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
        ((TextView) findViewById(R.id.text_title)).setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.separate_line_color, typedValue, true);
        findViewById(R.id.titlebar_separate_line).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        findViewById(R.id.divider_up_title).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        ((TextView) findViewById(R.id.reward_desc)).setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
        ((TextView) findViewById(R.id.text_article_time)).setTextColor(getResources().getColor(typedValue.resourceId));
        ((TextView) findViewById(R.id.text_article_relative)).setTextColor(getResources().getColor(typedValue.resourceId));

        TextView tvCollectionName = ((TextView) findViewById(R.id.text_collection_sum));
        tvCollectionName.setTextColor(getResources().getColor(typedValue.resourceId));
        theme.resolveAttribute(R.attr.small_icon_zhuan_ti, typedValue, true);
        Drawable drawable = getResources().getDrawable(typedValue.resourceId);
        tvCollectionName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.row_picture_share).setBackgroundColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        findViewById(R.id.line_divider).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.bottom_line_1).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.separate_line_vertical).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        findViewById(R.id.bottom_frame).setBackgroundResource(typedValue.resourceId);
        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        ((TextView) findViewById(R.id.tv_add_comment)).setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        findViewById(R.id.linear_bg_write_comment).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.tips_bg, typedValue, true);
        findViewById(R.id.text_like_count).setBackgroundResource(typedValue.resourceId);
        findViewById(R.id.text_commnet_count).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.color_ee_2f, typedValue, true);
        findViewById(R.id.line_reward_divider).setBackgroundColor(getResources().getColor(typedValue.resourceId));
        findViewById(R.id.line_extra_info_divider).setBackgroundColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.color_55_b1, typedValue, true);
        TextView rewardCountTextView = (TextView) findViewById(R.id.tv_reward_count);
        rewardCountTextView.setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.color_ff_b1, typedValue, true);
        TextView viewMoreTextView = (TextView) findViewById(R.id.tv_view_more_reward);
        viewMoreTextView.setTextColor(getResources().getColor(typedValue.resourceId));

        theme.resolveAttribute(R.attr.drawable_d5_2f, typedValue, true);
        viewMoreTextView.setBackgroundResource(typedValue.resourceId);


        theme.resolveAttribute(R.attr.rectangle_shadow, typedValue, true);
        // articleMenuPopup is restyled directly, so it must already exist. initMenuPopup creates
        // it on the first page finish.
        articleMenuPopup.getContentView().findViewById(R.id.menu_contain).setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(R.attr.separate_line_color_1, typedValue, true);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_share).setBackgroundResource(typedValue.resourceId);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_edit).setBackgroundResource(typedValue.resourceId);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_private).setBackgroundResource(typedValue.resourceId);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_collection).setBackgroundResource(typedValue.resourceId);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_display).setBackgroundResource(typedValue.resourceId);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_submission).setBackgroundResource(typedValue.resourceId);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_del).setBackgroundResource(typedValue.resourceId);
        articleMenuPopup.getContentView().findViewById(R.id.v_line_report).setBackgroundResource(typedValue.resourceId);

        sharePopup = null;
        collectionChoosePopup = null;
        collectionsPopup = null;
        displaySettingsPopup = null;
    }

    /**
     * Handles the three load sources. Local: the cached article's HTML is rewritten for the
     * current theme and font, rendered, and the comment area is set to its error state.
     * OnLy_remote_status: the header is rebound and, if the article changed, reloaded on Wi-Fi or
     * confirmed by dialog otherwise. Remote: the content is rendered after a 100 ms delay. Both
     * remote codes then request comment page 1 and enable sorting. A null remote article shows the
     * error view only when no article is already on screen, so a cached copy stays visible.
     */
    @Override
    public void onArticleLoaded(ArticleLoadCode loadCode, ArticleRB article) {
        LogUtil.d(TAG, "articleDetailLoaded code: " + loadCode
                + ", lastUpdateArticle:" + article
                + ", mCurrentArticle:" + this.article);

        if (loadCode == ArticleLoadCode.Local) {
            this.article = article;
            if (this.article != null) {
                Theme.ThemeMode themeEnum = ThemeHelper.getThemeMode(this);
                ThemeHelper.FontSize font_size = ThemeHelper.getFontSize(this);
                // Font size and theme are baked into the cached HTML itself before it is loaded,
                // rather than being applied afterwards.
                this.article.mobile_content = this.article.updateContentThemeAndSize(themeEnum, this.article.mobile_content, font_size);
                loadContent();
                refreshCommentAdapter();
            }
        } else if (loadCode == ArticleLoadCode.OnLy_remote_status) {
            loadStartTime = System.currentTimeMillis();
            if (article == null) {
                if (this.article == null) {
                    if (!loadingHelper.isShowing()) {
                        loadingHelper.show();
                    }
                    loadingView.setVisibility(View.GONE);
                    showError(R.id.root_view);
                }
            } else {
                this.article = article;
                bindArticle();
                if (this.article.isArticleUpdated) {
                    if (NetworkChangeReceiver.getInstance().getNetworkType(this) == NetworkChangeReceiver.NetworkType.WIFI) {
                        ToastUtil.show(this, R.string.note_updated, Toast.LENGTH_LONG);
                        // 重新加载文章
                        loadArticle();
                    } else {
                        // 流量 Dialog 确认是否更新文章
                        showUpdateDialog();
                    }
                }
                presenter.loadComments(1, getCommentAdapter().getOrder(), 0);
                autoFlipEnabled = true;
            }

        } else if (loadCode == ArticleLoadCode.Remote) {
            loadStartTime = System.currentTimeMillis();
            if (article == null) {
                if (this.article == null) {
                    if (!loadingHelper.isShowing()) {
                        loadingHelper.show();
                    }
                    loadingView.setVisibility(View.GONE);
                    showError(R.id.root_view);
                }
            } else {
                this.article = article;
                // The loading cover is shown again and the content loaded 100 ms later. Page
                // finish then removes the cover after another 500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.VISIBLE);
                        loadContent();
                    }
                }, 100);
                presenter.loadComments(1, getCommentAdapter().getOrder(), 0);
                autoFlipEnabled = true;
            }
        }
    }

    /**
     * Asks before reloading an updated article off Wi-Fi. Cancel dismisses the dialog, and confirm
     * calls loadArticle again with the current articleId.
     */
    private void showUpdateDialog() {
        updateDialog = new AlertDialogBuilder(this, 3);
        updateDialog.setTitle(getString(R.string.note_updated))
                .setMessage(getString(R.string.not_wifi_note_is_updated))
                .setNegativeText(getString(R.string.qu_xiao))
                .setPositiveText(getString(R.string.que_ding))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                })
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadArticle();
                    }
                });
        updateDialog.show();
    }

    @Override
    public void onArticleLoadFailed() {
        loadStartTime = System.currentTimeMillis();
        if (article == null) {
            LogUtil.d(this, " note get failure and null ");
            if (!loadingHelper.isShowing()) {
                loadingHelper.show();
            }
            loadingView.setVisibility(View.GONE);
            showError(R.id.root_view);
        }
    }

    @Override
    public void onBookmarkChanged(boolean isBookmarked, boolean isSuccess) {
        article.is_bookmarked = isBookmarked;
        if (articleMenuPopup != null) {
            articleMenuPopup.setBookmarked(isBookmarked);
        }

        if (isSuccess && article.is_bookmarked) {
            Analytics.onEvent(this, "bookmark_note");
            ToastUtil.show(this, "收藏成功", Toast.LENGTH_SHORT);
        } else if (isSuccess) {
            ToastUtil.show(this, "已取消收藏", Toast.LENGTH_SHORT);
            Analytics.onEvent(this, "unbookmark_note");
        }
    }

    @Override
    public void onReadRecorded(boolean success) {
        readRecorded = success;
    }

    @Override
    public void onDeleteNoteResult(boolean isSuccess) {
        if (isSuccess) {
            setResult(300);
            EventBusHelper.getInstance().post(new NoteChangeEvent("delete_from_note_list"));
            finish();
        }
    }

    @Override
    public void onReportResult(String response) {
        try {
            TinyResponse resp = JsonUtil.fromJson(response, null, TinyResponse.class);
            ToastUtil.show(this, resp.message, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            LogUtil.d("MSG", "reportThisArticle error " + e.toString());
        }
    }

    /**
     * Page-script callback carrying the selected HTML. The work is posted to the main-thread
     * handler because it touches views and starts an activity. Selections of 1048576 characters or
     * more are refused with a toast. Shorter ones open the picture generator with the title, slug
     * and author names, where the names default to "" when the notebook or user is missing.
     */
    private class SelectHtmlBridge {
        @JSInterface
        public void onSelectHtml(WebView webView, final String html) {
            if (LogUtil.isDebug()) {
                LogUtil.d(this, "OnSelectedHtmlListener get selected html " + html
                        + "\n html length  " + html.length());
            }
            final String mHtml = html;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ArticleDetailActivity.this.webView.clearFocus();
                    hideSharePicture();
                    if (mHtml.length() < 1048576) {
                        String authorName = "";
                        String weiboName = "";
                        if (article.notebook != null && article.notebook.user != null) {
                            authorName = article.notebook.user.nickname;
                            if (article.notebook.user.sns_nicknames != null)
                                weiboName = article.notebook.user.sns_nicknames.weibo;
                        }
                        String slug = article.slug;
                        GenerateAndSharePictureActivity.start(ArticleDetailActivity.this, mHtml, article.title, slug,
                                authorName, isOwnArticle(), weiboName);
                    } else {
                        ToastUtil.show(ArticleDetailActivity.this, "要分享的文本过长", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Page-script callback for a cleared selection. On the main thread it hides the picture-share
     * row if that row is showing.
     */
    private class DeselectHtmlBridge {
        @JSInterface
        public void onDeSelect(WebView webView) {
            LogUtil.d(this, "OnDeSelectHtmlListener : onDeSelect");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSharePictureVisible()) {
                        hideSharePicture();
                    }
                }
            });
        }

    }

    /**
     * Listener that finishes each page load: it records analytics, injects the share script,
     * applies theme and font through page functions, restores the reading position, wires scroll
     * tracking once and rebuilds the menu popup. The share script is injected on every finish
     * because a reload replaces the page.
     */
    private CustomWebView.OnPageFinishedListener pageFinishedListener = new CustomWebView.OnPageFinishedListener() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            long readTime = System.currentTimeMillis() - loadStartTime;
            LogUtil.e(this, " onPageFinished mTxtUpdateTime = " + readTime);
            Analytics.onEvent(ArticleDetailActivity.this, "read_note_from", readNoteFrom);
            injectShareScript();

            Theme.ThemeMode themeEnum = ThemeHelper.getThemeMode(ArticleDetailActivity.this);
            if (themeEnum == Theme.ThemeMode.DAY) {
                webView.loadUrl("javascript:setDayMode()");
            } else {
                webView.loadUrl("javascript:setNightMode()");
            }

            // 设置字体大小
            ThemeHelper.FontSize font_size = ThemeHelper.getFontSize(ArticleDetailActivity.this);
            // Each ThemeHelper size is mapped to a page function: SMALL, NORMAL, LARGER and
            // LARGEST call the small, normal, big and large font functions respectively.
            switch (font_size) {
                case SMALL:
                    webView.loadUrl("javascript:setFontsizeSmall()");
                    break;
                case NORMAL:
                    webView.loadUrl("javascript:setFontsizeNormal()");
                    break;
                case LARGER:
                    webView.loadUrl("javascript:setFontsizeBig()");
                    break;
                case LARGEST:
                    webView.loadUrl("javascript:setFontsizeLarge()");
                    break;
            }


            // 恢复阅读位置
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreReadPosition();
                    loadingView.setVisibility(View.GONE);
                }
            }, 500);

            scrollView.setSmoothScrollingEnabled(true);
            // A listener is added on the first page finish only. It tracks read progress until
            // readRecorded is true and toggles the toolbar.
            if (!scrollListenerAdded) {
            scrollListenerAdded = true;
            scrollView.addOnScrollChangeListener(new MultiListenerNestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // 文章已读记录
                    if (!readRecorded) {
                        // Read tracking runs only until the first record succeeds. readRecorded
                        // then short-circuits it.
                        checkReadProgress(scrollY, oldScrollY);
                    }

                    // The compact toolbar appears past 30dp of scroll, converted to pixels for the
                    // device, and hides again only when it is currently visible.
                    if (v.getScrollY() > KeyboardUtil.dp2px(ArticleDetailActivity.this, 30f)) {
                        toolbarContainer.setVisibility(View.VISIBLE);
                    } else {
                        if (toolbarContainer.getVisibility() == View.VISIBLE) {
                            toolbarContainer.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (LogUtil.isDebug()) {
                        LogUtil.d("TTTT", "addOnScrollChangeListener scrollY:" + scrollY + ", mRecyclerView.getBottom():" + notebookView.getBottom());
                    }
                }
            });
            }

            // The popup is rebuilt here, so it always reflects the bookmark state of the article
            // that just rendered.
            initMenuPopup();
        }

        @Override
        public void onLoadFailed() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 500);
        }
    };

    @Override
    public void onRewardResponse(String response) {
        handleRewardResponse(response);
    }

    @Override
    public void onRewardError(ArticleRewardErrorType errorType, int code, String message) {
        if (errorType == ArticleRewardErrorType.CONNECT_TIME_OUT) {
            ToastUtil.show(this, "连接超时,打赏失败", Toast.LENGTH_LONG);
        } else if (errorType == ArticleRewardErrorType.READ_TIME_OUT) {
            RewardTimeoutDialog.show(this);
        } else if (errorType == ArticleRewardErrorType.CUSTOM_DEFINE) {
            try {
                if (LogUtil.isDebug()) {
                    LogUtil.d("Http", "message " + message);
                }
                String msg = null;
                if (code == 500) {
                    msg = "支付出错，请重试";
                } else {
                    String json = message;
                    Pay.RewardError rewardError = new Gson().fromJson(json, Pay.RewardError.class);
                    msg = rewardError.error.get(0).message;
                }
                ToastUtil.show(this, msg, Toast.LENGTH_LONG);
            } catch (Exception e) {
                ToastUtil.show(this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
            }
        } else {
            ToastUtil.show(this, "打赏失败", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onRewardFailed(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {

            String json = new String(error.networkResponse.data);

            if (LogUtil.isDebug()) {
                LogUtil.d("MSGG", "error json " + json);
            }

            try {
                Pay.RewardError rewardError = new Gson().fromJson(json, Pay.RewardError.class);
                String msg = rewardError.error.get(0).message;
                ToastUtil.show(this, msg, Toast.LENGTH_LONG);
            } catch (Exception e) {
                ToastUtil.show(this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
            }
        } else {
            ToastUtil.show(this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onRewardCharge(String charge) {
        startPayment(charge);
    }

    @Override
    public void onPrivateResult(String response) {
        try {
            JSONObject result = new JSONObject(response);
            boolean ishas = result.getBoolean("shared");
            if (!ishas) {
                ToastUtil.show(this, "设置为私密文章成功", Toast.LENGTH_LONG);
                EventBusHelper.getInstance().post(new NoteChangeEvent("private_from_note_list"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetPrivateResult(boolean success) {
        if (success) {
            EventBusHelper.getInstance().post(new NoteChangeEvent("setNotePrivate"));
        }
    }

    /**
     * Click dispatcher keyed on view id, run after the keyboard is closed. Writing a comment needs
     * a login and loads the top-level draft under key "0". The location button toggles between the
     * comment header and the saved offset. Rewarding needs a signed-in user who is not the author.
     * Any buyer avatar or the "more" count opens the reward list. "Just author" flips the
     * presenter's author-only filter and the view's selected state together. Retry repeats
     * onLoadData's steps.
     */
    public void onMyClick(View v) {

        // 关闭键盘
        KeyboardUtil.toggleKeyboard(this, false);

        switch (v.getId()) {
            case R.id.linear_bg_write_comment:
                if (JSMainApplication.getInstance().checkLogin(this)) {
                    String content = CommentDraftStore.getDraft(this, "0");
                    showCommentInput(0, content);
                }
                break;
            case R.id.linear_bg_location_comment:
                if (savedScrollY == -1) {
                    savedScrollY = scrollView.getScrollY();
                    scrollToCommentHeader();
                } else {
                    restoreScroll();
                }
                break;
            case R.id.linear_bg_like:
                if (JSMainApplication.getInstance().checkLogin(this)) {
                    Analytics.onEvent(this, "like_note");
                    presenter.toggleLike();
                }
                break;
            case R.id.linear_bg_share:
                Analytics.onEvent(this, "share", "文章");
                showSharePopup(article, v);
                break;
            case R.id.row_picture_share:
                onSharePicture();
                break;
            case R.id.img_author_avatar:
            case R.id.text_author_name:
                if (article != null) {
                    UserCenterActivity.start(this, article.notebook.user.id + "", "文章页");
                }
                break;
            case R.id.tv_guanzhu:
                if (JSMainApplication.getInstance().checkLogin(this)) {
                    presenter.toggleFollow();
                }
                break;
            case R.id.reward:
                if (currentUser != null) {
                    if (isOwnArticle()) {
                        ToastUtil.show(this, "不能给自己的文章打赏", Toast.LENGTH_SHORT);
                    } else {
                        showRewardDialog();
                    }
                } else {
                    ToastUtil.show(this, "请先登录再打赏", Toast.LENGTH_LONG);
                }
                break;
            case R.id.img_first_buyer:
            case R.id.img_second_buyer:
            case R.id.img_third_buyer:
            case R.id.img_fourth_buyer:
            case R.id.tv_view_more_reward:
                showRewardList();
                break;
            case R.id.text_notebook:
                if (article != null) {
                    NotebookActivity.start(this, article.notebook.id + "");
                }
                break;
            case R.id.text_collection_sum:
                if (article != null) {
                    if (collectionsPopup == null) {
                        collectionsPopup = new CollectionListPopup(this, articleId, article.collections.size());
                    }
                    if (collectionsPopup.isShowing()) {
                        collectionsPopup.dismiss();
                    } else {
                        collectionsPopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.text_just_author:
                boolean isJustAuthor = presenter.isAuthorOnly();
                v.setSelected(!isJustAuthor);
                presenter.setAuthorOnly(!isJustAuthor);
                break;
            case R.id.btn_retry:
                resetState();
                loadingView.setVisibility(View.VISIBLE);
                loadArticle();
                break;
            case R.id.titlebar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Total scroll distance in pixels, counted in both directions. It only grows and is never
     * reset within this activity.
     */
    private int mScrollDistance = 0;

    /**
     * Records a read once the accumulated scroll, minus the resumed position, exceeds 80% of the
     * note's content height. For example, with content height 5000 and lastReadPosition 1000, the
     * condition needs mScrollDistance above 1000 + 4000 = 5000. Scrolling up adds distance too,
     * because each step is taken as an absolute value.
     */
    private void checkReadProgress(int t, int oldt) {

        mScrollDistance += Math.abs(t - oldt);

        if ((mScrollDistance - lastReadPosition) > 0.8f * webView.getNoteContentHeight()) {
            readRecorded = true;
            presenter.recordRead(this, String.valueOf(article.id), article.visit_id);
        }
    }

    /**
     * Fills openFromComment, articleId and readNoteFrom from the launching intent. Without an
     * "article_id" extra, the id is taken from the data URI's path minus its leading slash:
     * "/abc123" gives "abc123". A "push_type" of "editors-pick-daily" changes the source label.
     * The method returns false when there is no id and no URI, or when any step throws, in which
     * case the error is reported to analytics.
     */
    private boolean parseIntent() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            try {

                openFromComment = intent.getBooleanExtra("boo", false);

                articleId = intent.getStringExtra("article_id");
                readNoteFrom = intent.getStringExtra("read_note_from");

                if (articleId == null || articleId.equals("")) {
                    // 没有文章 ID 时，从 URI 的路径中取出
                    Uri data = intent.getData();
                    if (data == null) {
                        ToastUtil.show(this, "要求的参数不正确", Toast.LENGTH_LONG);
                        return result;
                    }
                    Set<String> queries = data.getQueryParameterNames();
                    LogUtil.d(this, "getQueryParameterNames : " + queries);
                    String slug = data.getPath().substring(1, data.getPath().length());
                    String pushType = data.getQueryParameter("push_type");
                    if (pushType != null && pushType.equals("editors-pick-daily")) {
                        readNoteFrom = "精选推送";
                    }

                    if (slug == null) {
                        return result;
                    }

                    articleId = slug;
                }

                // An absent or empty source label is replaced with a fixed default, so the
                // analytics and page-finish reporting always get a value.
                if (readNoteFrom == null || readNoteFrom.equals("")) {
                    readNoteFrom = "未知";
                }
                LogUtil.d(this, "mReadNoteFromLabel = " + readNoteFrom);

                if (readNoteFrom.equals("精选推送")) {
                    Analytics.onEvent(this, "daily_push_open", articleId + "_");
                }

                LogUtil.d(this, "artilce_id = " + articleId);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
                sb.append("[intent获取参数异常]:");
                sb.append(e.getMessage());
                Analytics.onError(this, sb.toString());
            }
        }
        return result;
    }


    /**
     * Returns true only when the article, its notebook, the notebook's user and currentUser are
     * all present and the user ids are equal. Any missing link gives false.
     */
    private boolean isOwnArticle() {
        boolean result = false;

        if (article == null || currentUser == null || article.notebook == null || article.notebook.user == null) {
            result = false;
        } else {
            if (article.notebook.user.id == currentUser.id) {
                result = true;
            }
        }

        return result;
    }


    /**
     * Renders the article. It returns early when there is no article or no HTML. Otherwise it
     * binds the header, starts the read timer, switches articleId to the numeric id and loads the
     * HTML against a fixed base URL so relative references in it resolve. If loading throws, the
     * cover is hidden so the screen is not stuck.
     */
    private void loadContent() {
        if (article == null || article.mobile_content == null) {
            return;
        }

        bindArticle();

        readStartTime = System.currentTimeMillis();

        articleId = "" + article.id;

        try {
            webView.loadDataWithBaseURL("http://www.reading-site.example/", article.mobile_content, "text/html", "UTF-8", null);
        } catch (Exception e) {
            loadingView.setVisibility(View.GONE);
            e.printStackTrace();
        }

        updateCommentCount();
    }

    /**
     * Fills the header, toolbar and bottom bar from the article. It dereferences
     * article.notebook.user without checks, so it expects the article's notebook and user to be
     * present.
     */
    private void bindArticle() {
        if (article == null) {
            return;
        }
        titleView.setText(article.title);

        // Avatar requests are sized at 32dp converted to pixels for this display.
        final int defIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());

        ImageLoader.display(authorAvatar.getContext(),
                authorAvatar,
                article.notebook.user.getAvatar(authorAvatar, defIconWidth, defIconWidth),
                KeyboardUtil.dp2px(this, 32), KeyboardUtil.dp2px(this, 32));
        ImageLoader.display(toolbarAvatar.getContext(),
                toolbarAvatar,
                article.notebook.user.getAvatar(authorAvatar, defIconWidth, defIconWidth),
                KeyboardUtil.dp2px(this, 32), KeyboardUtil.dp2px(this, 32));
        toolbarAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.start(ArticleDetailActivity.this, article.notebook.user.id + "", "文章页");
            }
        });

        nicknameView.setText(article.notebook.user.nickname);
        authorName.setText(article.notebook.user.nickname);
        // last_compiled_at is in seconds and multiplied by 1000L to get milliseconds. For example,
        // 1500000000 becomes 1500000000000 before formatting as a date. The long literal keeps the
        // multiplication from overflowing int.
        timeView.setText(DateUtil.format(article.last_compiled_at * 1000L, "yyyy-MM-dd"));
        String articleInfo = String.format(getString(R.string.article_info), article.views_count, article.wordage);

        relativeView.setText(articleInfo);

        // Only the first collection's title is shown. collectionsPopup lists all of them.
        if (article.collections != null && article.collections.size() > 0) {
            collectionView.setText(article.collections.get(0).title);
            collectionView.setVisibility(View.VISIBLE);
        } else {
            collectionView.setVisibility(View.GONE);
        }

        // The follow button is hidden on one's own article. Otherwise its text and selection come
        // from the presenter's follow state.
        if (presenter.isOneself()) {
            followView.setVisibility(View.GONE);
        } else {
            updateFollowState();
        }

        updateCommentCount();

        if (article.commentable) {
            commentView.setText(getString(R.string.add_comment));

            Drawable drawable = getResources().getDrawable(R.drawable.icon_comment_add_new);
            commentView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            commentView.setText(getString(R.string.comment_unable));

            Drawable drawable = getResources().getDrawable(R.drawable.icon_comment_closed_new);
            commentView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        if (article.comments_count > 0) {
            commentCountView.setText("" + article.comments_count);
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.GONE);
        }

        updateLikeState();

        if (article.notebook != null && article.notebook.user != null) {
            // The signed-author badge is only ever made visible here. A later bind with an
            // unsigned author does not hide it again.
            if (article.notebook.user.is_signed_author) {
                signedAuthorView.setVisibility(View.VISIBLE);
            }
        }

        // For rewardable articles, the reward button, description and buyer avatars are shown.
        // Otherwise the whole reward container is hidden.
        if (article.rewardable) {
            rewardView.setVisibility(View.VISIBLE);
            rewardDescView.setText(article.reward_description);
            bindRewardBuyers(article.reward_buyers);
        } else {
            rewardContainer.setVisibility(View.GONE);
        }
        notebookView.setText(article.notebook.name);
    }

    /**
     * Also reveals the bottom bar, so it needs a loaded article, since it reads comments_count
     * directly.
     */
    private void updateCommentCount() {
        bottomView.setVisibility(View.VISIBLE);

        if (article.comments_count > 0) {
            commentCountView.setText(article.comments_count + "");
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills buyer slots 1 to 3, leaving slot 0 for the current user. A null or empty list leaves
     * every slot as it is. For example, with 5 buyers, count = min(5, 4 - 1) = 3, so buyers 0 to 2
     * go into slots 1 to 3. A buyer with no avatar gets an empty URL.
     */
    private void bindRewardBuyers(List<ArticleRB.Buyer> buyers) {
        if (buyers == null) {
            return;
        }
        if (buyers.size() == 0) {
            return;
        }

        // 第一个头像位置留给当前用户打赏后显示
        int count = Math.min(buyers.size(), BUYER_AVATAR_IDS.length - 1);

        for (int i = 0; i < count; i ++) {
            ArticleRB.Buyer buyer = buyers.get(i);

            RoundedImageView avatarView = buyerAvatars[i + 1];
            avatarView.setVisibility(View.VISIBLE);

            String avatar = "";
            int AVATAR_WIDTH = 26;
            int avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AVATAR_WIDTH, getResources().getDisplayMetrics());
            if (buyer.avatar == null) {
                avatar = "";
            } else {
                avatar = AvatarUrlUtil.getThumbUrl(buyer.avatar, avatarView, avatarWidth, avatarWidth);
            }


            LogUtil.d(TAG, "bindRewardAvatar avatar:" + buyer.avatar + ",thumbUrl:" + avatar);
            ImageLoader.display(this,
                    avatarView,
                    avatar,
                    32,
                    32);
        }


        // 是否显示更多
        if (hasMoreRewards(buyers.size(), article.total_rewards_count)) {
            TextView moreReward = (TextView) findViewById(R.id.tv_view_more_reward);
            moreReward.setVisibility(View.VISIBLE);
            moreReward.setText(String.valueOf(article.total_rewards_count));
        }
    }

    /**
     * True when the total exceeds the number of buyers received or more than 3 buyers were
     * received. For example, 3 buyers with a total of 3 gives false, 3 buyers with a total of 10
     * gives true, and 5 buyers gives true whatever the total.
     */
    private boolean hasMoreRewards(int count, int total) {
        return total > count || count > BUYER_AVATAR_IDS.length - 1;
    }

    /**
     * Puts the signed-in user's 26dp avatar into reserved slot 0 after a successful reward.
     * Nothing changes when there is no user or the avatar URL is blank.
     */
    private void bindUserAvatar() {
        if (currentUser == null) {
            return;
        }
        final int IMAGE_SIZE = 26;
        int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMAGE_SIZE, getResources().getDisplayMetrics());
        String avatar = currentUser.getAvatar(imageSize, imageSize);
        if (avatar == null || avatar.trim().length() <= 0) {
            return;
        }

        RoundedImageView avatarView = (RoundedImageView) findViewById(BUYER_AVATAR_IDS[0]);
        ImageLoader.display(avatarView.getContext(),
                avatarView, avatar);
        avatarView.setVisibility(View.VISIBLE);

    }

    /**
     * Adds the new reward to the article's total and shows the count only once it exceeds the 4
     * avatar slots. For example, a total going from 4 to 5 reveals "5".
     */
    private void incrementRewardCount() {
        article.total_rewards_count += 1;

        if (article.total_rewards_count > BUYER_AVATAR_IDS.length) {
            TextView moreReward = (TextView) findViewById(R.id.tv_view_more_reward);
            moreReward.setText(String.valueOf(article.total_rewards_count));
            moreReward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the amount dialog seeded with the article's default amount. On pay, the dialog is
     * closed first and its method, message, amount and channel are read. The channel is kept in
     * payChannel for the "invalid" result message. The result comes back through the reward
     * callbacks.
     */
    private void showRewardDialog() {
        long defaultMoney = article.reward_default_amount;

        rewardDialog = new RewardDialog(this, defaultMoney);
        rewardDialog.setOnPayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog.dismiss();
                ThemeHelper.PayMethod payMethod = rewardDialog.getPayMethod();
                String message = rewardDialog.getMessage();
                long amount = rewardDialog.getAmount();
                String channel = rewardDialog.getChannel();
                payChannel = channel;
                presenter.pay(ArticleDetailActivity.this,
                        channel,
                        payMethod,
                        articleId,
                        payChannel,
                        amount,
                        message);
            }
        });
        rewardDialog.show();
    }

    /**
     * Request code 14 is the one onActivityResult handles for payment outcomes.
     */
    private void startPayment(String charge) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        startActivityForResult(intent, 14);
    }

    /**
     * Counts as success only when the server message equals the pay-success string resource
     * exactly. Any other message does nothing, and a parse failure gives the failure toast.
     */
    private void handleRewardResponse(String response) {
        try {
            Gson reward = new Gson();
            Pay.RewardResponse resp = reward.fromJson(response, Pay.RewardResponse.class);

            if (resp.message.equals(getString(R.string.pay_success))) {
                RewardSuccessDialog.show(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRewardList();
                    }
                });
                incrementRewardCount();
                bindUserAvatar();
            }
        } catch (Exception e) {
            ToastUtil.show(this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the reward list anchored at the reward row. It tells the popup whether the viewer is
     * the author, which is false when any of the notebook user or current user is missing.
     */
    private void showRewardList() {
        View anchorView = findViewById(R.id.linear_reward);

        boolean isItsOwnArticle = false;
        if (article.notebook != null && article.notebook.user != null && currentUser != null) {
            if (article.notebook.user.id == currentUser.id) {
                isItsOwnArticle = true;
            } else {
                isItsOwnArticle = false;
            }
        }

        RewardListPopup view = new RewardListPopup(this, article.id, isItsOwnArticle);
        view.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The popup is created once with the article passed on the first call and then toggled. The
     * share listener is set on every call. It opens the loading dialog, which onResume closes when
     * the user comes back.
     */
    private void showSharePopup(ArticleRB article, View parent) {
        if (article == null) {
            return;
        }

        if (sharePopup == null) {
            sharePopup = new ArticleSharePopup(this, article);
        }
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            sharePopup.show(parent);
        }
        sharePopup.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图片或链接分享
                showLoadingDialog();
            }
        });
    }

    private boolean isSharePictureVisible() {
        return sharePictureRow.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the share row, then asks the page for its selected HTML. The answer arrives
     * asynchronously in SelectHtmlBridge.onSelectHtml. On tablets, WebView focus is cleared first.
     */
    private void onSharePicture() {
        LogUtil.d("MSG", "onGeneratePictureAndShareRowClicked()");

        if (DeviceUtil.ScreenUtil.isTablet()) {
            clearWebFocus();
        }
        hideSharePicture();

        // 选中内容通过 onSelectedHtmlListener 回调返回
        webView.loadUrl("javascript:getSelectionHtml()");
    }

    private void clearWebFocus() {
        webView.clearFocus();
    }

    /**
     * Called on long press. It shows the picture-share row above the other views.
     */
    private void showSelectionHint() {
        ToastUtil.show(this, "再次点击文章可隐藏图片分享", Toast.LENGTH_SHORT);
        sharePictureRow.setVisibility(View.VISIBLE);
        sharePictureRow.bringToFront();
    }

    private void hideSharePicture() {
        if (sharePictureRow != null) {
            sharePictureRow.setVisibility(View.GONE);
        }
    }

    private void scrollToTop() {
        commentRecyclerView.scrollToPosition(0);
        scrollView.smoothScrollTo(scrollView.getScrollX(), 0);
    }

    /**
     * The RecyclerView is reset to its first item before the outer scroll, so the header offset
     * from getCommentLocal is taken with the list at its top.
     */
    private void scrollToCommentHeader() {
        commentRecyclerView.scrollToPosition(0);
        scrollView.smoothScrollTo(scrollView.getScrollX(), commentRecyclerView.getCommentLocal(commentHeader));
    }

    /**
     * Does nothing unless an offset was saved. After scrolling back it clears the saved value, so
     * the next tap on the location button saves a new offset.
     */
    private void restoreScroll() {
        if (savedScrollY > -1) {
            commentRecyclerView.scrollToPosition(0);
            scrollView.smoothScrollTo(scrollView.getScrollX(), savedScrollY);
            savedScrollY = -1;
        }
    }

    /**
     * Loads the stored offset for this article. When opened for comments the view scrolls to the
     * comment header regardless of that offset. Otherwise it scrolls only when the stored offset
     * is above zero. The loaded value is kept either way for checkReadProgress.
     */
    private void restoreReadPosition() {
        ReadPositionStore.load(article.id, new ReadPositionStore.PositionCallback() {
            @Override
            public void onPosition(int readPosition) {
                lastReadPosition = readPosition;

                if (openFromComment) {
                    scrollToCommentHeader();
                } else if (lastReadPosition > 0) {
                    LogUtil.i(this, "mLastReadPosition = " + lastReadPosition + " mWebView.getTop = " + webView.getTop());
                    scrollView.smoothScrollTo(scrollView.getScrollX(), lastReadPosition);
                }
            }
        });
    }

    /**
     * The stored preference is consulted only while the cached flag is false. The dialog is built
     * once and reused, and dismissing it persists the flag so the tip does not return in later
     * sessions.
     */
    private void showScrollTip() {
        if (!scrollTipShown) {
            scrollTipShown = ThemeHelper.isScrollTipShown(this);
            if (!scrollTipShown) {
                if (scrollTipDialog == null) {
                    scrollTipDialog = new ScrollTipDialog(this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            ThemeHelper.setScrollTipShown(ArticleDetailActivity.this, true);
                            scrollTipShown = true;
                        }
                    });
                }
                if (!scrollTipDialog.isShowing()) {
                    scrollTipDialog.show();
                }
            }
        }
    }

    /**
     * Same one-time pattern as showScrollTip, applied to the night-mode hint shown on long press.
     */
    private void showNightModeHint() {
        if (!nightHintShown) {
            nightHintShown = ThemeHelper.isNightHintShown(this);
            if (!nightHintShown) {
                if (nightModeHintDialog == null) {
                    nightModeHintDialog = new NightModeHintDialog(this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            nightHintShown = true;
                            ThemeHelper.setNightHintShown(ArticleDetailActivity.this, true);
                        }
                    });
                }

                if (!nightModeHintDialog.isShowing()) {
                    nightModeHintDialog.show();
                }
            }
        }
    }

    /**
     * Uses the current articleId, which is the numeric id once content has been rendered and the
     * slug or extra before that.
     */
    private void loadArticle() {
        presenter.loadArticle(articleId);
    }

    /**
     * Converts the dialog's report type to the alias sent to the server. Any other type becomes an
     * empty string.
     */
    private String toReportTypeAlias(ReportDialog.ReportType type) {
        // 类型：举报类型（ad: 广告 plagiarism：抄袭 other: 其他）
        String typeAlias;
        switch (type) {
            case REPORT_TYPE_AD:
                typeAlias = "ad";
                break;
            case REPORT_TYPE_PLAGIARISM:
                typeAlias = "plagiarism";
                break;
            case REPORT_TYPE_OTHER:
                typeAlias = "other";
                break;
            default:
                typeAlias = "";
                break;
        }
        return typeAlias;
    }

    /**
     * Reads the selection script from assets and runs it in the page through a javascript: URL.
     * Read errors are only logged, leaving picture sharing without its script for that page.
     */
    private void injectShareScript() {
        try {
            String script = AssetUtil.readString(getAssets().open("sharepicture.js"));
            if (webView != null) {
                webView.loadUrl("javascript:" + script);
            }
        } catch (Exception e) {
            LogUtil.d("MSG", "injectJsIntoWebView error " + e.toString());
        }
    }

    /**
     * Does nothing while offline. Otherwise it opens the article for result with request code
     * 2140, so the caller later receives finish()'s result.
     */
    public static void start(Activity act, String articleId, String labelName) {
        if (ApiHelper.isOffline()){
            return;
        }
        Intent intent = new Intent(act, ArticleDetailActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("article_id", articleId);
        intent.putExtra("read_note_from", labelName);
        act.startActivityForResult(intent, 2140);
    }

    /**
     * Like start, but also sets "boo", which parseIntent turns into openFromComment so the page
     * jumps to the comments once loaded.
     */
    public static void startScrollToComment(Activity act, String articleId, String labelName, boolean startForComment) {
        if (ApiHelper.isOffline()){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("boo", startForComment);
        intent.putExtra("article_id", articleId);
        intent.setClass(act, ArticleDetailActivity.class);
        intent.putExtra("read_note_from", labelName);
        act.startActivityForResult(intent, 2140);
    }

    /**
     * Context variant: it has no offline check and starts without expecting a result.
     */
    public static void start(Context context, String articleId, String labelName) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("launch_from_explicit_intent", true);
        intent.putExtra("article_id", articleId);
        intent.putExtra("read_note_from", labelName);
        context.startActivity(intent);
    }


    /**
     * Creates the adapter lazily on first use, so bindViews and presenter callbacks share one
     * instance. The listener routes row actions: reply, detail, user, like, options and chat.
     */
    private CommentAdapter getCommentAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(new CommentAdapter.Listener() {
                @Override
                public void onReply(long parentId, String replyUserName) {
                    if (JSMainApplication.getInstance().checkLogin(ArticleDetailActivity.this)) {
                        // The reply prefix is added to the stored draft unless the draft already
                        // contains it. For example, user "Ann" with an empty draft gives " @Ann ".
                        // A parentId of 0 discards the prefix and draft and starts with empty
                        // text.
                        final String at = " @" + replyUserName + " ";
                        String content = CommentDraftStore.getDraft(ArticleDetailActivity.this, String.valueOf(parentId));
                        if (! content.contains(at)) {
                            content = at + content;
                        }

                        if (parentId == 0) {
                            content = "";
                        }

                        showCommentInput(parentId, content);
                    }
                }

                @Override
                public void onDetailClick(long parentId) {
                    Note note = new Note();
                    note.title = presenter.getTitle();
                    note.slug = presenter.getSlug();
                    CommentDetailActivity.start(ArticleDetailActivity.this, parentId, note);
                }

                @Override
                public void onUserClick(long userId) {
                    UserCenterActivity.start(ArticleDetailActivity.this, String.valueOf(userId), "文章页的评论");
                }

                @Override
                public void onLikeClick(long commentId, boolean likeOrUnlike) {
                    if (JSMainApplication.getInstance().checkLogin(ArticleDetailActivity.this)) {
                        presenter.likeComment(commentId, likeOrUnlike);
                    }
                }

                @Override
                public void onItemClick(final int position, View root) {
                    showCommentOptions(position);
                }

                @Override
                public void onChatClick(int position) {
                    // Chat requires a login and a known author. Messaging yourself gives a toast
                    // instead of opening the chat.
                    final Activity activity = ArticleDetailActivity.this;
                    if (JSMainApplication.getInstance().checkLogin(activity)) {
                        UserRB user = JSMainApplication.getInstance().getCurrentUser();
                        UserRB author = presenter.getAuthor();
                        if (author != null) {
                            if (user.id == author.id) {
                                ToastUtil.show(activity, "不能给自己发简信",
                                        Toast.LENGTH_SHORT);
                            } else {
                                ChatMessagesActivity.start(activity, author);
                            }
                        }
                    }
                }

            });
        }

        return commentAdapter;
    }

    /**
     * Builds the long-press options popup once and then reuses it. onThemeChanged clears it so it
     * is rebuilt. Each action looks up the comment by position again, so a comment removed in the
     * meantime is skipped through the null check.
     */
    private void showCommentOptions(final int position) {
        if (commentOptionsPopup == null) {
            commentOptionsPopup = new CommentOptionsPopup(this, new CommentOptionsPopup.Listener() {
                @Override
                public void onLike(int position) {
                    ArticleComment comment = getCommentAdapter().getItem(position);
                    if (comment != null) {
                        presenter.likeComment(comment.id, !comment.is_liked);
                    }
                }

                @Override
                public void onReply(int position) {
                    ArticleComment comment = getCommentAdapter().getItem(position);
                    if (comment != null) {
                        String replyUserName;
                        if (comment.user != null) {
                            replyUserName = comment.user.nickname;
                        } else {
                            replyUserName = "";
                        }

                        // The draft is keyed by the tapped comment's own id. The reply is posted
                        // under the top-level parent, so replies to a child comment stay in the
                        // parent's thread.
                        final String at = " @" + replyUserName + " ";
                        String content = CommentDraftStore.getDraft(ArticleDetailActivity.this, String.valueOf(comment.id));
                        if (! content.contains(at)) {
                            content = at + content;
                        }

                        // 若为子评论（二级评论），则取父评论 ID
                        long parentId = comment.isParentComment()? comment.id: comment.parent_id;

                        showCommentInput(parentId, content);
                    }
                }

                @Override
                public void onShare(int position) {
                    final ArticleComment comment = getCommentAdapter().getItem(position);
                    if (comment != null) {
                        String content = comment.compiled_content;
                        if (!TextUtils.isEmpty(content)) {
                            // Line-break tags are stripped from the shared text. The share screen
                            // starts 150 ms later, after the popup's tap has been handled.
                            content = content.replaceAll("<br>", "");
                        }
                        final String commentContent = content;
                        final String author = comment.user.nickname;
                        final String articleTitle = presenter.getTitle();
                        final boolean isMineComment = comment.isOwnComment(JSMainApplication.getInstance().getUserInfo());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ArticleShareHelper.start(ArticleDetailActivity.this,
                                        commentRecyclerView,
                                        commentContent,
                                        author,
                                        articleTitle,
                                        presenter.getSlug(),
                                        isMineComment);
                            }
                         }, 150);

                    }
                }

                @Override
                public void onDetail(int position) {
                    ArticleComment comment = getCommentAdapter().getItem(position);
                    if (comment != null) {
                        Note note = new Note();
                        note.title = presenter.getTitle();
                        note.slug = presenter.getSlug();

                        // 若为子评论（二级评论），则取父评论 ID
                        long parentId = comment.isParentComment()? comment.id: comment.parent_id;

                        CommentDetailActivity.start(ArticleDetailActivity.this, parentId, note);
                    }
                }

                @Override
                public void onCopy(int position) {
                    ArticleComment comment = getCommentAdapter().getItem(position);
                    if (comment != null) {
                        // The comment's prefix and HTML body are joined and converted to plain
                        // text before copying, so no markup reaches the clipboard.
                        String content = comment.getCommentPrefix() + comment.compiled_content;
                        Spanned spanned = Html.fromHtml(content);
                        KeyboardUtil.copyToClipboard(spanned.toString(), ArticleDetailActivity.this);
                        ToastUtil.show(ArticleDetailActivity.this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onDelete(int position) {
                    showDeleteDialog(position);
                }

                @Override
                public void onReport(int position) {
                    showReportDialog(position);
                }
            }, true);
        }

        // While the popup is open, a repeated item click does nothing. Otherwise its buttons are
        // configured for ownership, the viewer's role, like state and comment level before it is
        // shown.
        if (!commentOptionsPopup.isShowing()) {
            // 获取 ArticleComment 对象
            ArticleComment comment = getCommentAdapter().getItem(position);
            boolean isMyComment = comment.isOwnComment(JSMainApplication.getInstance().getUserInfo());
            commentOptionsPopup.show(position,
                    isMyComment,
                    presenter.isOneself(),
                    comment.is_liked,
                    comment.isParentComment());
            commentOptionsPopup.showAt(commentRecyclerView);
        }
    }

    /**
     * When totalPages is 1 the list is replaced; any other value appends the new page to what is
     * already there. An empty first page is shown as one placeholder item, built with 6 in
     * author-only mode and 5 otherwise, with paging stopped. Everything runs only when
     * ViewCompat.G(commentRecyclerView) returns true.
     */
    @Override
    public void onCommentsLoaded(int totalPages, List<ArticleComment> comments) {
        if (LogUtil.isDebug()) {
            LogUtil.d("AutoFlip", "onRequestCommentSuccess " + totalPages + "  " + comments.size());
        }

        if (ViewCompat.G(commentRecyclerView)) {
            if (totalPages == 1) {
                if (comments == null) {
                    comments = new ArrayList<>();
                }

                if (comments.size() == 0) {
                    if (presenter.isAuthorOnly()) {
                        comments.add(new ArticleComment(6));
                    } else {
                        comments.add(new ArticleComment(5));
                    }

                    getCommentAdapter().setHasMore(false);
                    getCommentAdapter().setComments(comments, false);
                } else {
                    getCommentAdapter().setHasMore(true);
                    getCommentAdapter().renderComments(presenter.getAuthorId(), comments);
                }

                // After replacing the list, the nested RecyclerView's height is recalculated so
                // the outer scroll range matches the new content.
                commentRecyclerView.shrinkHeight();
            } else {
                if (comments != null) {
                    getCommentAdapter().appendComments(presenter.getAuthorId(), comments);
                }
            }
        }
    }

    @Override
    public void onCommentsFailed(int page, int code, String errorMessage) {
        if (LogUtil.isDebug()) {
            LogUtil.d("AutoFlip", "onRequestCommentFailed " + page + " errocode " + code);
        }
        if (!ViewCompat.G(commentRecyclerView)) {
            return;
        }

        if (!presenter.isCommentable()) {
            List<ArticleComment> comments = new ArrayList<>();
            comments.add(new ArticleComment(7));

            getCommentAdapter().setHasMore(false);
            getCommentAdapter().setComments(comments, false);
            commentRecyclerView.shrinkHeight();
        } else {

            if (page == 1 && getCommentAdapter().isEmpty()) {
                getCommentAdapter().setComments(new ArrayList<ArticleComment>(), false);
            }

            getCommentAdapter().showError();
            getCommentAdapter().hideFooter();
        }
    }

    /**
     * Puts the comment area into its error state without a footer. It is used after a local load,
     * before remote comments have arrived.
     */
    private void refreshCommentAdapter() {
        getCommentAdapter().showError();
        getCommentAdapter().hideFooter();
    }

    @Override
    public int getCommentOrder() {
        return getCommentAdapter().getOrder();
    }

    @Override
    public void onFollowState(boolean isSuccess) {
        if (ViewCompat.G(followView)) {
            updateFollowState();

            int state = presenter.getFollowState();
            if (isSuccess) {
                if (state == 3 || state == 2) {
                    if (ViewCompat.G(webView)) {
                        if (ThemeHelper.isPushAllowed(this) && !ThemeHelper.isPushPromptShown(this)) {
                            PushPermissionDialog dialog = new PushPermissionDialog(this);
                            dialog.setOnConfirmListener(new PushPermissionDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    NoteApi.setPush(presenter.getAuthorId(),
                                            true,
                                            new Callbacks.ApiCallback<PushEnableEntity, Void>() {
                                                @Override
                                                public void onSuccess(Void responseBody) {

                                                }

                                                @Override
                                                public void onFailure(PushEnableEntity errorTypeBody) {
                                                    if (errorTypeBody != null) {
                                                        ToastUtil.show(ArticleDetailActivity.this,
                                                                errorTypeBody.message,
                                                                Toast.LENGTH_SHORT);
                                                    }
                                                }
                                            });
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * State 3 and state 2 both mark the button selected, each with its own text. Any other value
     * shows the unselected default.
     */
    private void updateFollowState() {
        int state = presenter.getFollowState();
        if (state == 3) {
            followView.setSelected(true);
            followView.setText(R.string.xiang_hu_guan_zhu);
        } else if (state == 2) {
            followView.setSelected(true);
            followView.setText(R.string.yi_guan_zhu);
        } else {
            followView.setSelected(false);
            followView.setText(R.string.guan_zhu);
        }
    }

    @Override
    public void onPreLike(boolean isSuccess) {
        if (ViewCompat.G(likeView)) {
            updateLikeState();

            if (isSuccess) {
                if (presenter.isCommentable() && ThemeHelper.isCommentPopoverEnabled(ArticleDetailActivity.this)) {
                    final ArticleCommentDialog dialog = new ArticleCommentDialog(this);
                    dialog.addPositiveListener(new ArticleCommentDialog.OnClickWithCheckedListener() {
                        @Override
                        public void onClickWithChecked(View v, boolean isChecked) {
                            String comment = dialog.getComment();
                            if (TextUtils.isEmpty(comment)) {
                                ToastUtil.show(ArticleDetailActivity.this, "评论不能为空", Toast.LENGTH_LONG);
                            } else {
                                presenter.sendComment(0, comment);
                                // The checkbox value is stored inverted. A checked box saves
                                // false, which turns later popovers off through the preference
                                // that isCommentPopoverEnabled reads.
                                ThemeHelper.setCommentPopoverShown(ArticleDetailActivity.this, !isChecked);
                                Analytics.onEvent(ArticleDetailActivity.this,
                                        "open_comment_popover",
                                        isChecked? "1" : "0");
                                dialog.dismiss();
                                showProgress();
                            }
                        }
                    });
                    dialog.addNegativeListener(new ArticleCommentDialog.OnClickWithCheckedListener() {
                        @Override
                        public void onClickWithChecked(View v, boolean isChecked) {
                            ThemeHelper.setCommentPopoverShown(ArticleDetailActivity.this, !isChecked);
                            Analytics.onEvent(ArticleDetailActivity.this,
                                    "open_comment_popover",
                                    isChecked? "1" : "0");
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    private void updateLikeState() {
        // Icon selection follows the presenter's like flag. The count badge is hidden at zero.
        likeView.setSelected(presenter.isLiked());
        if (presenter.getLikeCount() > 0) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(String.valueOf(presenter.getLikeCount()));
        } else {
            likeCountView.setVisibility(View.GONE);
        }
    }

    private CommentInputDialog commentInputDialog;

    /**
     * Blocks input when comments are closed. The dialog-fragment path reports back through
     * onCommentSubmit with its own parent id. The activity path reports through onActivityResult,
     * so replyParentId is set here first for it.
     */
    private void showCommentInput(long parentId, String comment) {
        if (presenter.isCommentable()) {
            if (DeviceUtil.useCommentInputDialog()) {
                commentInputDialog = CommentInputDialog.newInstance(comment, parentId);
                commentInputDialog.show(getSupportFragmentManager(), commentInputDialog.getTag());
            } else {
                String pid = String.valueOf(parentId);
                replyParentId = parentId;
                CommentDialog.launch(this, comment, pid);
            }
        } else {
            ToastUtil.show(this, "作者已关闭了评论", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCommentSubmit(long parentId, String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(this, R.string.nei_rong_kong, Toast.LENGTH_LONG);
        } else {
            showProgress();
            replyParentId = parentId;
            presenter.sendComment(parentId, text);
        }
    }

    @Override
    public void onCommentPosted(ArticleComment commentRB) {
        if (commentRB != null) {
            CommentDraftStore.saveDraft(JSMainApplication.getContext(), String.valueOf(replyParentId), null);
        }
        if (!ViewCompat.G(commentRecyclerView)) {
            return;
        }
        hideProgress();
        if (commentCountView.getVisibility() != View.VISIBLE) {
            commentCountView.setVisibility(View.VISIBLE);
        }
        commentCountView.setText(String.valueOf(presenter.getCommentCount()));

        if (commentRB != null) {
            if (presenter.getCommentType() == 2) {
                getCommentAdapter().prependComment(commentRB);
            } else {
                getCommentAdapter().addComment(commentRB);
            }

            commentRecyclerView.shrinkHeight();
            getCommentAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentFailed() {
        ToastUtil.show(this, "评论失败", Toast.LENGTH_LONG);
        if (!ViewCompat.G(webView)) {
            return;
        }
        hideProgress();
    }

    @Override
    public void onCommentDeleted(long commentId) {
        if (ViewCompat.G(commentRecyclerView)) {
            hideProgress();

            if (presenter.getCommentCount() == 0) {
                commentCountView.setVisibility(View.GONE);
            } else {
                commentCountView.setText(String.valueOf(presenter.getCommentCount()));
            }

            getCommentAdapter().removeComment(commentId);

            if (getCommentAdapter().getCommentCount() == 0) {
                List<ArticleComment> comments = new ArrayList<>();
                if (presenter.isAuthorOnly()) {
                    comments.add(new ArticleComment(6));
                } else {
                    comments.add(new ArticleComment(5));
                }

                getCommentAdapter().setHasMore(false);
                getCommentAdapter().setEmptyComments(comments);
            }

            getCommentAdapter().notifyDataSetChanged();
            commentRecyclerView.shrinkHeight();
        }
        ToastUtil.show(this, "删除评论成功", Toast.LENGTH_LONG);
    }

    @Override
    public void onDeleteCommentFailed() {
        if (ViewCompat.G(commentRecyclerView)) {
            hideProgress();
        }
        ToastUtil.show(this, "删除评论失败", Toast.LENGTH_LONG);
    }

    /**
     * The comment is looked up by position only when the user confirms, so a position that no
     * longer holds a comment sends nothing.
     */
    private void showDeleteDialog(final int position) {
        final ArticleDetailActivity activity = this;
        new AlertDialogBuilder(this, 3)
                .setTitle("提示")
                .setMessage("您确定要删除这条评论吗？")
                .setPositiveText(R.string.que_ding)
                .setNegativeText(R.string.qu_xiao)
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArticleComment comment = getCommentAdapter().getItem(position);
                        if (comment != null) {
                            presenter.deleteComment(comment);
                            Analytics.onEvent((Context) activity, "delete_comment");
                        }
                    }
                })
                .show();
    }

    /**
     * Each call creates a new non-cancelable dialog and keeps only the latest reference.
     * hideProgress dismisses that one and clears it, so a second call before hiding leaves the
     * earlier dialog open.
     */
    public void showProgress() {
        progressDialog = new MyProgressDialog(this, false);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Both helpers check the current state first, so repeated show or hide calls are harmless.
     */
    private void showLoadingDialog() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCommentLiked(long commentId, boolean liked, int likesCount) {
        ToastUtil.show(this, liked ? "已喜欢" : "已取消喜欢", Toast.LENGTH_LONG);
        if (ViewCompat.G(commentRecyclerView)) {
            ArticleComment comment = getCommentAdapter().findComment(commentId);
            if (comment != null) {
                comment.is_liked = liked;
                comment.likes_count = likesCount;
                getCommentAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLikeFailed(boolean isLike) {
        ToastUtil.show(this, isLike ? "喜欢评论失败" : "取消喜欢评论失败", Toast.LENGTH_LONG);
    }

    /**
     * Comment variant of the report dialog. It resolves the comment at confirm time and sends its
     * id with the type alias and text.
     */
    private void showReportDialog(final int position) {
        final ReportDialog dialog = new ReportDialog(this, true);
        dialog.setmPositiveListener(new ReportDialog.ReportPositiveListener() {
            @Override
            public void onClick(View v) {
                ArticleComment comment = getCommentAdapter().getItem(position);
                if (comment != null) {
                    ReportDialog.ReportType reportType = dialog.getReportType();
                    String typeAlias = toReportTypeAlias(reportType);
                    String reportContent = dialog.getReportContent();
                    presenter.reportComment(comment.id,
                            typeAlias,
                            reportContent);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onReportCommentSuccess() {
        ToastUtil.show(this, "举报评论成功", Toast.LENGTH_LONG);
    }

    @Override
    public void onReportCommentFailed() {
        ToastUtil.show(this, "举报评论失败", Toast.LENGTH_LONG);
    }

    @Override
    public void onBackPressed() {
        if (LogUtil.isDebug()) {
            LogUtil.d("ArticleCommentFrag", "the fragment state " + (commentInputDialog != null && commentInputDialog.isAdded()));
        }
        if (commentInputDialog != null && commentInputDialog.isAdded()) {
            commentInputDialog.reset();
            commentRecyclerView.requestFocus();
            KeyboardUtil.hideKeyboard(ArticleDetailActivity.this);
        }

        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.d("ArticleCommentFrag", "dispatchKeyEvent ");
        return super.dispatchKeyEvent(event);
    }


}
