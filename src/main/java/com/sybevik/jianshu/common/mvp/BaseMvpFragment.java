package com.sybevik.jianshu.common.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;

/**
 * 懒加载的 MVP Fragment：onCreate 时创建 Presenter 并绑定本界面，onDestroy 时解绑
 */
public abstract class BaseMvpFragment<P extends MvpPresenter> extends LazyLoadFragment {

    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if (mPresenter != null && this instanceof MvpView) {
            mPresenter.attachView((MvpView) this);
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
