/*
 * Legacy base fragment that logs each lifecycle callback and manages a few shared concerns for its
 * subclasses. Between onAttach and onDetach it holds the host activity and a theme-switch
 * subscription, and theme changes are pushed down through child fragments. Clicks and activity
 * results are also forwarded to child fragments. The fragment can swap its root view for a
 * no-content cover and back. It also derives a cache key from the "cache_tag" argument.
 */
package com.sybevik.jianshu.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.bus.events.SwitchThemeEvent;
import com.sybevik.jianshu.common.view.ActionViewReplacer;
import com.sybevik.jianshu.util.VolleyHelper;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.search.BaseFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;

import java.util.List;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThemeConstants;

import rx.Subscription;
import rx.functions.Action1;

@Deprecated
public class DeprecatedBaseFragment extends Fragment {
    protected final String simpleName = getClass().getSimpleName();

    public String logPrefix = "";
    /**
     * Set by inflateRootView. It is the view the no-content cover replaces, and it is detached
     * from its parent in onDestroyView so it can be reused.
     */
    public View rootView;
    /**
     * True when inflateRootView reused a view passed in by the caller instead of inflating a new
     * one.
     */
    public boolean rootViewProvided;
    public String cacheKey;//用于缓存层的标记，方便不用共享缓存
    /**
     * Non-null only between onAttach and onDetach. showNoContent relies on it to inflate the
     * cover.
     */
    private Activity attachedActivity;

    private Subscription themeSubscription;
    /**
     * Exists only while a no-content cover is shown. hideNoContent restores the view and clears
     * this field.
     */
    private ActionViewReplacer coverHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
        if (Logger.isEnabled()) {
            Logger.logDebug(this, " LIFE_FRAGMENT_ ===onAttach===" + logPrefix + " : " + this);
        }
        // A fresh subscription is made on every attach and released in onDetach, so theme events
        // reach this fragment only while it is attached.
        themeSubscription = EventBus.getInstance().subscribe(SwitchThemeEvent.class, new Action1<SwitchThemeEvent>() {
            @Override
            public void call(SwitchThemeEvent onSwitchThemeEvent) {
                applyTheme(onSwitchThemeEvent.theme);
            }
        });
        // Runs during attach so cacheKey is ready before onCreate and view creation.
        initCacheKey();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger.isEnabled()) {
            Logger.logDebug(this, " LIFE_FRAGMENT_ ===onCreate===" + logPrefix + " : " + this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logger.isEnabled()) {
            Logger.logInfo(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ===onCreateView===" + logPrefix + " : " + this);

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Logger.isEnabled()) {
            Logger.logDebug(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ====onResume=====" + logPrefix + " : " + this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Logger.isEnabled()) {
            Logger.logDebug(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ===onPause===" + logPrefix + " : " + this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Logger.isEnabled()) {
            Logger.logDebug(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ===onStop===" + logPrefix + " : " + this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (Logger.isEnabled()) {
            Logger.logInfo(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ===onDestroyView===" + logPrefix + " : " + this);
        }
        // A retained rootView still has its old parent. Removing it here lets a later
        // inflateRootView call add the same view to a new container without an "already has a
        // parent" error.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending Volley requests tagged with this fragment's hashCode, so requests must
        // use that same value as their tag to be cancelled.
        VolleyHelper.getQueue(getActivity()).cancelAll(hashCode());

        if (Logger.isEnabled()) {
            Logger.logWarn(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ===onDetach===" + logPrefix + " : " + this);
        }
        if (themeSubscription != null) {
            themeSubscription.unsubscribe();
        }
        attachedActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Logger.isEnabled()) {
            Logger.logInfo(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ===onSaveInstanceState===" + logPrefix + " : " + this);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Logger.isEnabled()) {
            Logger.logDebug(DeprecatedBaseFragment.this, " LIFE_FRAGMENT_ ===onViewCreated===" + logPrefix + " : " + this);
        }
    }

    public void showNoContent() {
        // Skipped while detached or while the activity is finishing, since the cover is inflated
        // from the activity.
        if (attachedActivity != null && !attachedActivity.isFinishing()) {
            if (coverHelper == null) {
                coverHelper = new ActionViewReplacer();
            }
            // Inflated without a parent because the replacer places the cover where rootView was.
            View coverView = LayoutInflater.from(attachedActivity).inflate(R.layout.layout_no_content, null);
            coverHelper.replace(rootView, coverView, attachedActivity);
        }
    }

    public void hideNoContent() {
        // Safe to call when no cover is shown. Clearing the helper means the next showNoContent
        // starts with a new replacer.
        if (coverHelper != null) {
            coverHelper.restore();
            coverHelper = null;
        }
    }

    public void onMyClick(View v) {
        Logger.logVerbose(this, "onMyCLick");
        List<Fragment> list = getChildFragmentManager().getFragments();
        Logger.logInfo(this, "onMyCLick list : " + list);
        if (list != null) {
            // Walks the child fragments recursively. Only children that extend this class receive
            // the click.
            for (Fragment fragment : list) {
                Logger.logInfo(this, "fragment name = " + fragment.getClass().getSimpleName());
                if (fragment instanceof DeprecatedBaseFragment) {
                    ((DeprecatedBaseFragment) fragment).onMyClick(v);
                }
            }
        }
    }

    /**
     * 获取顶层View，传入的view为空时重新inflate，否则复用传入的view
     */
    public View inflateRootView(LayoutInflater inflater, ViewGroup container, View existsView, int rootViewResId) {
        // Example: passing the view kept from an earlier onCreateView returns that same view and
        // sets rootViewProvided to true, whereas passing null inflates a new view without
        // attaching it to the container.
        if (existsView == null) {
            rootViewProvided = false;
            existsView = inflater.inflate(rootViewResId, container, false);
        } else {
            rootViewProvided = true;
        }
        rootView = existsView;
        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logDebug(this, "---onActivityResult--- requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        // super is not called. The result is only forwarded to each non-null child fragment.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // 构造当前页面缓存名
    private String buildCacheKey(String tag) {
        // Example: a subclass named FeedFragment with tag "hot" gives "FeedFragment_hot", and an
        // empty tag gives just "FeedFragment".
        String cacheKey = getClass().getSimpleName();
        if (tag != null && !tag.equals("")) {
            cacheKey += "_" + tag;
        }
        return cacheKey;
    }

    public void initCacheKey() {
        Bundle args = getArguments();
        if (args != null) {
            // When the argument is missing, cacheKey stays at its previous value, which is null
            // unless a subclass assigned one.
            String cacheTag = args.getString("cache_tag");
            if (cacheTag != null)
                cacheKey = buildCacheKey(cacheTag);
        }
    }

    public void applyTheme(ThemeConstants.ThemeEnum theme) {
        // Pushes the theme down the child tree. Children of the other BaseFragment type get it
        // converted by constant name, so both enums must declare the same names, or valueOf throws
        // IllegalArgumentException.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment != null)
                    if (fragment instanceof DeprecatedBaseFragment) {
                        ((DeprecatedBaseFragment) fragment).applyTheme(theme);
                    } else if(fragment instanceof BaseFragment){
                        ((BaseFragment) fragment).applyTheme(ThemeManager.THEME.valueOf(theme.name()));
                    }
            }
        }
    }
}
