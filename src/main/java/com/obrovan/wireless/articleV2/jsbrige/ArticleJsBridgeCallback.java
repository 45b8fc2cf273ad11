/*
 * Extends the shared script-call contract with what a web-rendered article page can ask the host
 * for. This covers reporting page state (URL, author, follow and like flags, content readiness),
 * opening reward, profile, comment and share panels, audio control, tags, image previews with
 * their source list, copying the link and closing the page. The nested generic callbacks each
 * deliver one typed value back to the caller.
 */
package com.obrovan.wireless.articleV2.jsbrige;

import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.sybevik.jianshu.core.http.models.article.H5BaseObject;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.core.jsbridge.JsCallContract;

import java.util.List;

public interface ArticleJsBridgeCallback extends JsCallContract{

    void setArticleUrl(String s);

    void setAuthorName(String s);

    void setFollowState(boolean b);

    void setLikeState(boolean b);

    void onLikeClick(boolean liked);

    void followAuthor(String position);

    void onWebContentReady();

    void showMonInfo(Mon mon);

    void showH5Object(H5BaseObject h5Object);

    void updateMonInfo(Mon mon);

    void onReward();

    void openRewardPanel();

    void openAuthorProfile();

    void reportArticle();

    void openComments();

    void showShareMenu();

    void refreshArticle();

    void onPageFinished();

    void onChangeAudioPlayStatus(int status);

    void playAudio();

    void pauseAudio();

    void share(String platform);

    void showTags(List<String> tags);

    void closeWebPage();

    void copyArticleLink();

    void showLoading();

    void openPreviewImage();

    void showImageList(List<PreViewImgListModel.ImageModel> imageList, List<PreViewImgListModel.ImageModel> sameSourceImageList, String openUrl);

    /**
     * Single-method generic callback for one result; ValueCallback2 below has the same shape.
     */
    interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Receives a value the page's script hands back.
     */
    interface ValueCallback2<T> {
        void onValue(T value);
    }

}
