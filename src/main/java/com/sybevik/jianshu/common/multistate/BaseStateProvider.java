package com.sybevik.jianshu.common.multistate;

import android.view.View;
import android.view.ViewGroup;

/**
 * 内部包含一个 view 缓存，子类无需处理 view 缓存相关内容，
 * 直接 create view 即可
 * <p>
 * 目前外部调用使用 {@code getView(ViewGroup)}
 */
public abstract class BaseStateProvider implements StateProvider {
    private View mCreatedView;

    /**
     * Builds the view on the first call only; later calls return that same view and ignore the
     * parent passed in.
     */
    public View getView(ViewGroup parent) {
        if (mCreatedView == null) {
            mCreatedView = create(parent);
        }
        return mCreatedView;
    }
}
