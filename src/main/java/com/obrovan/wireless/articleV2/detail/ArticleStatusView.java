/*
 * Contract for toggling a status view and updating its two flags.
 */
package com.obrovan.wireless.articleV2.detail;

public interface ArticleStatusView {

    void setStatusVisible(boolean isShow);

    void updateStatus(boolean isRead,boolean isStory);
}
