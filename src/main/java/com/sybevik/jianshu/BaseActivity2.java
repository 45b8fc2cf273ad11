package com.sybevik.jianshu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.widget.TitlebarFragment;

/**
 * Base of the older screens: their layout goes under a {@link TitlebarFragment} that shows the
 * screen's title, and day/night switches arrive through {@link #applyTheme(ReadModeUtils.Theme)}.
 */
public abstract class BaseActivity2 extends BaseActivity {

    /** Told of a day/night switch by {@link #applyTheme(ReadModeUtils.Theme)}'s callers. */
    public interface ThemeSwitcher {
        void onSwitchTheme(ReadModeUtils.Theme theme);
    }

    /** The title bar above the layout (set by the content setters). */
    public TitlebarFragment titlebar;
    public TitlebarFragment titleBar;
    /** The layout's {@code R.id.toolbar}, when it has one. */
    protected Toolbar toolbar;
    /** Set by screens whose parts follow the theme; may be null. */
    protected ThemeSwitcher themeSwitcher;

    /** Shows the layout under the title bar. */
    public void setContentLayout(int layoutId) {
        setContentView(R.layout.activity_titlebar_content_c2);
        ViewGroup content = (ViewGroup) findViewById(R.id.titlebar_content_c2);
        LayoutInflater.from(this).inflate(layoutId, content, true);
        titlebar = (TitlebarFragment) getSupportFragmentManager().findFragmentById(R.id.titlebar_fragment_c2);
        titleBar = titlebar;
        titlebar.setTitle(getTitle());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    public void setLayout(int layoutId) {
        setContentLayout(layoutId);
    }

    public void setTitlebarContentView(int layoutId) {
        setContentLayout(layoutId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titlebar != null && titlebar.getView() != null) {
            titlebar.setTitle(title);
        }
    }

    /** Screens look up and bind their views here (after setting their layout). */
    protected void initViews() {
    }

    public void addFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }

    /** Switches the screen's views to the day or night theme. */
    public void applyTheme(ReadModeUtils.Theme theme) {
        switchTheme(theme == ReadModeUtils.Theme.NIGHT ? ThemeManager.THEME.NIGHT : ThemeManager.THEME.DAY);
    }
}
