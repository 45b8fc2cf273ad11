package com.obrovan.jshulib.view;

/**
 * The contract OffsetController uses to expand or collapse a view as its accumulated offset
 * changes.
 */
public interface CollapsibleView {
    /**
     * 显示
     */
    void setExpanded(boolean animation);

    /**
     * 收起
     */
    void setCollapsed(boolean animation);

    /**
     * 如果已显示
     */
    boolean isShowing();

    /**
     * 消除
     */
    void dismiss();
}
