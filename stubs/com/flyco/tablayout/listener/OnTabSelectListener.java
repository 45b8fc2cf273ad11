// Stand-in for FlycoTabLayout (com.flyco.tablayout, not on Maven Central): the tab-click callback.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
