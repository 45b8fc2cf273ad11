/*
 * Empty fragment; all of its behavior comes from BaseJianShuFragment.
 */
package com.sybevik.jianshu.ui.discovery.views;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;

public class DiscoveryMemberFragment extends BaseJianShuFragment {
}
