/*
 * Shows one comment with its replies and lets the user page through replies, reply, like, copy,
 * delete, report, or share a comment as a picture. onCreate reads the intent extras, builds the
 * adapter, wires the views and loads the main comment. Scrolling to the bottom then fetches more
 * child comments, sending the ids already loaded. The reply target is the adapter index in
 * replyPosition, which the reply menu item sets and the soft-keyboard listener uses to restore or
 * save a per-comment draft held in draftText; postComment sends that draft for the comment at the
 * same index. Successful deletes, likes and replies are also posted on RxBus as CommentEvent
 * objects.
 */
package com.sybevik.jianshu.ui.articleV2.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.base.report.CommentNavigator;
import com.sybevik.jianshu.base.report.CommentNavigator.ReportType;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.event.comment.CommentEvent;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.login.LoginChecker;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.tracker.StatsTracker;
import com.sybevik.jianshu.ui.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.ui.articleV2.comment.adapter.CommentAdapter;
import com.sybevik.jianshu.ui.articleV2.router.NoteNavigator;
import com.sybevik.jianshu.ui.articleV2.share.ArticleShareHelper;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.widget.LinearLayoutDetectSKChange;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import io.reactivex.i;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.RxBus;
import jianshu.foundation.log.Logger;

import retrofit2.m;

/**
 * Acts as the click listener for the post button and the input, and is handed to the adapter as
 * its CommentActionListener in setupAdapter; likeComment overrides a supertype method.
 */
public class ArticleCommentDetailActivity extends BaseActivity implements View.OnClickListener, CommentAdapter.CommentActionListener {
    /**
     * Id of the comment this screen is about. It drives the detail fetch, child paging and the
     * whole-thread check in deleteComment, and it is the draft key when no reply target is found.
     */
    protected long commentId;
    /**
     * Optional; when null, no title bar menu is added and a shared picture uses the comment id
     * instead of the note slug.
     */
    protected Note note;

    protected CommentAdapter adapter;
    /**
     * Static, so it is shared by every instance and overwritten on each launch through either
     * start method: true only when the caller is an X5ArticleDetailActivity, which makes openNote
     * go back instead of opening the note.
     */
    public static boolean fromX5Article = false;
    private UserRB currentUser;

    /**
     * Read from the "showVisitSource" extra and passed to the adapter constructor; neither start
     * method in this class puts that extra, so it is false for their launches.
     */
    private boolean showVisitSource;
    private JSSwipeRefreshLayout refreshLayout;
    private ListViewLisOnBottom commentListView;
    private EditText commentInput;
    private TextView postButton;
    /**
     * Text being composed, kept apart from the EditText so it survives keyboard toggles; it is
     * cleared after a successful reply.
     */
    private String draftText;
    private Context context;

    /**
     * When true, canPostComment refuses replies with a toast; the adapter also receives it.
     */
    private boolean isCannotComment;

    /**
     * Only selects which limit message canPostComment shows; also passed to the adapter.
     */
    private boolean isSerial;

    /**
     * Launches without the comment-limit flags, so both read back as false in readIntentExtras.
     */
    public static void start(Activity context, long commentId, Note note) {
        startFromTag(context, commentId, note, null);
    }

    /**
     * Starts for result with request code 2240 and records a "view_comment_detail" analytics
     * event; the extra keys here must match the ones read in readIntentExtras.
     */
    public static void startWithFlags(Activity context, long commentId, Note note, boolean isCannotComment, boolean isSerial) {
        fromX5Article = context instanceof X5ArticleDetailActivity;
        Intent intent = new Intent(context, ArticleCommentDetailActivity.class);
        intent.putExtra("KEY_ID", commentId);
        intent.putExtra("is_cannot_comment", isCannotComment);
        intent.putExtra("is_serial", isSerial);
        intent.putExtra("KEY_DATA", note);
        context.startActivityForResult(intent, 2240);
        Analytics.trackEvent(context, "view_comment_detail");
    }

    /**
     * Same launch as startWithFlags minus the two flag extras.
     */
    public static void startFromTag(Activity context, long commentId, Note note, String tag) {
        fromX5Article = context instanceof X5ArticleDetailActivity;
        Intent intent = new Intent(context, ArticleCommentDetailActivity.class);
        intent.putExtra("KEY_ID", commentId);
        intent.putExtra("KEY_DATA", note);
        context.startActivityForResult(intent, 2240);
        Analytics.trackEvent(context, "view_comment_detail");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras must be read before the title bar menu (needs note) and the
        // adapter (needs the flags), and the adapter must exist before initView, which reads
        // adapter.getComments() for the item click listener.
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_comment_detail);

        context = this;
        readIntentExtras();
        currentUser = UserManager.getInstance().getUser();
        setupTitlebarMenu();
        setupAdapter();
        initView();
        loadComments();
    }

    private void setupAdapter() {
        // Starts with no comments; loadComments fills it through setMainComment.
        adapter = new CommentAdapter(this, null, showVisitSource);
        adapter.setCannotComment(isCannotComment);
        adapter.setSerial(isSerial);
        adapter.setCommentActionListener(this);
    }

    private void readIntentExtras() {
        Intent data = getIntent();
        // This is -1 when the extra is missing. Drafts are read and saved only under ids > 0.
        commentId = data.getLongExtra("KEY_ID", -1L);

        Serializable seri = data.getSerializableExtra("KEY_DATA");
        // Anything that is not a Note leaves note null.
        if (seri != null && (seri instanceof Note)) {
            note = (Note) seri;
        }

        Logger.debug(this, "comment_id = " + commentId);
        showVisitSource = data.getBooleanExtra("showVisitSource", false);
        isCannotComment = data.getBooleanExtra("is_cannot_comment", false);
        isSerial = data.getBooleanExtra("is_serial", false);
    }

    /**
     * Adapter index of the comment a reply goes to; 0, the first entry, is the default and the
     * value it falls back to.
     */
    private int replyPosition = 0;

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipelayout_comments);
        commentListView = (ListViewLisOnBottom) findViewById(R.id.listview_comments);
        commentInput = (EditText) findViewById(R.id.edit_comment);
        final LinearLayoutDetectSKChange root = (LinearLayoutDetectSKChange) findViewById(R.id.linear_root);
        // Restore the reply draft when the keyboard opens, save it when the keyboard closes
        root.setOnSoftKeyboardChangeListener(new LinearLayoutDetectSKChange.OnSoftKeyboardChangeListener() {
            @Override
            public void onChange(boolean show) {
                Logger.debug(this, "onChange : " + replyPosition);

                // Guards against a stale index, for example after a delete shrinks the list: with
                // 3 entries and replyPosition 3, 3 + 1 > 3, so it falls back to 0.
                if (replyPosition + 1 > adapter.getComments().size()) {
                    replyPosition = 0;
                }

                ArticleComment articleCommentItem = adapter.getCommentAt(replyPosition);
                String nickName = null;
                // The draft is keyed on the comment being replied to. The commentId field stays the
                // screen's own comment, which refreshes, paging and delete checks use.
                long replyCommentId = commentId;
                if (articleCommentItem != null) {
                    replyCommentId = articleCommentItem.id;
                    nickName = articleCommentItem.user.nickname;
                }

                // Example: nickname "amy" and stored draft "hi" gives " @amy hi", then a trailing
                // space, " @amy hi ". A stored " @amy hi " already contains "@amy" and is kept as
                // is. With no nickname the prefix is empty, and contains("") is true, so the draft
                // is used unchanged.
                if (show) {
                    String strToAdd;
                    if (TextUtils.isEmpty(nickName)) {
                        strToAdd = "";
                    } else {
                        strToAdd = " @" + nickName + " ";
                    }
                    // Without a positive id the draft starts empty instead of reading storage.
                    String draft = replyCommentId > 0 ? DraftUtil.readDraft(ArticleCommentDetailActivity.this, String.valueOf(replyCommentId)) : "";

                    if (draft.contains(strToAdd.trim())) {
                    } else {
                        draft = strToAdd + draft;
                    }
                    // Keeps a separator at the end so new typing does not run into the mention or
                    // the previous text.
                    if (draft.length() > 0 && draft.charAt(draft.length() - 1) != ' ') {
                        draft += " ";
                    }
                    setDraft(draft);
                    commentInput.setText(draft);
                    commentInput.setSelection(draft.length());
                } else {
                    // When the keyboard hides, keep what was typed and store it under the replied
                    // comment's id. Ids of 0 or below are never used as draft keys.
                    setDraft(commentInput.getText().toString());
                    if (replyCommentId > 0) {
                        DraftUtil.saveDraft(ArticleCommentDetailActivity.this,
                                String.valueOf(replyCommentId), getDraft());
                    }

                    // Puts the saved text back and moves the caret to its end; the empty check
                    // avoids a selection call on an empty draft.
                    commentInput.setText(getDraft());
                    if (!TextUtils.isEmpty(getDraft())) {
                        commentInput.setSelection(getDraft().length());
                    }

                    // The next keyboard opening targets the first entry unless the reply menu item
                    // sets another index first.
                    replyPosition = 0;
                }
            }
        });
        // Reaching the end of the list loads the next page of child comments.
        commentListView.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
            @Override
            public void toBottom(AbsListView view) {
                loadNextPage();
            }
        });
        // Captures the list object returned by adapter.getComments() now, which is why
        // setupAdapter runs before initView.
        commentListView.setOnItemClickListener(new OnCommentItemClickListener(adapter.getComments(), this));
        // An empty ColorDrawable is transparent, so pressed rows show no selector highlight.
        commentListView.setSelector(new ColorDrawable());
        // Pull-to-refresh reloads the main comment and resets the list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });
        // Both the post button and the input go through onClick, which checks login.
        postButton = (TextView) findViewById(R.id.text_post_comment);
        postButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);
    }

    /**
     * Row view captured when a comment menu opens; the like menu item clicks that row's own like
     * control and then clears this field.
     */
    private View pendingLikeView;

    private void setupTitlebarMenu() {
        // The "more" icon is added only when a note was passed; it opens the menu for the entry at
        // index 0.
        if (note != null) {
            titlebarFragment.addIconMenu(com.sybevik.jianshu.R.drawable.zw_icon_more, com.sybevik.jianshu.R.id.menu_more);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View view) {
                    return false;
                }

                @Override
                public void onMenuClick(View view, int optionID) {
                    switch (optionID) {
                        case com.sybevik.jianshu.R.id.menu_more:
                            if (adapter != null) {
                                pendingLikeView = adapter.getClickedItemView();
                                showCommentMenu(0, adapter.getComments(), pendingLikeView);
                            }
                            break;
                    }
                }
            });
        }
    }

    private class OnCommentItemClickListener implements AdapterView.OnItemClickListener {
        private List<ArticleComment> comments;

        OnCommentItemClickListener(List<ArticleComment> comments, Context context) {
            this.comments = comments;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Captures the row view before the menu opens so the like item can act on that row.
            pendingLikeView = adapter.getClickedItemView();
            showCommentMenu(position, comments, pendingLikeView);
        }
    }


    /**
     * When launched from X5ArticleDetailActivity the note is already open beneath this screen, so
     * going back returns to it.
     */
    public void openNote(long id) {
        if (fromX5Article) {
            onBackPressed();
        } else {
            NoteNavigator.open((Context) this, String.valueOf(id), "评论详情");
        }

    }

    /**
     * The comment is looked up by index only when the user confirms, so it is the entry at pos at
     * that moment.
     */
    private void confirmDelete(final int pos) {
        ConfirmDialog.show(this, getString(com.sybevik.jianshu.R.string.ti_shi),
                getString(R.string.delete_comment_reminder), getString(com.sybevik.jianshu.R.string.que_ding),
                getString(com.sybevik.jianshu.R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ArticleComment model = adapter.getComments().get(pos);
                        if (model != null) {
                            deleteComment(model, pos);
                        }
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Picks the endpoint by ownership: own comments use deleteOwnComment, others (as the note
     * owner) use deleteNoteComment; both share one success callback.
     */
    public void deleteComment(final ArticleComment comment, final int pos) {
        ApiCallback<ResponseBean> callBack = new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean bean) {
                ToastUtils.show(ArticleCommentDetailActivity.this, R.string.delete_success, 0);
                // Deleting this screen's main comment when it has children clears the whole list;
                // any other delete removes just that row. If nothing is left, the screen closes.
                if (comment.hasChildComments() && commentId == comment.id) {
                    adapter.getComments().clear();
                } else {
                    adapter.getComments().remove(pos);
                }
                adapter.notifyDataSetChanged();
                if (adapter.getCount() <= 0) {
                    onBackPressed();
                }
                // The event carries the deleted id, this screen's comment id, and whether they
                // were the same comment.
                RxBus.getInstance().post(new CommentEvent(comment.id, commentId, commentId == comment.id, 2));
                Analytics.trackEvent(ArticleCommentDetailActivity.this, "delete_comment");
            }
        };
        if (comment.isOwnComment(UserManager.getInstance().getUserId())) {
            CommentApi.getInstance().deleteOwnComment("" + comment.id, callBack);
        } else {
            CommentApi.getInstance().deleteNoteComment("" + comment.id, callBack);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {
        if (R.id.text_post_comment == view.getId()) {
            if (!LoginChecker.isLoggedIn()) {
                LoginActivity.launch(this, 2);
            } else {
                postComment();
            }
        } else if (R.id.edit_comment == view.getId()) {
            if (!LoginChecker.isLoggedIn()) {
                LoginActivity.launch(this, 2);
            }
        }
    }

    @Override
    public void likeComment(final ArticleComment comment, final boolean isLike, final TextView likeTextView) {
        // The adapter row changes only after the server answers; on failure restoreLikeState is
        // called with the opposite of the requested state.
        CommentApi.getInstance().likeComment(comment.id, isLike, new SimpleCallback<m<Integer>>() {
            @Override
            public void onSuccess(m<Integer> response) {
                adapter.updateLikeState(comment, isLike, likeTextView);
                // Built after updateLikeState, so it reads is_liked and likes_count as they stand
                // at that point.
                CommentEvent e = new CommentEvent(comment.is_liked, comment.id, comment.likes_count, 3);
                RxBus.getInstance().post(e);
                if (isLike) {
                    // The analytics label depends on whether the comment counts as a wonderful
                    // comment.
                    Analytics.trackLikeComment(ArticleCommentDetailActivity.this, comment.id, comment.isWonderfulComment() ? "精彩评论区" : "一般评论区");
                } else {
                    Analytics.trackUnlikeComment(ArticleCommentDetailActivity.this, comment.id, comment.isWonderfulComment() ? "精彩评论区" : "一般评论区");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                adapter.restoreLikeState(comment, likeTextView, !isLike, -1);
            }
        });
    }

    private void showCommentMenu(int position, final List<ArticleComment> comments, View view) {
        // Null, empty or out-of-range input returns before hiding the keyboard; only entries of
        // type 0 or 1 get a menu.
        if (comments == null || comments.size() < 1) {
            return;
        }

        if (position >= comments.size()) {
            return;
        }

        final ArticleComment articleCommentItem = comments.get(position);
        if (articleCommentItem != null && (articleCommentItem.getType() == 1 || articleCommentItem.getType() == 0)) {
            ArrayList<ContextMenu2.MenuItem2> items = new ArrayList<>();

            ContextMenuWithDividerDialog menu = new ContextMenuWithDividerDialog(this, menuListener);
            ContextMenu2.MenuItem2 menuItem;

            // 生成精彩评论
            menuItem = new ContextMenu2.MenuItem2();
            menuItem.id = R.id.menu_generate_pic;
            menuItem.label = getString(R.string.generate_picture_and_share);
            menuItem.position = position;
            items.add(menuItem);

            // 回复、复制
            if (LoginChecker.isLoggedIn()) {
                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.menu_reply;
                menuItem.label = getString(R.string.hui_fu);
                menuItem.position = position;
                items.add(menuItem);
            }

            menuItem = new ContextMenu2.MenuItem2();
            menuItem.id = R.id.menu_copy;
            menuItem.label = getString(R.string.copy);
            menuItem.position = position;
            items.add(menuItem);

            // Like and unlike are offered only for parent comments, labelled by the current
            // is_liked value.
            if (articleCommentItem.isParentComment()) {
                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.menu_like;
                if (!articleCommentItem.is_liked) {
                    menuItem.label = getString(R.string.action_praise);
                } else {
                    menuItem.label = getString(R.string.action_cancel_praise);
                }
                menuItem.position = position;
                items.add(menuItem);
            }

            if (canReadOriginal()) {
                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.menu_read_original;
                menuItem.label = getString(R.string.cha_kan_wen_zhang);
                menuItem.position = position;
                items.add(menuItem);
            }

            // Three cases: the note owner viewing someone else's comment gets delete and report,
            // the author gets delete only, everyone else gets report only.
            if (articleCommentItem.isMyNote(UserManager.getInstance().getUserId()) && !articleCommentItem.isOwnComment(UserManager.getInstance().getUserId())) {
                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.menu_del;
                menuItem.label = getString(R.string.delete);
                menuItem.position = position;
                items.add(menuItem);

                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.menu_report;
                menuItem.label = getString(R.string.report);
                menuItem.position = position;
                items.add(menuItem);
            } else if (articleCommentItem.isOwnComment(UserManager.getInstance().getUserId())) {
                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.menu_del;
                menuItem.label = getString(R.string.delete);
                menuItem.position = position;
                items.add(menuItem);
            } else {
                menuItem = new ContextMenu2.MenuItem2();
                menuItem.id = R.id.menu_report;
                menuItem.label = getString(R.string.report);
                menuItem.position = position;
                items.add(menuItem);
            }

            menu.addItems(items);
            menu.show();
        }

        // The keyboard is hidden even when the entry type gets no menu; any exception is printed
        // and ignored.
        try {
            ShortcutHelper.setSoftInputVisible(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every comment menu; it looks up the comment by the item's stored position and
     * dismisses the dialog after handling.
     */
    private ContextMenu2.MenuItemListener menuListener = new ContextMenu2.MenuItemListener() {
        @Override
        public void onMenuItemClick(ContextMenu2.MenuItem2 menuItem2, Dialog dialog) {
            int position = (Integer) menuItem2.position;
            ArticleComment articleCommentItem = adapter.getCommentAt(position);
            switch (menuItem2.id) {
                case R.id.menu_reply:
                    // Setting replyPosition before showing the keyboard makes the keyboard
                    // listener load the draft and mention for this comment.
                    if (canPostComment()) {
                        replyPosition = position;
                        ShortcutHelper.setSoftInputVisible(ArticleCommentDetailActivity.this, true);
                    }
                    break;
                case R.id.menu_del:
                    confirmDelete(position);
                    break;
                case R.id.menu_copy:
                    // The content is HTML; Html.fromHtml turns it into plain text before it is
                    // copied.
                    String copy = articleCommentItem.compiled_content;
                    CharSequence trim = Html.fromHtml(copy);
                    ShortcutHelper.copyToClipboard(trim.toString(), ArticleCommentDetailActivity.this);
                    ToastUtils.show(ArticleCommentDetailActivity.this,
                            com.sybevik.jianshu.R.string.copy_to_clipboard,
                            -1);
                    break;
                case R.id.menu_like:
                    // Clicking the row's own like control reuses the adapter's like handling,
                    // which ends up in likeComment.
                    if (pendingLikeView != null) {
                        View actionView = pendingLikeView.findViewById(R.id.text_like_action);
                        if (actionView != null) {
                            actionView.performClick();
                        }

                        pendingLikeView = null;
                    }
                    break;
                case R.id.menu_read_original:
                    openNote(articleCommentItem.note_id);
                    break;
                case R.id.menu_generate_pic:
                    String comment = articleCommentItem.compiled_content;
                    String author = articleCommentItem.user.nickname;
                    // Title stays empty when there is no note or it has no title.
                    String title = "";
                    if (note != null && note.title != null) {
                        title = note.title;
                    }
                    if (UserManager.getInstance().getUserId() == articleCommentItem.user.id) {
                    }
                    // Uses the note slug when available, otherwise the comment id, both for the
                    // slug and the link.
                    String sharelink = "";
                    if (note != null && note.slug != null) {
                        sharelink = note.slug;
                    } else {
                        sharelink = articleCommentItem.id + "";
                    }
                    ShareArticleModel shareModel = new ShareArticleModel();
                    shareModel.setType("comment");
                    shareModel.setNote_title(title);
                    shareModel.setNoteId(articleCommentItem.note_id);
                    shareModel.setContent(comment);
                    shareModel.setComment_user(author);
                    shareModel.setSlug(sharelink);
                    shareModel.setLink("http://www.notes.example/p/" + sharelink);
                    shareModel.setCanUseCover(true);

                    ArticleShareHelper.Companion.share(ArticleCommentDetailActivity.this, shareModel, null);

                    break;
                case R.id.menu_report:
                    if (articleCommentItem != null) {
                        openReport(articleCommentItem);
                    }

                default:
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * Always true in this class; it is protected, so a subclass can override it to hide the
     * read-original entry.
     */
    protected boolean canReadOriginal() {
        return true;
    }

    public boolean canPostComment() {
        // Returns false with a toast whose text depends on isSerial; callers stop there.
        if (isCannotComment) {
            ToastUtils.show(ArticleCommentDetailActivity.this,
                    isSerial ? getString(R.string.limit_write_serial_comment)
                            : getString(R.string.limit_write_comment));
            return false;
        }
        return true;
    }

    public void postComment() {
        // Needs a comment at replyPosition and a non-empty draft. A logged-in user gets the post
        // button disabled until sendReply completes; the keyboard is hidden whenever the draft is
        // non-empty.
        if (canPostComment()) {
            setDraft(commentInput.getText().toString());
            ArticleComment articleCommentItem = adapter.getCommentAt(replyPosition);
            if (articleCommentItem != null) {
                if (TextUtils.isEmpty(getDraft())) {
                    ToastUtils.show(context, R.string.nei_rong_kong, -1);
                } else {
                    if (!LoginChecker.isLoggedIn()) {
                        LoginActivity.launch(this, 2);
                    } else {
                        postButton.setEnabled(false);
                        sendReply(articleCommentItem);
                        StatsTracker.track(this, StatsTracker.TrackType.TYPE_COMMENT);
                    }
                    ShortcutHelper.setSoftInputVisible(this, false);
                }
            }
        }
    }

    private void loadComments() {
        // On success the list is cleared and rebuilt around the returned main comment, the adapter
        // is set again, and child_comments_count goes to setUpTolastPage; the refresh spinner
        // stops in onCompleted.
        CommentApi.getInstance().fetchCommentDetail(buildFetchRequest(), new SimpleCallback<ArticleComment>() {
            @Override
            public void onSuccess(ArticleComment response) {
                adapter.getComments().clear();
                adapter.setMainComment(response);
                commentListView.setAdapter(adapter);
                commentListView.setUpTolastPage(response.child_comments_count);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadNextPage() {
        // Appends the page and passes its size to setUpTolastPage; setFinishLoad gets true on
        // success and false on failure.
        CommentApi.getInstance().fetchChildComments(buildPageRequest(), new SimpleCallback<List<ArticleComment>>() {
            @Override
            public void onSuccess(List<ArticleComment> result) {
                adapter.addComments(result);
                adapter.notifyDataSetChanged();
                commentListView.setUpTolastPage(result.size());
                commentListView.setFinishLoad(true);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                commentListView.setFinishLoad(false);
            }
        });
    }

    public i<ArticleComment> buildFetchRequest() {
        // Builds the detail request for this screen's comment id; loadComments passes it to
        // fetchCommentDetail.
        return CommentApi.getInstance().getCommentDetail(String.valueOf(commentId));
    }

    public i<List<ArticleComment>> buildPageRequest() {
        // Paging sends the ids already loaded along with this screen's comment id.
        return CommentApi.getInstance().getChildComments(String.valueOf(commentId), collectLoadedIds());
    }

    /**
     * Skips ids of 0 or below: entries with ids 10, 0 and 12 yield [10, 12].
     */
    public List<Long> collectLoadedIds() {
        List<ArticleComment> entries = adapter.getComments();
        List<Long> respond = new ArrayList<>();
        for (ArticleComment entry : entries) {
            if (entry.id > 0) {
                respond.add(entry.id);
            }
        }
        return respond;
    }

    public void sendReply(final ArticleComment parentComment) {
        // The loading dialog stays up until onCompleted dismisses it.
        final LoadingDialog dialog = new LoadingDialog(this, false);
        dialog.show();

        i<ArticleComment> call = buildReplyRequest(parentComment);
        CommentApi.getInstance().sendReply(call, new SimpleCallback<ArticleComment>() {
            @Override
            public void onSuccess(final ArticleComment result) {
                if (result != null) {
                    onReplySuccess(parentComment, result);
                }
            }

            @Override
            public void onCompleted() {
                // If onReplySuccess ran first it has cleared the draft, so the input empties;
                // otherwise the unsent draft is put back. The post button is enabled again in
                // either case.
                if (commentInput != null) {
                    commentInput.setText(getDraft());
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (postButton != null) {
                    postButton.setEnabled(true);
                }
            }
        });
    }

    public i<ArticleComment> buildReplyRequest(ArticleComment articleCommentItem) {
        // The reply goes to the note of the selected comment under that comment's parent id, with
        // the current draft as its text.
        return CommentApi.getInstance().createReply(String.valueOf(articleCommentItem.note_id), articleCommentItem.getParentId(), getDraft());
    }

    /**
     * Clears the stored draft under the replied comment's id, the same key the keyboard listener
     * saves under.
     */
    public void onReplySuccess(ArticleComment articleCommentItem, ArticleComment result) {
        adapter.addComment(result);
        adapter.notifyDataSetChanged();
        ToastUtils.show(context, R.string.comment_success,
                0);
        setDraft("");
        DraftUtil.saveDraft(AppContext.get(),
                String.valueOf(articleCommentItem.id), null);
        trackReply(articleCommentItem, result);
    }

    public void trackReply(ArticleComment articleCommentItem, ArticleComment result) {
        try {
            // Posts a clone of the new reply, not the instance added to the adapter; a
            // CloneNotSupportedException skips only the event, and analytics still runs.
            ArticleComment commentItem = (ArticleComment) result.clone();
            CommentEvent e = new CommentEvent(articleCommentItem.getParentId(), commentItem, 1);
            RxBus.getInstance().post(e);
        } catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
        }
        // The reply is labelled by whether the replied comment is a parent comment.
        Analytics.trackReplyComment(this, articleCommentItem.isParentComment() ? "主评论" : "子评论", "子评论详情页");
    }

    public void openReport(final ArticleComment article) {
        // Reports by comment id through CommentNavigator.
        CommentNavigator.report(this, ReportType.comment, article.id);
    }

    private void setDraft(String draft) {
        this.draftText = draft;
    }

    public String getDraft() {
        return this.draftText;
    }
}
