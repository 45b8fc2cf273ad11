/*
 * Describes what a share carries (link, title, description, images, content, analytics type and
 * share type) and takes the chosen channel; the URL templates are interface constants built once
 * from ApiHost.webBaseUrl and filled through %d and %s.
 */
package haruki.jianshu.com.jsshare.share.model;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;

public interface ShareData {
    String baseUrl = ApiHost.webBaseUrl;
    String noteGiftUrlFormat = baseUrl + "/mobile/notes/%d/gifts/%s";
    String articleUrlFormat = baseUrl + "/p/%s";
    String notebookUrlFormat = baseUrl + "/nb/%s";
    String groupUrlFormat = baseUrl + "/g/%s";
    String groupPostUrlFormat = baseUrl + "/gp/%s";
    String groupTopicUrlFormat = baseUrl + "/gt/%s";

    String getUrl();

    String getTitle();

    String getDesc();

    String getImage();

    String getThumbImage();

    Object getContent();

    String getAnalysisType();

    String getShareType();

    void setChannel(int channel);
}
