/*
 * Shows one comment thread: a root comment with its replies in a CommentAdapter-backed list, pages
 * in more replies at the bottom, and offers reply, like, copy, share-as-image, report, delete and
 * open-article through a context menu. onCreate reads the intent extras, builds the adapter, adds
 * the title bar menu and wires the views, then calls loadComments. replyPosition is state shared
 * by three parts: the context menu sets it, the soft-keyboard listener uses it to prefill or save
 * a per-comment draft, and onClickReplyComment posts to the comment at that position. launch
 * records in a static flag whether the caller was ArticleDetailActivity, which decides how
 * openArticle behaves.
 */
package com.sybevik.jianshu.ui.articledetail.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.base.report.ReportUtil;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.articleV2.navigation.ArticleNavigator;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.util.CommentTracker;
import com.sybevik.jianshu.util.login.LoginChecker;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.LinearLayoutDetectSKChange;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.log.Logger;

@Deprecated
public class CommentDetailActivity extends BaseActivity3 {

    /**
     * Comment id from the intent, -1 if the extra is absent; each successful load replaces it with
     * the loaded root's id, and it is then used for paging and to recognise deletion of the root.
     */
    private long commentId;
    /**
     * Set only when the "note" extra is a Note; its presence decides whether the title bar gets a
     * menu and how note ownership is checked.
     */
    private Note note;
    /**
     * Recomputed every time a context menu is built, so it always reflects the comment and user at
     * that moment.
     */
    private boolean isNoteOwner;
    private JSSwipeRefreshLayout swipeRefreshLayout;
    private ListViewLisOnBottom commentListView;
    private CommentAdapter adapter;
    private EditText replyEditText;
    /**
     * Last text read from the reply box; the keyboard-hide branch writes it back into the box.
     */
    private String replyText;
    private UserRB currentUser;
    /**
     * Used only to delay the share-image step until after the menu dialog has been dismissed.
     */
    private Handler handler = new Handler();
    /**
     * Adapter index of the comment a reply targets; 0 is the first row, and it falls back to 0
     * when the keyboard hides or the index is out of range.
     */
    private int replyPosition = 0;
    /**
     * Row view captured when a menu opens; the like menu item clicks the like button inside it,
     * then clears it.
     */
    private View likeItemView;
    private boolean showVisitSource;

    /**
     * 当上级界面是文章详情界面时，要显示对应的文章详情，否则不显示
     */
    private static boolean fromArticleDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras must be read before the adapter (showVisitSource) and the title
        // bar (note); initView needs the adapter, and loading starts only after the list is wired.
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_comment_detail);
        readIntentExtras();
        currentUser = AccountManager.getInstance().getCurrentUser();
        adapter = new CommentAdapter(this, null, showVisitSource);
        setupTitlebarMenu();
        initView();
        loadComments();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Falls back to -1 when the caller supplied no id.
        commentId = intent.getLongExtra("comment_id", -1);
        Serializable o = intent.getSerializableExtra("note");
        // Any non-Note value leaves note null, which turns off the title bar menu.
        if (o != null && o instanceof Note) {
            note = (Note) o;
        }
        showVisitSource = intent.getBooleanExtra("showVisitSource", false);
    }

    @Override
    protected void initView() {
        super.initView();
        swipeRefreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipelayout_comments);
        commentListView = (ListViewLisOnBottom) findViewById(R.id.listview_comments);
        replyEditText = (EditText) findViewById(R.id.edit_comment);
        LinearLayoutDetectSKChange linearLayout = (LinearLayoutDetectSKChange) findViewById(R.id.linear_root);
        // Fills the box with a mention and saved draft when the keyboard opens, and saves the box
        // as that comment's draft when it closes.
        linearLayout.setOnSoftKeyboardChangeListener(new LinearLayoutDetectSKChange.OnSoftKeyboardChangeListener() {
            @Override
            public void onChange(boolean isKeyBoardShowing) {
                Logger.d(this, "onChange : " + replyPosition);
                // Clamps a stale index, e.g. 3 rows with replyPosition 3 gives 3+1 > 3, so the
                // reply goes back to row 0.
                if (replyPosition + 1 > adapter.getComments().size()) {
                    replyPosition = 0;
                }
                String hintStr = null;
                long parentCommentId = -1;
                // With no comment at that index, parentCommentId stays -1 and no draft is loaded
                // or saved.
                ArticleComment comment = adapter.getComment(replyPosition);
                if (comment != null) {
                    parentCommentId = comment.id;
                    hintStr = comment.user.nickname;
                }

                if (isKeyBoardShowing) {
                    // A non-empty nickname becomes " @nick " with spaces on both sides, so the
                    // typed text does not run into the mention.
                    if (TextUtils.isEmpty(hintStr)) {
                        hintStr = "";
                    } else {
                        hintStr = " @" + hintStr + " ";
                    }
                    String draft = "";
                    // Drafts are keyed by the target comment's id as a string.
                    if (parentCommentId > 0) {
                        draft = DraftUtil.getDraft(CommentDetailActivity.this, String.valueOf(parentCommentId));
                    }

                    // Adds a trailing space so text typed after the draft stays separate, e.g.
                    // "hello" becomes "hello ".
                    if (draft.length() > 0 && draft.charAt(draft.length() - 1) != ' ') {
                        draft += " ";
                    }

                    // Prepends the mention only when the draft lacks it, e.g. draft "@bob hi "
                    // already contains "@bob" and is used alone; an empty hint trims to "", which
                    // every draft contains, so the draft alone is shown.
                    if (!draft.contains(hintStr.trim())) {
                        String s = hintStr + draft;
                        replyEditText.setText(s);
                        replyEditText.setSelection(s.length());
                    } else {
                        replyEditText.setText(draft);
                        replyEditText.setSelection(draft.length());
                    }
                } else {
                    // Saves whatever is in the box, even empty, as the target comment's draft;
                    // with no target, replyText keeps its earlier value.
                    if (parentCommentId > 0) {
                        replyText = replyEditText.getText().toString();
                        DraftUtil.saveDraft(CommentDetailActivity.this, String.valueOf(parentCommentId), replyText);
                    }
                    if (!TextUtils.isEmpty(replyText)) {
                        replyEditText.setText(replyText);
                        replyEditText.setSelection(replyText.length());
                    } else {
                        replyEditText.setText("");
                    }
                    // The next keyboard opening that doesn't come from the reply menu targets the
                    // first row again.
                    replyPosition = 0;
                }
            }
        });

        // Reaching the list bottom triggers the next page of replies.
        commentListView.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
            @Override
            public void toBottom(AbsListView view) {
                loadMoreComments();
            }
        });
        // The click listener gets the list that adapter.getComments() returns at this point, plus
        // the activity.
        commentListView.setOnItemClickListener(new OnCommentItemClickListener(adapter.getComments(), this));
        // Pull-to-refresh reloads the thread from scratch through loadComments.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });
    }

    /**
     * Adds the "more" menu only when a note was passed; it opens the context menu for row 0.
     */
    private void setupTitlebarMenu() {
        if (note != null) {
            titlebarFragment.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
            titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                @Override
                public boolean onClick(View v) {
                    return false;
                }

                @Override
                public void onMenuClick(View v, int menuId) {
                    // Any other menu id is ignored.
                    switch (menuId) {
                        case R.id.menu_more:
                            if (adapter != null) {
                                likeItemView = adapter.getLikeView();
                                showContextMenu(0, adapter.getComments(), likeItemView);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * When this screen was opened from an article page it goes back to that page instead of
     * opening another one; otherwise it navigates with the "评论详情" source label.
     */
    public void openArticle(long noteId) {
        if (fromArticleDetail) {
            onBackPressed();
        } else {
            ArticleNavigator.open(this, noteId+"", "评论详情");
        }
    }

    /**
     * Each menu item's extraData holds the row position stored when the menu was built, and the
     * comment is fetched again from the adapter by that position.
     */
    private ContextMenuDialog.OnContextMenuItemClickListener contextMenuListener = new ContextMenuDialog.OnContextMenuItemClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem item, Dialog dialog) {

            final int position = (int) item.extraData;
            final ArticleComment comment = adapter.getComment(position);
            switch (item.menuId) {
                case R.id.menu_generate_pic:
                    final String shareComment = comment.compiled_content;
                    final String author = comment.user.nickname;
                    // The share falls back to an empty title and to the comment id as the slug
                    // when the note or its fields are missing.
                    final String shareTitle = note != null && note.title != null ? note.title : "";
                    // currentUser is non-null here because showContextMenu returns before building
                    // a menu when it is null.
                    final boolean isMine = currentUser.id == comment.user.id;
                    final String shareSlug = note != null && note.slug != null ? note.slug
                            : (comment.id + "");
                    // Runs 150 ms later, after the dialog.dismiss() at the end of this method has
                    // been called, and renders from the activity's content view.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommentShareHelper.share(CommentDetailActivity.this, findViewById(android.R.id.content), shareComment, author, shareTitle, shareSlug, isMine);
                        }
                    }, 150);
                    break;

                case R.id.menu_reply:
                    // Stores the target first, because opening the keyboard fires the keyboard
                    // listener, which reads replyPosition to prefill the box.
                    replyPosition = position;
                    AssetUtil.setKeyboardShown(CommentDetailActivity.this, true);
                    break;

                case R.id.menu_like:
                    // Liking clicks the like button on the captured row view, so the row keeps its
                    // own like handling; the field is cleared so a later menu can't reuse an old
                    // view.
                    if (likeItemView != null) {
                        View likeActionText = likeItemView.findViewById(R.id.text_like_action);
                        if (likeActionText != null) {
                            likeActionText.performClick();
                        }
                        likeItemView = null;
                    }
                    break;
                case R.id.menu_copy:
                    // Comment content is HTML; Html.fromHtml turns it into plain text before
                    // copying.
                    CharSequence text = Html.fromHtml(comment.compiled_content);
                    AssetUtil.copyText(text.toString(), CommentDetailActivity.this);
                    ToastUtil.showToast(CommentDetailActivity.this, R.string.copy_to_clipboard, -1);
                    break;
                case R.id.menu_report:
                    ReportUtil.report(CommentDetailActivity.this, ReportUtil.ReportType.comment, comment.id + "", CommentDetailActivity.this);
                    break;
                case R.id.menu_del:
                    confirmDelete(position);
                    break;
                case R.id.menu_read_original:
                    openArticle(comment.note_id);
                    break;
            }

            // Every item, including ids not handled above, closes the menu.
            dialog.dismiss();
        }
    };

    /**
     * After the user confirms, removes the comment at position: the user's own comment is deleted,
     * any other is hidden (the note owner's case). On success a root comment (id equal to
     * commentId) that has children clears the whole list; any other comment removes only its row.
     * When no rows remain, the screen returns result 3006 with the removed id under "key_data" and
     * closes. For example, deleting a lone root with no replies removes its row, leaving a count
     * of 0, and the activity finishes.
     */
    private void confirmDelete(final int position) {
        ConfirmDialog.show(this, getString(R.string.ti_shi),
                getString(R.string.delete_comment_reminder),
                getString(R.string.que_ding), getString(R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        final ArticleComment toDelete = adapter.getComments().get(position);
                        if (toDelete != null) {
                            ApiCallback<BaseResponData> callback = new HttpCallback<BaseResponData>() {

                                @Override
                                public void onSuccess(BaseResponData model) {
                                    ToastUtil.showToast(CommentDetailActivity.this, R.string.delete_success, 0);
                                    if (toDelete.hasChildComments() && commentId == toDelete.id) {
                                        adapter.getComments().clear();
                                    } else {
                                        adapter.getComments().remove(position);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (adapter.getCount() <= 0) {
                                        Intent data = new Intent();
                                        data.putExtra("key_data", toDelete.id);
                                        setResult(3006, data);
                                        onBackPressed();
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    // The analytics event is sent from onCompleted, not from
                                    // onSuccess.
                                    Analytics.trackEvent(CommentDetailActivity.this, "delete_comment");
                                }
                            };

                            // isOwnComment decides between the delete and the hide endpoint; both
                            // share the callback above.
                            if (toDelete.isOwnComment(currentUser.id)) {
                                ApiClient.getInstance().deleteComment(toDelete.id + "", callback);
                            } else {
                                ApiClient.getInstance().hideComment(toDelete.id + "", callback);
                            }
                        }
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }


    /**
     * Builds the menu in a fixed order: share image, reply, copy, like (parent comments only,
     * labelled by current like state), view article, then role-based actions. A note owner looking
     * at someone else's comment gets delete and report, the author gets delete, and everyone else
     * gets report. Nothing is shown without a logged-in user, with an empty list, or for comment
     * types other than 0 and 1.
     */
    private void showContextMenu(int position, List<ArticleComment> commentList, View view) {
        if (currentUser == null || commentList == null || commentList.size() < 1) {
            return;
        }

        ArticleComment comment = commentList.get(position);
        if (comment != null && (comment.getType() == 1 || comment.getType() == 0)) {
            if (note != null) {
                // With a note, ownership compares the current user with the note's notebook owner;
                // without one, the comment itself is asked through isMyNote.
                isNoteOwner = (currentUser.id == note.notebook.user.id);
            } else {
                isNoteOwner = comment.isMyNote(AccountManager.getInstance().getCurrentUserId());
            }

            ArrayList<ContextMenuDialog.ContextMenuItem> dataList = new ArrayList<ContextMenuDialog.ContextMenuItem>();
            ContextMenuWithDividerDialog menuDialog = new ContextMenuWithDividerDialog(this, contextMenuListener);

            ContextMenuDialog.ContextMenuItem item = new ContextMenuDialog.ContextMenuItem();
            item.menuId = R.id.menu_generate_pic;
            item.text = getString(R.string.generate_picture_and_share);
            item.extraData = position;
            dataList.add(item);

            item = new ContextMenuDialog.ContextMenuItem();
            item.menuId = R.id.menu_reply;
            item.text = getString(R.string.hui_fu);
            item.extraData = position;
            dataList.add(item);

            item = new ContextMenuDialog.ContextMenuItem();
            item.menuId = R.id.menu_copy;
            item.text = getString(R.string.copy);
            item.extraData = position;
            dataList.add(item);

            // Only parent comments can be liked from this menu.
            if (comment.isParentComment()) {
                item = new ContextMenuDialog.ContextMenuItem();
                item.menuId = R.id.menu_like;
                if (!comment.is_liked) {
                    item.text = getString(R.string.action_praise);
                } else {
                    item.text = getString(R.string.action_cancel_praise);
                }
                item.extraData = position;
                dataList.add(item);
            }

            item = new ContextMenuDialog.ContextMenuItem();
            item.menuId = R.id.menu_read_original;
            item.text = getString(R.string.cha_kan_wen_zhang);
            item.extraData = position;
            dataList.add(item);

            if (isNoteOwner && !comment.isOwnComment(currentUser.id)) {
                item = new ContextMenuDialog.ContextMenuItem();
                item.menuId = R.id.menu_del;
                item.text = getString(R.string.delete);
                item.extraData = position;
                dataList.add(item);

                item = new ContextMenuDialog.ContextMenuItem();
                item.menuId = R.id.menu_report;
                item.text = getString(R.string.report);
                item.extraData = position;
                dataList.add(item);
            } else if (comment.isOwnComment(currentUser.id)) {
                item = new ContextMenuDialog.ContextMenuItem();
                item.menuId = R.id.menu_del;
                item.text = getString(R.string.delete);
                item.extraData = position;
                dataList.add(item);
            } else {
                item = new ContextMenuDialog.ContextMenuItem();
                item.menuId = R.id.menu_report;
                item.text = getString(R.string.report);
                item.extraData = position;
                dataList.add(item);
            }
            menuDialog.addItems(dataList);
            menuDialog.show();
        }
        // Hides the keyboard after any menu attempt past the early return; an exception here is
        // only printed so the menu still stands.
        try {
            AssetUtil.setKeyboardShown(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the box text as a reply to the comment at replyPosition. Empty text shows a toast and
     * returns with the keyboard still open, a logged-out user is sent to login with request code
     * 2, and a missing target comment skips posting but still runs the final two steps.
     */
    public void onClickReplyComment(View view) {
        replyText = replyEditText.getText().toString();

        final ArticleComment comment = adapter.getComment(replyPosition);
        if (comment == null) {
        } else if (TextUtils.isEmpty(replyText)) {
            ToastUtil.showToast(view.getContext(), R.string.nei_rong_kong, -1);
            return;
        } else {
            if (!LoginChecker.isLoggedIn()) {
                LoginActivity.launch(this, 2);
            } else {
                // Refreshes the user, since login may have changed since onCreate.
                currentUser = AccountManager.getInstance().getCurrentUser();
                final LoadingDialog2 dialog = new LoadingDialog2(this, false);
                dialog.show();

                // Replies stay one level deep: a reply to a child attaches to that child's parent,
                // e.g. child id 42 with parent_id 7 posts under 7.
                long parentId =
                        comment.isParentComment()
                                ? comment.id
                                : comment.parent_id;
                ApiClient.getInstance().
                        postComment(comment.note_id + "",
                                parentId, replyText,
                                new HttpCallback<ArticleComment>() {
                                    @Override
                                    public void onSuccess(ArticleComment model) {
                                        if (model != null) {
                                            if (comment.isParentComment()) {
                                                Analytics.trackCommentEvent(CommentDetailActivity.this, "主评论");
                                            } else {
                                                Analytics.trackCommentEvent(CommentDetailActivity.this, "子评论");
                                            }
                                            // On success, saving null clears the draft stored
                                            // under the replied-to comment's id.
                                            DraftUtil.saveDraft(AppContext.getContext(), String.valueOf(comment.id), null);
                                            ToastUtil.showToast(view.getContext(), R.string.comment_success, 0);
                                            // Fills in the returned comment's author from the
                                            // local account so the new row shows the poster's name
                                            // and avatar.
                                            if (model.user != null) {
                                                model.user.avatar = currentUser.getAvatar();
                                                model.user.id = currentUser.id;
                                                model.user.nickname = currentUser.getNickname();
                                            } else {
                                                model.user = currentUser;
                                            }
                                            adapter.addReply(model);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCompleted() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                // Tracked as soon as the request is sent, whatever its outcome.
                CommentTracker.track(this, CommentTracker.EventType.TYPE_COMMENT);
            }
        }
        // Writes the text back and hides the keyboard; the listener's hide branch then saves it as
        // the draft of the target and resets replyPosition to 0.
        replyEditText.setText(replyText);
        AssetUtil.setKeyboardShown(this, false);
    }

    /**
     * Fetches the root comment with a page size of 15 and makes it the only top-level entry,
     * replacing any earlier rows. child_comments_count sets the list's paging limit, and commentId
     * takes the loaded root's id. A failure closes the screen; onCompleted always stops the
     * refresh spinner.
     */
    private void loadComments() {
        ApiClient.getInstance().fetchComments(commentId + "", 15, new HttpCallback<ArticleComment>() {
                    @Override
                    public void onSuccess(ArticleComment model) {
                        adapter.getComments().clear();
                        adapter.addComment(model);
                        // The adapter is set again on every load, including pull-to-refresh.
                        commentListView.setAdapter(adapter);
                        commentListView.setUpTolastPage(model.child_comments_count);
                        commentId = model.id;
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        CommentDetailActivity.this.onBackPressed();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Sends the ids of all loaded comments with a positive id, together with the root id and a
     * page size of 15, and appends whatever comes back. The returned count updates the paging
     * limit, and setFinishLoad is told true on success and false on failure.
     */
    private void loadMoreComments() {
        List<ArticleComment> acomment = adapter.getComments();
        List<Long> ids = new ArrayList<Long>();
        for (ArticleComment c : acomment) {
            if (c.id > 0) {
                ids.add(c.id);
            }
        }
        ApiClient.getInstance().fetchMoreComments(commentId + "", 15, ids, new HttpCallback<List<ArticleComment>>() {
            @Override
            public void onSuccess(List<ArticleComment> datalist) {
                adapter.addComments(datalist);
                adapter.notifyDataSetChanged();
                commentListView.setUpTolastPage(datalist.size());
                commentListView.setFinishLoad(true);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                commentListView.setFinishLoad(false);
            }
        });
    }

    /**
     * Same as the four-argument launch with no source.
     */
    public static void launch(Activity activity, long commentId, Note note) {
        launch(activity,commentId,note,null);
    }

    public static void launch(Activity activity, long commentId, Note note, String from) {
        // Must be set before the activity starts, since openArticle reads it later from the new
        // instance.
        fromArticleDetail = activity instanceof ArticleDetailActivity;
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("note", note);
        // Started for a result with request code 2240, so the caller can receive the 3006 result
        // sent when every row has been deleted.
        activity.startActivityForResult(intent, 2240);
        Analytics.trackEvent(activity, "view_comment_detail");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the context menu for the tapped row of the list it was given.
     */
    private class OnCommentItemClickListener implements AdapterView.OnItemClickListener {

        private List<ArticleComment> commentList;//当前评论

        public OnCommentItemClickListener(List<ArticleComment> comments, Context context) {
            this.commentList = comments;
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Captures the like row view first so a "like" choice in the menu can click it.
            likeItemView = adapter.getLikeView();
            showContextMenu(position, commentList, view);// 通过弹出的menu对应的view
        }
    }

}
