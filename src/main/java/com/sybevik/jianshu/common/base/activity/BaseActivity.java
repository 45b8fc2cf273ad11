package com.sybevik.jianshu.common.base.activity;

/**
 * The screens' base activity under its other name: title bar, content, theme and events all come
 * from BaseJianShuActivity.
 */
public abstract class BaseActivity extends BaseJianShuActivity {
}
