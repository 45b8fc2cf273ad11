/*
 * Shows one comment and its replies in a paged list, and lets the user reply, copy, like, delete
 * or report a comment, share it as a picture, or open its article. onCreate reads the intent
 * extras, builds the adapter, title bar menu and views, then loadComments fetches the parent
 * comment. Scrolling to the bottom calls loadMoreComments, and pull-to-refresh calls loadComments
 * again. Tapping a row or the title bar icon calls showCommentMenu, whose items carry the list
 * position so menuItemClickListener can act on that comment. selectedPosition is shared state:
 * reply sets it, the soft-keyboard listener fills or saves the draft for it, and
 * onClickReplyComment posts the reply to it.
 */
package com.sybevik.jianshu.activity;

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

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.adapter.CommentAdapter;
import com.sybevik.jianshu.adapter.share.PictureShare;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.handler.ApiCallHandle;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.entity.ArticleComment;
import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.helper.ReportHelper;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.util.ActionRecorder;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.JSSwipeRefreshLayout;
import com.sybevik.jianshu.widget.LinearLayoutDetectSKChange;
import com.sybevik.jianshu.widget.ListViewLisOnBottom;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one comment thread, started through the static start methods, which put the comment
 * id, note and flags into the intent.
 */
public class CommentDetailActivity extends BaseActivity2 {

    private CommentAdapter commentAdapter;
    private JSSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Id of the parent comment to load, read from the "comment_id" extra; -1 when the extra is
     * absent.
     */
    private long commentId;
    private ListViewLisOnBottom commentListView;
    /**
     * Read from the "showVisitSource" extra and passed to the CommentAdapter constructor; only the
     * five-argument start sets it, otherwise it is false.
     */
    private boolean showVisitSource;
    private EditText commentEditText;
    /**
     * Optional note from the intent; when present it adds the title bar menu, decides note
     * ownership and supplies title and slug for picture sharing.
     */
    private Note note;
    private UserRB currentUser;
    /**
     * Static, so it is shared by every instance: each start call overwrites it before launching,
     * and openOriginalArticle reads whichever value the last start call left.
     */
    private static boolean fromArticleDetail;
    /**
     * Recomputed on every showCommentMenu call before the menu items are chosen.
     */
    private boolean isNoteOwner;

    /**
     * Created with the activity and used only to post the delayed picture share.
     */
    private Handler handler = new Handler();
    /**
     * Adapter position of the comment a reply targets; reset to 0 when the keyboard hides, so a
     * reply with no menu choice goes to position 0.
     */
    private int selectedPosition = 0;
    /**
     * Row whose like button the like menu item clicks; both menu paths set it from
     * getParentCommentView, and the like action sets it back to null.
     */
    private View itemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_comment_detail);
        // Must run before the adapter is built and before initTitlebarMenu, because both use
        // fields it fills (showVisitSource and note).
        readIntentExtras();
        this.currentUser = JSMainApplication.getInstance().getCurrentUser();
        // The adapter is created before initView, because initView passes the adapter's comment
        // list to the row click listener.
        this.commentAdapter = new CommentAdapter(this, null, showVisitSource);
        initTitlebarMenu();
        initView();
        // Loaded last, after the views exist, since the callback sets the list adapter and stops
        // the refresh spinner.
        loadComments();
    }

    @Override
    protected void initView() {
        super.initView();
        swipeRefreshLayout = (JSSwipeRefreshLayout) findViewById(R.id.swipelayout_comments);
        commentListView = (ListViewLisOnBottom) findViewById(R.id.listview_comments);
        commentEditText = (EditText) findViewById(R.id.edit_comment);
        LinearLayoutDetectSKChange detectSKChange = (LinearLayoutDetectSKChange) findViewById(R.id.linear_root);
        detectSKChange.setOnSoftKeyboardChangeListener(new LinearLayoutDetectSKChange.OnSoftKeyboardChangeListener() {
            @Override
            public void onChange(boolean isShowSoftKeyboard) {
                LogUtil.debug(this, "onChange : " + selectedPosition);
                // Returns early when the adapter holds no comments, so nothing below reads from an
                // empty list.
                if (commentAdapter.getCount() <= 0 && selectedPosition >= commentAdapter.getCount()) {
                    return;
                }
                // A null comment makes the listener do nothing for both keyboard states.
                ArticleComment comment = commentAdapter.getComment(selectedPosition);
                if (comment != null) {
                    if (isShowSoftKeyboard) {
                        //显示之前的草稿
                        String prefix = " @" + comment.user.nickname + " ";
                        // The draft is stored per comment id. Example: nickname "Ann" gives prefix
                        // " @Ann "; the check below uses the trimmed "@Ann", so a draft that
                        // already mentions the user gets no second prefix.
                        String text = CommentDraftStore.getDraft(CommentDetailActivity.this,
                                String.valueOf(comment.id));
                        if (!text.contains(prefix.trim())) {
                            text = prefix + text;
                        }
                        // Text is never empty here, because it either held the prefix already or
                        // just had it prepended. Example: draft "hi" becomes " @Ann hi", then "
                        // @Ann hi ".
                        if (text.charAt(text.length() - 1) != ' ') {
                            text += " ";
                        }
                        String commentText = commentEditText.getText().toString();
                        // Text already typed in the box is kept and appended after the draft,
                        // separated by a space.
                        if (!TextUtils.isEmpty(commentText)) {
                            text = text + " " + commentText;
                        }
                        commentEditText.setText(text);
                        // Puts the cursor at the end, after any appended text.
                        commentEditText.setSelection(text.length());
                    } else {
                        //保留草稿
                        CommentDraftStore.saveDraft(CommentDetailActivity.this,
                                String.valueOf(comment.id),
                                commentEditText.getText().toString());
                        // The draft was just saved under the comment's id, so the box is cleared
                        // and the target goes back to position 0.
                        commentEditText.setText("");
                        selectedPosition = 0;
                    }
                }
            }
        });

        // Each time the list reaches its end, the next page of replies is requested through
        // loadMoreComments.
        commentListView.setListenerOnBottom(true, true, this, new ListViewLisOnBottom.OnScrollToBottomListener() {
            @Override
            public void toBottom(AbsListView view) {
                loadMoreComments();
            }
        });
        // The listener keeps the list object that getComments returns at this moment and reads
        // tapped positions from it.
        commentListView.setOnItemClickListener(new CommentItemClickListener(commentAdapter.getComments(), this));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The callback's onFinish stops the refresh spinner whether or not the reload
                // succeeds.
                loadComments();
            }
        });
    }

    private void initTitlebarMenu() {
        // The more icon exists only when a note came with the intent.
        if (note != null) {
            titlebar.addIconMenu(R.drawable.zw_icon_more, R.id.menu_more);
            titlebar.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
                //view:查看视图，menuId：菜单ID导航;
                @Override
                public boolean onClick(View view) {
                    return false;
                }

                @Override
                public void onMenuClick(View v, int menuId) {
                    switch (menuId) {
                        case R.id.menu_more:
                            if (commentAdapter != null) {
                                // The more icon always opens the menu for position 0 and takes the
                                // parent comment's view as the row for the like action.
                                itemView = commentAdapter.getParentCommentView();
                                showCommentMenu(0, commentAdapter.getComments(), itemView);
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }



    public void openOriginalArticle(long noteId) {
        // When launched from the article screen, going back returns to that article instead of
        // opening a second copy of it.
        if (fromArticleDetail) {
            onBackPressed();
        } else {
            // The note id is passed as a string, together with a fixed source label.
            ArticleDetailActivity.start((Context) this, noteId + "", "评论详情");

        }
    }

    /**
     * 确认删除评论
     */
    private void confirmDeleteComment(final int position) {
        // Nothing is deleted until the user confirms; cancel does nothing.
        ConfirmDialog.show(CommentDetailActivity.this,
                getString(R.string.ti_shi),
                getString(R.string.delete_comment_reminder),
                getString(R.string.que_ding),
                getString(R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The comment is looked up by position when confirm is pressed, not when
                        // the menu was built.
                        final ArticleComment articleComment = (ArticleComment) commentAdapter.getComments().get(position);
                        if (articleComment != null) {
                            ApiCallHandle<BaseResponData> callHandle = new ApiCallback<BaseResponData>() {
                                @Override
                                public void onFinish() {
                                    // The analytics event is logged in onFinish, not in onSuccess.
                                    Analytics.onEvent(CommentDetailActivity.this, "delete_comment");
                                }

                                @Override
                                public void onSuccess(BaseResponData model) {
                                    ToastUtil.show(CommentDetailActivity.this, R.string.delete_success, 0);
                                    // The row is removed locally only after the server reports
                                    // success; later rows shift down by one position.
                                    commentAdapter.getComments().remove(position);
                                    commentAdapter.notifyDataSetChanged();
                                }
                            };
                            // Own comments use one endpoint, and other users' comments use the
                            // other; the menu offers delete on others' comments only to the note
                            // owner.
                            if (articleComment.isOwnComment(currentUser.id)) {
                                ApiClient.getInstance().deleteMyComment(articleComment.id + "", callHandle);
                            } else {
                                ApiClient.getInstance().deleteCommentOnMyNote(articleComment.id + "", callHandle);
                            }
                        }
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    /**
     * Builds a context menu for the comment at checkedPosition, where every item carries that
     * position, then hides the soft keyboard.
     */
    private void showCommentMenu(final int checkedPosition, List<ArticleComment> comments, View view) {
        // No menu without a signed-in user or with an empty list. selectedPosition only changes
        // when reply is chosen, after the keyboard listener has saved the previous draft.
        if (this.currentUser == null || comments == null || comments.size() < 1) {
            return;
        }
        final ArticleComment checkedComment = comments.get(checkedPosition);
        // Only comments of type 0 or 1 get a menu; for any other type the method goes straight to
        // hiding the keyboard.
        if (checkedComment.getType() == 1 || checkedComment.getType() == 0) {
            if (note != null) {
                // With a note, ownership compares the user's id with the notebook owner's id;
                // without one, the comment's isMyNote answers.
                this.isNoteOwner = currentUser.id == note.notebook.user.id;
            } else {
                this.isNoteOwner = checkedComment.isMyNote();
            }
            ArrayList<ContextMenuDialog.ContextMenuItem> menuItems = new ArrayList<>();
            // Clicks in this dialog are routed to the menuItemClickListener field.
            ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(this, menuItemClickListener);

            ContextMenuDialog.ContextMenuItem genPSItem = new ContextMenuDialog.ContextMenuItem();
            genPSItem.menuId = R.id.menu_generate_pic;
            genPSItem.text = getString(R.string.generate_picture_and_share);
            // extraData carries the list position, and the click listener casts it back to int to
            // find the comment.
            genPSItem.extraData = checkedPosition;
            menuItems.add(genPSItem);

            ContextMenuDialog.ContextMenuItem replyItem = new ContextMenuDialog.ContextMenuItem();
            replyItem.menuId = R.id.menu_reply;
            replyItem.text = getString(R.string.hui_fu);
            replyItem.extraData = checkedPosition;
            menuItems.add(replyItem);

            ContextMenuDialog.ContextMenuItem copyItem = new ContextMenuDialog.ContextMenuItem();
            copyItem.menuId = R.id.menu_copy;
            copyItem.text = getString(R.string.copy);
            copyItem.extraData = checkedPosition;
            menuItems.add(copyItem);

            // Only parent comments get a like item, labelled praise or cancel praise from
            // is_liked.
            if (checkedComment.isParentComment()) {
                ContextMenuDialog.ContextMenuItem likeItem = new ContextMenuDialog.ContextMenuItem();
                likeItem.menuId = R.id.menu_like;
                if (!checkedComment.is_liked) {
                    likeItem.text = getString(R.string.action_praise);
                } else {
                    likeItem.text = getString(R.string.action_cancel_praise);
                }
                likeItem.extraData = checkedPosition;
                menuItems.add(likeItem);
            }

            ContextMenuDialog.ContextMenuItem readItem = new ContextMenuDialog.ContextMenuItem();
            readItem.menuId = R.id.menu_read_original;
            readItem.text = getString(R.string.cha_kan_wen_zhang);
            readItem.extraData = checkedPosition;
            menuItems.add(readItem);

            // Three cases: the note owner on another user's comment gets delete and report, any
            // user on their own comment gets delete only, and everyone else gets report only.
            if (this.isNoteOwner && !checkedComment.isOwnComment(currentUser.id)) {
                ContextMenuDialog.ContextMenuItem delItem = new ContextMenuDialog.ContextMenuItem();
                delItem.menuId = R.id.menu_del;
                delItem.text = getString(R.string.delete);
                delItem.extraData = checkedPosition;
                menuItems.add(delItem);

                ContextMenuDialog.ContextMenuItem reportItem = new ContextMenuDialog.ContextMenuItem();
                reportItem.menuId = R.id.menu_report;
                reportItem.text = getString(R.string.report);
                reportItem.extraData = checkedPosition;
                menuItems.add(reportItem);
            } else if (checkedComment.isOwnComment(currentUser.id)) {
                ContextMenuDialog.ContextMenuItem delItem = new ContextMenuDialog.ContextMenuItem();
                delItem.menuId = R.id.menu_del;
                delItem.text = this.getString(R.string.delete);
                delItem.extraData = checkedPosition;
                menuItems.add(delItem);
            } else {
                ContextMenuDialog.ContextMenuItem reportItem = new ContextMenuDialog.ContextMenuItem();
                reportItem.menuId = R.id.menu_report;
                reportItem.text = getString(R.string.report);
                reportItem.extraData = checkedPosition;
                menuItems.add(reportItem);
            }
            dialog.addItems(menuItems);
            dialog.show();
        }
        // Runs after every call that passes the guard, including those that show no menu; any
        // exception is printed and not rethrown.
        try {
            KeyboardUtils.setSoftKeyboardVisible(CommentDetailActivity.this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every menu item for the comment at the item's position and dismisses the dialog
     * after any choice.
     */
    private ContextMenuDialog.OnContextMenuItemClickListener menuItemClickListener = new ContextMenuDialog.OnContextMenuItemClickListener() {

        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem item, Dialog dialog) {
            int position = (int) item.extraData;
            ArticleComment comment = commentAdapter.getComment(position);
            switch (item.menuId) {
                case R.id.menu_generate_pic:
                    final String shareComment = comment.compiled_content;
                    final String author = comment.user.nickname;
                    // Values are read now and captured as finals, so the delayed task uses them as
                    // they are at click time. Title falls back to "", slug to the comment id.
                    final String title = (note != null && note.title != null) ? note.title : "";
                    final boolean isMineComment = currentUser.id == comment.user.id;
                    final String slug = (note != null && note.slug != null) ? note.slug : comment.id + "";
                    // The share runs 150 ms later on the handler, after this method has returned
                    // and dismissed the dialog.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PictureShare.share(CommentDetailActivity.this,
                                    findViewById(android.R.id.content),
                                    shareComment,
                                    author,
                                    title,
                                    slug,
                                    isMineComment);
                        }
                    }, 150);

                    break;
                case R.id.menu_reply:
                    // Selects the comment and opens the keyboard. The keyboard listener then fills
                    // in the draft for selectedPosition.
                    selectedPosition = position;
                    KeyboardUtils.setSoftKeyboardVisible(CommentDetailActivity.this, true);
                    break;
                case R.id.menu_copy:
                    // Html.fromHtml turns the compiled HTML into styled text, and toString keeps
                    // only its plain text for the clipboard.
                    CharSequence content = Html.fromHtml(comment.compiled_content);
                    KeyboardUtils.copyToClipboard(content.toString(), CommentDetailActivity.this);
                    ToastUtil.show(CommentDetailActivity.this, R.string.copy_to_clipboard, -1);
                    break;
                case R.id.menu_like:
                    // Liking works by clicking the like view inside itemView; itemView is then
                    // cleared, so the next like needs the menu opened again.
                    if (itemView != null) {
                        View likeView = itemView.findViewById(R.id.text_like_action);
                        if (likeView != null) {
                            likeView.performClick();
                        }
                        itemView = null;
                    }

                    break;
                case R.id.menu_del:
                    confirmDeleteComment(position);
                    break;
                case R.id.menu_report:
                    // The comment id is sent as a string.
                    ReportHelper.report(CommentDetailActivity.this, ReportHelper.ReportType.comment, comment.id + "", CommentDetailActivity.this);
                    break;
                case R.id.menu_read_original:
                    openOriginalArticle(comment.note_id);

                    break;
            }
            // Runs for every item, including an id that matches no case.
            dialog.dismiss();
        }
    };


    /**
     * Sends the text in the box as a reply to the comment at selectedPosition, and matches the
     * signature of a layout onClick handler.
     */
    public void onClickReplyComment(View view) {
        String commentText = commentEditText.getText().toString();
        ArticleComment comment = commentAdapter.getComment(selectedPosition);

        if (comment != null) {
            // Empty text shows a toast and returns before the box is cleared or the keyboard
            // hidden.
            if (TextUtils.isEmpty(commentText)) {
                ToastUtil.show(InnerAPI.context, R.string.nei_rong_kong, -1);
                return;
            } else {

                // A user who is not logged in goes to LoginActivity with request code 2; the code
                // then still clears the box and hides the keyboard.
                if (!JSMainApplication.getInstance().isLogin()) {
                    LoginActivity.start(this, 2);
                } else {
                    final MyProgressDialog dialog = new MyProgressDialog(this, false);
                    dialog.show();
                    // A reply to a child comment is attached to that child's parent. Example:
                    // child id 7 with parent_id 3 sends 3; a parent with id 3 sends 3.
                    long parentId = comment.isParentComment() ? comment.id : comment.parent_id;
                    ApiClient.getInstance().replyComment(comment.note_id + "", parentId, commentText, new ApiCallback<ArticleComment>() {
                        @Override
                        public void onFinish() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ArticleComment model) {
                            if (model != null) {
                                if (comment.isParentComment()) {
                                    Analytics.onReplyComment(CommentDetailActivity.this, "主评论");
                                } else {
                                    Analytics.onReplyComment(CommentDetailActivity.this, "子评论");
                                }
                                // On success the draft for this comment is cleared by saving null
                                // under its id.
                                CommentDraftStore.saveDraft(InnerAPI.context,
                                        String.valueOf(comment.id), null);
                                ToastUtil.show(InnerAPI.context, R.string.comment_success, 0);
                                // The returned comment's user is filled from the local user, so
                                // the new row shows the current user's name and avatar.
                                if (model.user != null) {
                                    model.user.avatar = currentUser.getAvatar();
                                    model.user.id = currentUser.id;
                                    model.user.nickname = currentUser.getNickname();
                                } else {
                                    model.user = currentUser;
                                }
                                commentAdapter.addChildComment(model);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Recorded as soon as the request is sent, without waiting for its result.
                    ActionRecorder.record(CommentDetailActivity.this, ActionRecorder.ActionType.TYPE_COMMENT);

                }
            }
        }
        // Runs right after the request is sent, and also when the user is not logged in or no
        // comment is found at selectedPosition.
        commentEditText.setText("");
        KeyboardUtils.setSoftKeyboardVisible(CommentDetailActivity.this, false);
    }

    /**
     * Opens the comment menu for the tapped row.
     */
    private class CommentItemClickListener implements AdapterView.OnItemClickListener {
        private List<ArticleComment> comments;

        public CommentItemClickListener(List<ArticleComment> comments, Context context) {
            this.comments = comments;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // itemView is always the parent comment's view, whichever row is tapped, so the
                // like item acts on the parent.
                itemView = commentAdapter.getParentCommentView();
                showCommentMenu(position, comments, view);
        }

    }

    /**
     * 加载评论信息
     */
    private void loadComments() {
        // Asks for the comment with pages of 15 replies; commentId is sent as a string.
        ApiClient.getInstance().getCommentDetail(commentId + "", 15, new ApiCallback<ArticleComment>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh spinner in onFinish.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ArticleComment comment) {
                // The list is cleared before the parent comment is set, so a refresh replaces the
                // old rows instead of adding to them.
                commentAdapter.getComments().clear();
                commentAdapter.setParentComment(comment);
                // The adapter is set on the list again on each load, not only once in initView.
                commentListView.setAdapter(commentAdapter);
                // The parent's child_comments_count is passed to the list's paging.
                commentListView.setUpTolastPage(comment.child_comments_count);
            }
        });
    }


    private void loadMoreComments() {
        // Ids above 0 of every loaded comment are collected and sent with the page request.
        List<ArticleComment> comments = commentAdapter.getComments();
        List<Long> parentIds = new ArrayList<>();
        for (ArticleComment comment : comments) {
            if (comment.id > 0) {
                parentIds.add(comment.id);
            }
        }
        ApiClient.getInstance().getChildComments(commentId + "", 15, parentIds, new ApiCallback<List<ArticleComment>>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                // An error marks the load as finished with false.
                commentListView.setFinishLoad(false);
            }

            @Override
            public void onSuccess(List<ArticleComment> comments) {
                // The received page is added to the adapter.
                commentAdapter.addChildComments(comments);
                commentAdapter.notifyDataSetChanged();
                // The paging is given the size of this page, then the load is marked as finished
                // with true.
                commentListView.setUpTolastPage(comments.size());
                commentListView.setFinishLoad(true);
            }
        });

    }

    private void readIntentExtras() {
        Intent intent = this.getIntent();
        // -1 when the intent has no "comment_id".
        commentId = intent.getLongExtra("comment_id", -1);
        Serializable serializable = intent.getSerializableExtra("note");
        // The note is kept only if the extra is a Note; instanceof is already false for null.
        if (serializable != null && serializable instanceof Note) {
            this.note = (Note) serializable;
        }
        LogUtil.debug(this, "comment_id = " + commentId);

        showVisitSource = intent.getBooleanExtra("showVisitSource", false);
    }

    public static void start(Activity activity, long commentId, Note note) {
        // Delegates with a null flag.
        start(activity, commentId, note, null);
    }

    public static void start(Activity activity, long commentId, Note note, String flag) {

        // Set before launching, so the new screen sees where it was opened from.
        fromArticleDetail = activity instanceof ArticleDetailActivity;
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("note", note);
        // Opened for a result with request code 2240, and the analytics event is logged after the
        // launch.
        activity.startActivityForResult(intent, 2240);
        Analytics.onEvent(activity, "view_comment_detail");
    }

    /**
     * Same as the four-argument start, but also puts the showVisitSource extra.
     */
    public static void start(Activity activity, long commentId, Note note, String flag, boolean showVisitSource) {

        fromArticleDetail = activity instanceof ArticleDetailActivity;
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("note", note);

        intent.putExtra("showVisitSource", showVisitSource);
        activity.startActivityForResult(intent, 2240);
        Analytics.onEvent(activity, "view_comment_detail");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
