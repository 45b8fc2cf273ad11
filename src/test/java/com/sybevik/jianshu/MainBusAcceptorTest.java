package com.sybevik.jianshu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrovan.wireless.articleV2.preview.ArticlePreviewActivity;
import com.sybevik.jianshu.ui.specialrecommend.SpecialRecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jianshu.foundation.bus.BusinessBus;

/** The "mainApps" bus, as the Application registers it: a note list's preview post reaches the preview page, a new user's sign-in the topic picker. */
@RunWith(RobolectricTestRunner.class)
public class MainBusAcceptorTest {

    @Test
    public void notePreviewPostOpensThePreviewOfThatNote() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(activity, "mainApps/article_preview", 42L, 1003);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticlePreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(42L, started.getLongExtra("articleId", 0));
        assertEquals(1003, started.getIntExtra("KEY_INDEX", 0));

        // a newly registered user, after signing in, is shown the topic picker
        BusinessBus.post(activity, "mainApps/launchSpecialRecommendActivity");
        assertEquals(SpecialRecommendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
