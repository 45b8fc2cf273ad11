/*
 * Shows a swipeable set of guide pages with a circle indicator, then leaves to the main screen or
 * to login. initView inflates the page layouts into pages, and the adapter adds them to the pager
 * and removes them by position. The page listener swaps the skip button for the enter button on
 * the last page. Both buttons call finish, which is overridden so that every finish first marks
 * the guide as shown and starts the next screen.
 */
package com.sybevik.jianshu.ui.splash;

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

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.widget.viewpagerindicator.CirclePageIndicator;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

  private ViewPager viewPager;
  private CirclePageIndicator indicator;
  /**
   * Created with capacity 4, but addPages fills three. The last index, pages.size() - 1, decides
   * when the enter button shows.
   */
  private List<View> pages = new ArrayList<>(4);
  private LayoutInflater inflater;
  private UserRB user;

  public static void start(Context context) {
    Intent intent = new Intent(context, GuideActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide);
    initView();
    user = UserManager.getInstance().getCurrentUser();
  }

  @Override
  public void initView() {
    inflater = LayoutInflater.from(this);
    // Pages must be filled before the adapter is set, because getCount reads pages.size().
    addPages(inflater);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    viewPager.setAdapter(new GuidePagerAdapter());
    viewPager.addOnPageChangeListener(new GuidePageChangeListener());
    indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    indicator.setViewPager(viewPager);
    findViewById(R.id.tv_skip).setOnClickListener(this);
    findViewById(R.id.tv_enter).setOnClickListener(this);
  }

  private void addPages(LayoutInflater inflater) {
    View page = inflater.inflate(R.layout.layout_guide_0, null);
    pages.add(page);
    page = inflater.inflate(R.layout.layout_guide_1, null);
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
    // Routing lives in finish, so any finish call, including the default back press, opens the
    // next screen before this activity closes.
    enterMainOrLogin(this);
    super.finish();
  }

  /**
   * There are three outcomes: a signed-in user goes to MainActivity; no user and an empty saved
   * token goes to LoginActivity.startClear; no user but a saved token goes to LoginActivity.start.
   * The guide flag is set first on every path.
   */
  private void enterMainOrLogin(Activity activity) {
    DraftUtil.markGuideShown(this, true);
    if (UserManager.getInstance().getCurrentUser() != null) {

      MainActivity.start(activity);
    } else if (TextUtils.isEmpty(DraftUtil.getSavedToken(activity))) {
      LoginActivity.startClear(activity);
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

  private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // With three pages, position 2 shows enter and positions 0 and 1 show skip. Before any page
      // is selected, the buttons keep the visibility set by the layout.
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

  private class GuidePagerAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The same View objects are reused each time a page is created. Returning the View itself
      // lets isViewFromObject match by identity.
      container.addView(pages.get(position));
      return pages.get(position);
    }

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removing the view keeps the page free to be added again when it scrolls back into range.
      container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }
}
