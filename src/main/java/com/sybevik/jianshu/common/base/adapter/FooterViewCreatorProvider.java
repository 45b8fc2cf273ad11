/*
 * Supplies LoadMoreFooter with the StateProvider used to build each footer state view, one getter
 * per state.
 */
package com.sybevik.jianshu.common.base.adapter;

import com.sybevik.jianshu.common.multistate.StateProvider;

public interface FooterViewCreatorProvider {
    StateProvider getDisableFooterCreator();
    StateProvider getEmptyView();
    StateProvider getEndViewCreator();
    StateProvider getLoadingMoreCreator();
    StateProvider getReloadingCreator();
}
