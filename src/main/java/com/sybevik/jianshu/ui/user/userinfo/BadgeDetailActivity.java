/*
 * Shows a paged list of one user's badges, fetched ten per page for the user id passed in the
 * launch intent. onCreate sets the layout and toolbar, reads the id, and only when it is non-empty
 * builds the adapter and asks for page 1. The adapter's flip-over and reload callbacks ask for
 * later pages through the same loader. Page 1 replaces the list and any other page appends to it.
 * Each row shows a badge title and icon, and rows that carry an intro URL open it through the URL
 * router when tapped.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.RequestBadgeModel;
import com.sybevik.jianshu.core.http.models.article.BadgeModel;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BadgeDetailActivity extends BaseJianShuActivity {

  private BadgeAdapter adapter;

  /**
   * Overwritten in onCreate from the "userId" extra; getStringExtra can yield null, which
   * TextUtils.isEmpty treats as empty.
   */
  private String userId = "";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_badge_detail);
    initView();
    // Both early returns happen before setupRecyclerView, so the adapter stays null, no request is
    // sent and only the titled toolbar shows.
    if (getIntent() == null) {
      return;
    }
    userId = getIntent().getStringExtra("userId");
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    setupRecyclerView();
    loadBadges(1);
  }

  /**
   * The page argument is captured by the callback, so each response is placed by the page it asked
   * for: loadBadges(1) replaces the items, while loadBadges(3) appends its up-to-ten badges after
   * the ones already shown.
   */
  private void loadBadges(int page) {
    if (TextUtils.isEmpty(userId)) return;
    RequestBadgeModel rb = new RequestBadgeModel();
    rb.page = page;
    rb.page_count = 10;
    ApiManager.getInstance().getBadges(userId, rb, new DefaultHttpCallback<List<BadgeModel>>() {
      @Override public void onSuccess(List<BadgeModel> data) {
        // A null body leaves the list as it is; adapter is non-null here because every call comes
        // after setupRecyclerView.
        if (data == null) return;
        if (page == 1) {
          adapter.setItems(data);
        } else {
          adapter.addItems(data);
        }
      }
    });
  }

  private void setupRecyclerView() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    RecyclerView rl = findViewById(R.id.rl);
    setSupportActionBar(toolbar);
    toolbar.setTitle(R.string.all_badge);
    adapter = new BadgeAdapter(this);
    adapter.disableFooter();
    adapter.setFooterView(null);
    adapter.setFooter(null);
    // Flip-over and reload both go through loadBadges with the page number chosen by
    // AutoFlipOverRecyclerViewAdapter, so both paths share the replace-or-append rule.
    adapter.setOnFlipOverListener(new AutoFlipOverRecyclerViewAdapter.FlipOverListener() {
      @Override public void onFlipOver(int page) {
        loadBadges(page);
      }
    });
    adapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
      @Override public void onReload(int page) {
        loadBadges(page);
      }
    });
    rl.setAdapter(adapter);
    rl.setLayoutManager(new LinearLayoutManager(this));
  }

  /**
   * Runs before the intent checks in onCreate, so the title appears even when no list is loaded.
   */
  @Override protected void initView() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.all_badge);
  }

  /**
   * A single adapter instance is the click listener for every row; the URL to open travels in each
   * row view's tag.
   */
  private class BadgeAdapter extends AutoFlipOverRecyclerViewAdapter<BadgeModel>
      implements View.OnClickListener {

    private Context context;

    BadgeAdapter(Context context) {
      this.context = context;
    }

    @Override protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(
        ViewGroup parent, int viewType) {
      return new BadgeViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_badge_detail, parent, false));
    }

    @Override protected void onBindItemViewHolder(final BaseRecyclerViewAdapter.ThemeViewHolder themeHolder,
        int position) {
      super.onBindItemViewHolder(themeHolder, position);
      BadgeModel item = getItem(position);
      if (item == null) return;
      BadgeViewHolder holder = (BadgeViewHolder) themeHolder;
      holder.titleView.setText(item.getText());

      // A remote image URL wins; otherwise the icon code picks a bundled drawable. Icon 3 gives
      // badge_3, and any code outside 1 to 4, such as 0 or 7, keeps the badge_1 default.
      if (!TextUtils.isEmpty(item.getImage_url())) {
        com.bumptech.glide.Glide.with(context).load(item.getImage_url()).into(holder.iconView);
      } else {
        int imageRes = R.drawable.badge_1;
        switch (item.getIcon()) {
          case 1:
            imageRes = R.drawable.badge_1;
            break;
          case 2:
            imageRes = R.drawable.badge_2;
            break;
          case 3:
            imageRes = R.drawable.badge_3;
            break;
          case 4:
            imageRes = R.drawable.badge_4;
            break;
        }
        holder.iconView.setImageResource(imageRes);
      }

      // The else branch clears both listener and tag, because recycled holders would otherwise
      // keep a previous badge's URL and stay clickable.
      if (!TextUtils.isEmpty(item.getIntro_url())) {
        holder.rootView.setOnClickListener(this);
        holder.rootView.setTag(item.getIntro_url());
      } else {
        holder.rootView.setOnClickListener(null);
        holder.rootView.setTag(null);
      }
    }

    /**
     * Reached only for rows bound with a non-empty intro URL, since other rows have no listener.
     */
    @Override @SensorsDataInstrumented public void onClick(View v) {
      String url = (String) v.getTag();
      UrlRouter.openUrl(context, url);
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Child views are looked up once per inflated row and reused on every rebind.
     */
    class BadgeViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
      private TextView titleView;

      private ImageView iconView;

      private LinearLayout rootView;

      BadgeViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_badge);
        iconView = (ImageView) itemView.findViewById(R.id.iv_badge);
        rootView = (LinearLayout) itemView.findViewById(R.id.item_root);
      }
    }
  }

  /**
   * The "userId" key must match the one read in onCreate.
   */
  public static void start(Context context, String userId){
    Intent starter = new Intent(context, BadgeDetailActivity.class);
    starter.putExtra("userId", userId);
    context.startActivity(starter);
  }
}
