/*
 * Onboarding pager that shows four guide pages with a dot indicator and, on leaving, sends the
 * user on to the next screen. The page views are inflated once into a list that the adapter reuses
 * for every position. A page listener swaps the skip label for an enter label on the last page.
 * Both labels call finish, which is overridden to route before closing: a logged-in user goes to
 * the main screen, otherwise the login screen opens, carrying a comment draft when one is stored.
 */
package com.sybevik.jianshu.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.main.MainActivity;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.obrovan.haruki.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private UserRB user;

    /**
     * Holds the four guide pages in display order, so list index equals pager position. Its size
     * drives both getCount and the last-page check.
     */
    private List<View> pages = new ArrayList<View>(4);

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();

        user = JSMainApplication.getInstance().getCurrentUser();
    }

    @Override
    public void initViews() {
        inflater = LayoutInflater.from(this);
        // Pages must exist before the adapter is set, since getCount reads the list size.
        addPages(inflater);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Binding the indicator to the pager lets its dots follow the current page.
        indicator.setViewPager(viewPager);

        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.tv_enter).setOnClickListener(this);
    }

    private void addPages(LayoutInflater inflater) {
        View page = inflater.inflate(R.layout.layout_guide_0, null);
        pages.add(page);

        page = inflater.inflate(R.layout.layout_guide_1, null);
        pages.add(page);

        page = inflater.inflate(R.layout.layout_guide_2, null);
        pages.add(page);

        page = inflater.inflate(R.layout.layout_guide_3, null);
        pages.add(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
            case R.id.tv_enter:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        routeToNext(this);
        super.finish();
    }

    private void routeToNext(Activity activity) {
        // Routing order: a current user goes to MainActivity. Otherwise a non-empty stored comment
        // draft opens login with the draft, and anything else opens plain login. A null or empty
        // draft counts as none.
        if (JSMainApplication.getInstance().getCurrentUser() != null) {// 已经登录
            MainActivity.start(activity);
        } else if (!TextUtils.isEmpty(CommentDraftStore.getDraft(activity))) {
            LoginActivity.startWithDraft(activity);
        } else {
            LoginActivity.start(activity);
        }
    }

    private void showEnterButton() {
        findViewById(R.id.tv_skip).setVisibility(View.GONE);
        findViewById(R.id.tv_enter).setVisibility(View.VISIBLE);
    }

    private void showSkipButton() {
        findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_enter).setVisibility(View.GONE);
    }

    private class GuidePagerAdapter extends PagerAdapter {
        /**
         * Attaches the same cached view each time and returns it as the key, so isViewFromObject
         * can match by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == pages.size() - 1) {
                showEnterButton();
            } else {
                showSkipButton();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
