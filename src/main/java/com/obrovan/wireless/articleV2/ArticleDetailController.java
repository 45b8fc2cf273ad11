/*
 * Loads an article's JSON for the detail page from a local database cache plus network requests,
 * and handles follow, subscribe, share, read position and push settings for it. loadArticle starts
 * the chain: a cached copy is refreshed through checkUpdate, while a missing copy or one flagged
 * waitServicePay is fetched in full through loadFromNetwork. Both paths end in renderArticle,
 * which adds client-side flags to articleJson, parses it into the model and hands the string and
 * model to the view. articleJson is the shared mutable state; cacheArticleJson, the flag setters
 * and saveReadPosition write it, and onDataLoaded and saveReadPosition store it.
 */
package com.obrovan.wireless.articleV2;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.core.db.helper.ArticleDetailDaoHelper;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.UserModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.jshulib.response.ResponseSubscriber;
import com.obrovan.wireless.articleV2.detail.NovelSubscribeView;
import com.obrovan.wireless.articleV2.util.CostTracker;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.HandpickPushTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.welvodor.overseas.ad.util.Tools;

import io.reactivex.observers.DefaultObserver;

import java.io.IOException;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.ErrorResultCallback;
import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.JsonUtil;
import jianshu.foundation.util.SettingsUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ArticleDetailController {

    private Context context;
    private NovelSubscribeView view;

    private ArticleDetailModel article;
    private JSONObject articleJson;
    /**
     * Kept apart from the readPosition key in articleJson; only setReadPosition and
     * getReadPosition use this field.
     */
    private int readPosition;
    private String articleId;
    /**
     * Blocks overlapping subscribe requests; it is set before a request and cleared in that
     * request's onCompleted.
     */
    private boolean isSubscribing;
    /**
     * Read once at construction, so isOwnArticle compares against the user who was logged in at
     * that time.
     */
    private final UserRB currentUser;
    private String trackSource;

    public ArticleDetailController(Context context, NovelSubscribeView view) {
        this.context = context;
        this.view = view;
        currentUser = UserSessionManager.getInstance().getCurrentUser();
    }

    /**
     * Fetches the article's current state and compares it with the cached articleJson. A newer
     * last_compiled_at from the server, e.g. 1700 against a cached 1600, makes it reload the full
     * article. Otherwise the fresh fields are merged into the cache and rendered. On request
     * failure the cached copy is rendered unchanged. Each start of the cost timer is paired with
     * an end in both callbacks.
     */
    private void checkUpdate() {
        CostTracker.getInstance().start("api_status_cost");
        ApiManager.getInstance().getRawContent(articleId, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int httpStatus, String message) {
                CostTracker.getInstance().end();
                renderArticle();
            }

            @Override
            public void onSuccess(ResponseBody result) {
                CostTracker.getInstance().end();
                // A null body ends the flow with nothing rendered.
                if (result == null) {
                    return;
                }
                try {
                    JSONObject newArticleJson = JsonUtil.parseJson(result.string());
                    // 服务端内容已重新编译，重新加载全文
                    if (JsonUtil.getLong("last_compiled_at", newArticleJson) >
                        JsonUtil.getLong("last_compiled_at", articleJson)) {
                        loadFromNetwork();
                    } else {
                        // Reward users are marked as updated on every merge. Collections are
                        // marked only when their timestamp moved forward, e.g. 500 against a
                        // cached 400.
                        JsonUtil.putBoolean("is_reward_users_updated", true, articleJson);
                        if (JsonUtil.getLong("collections_updated_at", newArticleJson) > JsonUtil.getLong("collections_updated_at", articleJson)) {
                            JsonUtil.putBoolean("is_collections_updated", true, articleJson);
                        }
                        // The merged cached object, not the server response, is what renderArticle
                        // reads next.
                        JsonUtil.mergeInto(articleJson, newArticleJson);
                        renderArticle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private long getAuthorId() {
        return getAuthor() != null ? getAuthor().getId() : 0;
    }

    private void renderArticle() {
        // Set again on every render so the page follows the current network image setting.
        JsonUtil.putBoolean("disable_load_images", !NetworkConnectChangedManager.getInstance().canLoadImages(), articleJson);
        JSONObject json = JsonUtil.getJsonObject("audio", articleJson);
        if (json != null) {
            long audioId = JsonUtil.getLong("id", json);
            // Asks the audio module whether this article's audio is the one playing now. If it is,
            // the live play status is written into the audio object so the page shows the player's
            // real state.
            Boolean isCurrentPlayId = (Boolean) BusinessBus.post(context, "audio/is_current_play_audio_by_id", audioId);
            if (isCurrentPlayId) {
                int status = (int)BusinessBus.post(context, "audio/get_current_play_status");
                JsonUtil.putInt("status", status, json);
                JsonUtil.putValue("audio", json, articleJson);
            }
        }
        String articleString = articleJson.toString();
        // The model is parsed from the same string given to the view, so both carry the flags just
        // added.
        article = GsonUtil.fromJson(articleString, ArticleDetailModel.class);
        view.loadDataSuccess(articleString, article);
    }

    public void clearWaitServicePay() {
        if (article == null) {
            return;
        }
        // Clears the pending-payment flag only when payment is confirmed: waitServicePay is set,
        // the article or its paid serial is paid, and the paid content is accessible. The model is
        // not parsed again, so only articleJson and later saves see the change.
        if (article.isWaitServicePay() && (article.isPaid() || article.isPaidInPaidSerial()) && article.isPaid_content_accessible()) {
            JsonUtil.putBoolean("waitServicePay", false, articleJson);
        }
    }

    public void setWaitServicePay() {
        JsonUtil.putBoolean("waitServicePay", true, articleJson);
    }

    private void cacheArticleJson(String resultString) {
        // readPosition and waitServicePay are copied from the previous articleJson into the new
        // one so that replacing the cached object keeps them. On the first call articleJson is
        // null and the parsed JSON is kept as is.
        JSONObject json = JsonUtil.parseJson(resultString);
        if (articleJson != null) {
            int readPosition = JsonUtil.getInt("readPosition", articleJson);
            boolean waitServicePay = JsonUtil.getBoolean("waitServicePay", articleJson);
            JsonUtil.putInt("readPosition", readPosition, json);
            JsonUtil.putBoolean("waitServicePay", waitServicePay, json);
        }
        articleJson = json;
    }

    public void loadFromNetwork() {
        CostTracker.getInstance().start("api_notes_cost");
        SettingsUtil.FONT_SIZE fontSize = SettingsUtil.getFontSize(context);
        // The request carries the night theme flag, the font size and a new-user flag. On failure
        // the HTTP status is passed to the view; on success the body is cached and rendered.
        ApiManager.getInstance().updateReadSettings(articleId, ThemeManager.isNightTheme(), fontSize, Tools.isNewUser(3), new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int httpStatus, String message) {
                super.onFailure(httpStatus, message);
                CostTracker.getInstance().end();
                view.showSubscribeCount(httpStatus);
            }

            @Override
            public void onSuccess(ResponseBody result) {
                CostTracker.getInstance().end();
                if (result == null) {
                    return;
                }
                try {
                    cacheArticleJson(result.string());
                    renderArticle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public UserModel getAuthor() {
        if (article != null && article.getUser() != null) {
            return article.getUser();
        }
        return null;
    }

    public void share(String platform) {
        if (article == null) {
            return;
        }
        if (!TextUtils.isEmpty(platform)) {
            // Each known platform maps to a share target code, 1, 2 or 100, and records a share
            // event. An empty or unknown platform does nothing.
            switch (platform) {
                case "wechatFriends":
                    view.shareTo(1);
                    EventTracker.trackArticleShare(context, "", trackSource, isOwnArticle());
                    break;
                case "wechatTimeline":
                    view.shareTo(2);
                    EventTracker.trackArticleShare(context, "", trackSource, isOwnArticle());
                    break;
                case "more":
                    view.shareTo(100);
                    EventTracker.trackArticleShare(context, "", trackSource, isOwnArticle());
                    break;
            }
        }
    }

    public boolean isAuthorFollowed() {
        // Passes the author's id, or 0 when there is no author, to UserSessionManager.isUserId;
        // article must already be set.
        return UserSessionManager.getInstance().isUserId(article.getUser() == null ? 0 : article.getUser().getId());
    }

    /**
     * Entry point. It stores the id that later requests use, then queries the cache off the
     * calling thread.
     */
    public void loadArticle(String articleId) {
        CostTracker.getInstance().start("db_query_cost");
        this.articleId = articleId;
        ArticleDetailDaoHelper.asyncQuery(articleId, new DefaultObserver<String>() {

            @Override
            public void onNext(String s) {
                // An empty result leaves articleJson as it was, which is null on a first load.
                if (!TextUtils.isEmpty(s)) {
                    cacheArticleJson(s);
                }
                // A cached copy without waitServicePay only needs an update check. An empty cache,
                // or one with waitServicePay true, is loaded in full, as is any query error.
                if (articleJson != null && !JsonUtil.getBoolean("waitServicePay", articleJson)) {
                    checkUpdate();
                } else {
                    loadFromNetwork();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadFromNetwork();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /** Once the page shows the article, its JSON is kept so the next opening starts from the cache. */
    public void onDataLoaded() {
        if (articleJson != null) {
            ArticleDetailDaoHelper.save(articleJson);
        }
    }

    public void setTrackSource(String trackSource) {
        this.trackSource = trackSource;
    }

    public void toggleFollowAuthor(String trackSource) {
        // Guests get the button reset to not followed and are sent to login.
        if (LoginChecker.isLoggedIn()) {
            if (article == null) {
                return;
            }

            // Captured before the request. Success flips the model and view to the opposite state;
            // failure restores the old state with a false success flag.
            final boolean isFollowing = article.isFollowingUser();
            ResponseSubscriber<ResponseBean> subscriber = new ResponseSubscriber<ResponseBean>() {
                @Override
                public void onFailure(int httpStatus, String message) {
                    super.onFailure(httpStatus, message);
                    view.updateSubscribeState(isFollowing, false, trackSource);
                }

                @Override
                public void onSuccess(ResponseBean result) {
                    super.onSuccess(result);
                    article.setIsFollowingUser(!isFollowing);
                    view.updateSubscribeState(!isFollowing, true, trackSource);
                    postFollowEvent(!isFollowing, article.getUser().getId());
                    EventTracker.trackFollowUser(AppContext.getContext(), trackSource, isFollowing);
                    EventTracker.trackUserSubscription(AppContext.getContext(), getAuthorId(), !isFollowing);
                }
            };
            // The request asks for the inverse of the current state. Follow reports are sent right
            // away, and only for new follows.
            ApiManager.getInstance().setTopNote("" + getAuthorId(), !isFollowing, subscriber);

            if (!isFollowing) {
                TrackingReporter.reportFollow(article.getId(), getAuthorId(), TrackingReporter.NOTE_TYPE);
                HandpickPushTracker.reportFollow(article.getId(), article.getSlug(), getAuthorId());
            }
        } else {
            view.updateSubscribeState(false, false, trackSource);
            BusinessBus.post(context, "login/callCommonLoginActivity");
        }
    }

    public ArticleDetailModel getArticle() {
        return this.article;
    }

    /**
     * @param isSubscribe true说明已订阅，要取消订阅
     */
    public void toggleSubscribe(boolean isSubscribe, final String positionInOneArticle) {
        // Returns early while a request is in flight, or when there is no article or book.
        // isSubscribe false calls subscribeNotebook and reports through the subscribe callbacks.
        // isSubscribe true calls subscribeNovel and reports through the unsubscribe callbacks.
        if (isSubscribing) {
            return;
        }
        if (article == null || article.getBook() == null) {
            return;
        }
        isSubscribing = true;

        // Both branches send the book's notebook id.
        long book_id = article.getBook().getNotebook_id();
        if (!isSubscribe) {
            ApiManager.getInstance().subscribeNotebook(String.valueOf(book_id), new DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                @Override
                public void onCompleted() {
                    isSubscribing = false;
                }

                @Override
                public void onFailure(int httpStatus, String message) {
                    view.onSubScribeFailed();
                    super.onFailure(httpStatus, message);
                }

                @Override
                public void onSuccess(NovelOrNoteBookSubscribeRB result) {
                    super.onSuccess(result);
                    view.onSubscribeResult(result, positionInOneArticle);
                }
            });

        } else {
            ApiManager.getInstance().subscribeNovel(String.valueOf(book_id), new DefaultHttpCallback<NovelOrNoteBookSubscribeRB>() {
                @Override
                public void onCompleted() {
                    isSubscribing = false;
                }

                @Override
                public void onFailure(int httpStatus, String message) {
                    view.onUnSubScribeFailed();
                    super.onFailure(httpStatus, message);
                }

                @Override
                public void onSuccess(NovelOrNoteBookSubscribeRB result) {
                    view.onUnSubScribeSuccessed(result);
                }
            });
        }
    }

    public boolean isOwnArticle() {
        // True only when the article, its author and the current user all exist and the author's
        // id equals the current user's id.
        return article != null && currentUser != null &&
               article.getUser() != null && article.getUser().getId() == currentUser.id;
    }

    public int getReadPosition() {
        return readPosition;
    }

    /**
     * Skipped for paid content the reader has not bought. Otherwise the position goes into the
     * model and articleJson and is written to the database at once, so it is stored without
     * waiting for onDataLoaded.
     */
    public void saveReadPosition(int position) {
        if (article == null || articleJson == null) {
            return;
        }
        if (article.isNotBuyPaidContent()) {
            return;
        }
        article.setReadPosition(position);
        JsonUtil.putInt("readPosition", position, articleJson);
        ArticleDetailDaoHelper.save(articleJson);
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setPushEnabled(long targetUserId, boolean isEnable,
                               final ErrorResultCallback<PushEnableEntity, Void> callback) {
        // The target id gets ":user" appended, e.g. 42 becomes "42:user". Enabling sends an empty
        // message and disabling sends "off".
        String notebookId = String.valueOf(targetUserId) + ":user";
        String msg = isEnable ? "" : "off";
        ApiManager.getInstance().addToNotebook(notebookId, msg, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onFailure(int httpStatus, String message) {
                if (callback != null) {
                    callback.fail(null);
                }
            }

            @Override
            public void onSuccess(ResponseBean result) {
                // A null result returns without calling the callback. A failure calls fail with
                // null when a callback is given.
                if (result == null) {
                    return;
                }
                PushEnableEntity entity = new PushEnableEntity();
                entity.message = result.message;
                if (callback != null) {
                    callback.success(entity);
                }
            }
        });
    }
}
