/*
 * Adds no members to DeprecatedBaseFragment, so subclasses inherit its behaviour unchanged.
 */
package com.sybevik.jianshu.ui.user.collection.fragment;

import com.sybevik.jianshu.base.DeprecatedBaseFragment;

public abstract class BaseHeaderFragment extends DeprecatedBaseFragment {
}
