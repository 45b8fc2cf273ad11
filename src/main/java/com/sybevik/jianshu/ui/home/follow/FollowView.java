package com.sybevik.jianshu.ui.home.follow;

import android.content.Context;

import com.sybevik.jianshu.core.http.models.PushingListEntity;

/**
 * The screen that shows the followed subscriptions as a list (the friend circle's header).
 */
public interface FollowView {

    Context getContext();

    void showFollowList(boolean anim, PushingListEntity pushingListEntity);
}
