/*
 * Binds one reply row in an article's comment list. It renders the comment HTML with inline
 * images, shows a themed spacer when CommentTreeHelper says the row needs a placeholder, and opens
 * a context menu when the row is tapped. The menu can copy, reply, share as a picture, open the
 * thread detail, delete or report. Delete, reply and detail resolve the top-level parent through
 * CommentTreeHelper.ParentLookup, using the adapter and this row's position. Results go to an
 * optional CommentActionListener, and replying opens the comment input with a draft that starts
 * with an @mention of the author.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.account.UserManager;
import com.sybevik.jianshu.core.login.LoginChecker;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.ui.articleV2.comment.ArticleCommentDetailActivity;
import com.sybevik.jianshu.ui.articleV2.comment.ArticleDetailCommentDialogActivity;
import com.sybevik.jianshu.ui.articleV2.comment.helper.CommentTreeHelper;
import com.sybevik.jianshu.ui.articleV2.comment.dialog.ArticleCommentMenuDialog;
import com.sybevik.jianshu.ui.articleV2.util.ImageListUtils;
import com.sybevik.jianshu.ui.articleV2.share.ShareNavigator;
import com.sybevik.jianshu.ui.articleV2.view.listener.CommentActionListener;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.sybevik.jianshu.widget.recyclerview.adapter.ThemeAdapter;
import com.sybevik.jianshu.widget.view.EmojiTextViewFixTouchConsume;
import com.sybevik.jianshu.widget.view.URLImageGetter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.AnalyticsHelper;

import jianshu.foundation.util.Logger;

public class ArticleChildCommentViewHolder extends AbsViewHolder<ArticleChildCommentViewHolder.Data> implements View.OnClickListener {
    private EmojiTextViewFixTouchConsume mContentView;
    private Context mContext;
    private ViewGroup mItemEmptyView;
    private ThemeAdapter mAdapter;
    /**
     * Only one menu is kept per holder. Opening a new one first dismisses the previous one.
     */
    private ArticleCommentMenuDialog mArticleCommentListMenuDialog;
    private CommentActionListener onCommentListener;
    /**
     * Slug from the constructor, used only for the share link. The detail view uses
     * data.getArticleSlug instead.
     */
    private String mArticleSlug;

    /**
     * Row model holding the comment text, the author, article metadata, and flags that are passed
     * on to the detail and reply screens.
     */
    public interface Data {
        String getCommentContent();

        String getLikeCount();

        String getAuthorName();

        long getAuthorId();

        String getTips();

        String getArticleSlug();

        long getArticleId();

        String getArticleTitle();

        Notebook getNoteBook();

        boolean isSerial();

        boolean isCannotCommentPaidContent();

        boolean isCommentAvailable();

        ArticleComment getComment();

    }

    public ArticleChildCommentViewHolder(ViewGroup parentView, String slug) {
        super(parentView, R.layout.view_holder_article_child_comment);
        mContext = parentView.getContext();
        this.mArticleSlug = slug;
    }

    public void setOnCommentListener(CommentActionListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    public void setAdapter(ThemeAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    protected void initView(final View itemView) {
        super.initView(itemView);

        mContentView = (EmojiTextViewFixTouchConsume) findViewById(R.id.item_content);
        mContentView.setMovementMethod(EmojiTextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        mItemEmptyView = (ViewGroup) findViewById(R.id.item_empty_view);
        // A tap anywhere on the row opens the context menu through onClick.
        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindData(Data data, int position) {
        mContentView.setTextViewHTML(data.getCommentContent(), new URLImageGetter(mContentView, getContext()));

        // One TypedValue is reused for the placeholder colour and then for the lookups in
        // switchTheme.
        TypedValue outValue = new TypedValue();
        // Decided from the adapter given to setAdapter and this row's position. When true, the
        // spacer's place_holder view gets the theme's gray75 background.
        boolean placeHolderOfChildNeeded = CommentTreeHelper.ParentLookup.isPlaceholderNeeded(mAdapter, position);
        if (placeHolderOfChildNeeded) {
            View placeHolderView = mItemEmptyView.findViewById(R.id.place_holder);
            mContext.getTheme().resolveAttribute(com.sybevik.jianshu.R.attr.gray75, outValue, true);
            placeHolderView.setBackgroundResource(outValue.resourceId);
            mItemEmptyView.setVisibility(View.VISIBLE);
        } else {
            mItemEmptyView.setVisibility(View.GONE);
        }
        Resources.Theme theme = mContext.getTheme();
        // Theme colours are reapplied on every bind, so recycled rows pick up the current theme.
        switchTheme(outValue, theme);
    }

    private void showCommentContextMenu(Data data, final ArticleComment comment) {
        if (mArticleCommentListMenuDialog != null) {
            mArticleCommentListMenuDialog.dismiss();
        }
        // Compares the comment author's id with the signed-in user's id. The result is handed to
        // the menu dialog together with the comment.
        boolean iAmTheCommentOfMine = data.getAuthorId() == UserManager.getInstance().getCurrentUserId();
        mArticleCommentListMenuDialog = new ArticleCommentMenuDialog(getContext(), comment, iAmTheCommentOfMine, new ContextMenu2.MenuItemListener() {
            @Override
            public void onMenuItemClick(ContextMenu2.MenuItem2 item, Dialog dialog) {
                switch (item.id) {
                    case com.sybevik.jianshu.R.id.copy:
                        if (comment != null) {
                            // Joins the comment prefix with the compiled HTML and turns it into
                            // spannable text, so the clipboard gets plain text rather than markup.
                            CharSequence text = ImageListUtils.toSpannable(comment.getCommentPrefix() + comment.compiled_content);
                            ShortcutHelper.copyToClipboard(text.toString(), getContext());
                            ToastUtils.show(getContext(), com.sybevik.jianshu.R.string.copy_to_clipboard, Toast.LENGTH_SHORT);
                        }
                        break;
                    case com.sybevik.jianshu.R.id.reply:
                        replyMessage();
                        break;
                    case com.sybevik.jianshu.R.id.share_as_picture:
                        if (comment != null) {
                            ShareArticleModel shareArticleModel = new ShareArticleModel();
                            shareArticleModel.setNoteId(comment.note_id);
                            shareArticleModel.setType("comment");
                            shareArticleModel.setNote_title(data.getArticleTitle());
                            shareArticleModel.setContent(data.getCommentContent());
                            shareArticleModel.setComment_user(comment.user.nickname);
                            // The share link is built from the constructor slug, not from the
                            // bound data.
                            shareArticleModel.setLink("http://www.articles.example/p/" + mArticleSlug);
                            shareArticleModel.setCanUseCover(true);
                            ShareNavigator.Companion.share(getContext(), shareArticleModel, null);
                        }
                        break;
                    case com.sybevik.jianshu.R.id.view_detail:
                        if (comment != null) {
                            Note note = new Note();
                            note.title = data.getArticleTitle();
                            note.slug = data.getArticleSlug();
                            note.notebook = data.getNoteBook();
                            // Opens the detail for the top-level parent thread and passes along
                            // the paid-content and serial flags from the current data.
                            ArticleCommentDetailActivity.startWithFlags((Activity) getContext()
                                    , CommentTreeHelper.ParentLookup.getParentId(comment), note
                                    , getData().isCannotCommentPaidContent(), getData().isSerial());
                        }
                        break;
                    case com.sybevik.jianshu.R.id.delete:
                        // Delete hands the listener both the comment and the parent comment found
                        // from the parent id and this row's adapter position. The analytics event
                        // is sent even when no listener is set.
                        final long parentId = CommentTreeHelper.ParentLookup.getParentId(comment);
                        ArticleComment parent = CommentTreeHelper.ParentLookup.getParentComment((ThemeAdapter) getAdapter(),
                                parentId, getAdapterPosition());
                        if (onCommentListener != null) {
                            onCommentListener.onDelete(comment, parent);
                        }
                        AnalyticsHelper.onEvent(mContext, "delete_comment");
                        break;
                    case com.sybevik.jianshu.R.id.report:
                        if (onCommentListener != null) {
                            onCommentListener.onReport(comment.id);
                        }
                        break;
                    default:
                        break;
                }

                // Each item, including unknown ids, closes the menu once its branch has run.
                if (mArticleCommentListMenuDialog != null) {
                    mArticleCommentListMenuDialog.dismiss();
                }
            }
        });
        mArticleCommentListMenuDialog.show();
    }

    private void replyMessage() {
        // Logged-out users are sent to login with request code 1 instead of the reply input.
        if (!LoginChecker.isLogin()) {
            LoginActivity.start((Activity) mContext, 1);
        } else {
            Data mData = getData();
            ArticleComment comment = mData.getComment();
            if (comment != null) {
                //草稿中没有 @用户名 时补在最前面
                String userName = mData.getAuthorName();
                String replyMessageStart = " @" + userName + " ";
                // The draft is keyed by the comment's own id. When the mention is missing it is
                // put in front, so author Tom with draft "ok" gives " @Tom ok".
                String draft = DraftUtil.getDraft(getContext(), String.valueOf(comment.id));
                if (!draft.contains(replyMessageStart)) {
                    draft = replyMessageStart + draft;
                }

                //回复子评论的时候，转换为顶级父评论id
                final long parentId = CommentTreeHelper.ParentLookup.getParentId(comment);
                int index = CommentTreeHelper.ParentLookup.getParentPosition((ThemeAdapter) getAdapter(), parentId, getAdapterPosition());
                if (index != -1) {
                    Logger.error("ArticleChildCommentViewHolder", "parentPosition = " + index);
                }
                Logger.error("ArticleChildCommentViewHolder", "parentId = " + parentId + " /adapterPosition = " + getAdapterPosition());
                if (onCommentListener != null) {
                    // The listener is told the parent id and this row's position before the input
                    // screen opens.
                    onCommentListener.onReply(parentId, getAdapterPosition());
                }
                // When parentId is above 0 the article id is passed as null; otherwise the article
                // id is sent. So a parent id of zero or below is treated as a reply to the
                // article.
                ArticleDetailCommentDialogActivity.checkAndStart(getActivity(), "子评论"
                        , getData().isCommentAvailable(), getData().isCannotCommentPaidContent()
                        , getData().isSerial(), parentId > 0 ? null : String.valueOf(getData().getArticleId()), draft, parentId, comment.isWonderfulComment());
            }
        }
    }

    @Override
    public void switchTheme(@NonNull TypedValue value, Resources.Theme newTheme) {
        // Text colour comes from text_color_1 and the background from gray75 in the given theme.
        if (mContentView != null) {
            newTheme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, value, true);
            mContentView.setTextColor(mContext.getResources().getColor(value.resourceId));
        }
        newTheme.resolveAttribute(com.sybevik.jianshu.R.attr.gray75, value, true);
        mContentView.setBackgroundResource(value.resourceId);
    }

    @Override
    public void onClick(View v) {
        // Reads the bound data at click time, so the menu matches what the row currently shows
        // after recycling.
        showCommentContextMenu(getData(), getData().getComment());
    }
}
