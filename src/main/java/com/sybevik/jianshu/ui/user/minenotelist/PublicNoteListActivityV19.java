/*
 * Shows the current user's public notes, with a two-entry spinner that switches one container
 * between a fragment built with false (position 0) and one built with true (position 1, the
 * paid-only filter). initView wires the title bar back and search buttons, fills the spinner and
 * shows the false fragment first. Spinner selections create the chosen fragment on first use and
 * pass it to switchFragment, which shows or adds it, hides the other and records it in
 * currentFragment. Activity results are forwarded to every attached fragment, and onSwitchTheme
 * recolors the title bar, root and spinner popup from the active theme.
 */
package com.sybevik.jianshu.ui.user.minenotelist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.ui.user.userinfo.searcharticle.SearchArticleActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import jianshu.foundation.theme.ThemeManager;

import java.util.ArrayList;

/**
 * 我的公开文章，可过滤只看付费
 */
public class PublicNoteListActivityV19 extends BaseActivity implements View.OnClickListener {

    private Spinner spinner;
    //过滤Item的数据列表
    private ArrayList<String> filterItems = new ArrayList<String>(){{
        this.add("公开文章");
        this.add("只看付费");
    }};
    //适配器
    private ArrayAdapter<Object> adapter;
    /**
     * Both fragments are created on first selection and then kept, so switching back reuses the
     * same instance instead of rebuilding the list.
     */
    private PublicNoteListFragment paidFragment;
    private PublicNoteListFragment publicFragment;
    /**
     * The fragment now visible in R.id.fl; switchFragment compares against it to skip a repeated
     * selection.
     */
    private Fragment currentFragment;

    /**
     * Launches the screen with no extras; the list contents depend only on the spinner position.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublicNoteListActivityV19.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_note);
        initView();
    }

    @Override
    protected void initView() {
        ImageView rightIcon = getViewById(R.id.titlebar_right_icon);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a drawable resource id, so the search icon follows the
        // current day or night theme.
        this.getTheme().resolveAttribute(com.sybevik.jianshu.R.attr.icon_search_gray, typedValue, true);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(this);
        rightIcon.setImageResource(typedValue.resourceId);

        ImageView navigation = getViewById(com.sybevik.jianshu.R.id.titlebar_navigation);
        navigation.setOnClickListener(this);

        spinner = getViewById(R.id.spinner);
        // The null check keeps a second initView call from adding the two filter items to the
        // adapter again.
        if (adapter == null) {
            adapter = new ArrayAdapter<>(this, R.layout.textview3);
            //设置下拉项的布局
            adapter.setDropDownViewResource(R.layout.textview2);
            adapter.addAll(filterItems);
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Position 0 pairs the false fragment with hiding the true one, and position 1
                // does the reverse; any other position does nothing.
                if (position == 0) {
                    if (publicFragment == null) {
                        publicFragment = PublicNoteListFragment.newInstance(false);
                    }
                    switchFragment(publicFragment, paidFragment);
                } else if (position == 1) {
                    if (paidFragment == null) {
                        paidFragment = PublicNoteListFragment.newInstance(true);
                    }
                    switchFragment(paidFragment, publicFragment);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Shows the public list before any spinner callback; when the spinner then reports
        // position 0, currentFragment already equals publicFragment, so no second transaction
        // runs.
        publicFragment = PublicNoteListFragment.newInstance(false);
        switchFragment(publicFragment, paidFragment);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Example: the first call has show=public and hide=null, so public is added; choosing the paid
     * filter adds paid and hides public; choosing public again only shows public and hides paid.
     */
    private void switchFragment(Fragment showFragment, Fragment hideFragment) {
        if (currentFragment != showFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (showFragment.isAdded()) {
                ft.show(showFragment);
            } else {
                ft.add(R.id.fl, showFragment);
            }
            // The hide fragment may be null or never added yet, for example before the paid filter
            // is first chosen.
            if (hideFragment != null && hideFragment.isAdded()) {
                ft.hide(hideFragment);
            }
            currentFragment = showFragment;
            // commit schedules the transaction; currentFragment is updated before it runs, so a
            // second call in the same pass sees the new value.
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result on to every fragment the manager holds, so the list fragments receive
        // results from screens they started.
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        int i = v.getId();
        if (i == com.sybevik.jianshu.R.id.titlebar_navigation) {
            onBackPressed();

        } else if (i == R.id.titlebar_right_icon) {
            // Opens article search limited to the current user's id, passed as a string, with the
            // flag true.
            SearchArticleActivity.start(this, String.valueOf(UserManager.getInstance().getUserId()), true);
            Analytics.trackEvent(this, "click_object_search", Analytics.keys("origin"), Analytics.values("我的公开文章"));

        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.ThemeMode themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        Resources.Theme theme = getTheme();

        LinearLayout llRoot = (LinearLayout) findViewById(R.id.ll_root);
        if (llRoot != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            llRoot.setBackgroundResource(typedValue.resourceId);
        }

        RelativeLayout rlRoot = (RelativeLayout) findViewById(com.sybevik.jianshu.R.id.title_root);
        if (rlRoot != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            rlRoot.setBackgroundResource(typedValue.resourceId);

        }
        ImageButton imageButton = (ImageButton) findViewById(com.sybevik.jianshu.R.id.titlebar_navigation);
        if (imageButton != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            imageButton.setBackgroundResource(typedValue.resourceId);
        }

        View viewTitleBarLine = findViewById(com.sybevik.jianshu.R.id.titlebar_separate_line);
        if (viewTitleBarLine != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.separate_line_color_2, typedValue, true);
            viewTitleBarLine.setBackgroundResource(typedValue.resourceId);
        }

        ImageView titleBarIcon = (ImageView) findViewById(R.id.titlebar_right_icon);
        if (titleBarIcon != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_search_gray, typedValue, true);
            titleBarIcon.setImageResource(typedValue.resourceId);
        }

        if (spinner != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.card_corner_frame, typedValue, true);
            // Spinner.setPopupBackgroundResource exists only from API 16 (Jelly Bean), so older
            // devices keep the default popup background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                spinner.setPopupBackgroundResource(typedValue.resourceId);
            }

        }
    }
}
