/*
 * Shows one of two child fragments in the friends container, depending on login state: a friend
 * circle when the user is logged in, and a hot-notes list when not. When the view is created,
 * bindTitleLayout picks the child from LoginChecker. Later, CodeHolder bus events with code 2 or 3
 * swap between the two. Only the reference to the child being shown is kept, so refreshContent and
 * onSwitchTheme reach that child and not the one it replaced.
 */
package com.sybevik.jianshu.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.RecommendFragmentV2;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.UnLoginHotNoteFragment;
import com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2.FriendCircleV2Fragment;
import com.obrovan.jshulib.rxbus.events.CodeHolder;

import jianshu.foundation.event.SafeConsumer;

public class MomentsFragment extends BaseJianShuFragment {

    private RecommendFragmentV2 recommendFragment;

    private FriendCircleV2Fragment friendCircleFragment;

    private UnLoginHotNoteFragment unLoginFragment;

    private View rootView;

    private ViewGroup titleLayout;

    /**
     * First removes whatever child sits in the container and drops the logged-out child's
     * reference. It then replaces the friends container with a new friend-circle instance.
     * commitAllowingStateLoss lets this run even after state has been saved, but the change may be
     * lost if the state is restored.
     */
    private void showFriendCircle() {
        //判断是否为空 移除掉重新初始化
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
        if (fragment != null)  getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        unLoginFragment = null;
        friendCircleFragment = FriendCircleV2Fragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(com.obrovan.haruki.R.id.friends_fragment, friendCircleFragment).commitAllowingStateLoss();
    }

    /**
     * Mirrors showFriendCircle. The friend-circle reference is cleared and a new hot-notes child
     * takes the friends container.
     */
    private void showUnLoginHotNotes() {
        //判断是否为空 移除掉重新初始化
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
        if (fragment != null)  getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        friendCircleFragment = null;
        unLoginFragment = UnLoginHotNoteFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(com.obrovan.haruki.R.id.friends_fragment, unLoginFragment).commitAllowingStateLoss();
    }

    private void registerTabSwitchEvent(){
        registerRxBusEvent(CodeHolder.class, new SafeConsumer<CodeHolder>() {
            @Override
            public void consume(CodeHolder codeHolder) {
                // Code 2 shows the friend circle and code 3 shows the hot notes; any other code is
                // ignored.
                if (codeHolder.code == 2) {
                    showFriendCircle();
                } else if (codeHolder.code == 3) {
                    showUnLoginHotNotes();
                }
            }
        });
    }

    public MomentsFragment() {
    }

    public static MomentsFragment newInstance() {
        return new MomentsFragment();
    }

    /**
     * Refreshes the child currently shown. On a switch, the reference to the replaced child is
     * cleared.
     */
    public void refreshContent() {
        if(null != this.friendCircleFragment){
            friendCircleFragment.onRefresh();
        }
        if(null != unLoginFragment){
            unLoginFragment.onRefresh();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The event subscription is registered on attach, so code events can switch children for
        // as long as the fragment is attached.
        registerTabSwitchEvent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(com.obrovan.haruki.R.layout.fragment_moments, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME newTheme, TypedValue t) {
        super.onSwitchTheme(newTheme, t);
        // getContext() must be non-null here, so this is only valid while the fragment is
        // attached.
        Resources.Theme theme = getContext().getTheme();
        if (titleLayout != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, t, true);
            titleLayout.setBackgroundResource(t.resourceId);
        }
        if (null != friendCircleFragment) {
            friendCircleFragment.onSwitchTheme(newTheme, t);
        }
        if (null != recommendFragment) {
            recommendFragment.onSwitchTheme(newTheme, t);
        }
        if (null != unLoginFragment) {
            // The hot-notes child gets a fresh TypedValue, while the other children share t, which
            // the title background lookup above has just overwritten.
            unLoginFragment.onSwitchTheme(newTheme, new TypedValue());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTitleLayout(view);
    }

    private void bindTitleLayout(View view) {
        titleLayout = (ViewGroup) view.findViewById(com.obrovan.haruki.R.id.moments_title_ly);
        // Picks the initial child once the view exists, since both show methods need the friends
        // container in the layout.
        if (LoginChecker.isLoggedIn()) {
            showFriendCircle();
        } else {
            showUnLoginHotNotes();
        }
    }
}
