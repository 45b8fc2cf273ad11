package com.obrovan.wireless.editor.v19;

/**
 * <p>编辑器"更多"菜单所问的文章状态</p>
 */
public interface EditorPresenter {

    boolean shouldHideDelete();

    boolean isPaidArticle();

    boolean shouldHidePublishPaid();
}
