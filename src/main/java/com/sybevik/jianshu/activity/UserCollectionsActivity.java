/*
 * Hosts a CollectionListFragment that lists the collections belonging to the user passed in the
 * "_id" extra, 15 per page. onCreate reads the user first, then attaches the fragment with a page
 * URL provider built from that user's id, then adds a create menu only when that user is the
 * logged-in one. Creating a collection is started with request code 4353, and a successful result
 * with that code makes the fragment refresh.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.CollectionListFragment;
import com.sybevik.jianshu.collection.CreateCollectionActivity;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.widget.TitlebarFragment;
import com.obrovan.haruki.R;

public class UserCollectionsActivity extends BaseActivity2 {

    private UserRB user;
    private CollectionListFragment collectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_fragment_replace);
        readUserExtra();
        initViews();
        addCreateMenu();
    }

    private void readUserExtra() {
        // With no user the activity finishes, but onCreate still runs initViews and addCreateMenu,
        // so both check for a null user.
        user = (UserRB) getIntent().getSerializableExtra("_id");
        if (user == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        collectionFragment = CollectionListFragment.newInstance();
        collectionFragment.setPageUrlProvider(new CollectionListFragment.PageUrlProvider() {
            @Override
            public String getFirstPageUrl() {
                // The first page falls back to user id 0 when the extra was missing.
                return ApiUrls.getUserCollectionsUrl(String.valueOf(user == null ? 0 : user.id), 15, 1);
            }

            @Override
            public String getPageUrl(int page) {
                return ApiUrls.getUserCollectionsUrl(user.id+"", 15, page);
            }
        });
        replaceFragment(R.id.fragment_replace, collectionFragment, CollectionListFragment.class.getSimpleName());
    }

    private void addCreateMenu() {
        // only the owner of the list can create a collection
        if(titlebarFragment == null || user == null || user.id != JSMainApplication.getInstance().getUserId())  {
            return;
        }
        TextView tvSubmit = titlebarFragment.addTextMenu(R.string.menu_add_collection, R.id.menu_add_collection);
        tvSubmit.setTextColor(getResources().getColor(R.color.green_common));
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvSubmit.getLayoutParams();
        // Adds a 10dp right margin to the menu text.
        lp.rightMargin = KeyboardUtils.dpToPxInt(this, 10.0F);
        tvSubmit.setLayoutParams(lp);
        titlebarFragment.setOnTitlebarClickListener(new TitlebarFragment.OnTitlebarClickListener() {
            @Override
            public boolean onClick(View v) {
                // Returning false leaves plain title bar clicks unhandled here.
                return false;
            }

            @Override
            public void onMenuClick(View v, int menuID) {
                if (menuID == R.id.menu_add_collection) {
                    // 4353 must match the code checked in onActivityResult.
                    CreateCollectionActivity.startForResult(UserCollectionsActivity.this, 4353);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == 4353) {
                // Reloads the list so the newly created collection appears.
                collectionFragment.refresh();
            }
        }
    }

    public static void start(Activity act, UserRB user) {
        Intent intent = new Intent(act, UserCollectionsActivity.class);
        intent.putExtra("_id", user);
        act.startActivity(intent);
        // Logs a page-view analytics event every time this screen is opened.
        Analytics.onEvent(act, "view_collection_page", "我的");
    }
}
