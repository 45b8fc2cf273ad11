/*
 * Hosts a tabbed pager of the things a user follows, with the pages supplied by
 * FollowCollectionNoteNovelAdapter for the user id from the launch intent. onCreate reads the id
 * first and then builds the views, pager and title. When a child screen returns a result,
 * onActivityResult turns its request code and notebook type into an item type and passes the
 * returned payload to the fragment for that type, so it can update its follow state. onSwitchTheme
 * recolors the header, tabs and pager from theme attributes.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.TabMarginUtil;
import com.sybevik.jianshu.ui.user.usertab.TabTitleHelper;
import com.sybevik.jianshu.ui.user.userinfo.adapter.FollowCollectionNoteNovelAdapter;
import com.sybevik.jianshu.ui.user.userinfo.fragment.CommonFollowedFragment;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;

@SuppressLint("SetTextI18n")
public class FollowCollectionNoteNovelActivity extends BaseJianShuActivity {

  private TabLayout tabLayout;

  private ViewPager viewPager;

  /**
   * Stays 0 when the launch intent has no "KEY_USER_ID" extra.
   */
  private long userId;

  private ImageButton backButton;

  private TextView titleView;

  private View separateLine;

  private View divider;

  private RelativeLayout titleRoot;

  private FollowCollectionNoteNovelAdapter adapter;

  public static void start(Context context, long userId, int navIndex) {
    Intent starter = new Intent(context, FollowCollectionNoteNovelActivity.class);
    starter.putExtra("KEY_USER_ID", userId);
    starter.putExtra("KEY_INDEX", navIndex);
    context.startActivity(starter);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.obrovan.haruki.R.layout.activity_followed);

    // Must run before initViews, because initViewPager copies userId into the adapter; swapped,
    // the pages would get 0.
    getDataFromIntent();
    initViews();
  }

  private void getDataFromIntent() {
    Intent intent = getIntent();
    userId = intent.getLongExtra("KEY_USER_ID", 0l);
  }

  /**
   * The adapter is created once and reused on later calls, but it gets the current userId every
   * time. setupWithViewPager builds the tabs from the adapter's pages, so the 40dp tab margins can
   * only be applied after it.
   */
  private void initViewPager() {
    if (adapter == null) {
      adapter = new FollowCollectionNoteNovelAdapter(getSupportFragmentManager());
    }

    adapter.setUserId(userId);
    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    TabMarginUtil.setTabMargins(tabLayout, DeviceUiUtils.dpToPx(40));
  }

  private void initViews() {
    backButton = findViewById(R.id.titlebar_navigation);
    titleView = findViewById(R.id.titlebar_navigation_title);
    tabLayout = findViewById(com.obrovan.haruki.R.id.my_follow_tab);
    titleRoot = findViewById(R.id.title_root);
    viewPager = findViewById(com.obrovan.haruki.R.id.my_follow_vp);
    divider = findViewById(R.id.divider);
    separateLine = findViewById(R.id.titlebar_separate_line);
    separateLine.setVisibility(View.GONE);
    initViewPager();
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override @SensorsDataInstrumented public void onClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    // The title is a fixed string followed by whatever TabTitleHelper derives from the launch
    // intent.
    titleView.setText(
        getString(R.string.followed_collection_notebook) + TabTitleHelper.getTitleFromIntent(this,
            getIntent()));
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results that carry data and a non-null "KEY_DATA" payload go on to update a
    // fragment.
    if (resultCode == RESULT_OK && data != null) {
      Serializable n = data.getSerializableExtra("KEY_DATA");
      // Stays 0 for any request code other than 2001 and 2007, and for a notebook type other than
      // the two handled; that 0 is still passed to getIndividualFragment. Example: 2007 with the
      // BOOK type gives 1004, and 2001 gives 1002 whatever the notebook type.
      int type = 0;
      if (n == null) {
        return;
      }
      // Map the request code (and notebook type) to the item type of the fragment to update
      switch (requestCode) {
        case 2001: {
          type = 1002;
          break;
        }
        case 2007: {

          String notebookType =
              data.getStringExtra("KEY_RESULT_PARAMS_NOTEBOOK_TYPE");
          // A missing or empty notebook type ends handling without touching any fragment.
          if (TextUtils.isEmpty(notebookType)) {
            return;
          }
          switch (notebookType) {
            case "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_NOTE": {
              type = 1003;
              break;
            }
            case "KEY_RESULT_PARAMS_NOTEBOOK_TYPE_BOOK": {
              type = 1004;
              break;
            }
          }
          break;
        }
      }
      CommonFollowedFragment fragment = adapter.getIndividualFragment(type);
      if (fragment != null) {
        fragment.updateFollowState(type, n);
      }
    }
  }

  /**
   * Each view is null-checked, so views not yet looked up are skipped. The one TypedValue is
   * reused, so each resourceId is read right after its own resolveAttribute call.
   */
  @Override public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
    super.onSwitchTheme(theme, typedValue);
    Resources.Theme t = getTheme();
    if (titleRoot != null) {
      t.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
      titleRoot.setBackgroundResource(typedValue.resourceId);
    }
    if (titleView != null) {
      t.resolveAttribute(R.attr.text_color_1, typedValue, true);
      titleView.setTextColor(getResources().getColor(typedValue.resourceId));
    }
    if (divider != null) {
      t.resolveAttribute(R.attr.listview_divider, typedValue, true);
      divider.setBackgroundResource(typedValue.resourceId);
    }
    if (tabLayout != null) {
      t.resolveAttribute(R.attr.text_color_2, typedValue, true);
      // Unselected tabs use text_color_2 and the selected tab always uses theme_color.
      tabLayout.setTabTextColors(getResources().getColor(typedValue.resourceId),
          getResources().getColor(R.color.theme_color));
      t.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
      tabLayout.setBackgroundResource(typedValue.resourceId);
    }
    if (viewPager != null) {
      t.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
      viewPager.setBackgroundResource(typedValue.resourceId);
    }
  }
}
