package com.obrovan.wireless;

import android.app.Activity;
import android.content.Context;

import com.obrovan.jshulib.comment.activity.CommentDialogActivity;
import com.obrovan.jshulib.utils.NoteTrackUtils;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.obrovan.wireless.articleV2.comment.ArticleCommentDetailActivity;
import com.obrovan.wireless.articleV2.comment.AtUserListActivity;
import com.obrovan.wireless.articleV2.comment.BookCommentDetailActivity;
import com.obrovan.wireless.articleV2.preview.ArticleImagePreviewActivity;
import com.obrovan.wireless.articleV2.preview.ArticlePreviewActivity;
import com.obrovan.wireless.articleV2.share.CallShareArticleManager;
import com.obrovan.wireless.articleV2.util.ArticleNavigator;
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;

import java.io.Serializable;
import java.util.ArrayList;

import jianshu.foundation.bus.BusinessBusObject;

/**
 * Bus endpoint of the article module (host "article", and "go" for a comment's go/article): the
 * feeds, lists and links open a note's article page through it. args[0] is the note id or slug;
 * args[1] the source label or, for the traced action, the TraceEventMessage.
 */
public class ArticleBusAcceptor extends BusinessBusObject {
    public ArticleBusAcceptor(String action) {
        super(action);
    }

    @Override
    public Object doBusinessJob(Context context, String action, Object... args) {
        String articleId = args.length > 0 && args[0] != null ? args[0].toString() : null;
        String source = args.length > 1 && args[1] != null ? args[1].toString() : "";
        switch (action) {
            case "article/callArticleDetailActivity":
            case "article/callArticleDetailActivityFromUrlMatcher":
            case "go/article":
                ArticleNavigator.openArticleWithSourceContext(context, articleId, source);
                break;
            case "article/callArticleDetailActivityForResult":
                // A result can only come back to an activity; from elsewhere the page just opens.
                if (context instanceof Activity) {
                    ArticleNavigator.openArticleWithSource((Activity) context, articleId, source);
                } else {
                    ArticleNavigator.openArticleWithSourceContext(context, articleId, source);
                }
                break;
            case "article/callArticleDetailActivityWithTrace":
                TraceEventMessage trace = args.length > 1 && args[1] instanceof TraceEventMessage
                        ? (TraceEventMessage) args[1] : new TraceEventMessage();
                ArticleNavigator.openArticleWithTrace(context, articleId, trace);
                break;
            case "article/ArticlePreviewActivity":
                // a private note's preview: args[1] is the page mode (1001 preview, 1002 recycle bin, 1003 paid)
                ArticlePreviewActivity.start((Activity) context, (long) args[0], (int) args[1]);
                break;
            case "article/ArticleCommentDetailActivity":
                // a comment's detail: args[0] the comment id, args[1] its note (null from a comment link), args[2] the source label when given
                ArticleCommentDetailActivity.Companion.launchForResult((Activity) context, (long) args[0],
                        args[1] instanceof Note ? (Note) args[1] : new Note(), args.length > 2 && args[2] != null ? args[2].toString() : "");
                break;
            case "article/BookCommentDetailActivity":
                // a comment on a serial's chapter: args[0] the comment id, args[1] its note, args[2] whether commenting is closed
                BookCommentDetailActivity.Companion.startForResult((Activity) context, (long) args[0],
                        args[1] instanceof Note ? (Note) args[1] : null, args.length > 2 && (boolean) args[2]);
                break;
            case "article/callCommentDialogActivityFromPost":
                // an island post's comment box: args the saved draft, the post's slug, the comment answered (0 for none), the island's slug
                CommentDialogActivity.launchForGroup((Activity) context, (String) args[0], (String) args[1], (String) args[3], (long) args[2]);
                break;
            case "article/atUser":
                // the comment box's @: the picked user's nickname comes back to the box under request 3006
                AtUserListActivity.start((Activity) context, 3006);
                break;
            case "article/callArticleImagePreviewActivity":
                // a comment's or post's image: args the original images, the resized ones and the tapped URL
                ArticleImagePreviewActivity.startWithoutId((Activity) context, (ArrayList<PreViewImgListModel.ImageModel>) args[0],
                        (ArrayList<PreViewImgListModel.ImageModel>) args[1], (String) args[2]);
                break;
            case "article/startAsPictureNormal":
                // 生成图片分享 of a comment: args[0] its share model, args[1] what the screen shares with it
                CallShareArticleManager.Companion.launch((Activity) context, (ShareArticleModel) args[0], (Serializable) args[1]);
                break;
            case "article/startAsPicturePost":
                CallShareArticleManager.Companion.launchFromPost((Activity) context, (PostDetailResp) args[0]);
                break;
            case "article/startAsPicture":
                // a share panel's 生成图片: a note's panel sends the note; the other panels send text, which no screen draws
                if (args[0] instanceof ArticleDetailModel) {
                    CallShareArticleManager.Companion.launchFromArticle((Activity) context, (ArticleDetailModel) args[0], 2);
                }
                break;
            case "article/instanceofArticleDetailActivity":
                return context instanceof X5ArticleDetailActivity;
            case "article/get_article_typealias":
                // the report dialog's choice as the report type the server takes ("ad", "plagiarism", ...)
                return NoteTrackUtils.reportTypeToString((ReportDialog.ReportType) args[0]);
            default:
                break;
        }
        return null;
    }

    @Override
    public void doAsyncBusinessJob(Context context, String action, AsyncCallResultListener listener, Object... args) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}
