package com.sybevik.jianshu.ui.subscribe.addsubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.RecommendSubscribeFragment;
import com.obrovan.haruki.R;

/**
 * The recommended authors and collections to follow, outside the follow tab.
 */
public class RecommendSubscribeActivity extends BaseJianShuActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecommendSubscribeActivity.class));
    }

    public static void launch(Context context) {
        start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.sybevik.jianshu.R.id.container, RecommendSubscribeFragment.newInstance(false), "RecommendSubscribeFragment")
                    .commit();
        }
    }
}
