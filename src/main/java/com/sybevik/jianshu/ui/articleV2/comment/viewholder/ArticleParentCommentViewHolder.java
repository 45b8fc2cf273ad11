/*
 * Renders one top-level article comment in a list row and handles what the user can do with it:
 * open the commenter's profile, reply, like, and pick actions from a menu. The adapter supplies a
 * Data for each row. bindData copies its fields into the views found once in initView, and
 * switchTheme recolors those views from theme attributes. Both the like icon and the menu's like
 * item go through requestLikeOrUnLikeComment, which changes the shared ArticleComment in place and
 * broadcasts the new state on the bus. Reply, report and delete are also passed to the optional
 * CommentActionListener so the hosting screen can react.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.auth.guard.LoginGuard;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.event.model.CommentEvent;
import com.sybevik.jianshu.common.glide.ImageLoadHelper;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.session.SessionManager;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.ui.articleV2.comment.ArticleCommentDetailActivity;
import com.sybevik.jianshu.ui.articleV2.comment.ArticleDetailCommentDialogActivity;
import com.sybevik.jianshu.ui.articleV2.comment.dialog.ArticleCommentMenuDialog;
import com.sybevik.jianshu.ui.articleV2.comment.util.CommentUtils;
import com.sybevik.jianshu.ui.articleV2.share.ShareNavigator;
import com.sybevik.jianshu.ui.articleV2.util.ImageListUtils;
import com.sybevik.jianshu.ui.articleV2.view.listener.CommentActionListener;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder;
import com.sybevik.jianshu.widget.view.EmojiTextViewFixTouchConsume;
import com.sybevik.jianshu.widget.view.URLImageGetter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.member.MemberBadgeHelper;

import jianshu.foundation.bus.RxBus;
import retrofit2.Response;

@SuppressWarnings("unchecked")
public class ArticleParentCommentViewHolder extends AbsViewHolder<ArticleParentCommentViewHolder.Data> implements View.OnClickListener {

    /**
     * Optional, and every call on it is null-checked. With none set, report from the menu only
     * closes it, delete still logs its analytics event, and reply still opens the comment dialog.
     */
    private CommentActionListener onCommentListener;

    public void setOnCommentListener(CommentActionListener listener) {
        onCommentListener = listener;
    }

    /**
     * Row model the adapter supplies. getComment is the ArticleComment that the like, reply and
     * menu actions act on, and the other getters feed the views and the screens opened from this
     * row. setLike is called back once a like request succeeds, so the model stays in step with
     * the icon.
     */
    public interface Data {
        ArticleComment getComment();

        String getAvatarUrl();

        String getAuthorName();

        boolean isAuthor();

        long getAuthorId();

        String getTips();

        String getCommentContent();

        String getLikeCount();

        String getArticleTitle();

        String getArticleSlug();

        long getArticleId();

        boolean isCommentAvailable();

        boolean isCannotCommentPaidContent();

        Notebook getNoteBook();

        boolean isSerial();

        boolean isLiked();

        void setLike(boolean isLiked);

        UserRB getUser();
    }

    private ImageView mAvatarIcon;
    private TextView mAuthorNameView;

    /// 作者标记
    private TextView mAuthorIconView;
    private TextView mTimeView;
    private TextView mLikeIconView;
    private View mSolidLine;
    private EmojiTextViewFixTouchConsume mContentView;
    /**
     * Holds the menu currently shown, so that opening a new one first dismisses the old one and a
     * chosen item can close it.
     */
    private ContextMenuWithDividerDialog mCommentContextMenu;
    /**
     * Context of the parent view. It is cast to Activity to start other screens, so the list must
     * be hosted in an Activity.
     */
    private Context mContext;
    private ImageView ivBadge;

    /// 文章 slug
    private String mArticleSlug;

    /**
     * slugdString is kept as mArticleSlug and is read only when building the link for a comment
     * shared as a picture.
     */
    public ArticleParentCommentViewHolder(ViewGroup parentView, String slugdString) {
        super(parentView, R.layout.view_holder_article_comment);
        mContext = parentView.getContext();
        mArticleSlug = slugdString;
    }

    @Override
    protected void initView(View itemView) {
        super.initView(itemView);

        mAvatarIcon = (ImageView) findViewById(R.id.item_icon);
        mAuthorNameView = (TextView) findViewById(R.id.item_author_name);
        mAuthorIconView = (TextView) findViewById(R.id.item_ic_author);
        mTimeView = (TextView) findViewById(R.id.item_tips);
        mContentView = (EmojiTextViewFixTouchConsume) findViewById(R.id.item_content);
        // A link movement method is needed so that links inside the HTML comment body respond to
        // taps.
        mContentView.setMovementMethod(EmojiTextViewFixTouchConsume.LocalLinkMovementMethod
                .getInstance());
        mSolidLine = findViewById(R.id.solid_line);

        // The comment icon starts a reply the same way as the reply menu item.
        findViewById(R.id.item_ic_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayMessage();
            }
        });

        mLikeIconView = (TextView) findViewById(R.id.item_ic_like);
        ivBadge = (ImageView) findViewById(R.id.iv_badge);
        mLikeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginGuard.check((Activity) ArticleParentCommentViewHolder.this.getContext())) {
                    // The selection is flipped at once, before the request is sent, so the icon
                    // responds immediately; the failure callback sets it back. Nothing happens at
                    // all while LoginGuard.check returns false.
                    boolean like = !view.isSelected();
                    view.setSelected(like);
                    requestLikeOrUnLikeComment(getData().getComment(), like);
                }
            }
        });

        // A tap anywhere else on the row opens the context menu through onClick.
        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindData(final Data data, int position) {
        // With no avatar URL, a bundled placeholder image is shown and nothing is loaded.
        if (TextUtils.isEmpty(data.getAvatarUrl())) {
            mAvatarIcon.setImageResource(com.sybevik.jianshu.R.drawable.tx_image);
        } else {
            ImageLoadHelper.loadImage(getContext(), mAvatarIcon, data.getAvatarUrl());
        }

        // The listener is set again on every bind so that it captures this row's data and not that
        // of a recycled row. The profile id is read from the comment's user object.
        mAvatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = String.valueOf(data.getComment().user.id);
                if (!TextUtils.isEmpty(id)) {
                    UserCenterActivity.start((Activity) mContext, id);
                }
            }
        });

        updateTextView(mAuthorNameView, data.getAuthorName());
        updateViewVisible(mAuthorIconView, data.isAuthor() ? View.VISIBLE : View.GONE);
        updateTextView(mTimeView, data.getTips());
        // A count of "0" is shown as blank text, so a comment with no likes shows only the icon. A
        // null count leaves the text from the previous bind.
        if (data.getLikeCount() != null) {
            updateTextView(mLikeIconView, data.getLikeCount().equals("0") ? "" : data.getLikeCount());
        }

        if (data.getUser() != null) {
            MemberBadgeHelper.Companion.showBadge(ivBadge, data.getUser());
        }


        // The icon's selected state mirrors Data.isLiked, and the like click handler reads it back
        // to choose the direction of the next request.
        mLikeIconView.setSelected(data.isLiked());

        mContentView.setTextViewHTML(data.getCommentContent(),
                new URLImageGetter(mContentView, getContext()));

        // Colors are applied again on every bind, using the current theme of the row's context.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        switchTheme(typedValue, theme);
    }

    private void replayMessage() {
        if (!SessionManager.isLoggedIn()) {
            LoginActivity.start((Activity) mContext, 2);
        } else {
            Data data = getData();
            ArticleComment comment = data.getComment();
            if (comment != null) {
                String userName = data.getAuthorName();
                String author = " @" + userName + " ";
                String draft = DraftUtil.getDraft(
                        getContext(), String.valueOf(comment.id));
                if (!draft.contains(author)) {
                    draft = author + draft;
                }
                // The listener is told first, with the row's adapter position. When the parent id
                // is zero or less, the dialog gets the article id; otherwise it gets null for the
                // article and the reply goes to that parent comment.
                long parentId = CommentUtils.Companion.getParentId(comment);
                if (onCommentListener != null) {
                    onCommentListener.onReplyComment(parentId, getAdapterPosition());
                }

                ArticleDetailCommentDialogActivity.checkAndStart(getActivity(), "主评论",
                        getData().isCommentAvailable(),
                        getData().isCannotCommentPaidContent(), getData().isSerial(), parentId <= 0 ? String.valueOf(getData().getArticleId()) : null, draft, parentId, comment.isWonderfulComment());

            }
        }
    }

    /**
     * Builds and shows the action menu for a comment, dismissing any menu still open. isAuthor is
     * true when the Data author id equals the logged-in user's id, and it is passed to the menu
     * dialog. The chosen item is dispatched below, and the menu closes after any item.
     */
    private void showCommentContextMenu(Data data, final ArticleComment comment) {
        if (mCommentContextMenu != null) {
            mCommentContextMenu.dismiss();
        }
        boolean isAuthor = data.getAuthorId() == UserManager.getInstance().getUserId();
        mCommentContextMenu = new ArticleCommentMenuDialog(
                getContext(), comment, isAuthor, new ContextMenu2.MenuItemListener() {
            @Override
            public void onMenuItemClick(ContextMenu2.MenuItem2 menuItem,
                          Dialog dialog) {
                switch (menuItem.id) {
                    case com.sybevik.jianshu.R.id.report:
                        if (onCommentListener != null) {
                            onCommentListener.onReportComment(comment.id);
                        }
                        break;
                    case com.sybevik.jianshu.R.id.delete:
                        if (onCommentListener != null) {
                            onCommentListener.onDeleteComment(comment, comment);
                        }
                        Analytics.trackEvent(mContext, "delete_comment");
                        break;
                    case com.sybevik.jianshu.R.id.like:
                        // The menu toggles from comment.is_liked and not from the icon's selected
                        // state.
                        requestLikeOrUnLikeComment(comment, !comment.is_liked);
                        break;
                    case com.sybevik.jianshu.R.id.reply:
                        replayMessage();
                        break;
                    case com.sybevik.jianshu.R.id.view_detail:
                        if (comment != null) {
                            // The detail screen gets a Note built only from the Data's title, slug
                            // and notebook, plus this comment's parent id.
                            Note note = new Note();
                            note.title = data.getArticleTitle();
                            note.slug = data.getArticleSlug();
                            note.notebook = data.getNoteBook();
                            ArticleCommentDetailActivity.startWithFlags((Activity) getContext(), CommentUtils.Companion
                                    .getParentId(comment), note, getData().isCannotCommentPaidContent(), getData().isSerial());
                        }
                        break;
                    case com.sybevik.jianshu.R.id.share_as_picture:
                        if (comment != null) {
                            // The picture model mixes Data fields (article title, rendered
                            // content) with fields read straight from the comment (note id,
                            // creation time, commenter nickname). Its link is built from the slug
                            // passed to the constructor.
                            ShareArticleModel model = new ShareArticleModel();
                            model.setType("comment");
                            model.setNoteId(comment.note_id);
                            model.setNote_title(data.getArticleTitle());
                            model.setContent(data.getCommentContent());
                            model.setPublish_at(comment.created_at);
                            model.setComment_user(comment.user.nickname);
                            model.setLink("http://www.notes.example/p/" + mArticleSlug);
                            model.setCanUseCover(true);
                            ShareNavigator.ArticleShareHelper.shareAsPicture(getContext(), model, null);
                        }
                        break;
                    case com.sybevik.jianshu.R.id.copy:
                        if (comment != null) {
                            // The comment prefix and compiled content are turned into spanned text
                            // and then back into a plain string, so the copied text carries no
                            // markup.
                            CharSequence spannableString = ImageListUtils.toSpanned(comment.getCommentPrefix() + comment.compiled_content);
                            ShortcutHelper.copyText(spannableString.toString(), getContext());
                            ToastUtils.show(getContext(),
                                    com.sybevik.jianshu.R.string.copy_to_clipboard, Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        break;
                }

                if (mCommentContextMenu != null) {
                    mCommentContextMenu.dismiss();
                }
            }
        });
        mCommentContextMenu.show();
    }

    /**
     * Sends a like or unlike for the comment. On success it updates the shared comment in place,
     * the icon and the Data. For example, a comment with 4 likes that the user likes becomes
     * likes_count 5 and is_liked true, and the icon shows "5". The count changes by one locally
     * and is not read from the response.
     */
    private void requestLikeOrUnLikeComment(final ArticleComment comment, final boolean like) {

        CommentApi.getInstance().likeComment(comment.id, like, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                onResult((Response<Integer>) o);
            }

            public void onResult(Response<Integer> result) {
                // 赞
                if (like) {
                    comment.likes_count++;
                } else {
                    comment.likes_count--;
                }
                comment.is_liked = like;

                mLikeIconView.setSelected(like);
                mLikeIconView.setText(comment.likes_count + "");

                // Analytics records which comment section the comment was in, chosen by
                // isWonderfulComment.
                if (like) {
                    Analytics.trackLikeComment(AppContext.getContext(), comment.id,
                            comment.isWonderfulComment() ? "精彩评论区" : "一般评论区");
                } else {
                    Analytics.trackUnlikeComment(AppContext.getContext(), comment.id,
                            comment.isWonderfulComment() ? "精彩评论区" : "一般评论区");
                }
                getData().setLike(like);
            }

            @Override
            public void onFailure(int status, String error) {
                super.onFailure(status, error);
                // Sets back the icon that the click handler flipped ahead of the request; the
                // comment and the Data are left unchanged.
                mLikeIconView.setSelected(!like);
            }

            @Override
            public void onCompleted() {
                // Broadcasts the comment's like state as it stands now so that bus subscribers can
                // sync. If onResult did not run, this is the state from before the request.
                RxBus.getInstance().post(new CommentEvent(comment.is_liked,
                        comment.id, comment.likes_count, 3));
            }
        });
    }

    /**
     * Resolves each theme attribute into the shared typedValue and applies the resource it names.
     * Any view that is still null is skipped, and typedValue is overwritten at each step.
     */
    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {
        if (null != mAuthorNameView) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            mAuthorNameView.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
        }

        if (null != mTimeView) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_2, typedValue, true);
            mTimeView.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
        }

        if (null != mAuthorIconView) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_4, typedValue, true);
            mAuthorIconView.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
        }


        if (null != mLikeIconView) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, typedValue, true);
            mLikeIconView.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
        }
        if (null != mContentView) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray700, typedValue, true);
            mContentView.setTextColor(mContext.getResources().getColor(typedValue.resourceId));
        }

        if (null != mSolidLine) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            mSolidLine.setBackgroundResource(typedValue.resourceId);
        }

        if (null != mAvatarIcon) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.avatar_border, typedValue, true);
            mAvatarIcon.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * A tap on the row opens the context menu for the bound comment.
     */
    @Override
    public void onClick(View view) {
        showCommentContextMenu(getData(), getData().getComment());
    }
}
