/*
 * Shows the followed-serial screen by setting a layout with a title bar and a title, then placing
 * a FollowedSerialFragment created with argument 1 into the container.
 */
package com.sybevik.jianshu.ui.serial;

import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.ui.serial.fragment.FollowedSerialFragment;
import com.obrovan.haruki.R;

public class FollowedSerialActivity extends BaseJianShuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_followed_serial);
        setTitlebarTitle(R.string.title_followed_serial);
        FollowedSerialFragment followedSerialFragment = (FollowedSerialFragment) getSupportFragmentManager().findFragmentById(R.id.fl_followed_serial_container);

        // The fragment is added only when the container holds none yet, so a fragment the manager
        // restored after recreation is not stacked a second time.
        if (followedSerialFragment == null) {
            addFragment(R.id.fl_followed_serial_container, FollowedSerialFragment.newInstance(1));
        }
    }
}
